/* Stand-in for the AIHelp wrapper's unread-count callback (see AIHelpSDK). */
package com.lanvelor.fnsdk.tool.aihelp;

public interface IUnReadMessageCountCallback {
    void onMessageCount(int count);
}
