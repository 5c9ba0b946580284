// Stand-in for the desugared java.time.Clock (j$.time) that D8 library desugaring generates.
package j$.time;

public abstract class Clock {

    public abstract long millis();
}
