/*
 * Stand-in for the AIHelp customer-service wrapper (reached by class name). A conversation opens
 * as a plain page: the messages, a text field and Send. The agent answers each message
 * AGENT_DELAY_MS later; an answer that arrives while the page is closed is unread, and the
 * unread count goes to the registered callback. Opening the page reads everything.
 */
package com.lanvelor.fnsdk.tool.aihelp;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class AIHelpSDK {
    public static final long AGENT_DELAY_MS = 2000;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final StringBuilder sMessages = new StringBuilder();
    private static Context sContext;
    private static String sLanguage;
    private static String sUserInfo = "";
    private static int sUnread;
    private static IUnReadMessageCountCallback sCallback;
    private static Dialog sPage;
    private static TextView sLog;

    /** context: the game's Activity, which the page opens over. */
    public static void init(Context context, String language) {
        sContext = context;
        sLanguage = language;
    }

    public static void setUnReadMessageCountCallback(IUnReadMessageCountCallback callback) {
        sCallback = callback;
    }

    public static void showConversationRobot(String uid) {
        open("robot", uid);
    }

    public static void showConversationRobotAndHuman(String uid) {
        open("robot+human", uid);
    }

    public static void showConversationHuman(String packageName, String uid) {
        open("human " + packageName, uid);
    }

    public static void updateUserInfo(String level, String serverId, String serverName, String vip, String userName, JSONObject custom) {
        sUserInfo = "level " + level + ", server " + serverId + ", user " + userName + (custom == null ? "" : ", " + custom);
    }

    public static void updateAiHelpLanguage(String language) {
        sLanguage = language;
    }

    private static void open(String mode, String uid) {
        Context activity = sContext;
        if (activity == null) {
            return;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView head = new TextView(activity);
        head.setText("AIHelp (" + mode + ", " + sLanguage + ") uid " + uid + "\n" + sUserInfo);
        root.addView(head);
        sLog = new TextView(activity);
        sLog.setText(sMessages);
        root.addView(sLog);
        final EditText input = new EditText(activity);
        root.addView(input);
        Button send = new Button(activity);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = input.getText().toString();
                input.setText("");
                add("me: " + text);
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        add("agent: we got your message \"" + text + "\"");
                        if (sPage == null) {
                            setUnread(sUnread + 1);
                        }
                    }
                }, AGENT_DELAY_MS);
            }
        });
        root.addView(send);
        final Dialog page = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        page.setContentView(root);
        page.setOnDismissListener(d -> {
            if (sPage == page) {
                sPage = null;
            }
        });
        sPage = page;
        page.show();
        setUnread(0);
    }

    private static void add(String line) {
        sMessages.append(line).append('\n');
        if (sPage != null) {
            sLog.setText(sMessages);
        }
    }

    private static void setUnread(int count) {
        if (count != sUnread || count == 0) {
            sUnread = count;
            if (sCallback != null) {
                sCallback.onMessageCount(count);
            }
        }
    }
}
