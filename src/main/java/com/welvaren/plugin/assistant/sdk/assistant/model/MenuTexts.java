/*
 * Maps a MenuEntry's numeric type to a resource key name and to a translated label, with both
 * lookups using the same type codes. Unknown types return null from both. Type 6001 also returns
 * null unless Plugin.showFBLive is set, so callers must handle null.
 */
package com.welvaren.plugin.assistant.sdk.assistant.model;

import com.welvaren.plugin.assistant.LanguageUtils;
import com.welvaren.plugin.assistant.Plugin;
import com.welvaren.plugin.assistant.sdk.assistant.window.OcsStatusChecker;
import com.welvaren.plugin.assistant.sdk.util.Logger;

public class MenuTexts {
    public static String getMenuKey(MenuEntry content) {
    	
        // Types 2002 and 3001 share the user key. The result depends on the type alone except for
        // 2009, 3006 and 6001, which also read other state.
        switch (content.type) {
        case 1002:
            return "assi_menu_share";

        case 5001:
            return "assi_menu_recommend";

        case 2001:
            return "assi_menu_notice";

        case 2002:
        case 3001:
            return "assi_menu_user";

        case 2009:
        	// Type 2009 picks the tip variant when OcsStatusChecker says a tip should show for
        	// Plugin.context, so the key can change from one call to the next.
        	if (OcsStatusChecker.getInstance().shouldShowTip(Plugin.context)) {
        		return "assi_menu_ocs_tip";
        	} else {
        		return "assi_menu_ocs";
        	}

        case 4001:
            return "assi_menu_hide";

        case 3002:
            return "assi_menu_bbs";

        case 3003:
            return "assi_menu_pay";
            
        case 3006:
        	// Type 3006 needs WebPageConfig data. birthdayGift 1 selects the birthday key and any
        	// other value the plain gift key; any other data type gives null.
        	if (content.data instanceof WebPageConfig) {
	        	String ret;
				if (((WebPageConfig) content.data).birthdayGift == 1) {
					ret = "assi_menu_gift_birthday";
				} else {
					ret = "assi_menu_gift";
				}
				
				Logger.log("选择的礼包图片为：" + ret);
				return ret;
        	} else {
        		return null;
        	}

        case 3004:
        	return "assi_menu_home";
        	
        case 3005:
        	return "assi_menu_activity";
        	
        case 6001:
        	if (Plugin.showFBLive) {
        		return "assi_menu_rec";
        	} else {
        		return null;
        	}
         	
        default:
            return null;
        }

    }

    /**
     * Labels are passed through LanguageUtils.translate. Unlike getMenuKey, types 2009 and 3006
     * always get a label here, whatever the state or data.
     */
    public static String getMenuLabel(MenuEntry content) {
        switch (content.type) {
        case 1002:
            return LanguageUtils.translate("分享");

        case 5001:
        	return LanguageUtils.translate("贊");

        case 2001:
            return LanguageUtils.translate("注意");

        case 2002:
        case 3001:
            return LanguageUtils.translate("帳號");

        case 2009:
            return LanguageUtils.translate("客服");

        case 4001:
            return LanguageUtils.translate("隱藏");

        case 3002:
            return LanguageUtils.translate("論壇");

        case 3003:
        	return LanguageUtils.translate("儲值");
        	
        case 3006:
        	return LanguageUtils.translate("虛寶");
        	
        case 3004:
        	return LanguageUtils.translate("官網");
        	
        case 3005:
        	return LanguageUtils.translate("活動");
        	
        case 6001:
        	if (Plugin.showFBLive) {
        		return LanguageUtils.translate("錄屏");
        	} else {
        		return null;
        	}
        	
        default:
            return null;
        }
        
    }
}
