// Stand-in for androidx.activity ComponentActivity: an Activity that is a LifecycleOwner.
package androidx.activity;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

public class ComponentActivity extends Activity implements LifecycleOwner {
}
