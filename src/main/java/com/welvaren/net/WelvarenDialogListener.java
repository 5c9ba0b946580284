package com.welvaren.net;

import android.os.Bundle;

/**
 * Result of a login, switch or web dialog.
 */
public interface WelvarenDialogListener {
    void onComplete(Bundle values);

    void onWelvarenException(WelvarenException e);

    void onError(DialogError e);

    void onCancel();
}
