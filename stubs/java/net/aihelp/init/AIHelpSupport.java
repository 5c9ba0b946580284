/* Stand-in for the AIHelp SDK's entry class; only its presence is probed (see com.lanvelor.fnsdk.tool.aihelp.AIHelpSDK). */
package net.aihelp.init;

public class AIHelpSupport {
}
