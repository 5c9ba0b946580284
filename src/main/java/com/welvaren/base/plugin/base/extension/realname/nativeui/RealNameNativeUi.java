/*
 * Builds a form in code: a title, name and ID-number fields, a red tip line and a submit button,
 * all inside a dialog from DialogUtil. Tapping submit disables the button and posts the trimmed
 * values with the logged-in user's OAuth token. A server success dismisses the dialog and tells
 * the caller. A refusal, network failure or exception re-enables the button and shows the message
 * in the tip, so the player can correct the form and retry.
 */
package com.welvaren.base.plugin.base.extension.realname.nativeui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.base.plugin.base.SdkManager;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.base.plugin.base.init.resource.BaseLanguageUtils;
import com.welvaren.base.plugin.base.utils.dialog.DialogUtil;
import com.welvaren.utils.Ut;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.business.request.RequestInfo;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.json.JSONObject;

/**
 * The SDK's own real-name form (name and ID number). It stays until the server accepts the
 * submission for the logged-in user; its refusal is shown in the form.
 */
public class RealNameNativeUi {

    /**
     * Only success is reported; the form has no failure or cancel callback, since failures are
     * shown inside the form.
     */
    public interface NativeUiCallback {
        void onRealNameSuccess();
    }

    /**
     * callback may be null, and then a success just closes the form. Labels go through
     * BaseLanguageUtils so they follow the SDK language.
     */
    public static void show(Activity activity, final NativeUiCallback callback) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText(BaseLanguageUtils.getValue("實名認證"));
        root.addView(title);
        final EditText name = new EditText(activity);
        name.setHint(BaseLanguageUtils.getValue("真實姓名"));
        root.addView(name);
        final EditText idNumber = new EditText(activity);
        idNumber.setHint(BaseLanguageUtils.getValue("身分證號碼"));
        root.addView(idNumber);
        final TextView tip = new TextView(activity);
        tip.setTextColor(Color.RED);
        root.addView(tip);
        Button submit = new Button(activity);
        submit.setText(BaseLanguageUtils.getValue("提交"));
        root.addView(submit);
        // The dialog is created after all views are added to root, and the click listener is
        // attached afterwards so it can capture the dialog to dismiss.
        final Dialog dialog = DialogUtil.createDialog(activity, root, false);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling the button stops a second tap from sending a duplicate submission
                // while the first is in flight; every failure path enables it again.
                v.setEnabled(false);
                // Values are only trimmed, never checked, so an empty name is sent as is and the
                // server's refusal appears in the tip.
                submit(name.getText().toString().trim(), idNumber.getText().toString().trim(), new ResponseParser.ParseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        Ut.logBaseI("RealName", "实名制提交成功");
                        // Dismissed only on success; a failure leaves the form open with the
                        // entered values kept.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onRealNameSuccess();
                        }
                    }

                    @Override
                    public void onFailed(String msg, JSONObject json) {
                        v.setEnabled(true);
                        // msg comes from ResponseParser, or is "code message" for a network error
                        // built in submit().
                        tip.setText(msg);
                    }

                    @Override
                    public void onException(Exception e) {
                        v.setEnabled(true);
                        tip.setText(e.getMessage());
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Posts the common request params and headers plus real_name and id_number. It needs a
     * logged-in user, since the Authorization header reads the access token from SdkManager.
     */
    private static void submit(String name, String idNumber, final ResponseParser.ParseCallback callback) {
        RequestInfo info = AppInfo.getInstance().getCommonHttpRequestInfo("");
        // The Authorization header is "OAuth " followed by the current user's access token.
        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .method(HttpRequest.HttpMethod.POST)
                .url(ApiUrls.sRealNameSubmitUrl)
                .params(info.getParams())
                .headers(info.getHeaders())
                .header("Authorization", "OAuth " + SdkManager.getInstance().getUserInfo().access_token)
                .param("real_name", name)
                .param("id_number", idNumber)
                .build();
        HttpHelper.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                // ResponseParser decides from the body whether to call onSuccess or onFailed, so
                // an HTTP success can still end in onFailed.
                ResponseParser.parse(response.getBody(), callback);
            }

            @Override
            public void onFailure(HttpError error) {
                // Joins code and message with a space, so code 500 with message "x" shows "500 x";
                // there is no JSON for a network error, so json is null.
                callback.onFailed(error.getCode() + " " + error.getMessage(), null);
            }
        });
    }
}
