// Stand-in for androidx.activity ComponentActivity: an Activity that is a LifecycleOwner and
// registers contracts for activity results.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.Map;

public class ComponentActivity extends Activity implements LifecycleOwner {

    private final Map<Integer, Registered<?>> mRegistered = new HashMap<Integer, Registered<?>>();

    /** Each registration gets its own request code; the result is parsed by the contract. */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(final ActivityResultContract<I, O> contract,
                                                                     ActivityResultCallback<O> callback) {
        // Unlike androidx, which throws IllegalStateException when an owner registers once STARTED
        // and picks random request codes, this stub accepts registration at any time and numbers
        // codes upward from 0xA000.
        final int requestCode = 0xA000 + mRegistered.size();
        mRegistered.put(requestCode, new Registered<O>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registered<?> registered = mRegistered.get(requestCode);
        if (registered != null) {
            registered.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static class Registered<O> {
        final ActivityResultContract<?, O> contract;
        final ActivityResultCallback<O> callback;

        Registered(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
