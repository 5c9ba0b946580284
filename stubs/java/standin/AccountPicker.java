// Stand-in for the account choosers of the sign-in SDKs (Google, Facebook, VK, Huawei): a plain
// dialog asking for an account name. The token a sign-in answers is made from that name.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public final class AccountPicker {

    /** name is null when the user cancelled, "" when no name was typed. */
    public interface Listener {
        void onPicked(String name);
    }

    public static void show(Activity activity, String title, final Listener listener) {
        final EditText input = new EditText(activity);
        input.setHint("account name");
        new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onPicked(input.getText().toString().trim());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onPicked(null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onPicked(null);
                    }
                })
                .show();
    }

    /** The token of a picked account; ThirdLoginApi reads the provider and the name back from it. */
    public static String token(String provider, String name) {
        return provider + ":" + name;
    }
}
