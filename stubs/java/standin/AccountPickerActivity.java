// Stand-in for the sign-in activities of Facebook, VK and Google (legacy and web): shows the
// account picker and finishes with the picked name as data "account:<name>". At the console the
// same answer is given with "reply ok account:<name>".
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AccountPickerActivity extends Activity {

    public static Intent intent(Context context, String title) {
        return new Intent(context, AccountPickerActivity.class).putExtra("title", title);
    }

    /** The picked name, null when the answer holds none. */
    public static String picked(Intent data) {
        Uri uri = data == null ? null : data.getData();
        return uri != null && "account".equals(uri.getScheme()) ? uri.getSchemeSpecificPart() : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountPicker.show(this, getIntent().getStringExtra("title"), new AccountPicker.Listener() {
            @Override
            public void onPicked(String name) {
                if (name == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromParts("account", name, null)));
                }
                finish();
            }
        });
    }
}
