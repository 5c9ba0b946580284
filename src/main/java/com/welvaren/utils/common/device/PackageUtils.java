/*
 * Wraps PackageManager, Resources and locale lookups behind static calls, most of which catch
 * lookup failures and return a fallback instead: null, "", 0, -1 or a caller-supplied default,
 * depending on the method. Several methods build on each other: the String and boolean meta-data
 * readers go through getAppMetaDataOrDefault, getResString goes through getResourceId into
 * getResourceIdInPackage, and getLocaleTag combines getLanguage and getCountry, which both read
 * getLocale. The class holds no state.
 */
package com.welvaren.utils.common.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import com.welvaren.utils.Ut;
import com.welvaren.utils.common.StringUtils;

import java.util.List;
import java.util.Locale;

public class PackageUtils {

    /**
     * The component is built in the context's own package, so className must be an activity of
     * this app. Returns null when the activity has no meta-data, when the value is not a string
     * (Bundle.getString yields null), or when the lookup throws.
     */
    public static String getActivityMetaData(Context context, String key, String className) {
        try {
            ComponentName componentName = new ComponentName(context, className);
            ActivityInfo activityInfo = context.getApplicationContext()
                    .getPackageManager().getActivityInfo(componentName,
                            PackageManager.GET_META_DATA);
            Bundle mBundle = activityInfo.metaData;
            if (mBundle != null) {
                return mBundle.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

	/**
	 * Only the text "true", in any case, parses to true: a meta-data boolean true becomes "true"
	 * and so true, while "1" or "yes" give false. The default applies when the key is absent or
	 * the lookup fails.
	 */
	public static boolean getAppMetaDataBoolean(Context context, String key,
			boolean defaultValue) {
		try {
			String value = getAppMetaDataOrDefault(context, key, null);
			if (value != null) {
				return Boolean.parseBoolean(value);
			}
		} catch (Throwable t) {
		}
		return defaultValue;
	}

    public static String getAppMetaData(Context context, String key) {
        return getAppMetaDataOrDefault(context, key, "");
    }
    
    /**
     * Any stored type is turned into text with String.valueOf, so an integer 5 becomes "5". A key
     * that is present with a null value yields the string "null", not the default.
     */
    public static String getAppMetaDataOrDefault(Context context, String key, String defaultValue) {
        try {
        	ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        	
        	Bundle metaData = null;
        	if (applicationInfo != null)	metaData = applicationInfo.metaData;
        	
        	if (metaData != null) {
        		if (metaData.containsKey(key)) {
                	return String.valueOf(metaData.get(key));
                }
			}
        	
        } catch (Exception e) {
        	Ut.logCommonException(e);
        }
        return defaultValue;
    }

    public static int getAppMetaDataInt(Context context, String key) {
        return getAppMetaDataIntOrDefault(context, key, 0);
    }
    
    /**
     * Bundle.getInt returns 0 for an absent or non-integer key, so the default is returned only
     * when the lookup throws, for example when metaData is null.
     */
    public static int getAppMetaDataIntOrDefault(Context context, String key, int defaultValue) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getInt(key);
        } catch (Exception e) {
            Ut.logBaseException(e);
        }
        return defaultValue;
    }

    public static String getResString(Context ctx, String fieldName) {
        return getResStringOrDefault(ctx, fieldName, "");
    }
    
    /**
     * An unknown name resolves to id 0, getString(0) throws, the failure is logged and the default
     * is used. A resource whose text is empty also falls back to the default.
     */
    public static String getResStringOrDefault(Context ctx, String fieldName, String defaultValue) {
    	String value = "";
    	try {
    		value = ctx.getString(PackageUtils.getResourceId(ctx, "string", fieldName));
    	} catch (Exception e) {
    	    Ut.logBaseE("getResString " + fieldName + " exception:" + e.getMessage());
    	}
        
        if (StringUtils.isNotEmpty(value)) 	return value;
        else 						return defaultValue;
    }
    
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
    
    /**
     * "0.0.0" is returned only when the package lookup throws; otherwise versionName is returned
     * as it is, which can be null if the manifest sets none.
     */
    public static String getVersionName(Context ctx) {
		String version = "0.0.0";
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			version = pi.versionName;
		} catch (Throwable e) {
		}
		return version;
	}
    
    /**
     * Returns the integer versionCode as text, or "" if the app's own package cannot be found.
     */
    public static String getVersionCode(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			return String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * Only NameNotFoundException is caught and mapped to false; the GET_UNINSTALLED_PACKAGES flag
     * widens the lookup to apps uninstalled with their data kept.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Returns the install time in milliseconds since the epoch, or 0 when the lookup throws.
     */
    public static long getFirstInstallTime(Context context) {
        long ts = 0;
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                ts = info.firstInstallTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ts;
    }
    
	/**
	 * isRuntimePermissionSupported always returns true, so the result depends only on the target
	 * SDK: 23 (M) or higher gives true, 22 gives false, and a failed lookup (-1) gives false.
	 */
	public static boolean isRuntimePermissionRequired(Context activity) {
		return isRuntimePermissionSupported()
				&& getTargetSdkVersion(activity) >= Build.VERSION_CODES.M;
	}

	public static int getTargetSdkVersion(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			if (pi != null) {
				return pi.applicationInfo.targetSdkVersion;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * A null context gives 0, the same value getIdentifier returns for a resource that does not
	 * exist, so callers can treat 0 as not found.
	 */
	public static int getResourceId(Context context, String type, String name) {
        if (context != null) {
            return getResourceIdInPackage(context, type, name, context.getPackageName());
        }
        return 0;
    }

    /**
     * An empty type or name short-circuits to 0 without touching Resources, and an empty package
     * name falls back to the context's own package.
     */
    public static int getResourceIdInPackage(Context context, String type, String name,
            String packageName) {
        if (context == null || StringUtils.isEmpty(type) || StringUtils.isEmpty(name)) {
            return 0;
        }
        if (StringUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        return context.getResources().getIdentifier(name, type, packageName);
    }
    
    public static boolean isRuntimePermissionSupported() {
		return true;
	}
    
    /**
     * Returns the app's requested permissions from its manifest, or null when it declares none or
     * the lookup fails.
     */
    public static String[] getRequestedPermissions(Context ctx) {
		String[] permissions = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
			permissions = packageInfo.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return permissions;
	}
	
	/**
	 * Returns the app's declared activities, or null for a null context, a failed lookup or an app
	 * with no activities.
	 */
	public static ActivityInfo[] getActivities(Context ctx) {
		if (ctx == null) 	return null;
		
		ActivityInfo[] activities = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			activities = packageInfo.activities;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return activities;
	}

    /**
     * Unlike isAppInstalled, a null or empty name returns false at once, and any exception, not
     * just NameNotFoundException, counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * Joins language and country with '-': "en" and "US" give "en-US". A language containing '_'
	 * is returned unchanged, an empty country leaves just the language, and an empty language
	 * gives "".
	 */
	public static String getLocaleTag(Context context) {
        String lang = getLanguage(context);
        if (StringUtils.isEmpty(lang)) {
            return "";
        }
        if (lang.contains("_")) {
            return lang;
        }
        String country = getCountry(context);
        if (StringUtils.isEmpty(country)) {
            return lang;
        }
        return lang + "-" + country;
    }
	
	public static String getLanguage (Context context) {
        Locale wrapperLocale = getLocale(context);
        if (wrapperLocale != null) {
            return wrapperLocale.getLanguage();
        }
        return null;
    }

    public static String getCountry(Context context) {
        Locale wrapperLocale = getLocale(context);
        if (wrapperLocale != null) {
            return wrapperLocale.getCountry();
        }
        return null;
    }

    /**
     * From Android N the first entry of the default locale list is used; older versions use the
     * JVM default locale.
     */
    private static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Locale.getDefault();
        } else {
            LocaleList localeList = LocaleList.getDefault();
            return localeList.get(0);
        }
    }

	/**
	 * The label of the app's first launcher activity is preferred; if there is none or that step
	 * throws, the application label is read instead. Returns "" when both lookups fail.
	 */
	public static String getAppLabel(Context context) {
		PackageManager pm = context.getPackageManager();
		String appLabel = "";
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setPackage(context.getPackageName());
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
			if (apps.size() > 0) {
				appLabel = (apps.get(0).activityInfo.loadLabel(pm).toString());
				return appLabel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			appLabel = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
					.applicationInfo.loadLabel(context.getPackageManager()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appLabel;
	}

    /**
     * Returns null when the app's own ApplicationInfo cannot be read, after logging the failure
     * through Ut.
     */
    public static Drawable getAppIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationInfo(context.getPackageName(), 0).loadIcon(pm);
        } catch (Exception e) {
            Ut.logBaseException(e);
        }
        return null;
    }
	
	/**
	 * Replaces the current primary clip with the text as a plain-text clip.
	 */
	public static void copyToClipboard(Context context, String text){
		 ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		 clipboard.setPrimaryClip(ClipData.newPlainText("FN", text));
	}

}
