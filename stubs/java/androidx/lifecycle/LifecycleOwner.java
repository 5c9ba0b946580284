// Stand-in for androidx.lifecycle LifecycleOwner (only named as a type here).
package androidx.lifecycle;

public interface LifecycleOwner {
}
