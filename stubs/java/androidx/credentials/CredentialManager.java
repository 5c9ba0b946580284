// Stand-in for androidx.credentials CredentialManager: getCredential shows the account picker on
// the given Activity and answers what the request's option makes of the picked name.
package androidx.credentials;

import android.app.Activity;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

import standin.AccountPicker;

public class CredentialManager {

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, final GetCredentialRequest request, CancellationSignal signal,
                                   final Executor executor,
                                   final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // The signal is never read, so cancelling leaves the picker open.
        if (!(context instanceof Activity) || request.getCredentialOptions().isEmpty()) {
            executor.execute(new Runnable() {
                public void run() {
                    callback.onError(new GetCredentialException("no activity to show the account picker"));
                }
            });
            return;
        }
        // Only the first option is used; the library weighs them all.
        final CredentialOption option = request.getCredentialOptions().get(0);
        AccountPicker.show((Activity) context, "Google", new AccountPicker.Listener() {
            @Override
            public void onPicked(final String name) {
                executor.execute(new Runnable() {
                    public void run() {
                        if (name == null) {
                            // Library uses cancellation and no-credential subclasses instead.
                            callback.onError(new GetCredentialException("activity is cancelled by the user"));
                        } else if (name.isEmpty()) {
                            callback.onError(new GetCredentialException("no credentials available"));
                        } else {
                            callback.onResult(new GetCredentialResponse(option.credentialFor(name)));
                        }
                    }
                });
            }
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal signal, Executor executor,
                                          final CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Succeeds without clearing anything.
        executor.execute(new Runnable() {
            public void run() {
                callback.onResult(null);
            }
        });
    }
}
