// Stand-in for D8's desugaring wrapper that turns a platform java.time.Clock into j$.time.Clock.
package j$.time;

public final class Clock$VivifiedWrapper extends Clock {

    private final java.time.Clock wrapped;

    private Clock$VivifiedWrapper(java.time.Clock wrapped) {
        this.wrapped = wrapped;
    }

    public static Clock convert(java.time.Clock clock) {
        return clock == null ? null : new Clock$VivifiedWrapper(clock);
    }

    @Override
    public long millis() {
        return wrapped.millis();
    }
}
