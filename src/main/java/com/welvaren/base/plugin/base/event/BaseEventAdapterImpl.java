/*
 * Sends the SDK's analytics calls to an EventBehavior and adds once-only and retention rules on
 * top. init must run first: it prepares EventFlags and EventConstants, gets the behavior from
 * getEventBehavior, splits the dash-separated queues from WelvarenLocalConfig into arrays, then
 * starts the AppsFlyer, TikTok, Facebook and Google entries. Once-only state lives in the
 * "sp_third_log" preferences file through Ut, so it survives restarts: install, device-register,
 * server-activation, each retention event and each role's first login time. The AppsFlyer init
 * callback sends the install, install-retention and open-game events, and play-time events are
 * chained on a background handler thread.
 */
package com.welvaren.base.plugin.base.event;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.welvaren.base.plugin.base.event.flag.EventFlags;
import com.welvaren.base.plugin.base.event.dispatcher.EventLogDispatcher;
import com.welvaren.base.plugin.base.init.config.WelvarenLocalConfig;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.third.model.ThirdParams;
import com.welvaren.third.af.AppsFlyerEntry;
import com.welvaren.third.callback.ResultCallback;
import com.welvaren.third.fb.FacebookEntry;
import com.welvaren.third.google.GoogleEntry;
import com.welvaren.third.tiktok.TikTokEntry;
import com.welvaren.utils.Ut;

import java.util.Date;

public class BaseEventAdapterImpl extends BaseEventAdapter{

    protected static final String META_DATA_LEVEL_LOG_METE_DATA_NAME = "level_log";
    protected static final String META_DATA_GAME_TIME_LIST_METE_DATA_NAME = "game_time_log";
    protected static final String META_DATA_PRESERVER_LOG_DATA_NAME = "preserve_log";
    protected static final String META_DATA_ROLE_LOG_METE_DATA_NAME = "role_login_log";
    /**
     * When this is the first entry of the level queue, every level is logged; when it is the first
     * entry of the game-time queue, play-time logging is turned off.
     */
    protected static final String WELVAREN_CONFIG_UNKNOW = "uk";
    //三方打点记录的SP
    protected static final String SP_FILE_NAME_WELVAREN_THIRD_LOG = "sp_third_log";
    //安装事件是否打过
    protected static final String SP_KEY_HAS_LOG_INSTALL_EVENT = "sp_key_has_install";
    //服务器激活事件是否打过
    protected static final String SP_KEY_HAS_LOG_DEVICE_SERVER_EVENT = "sp_key_has_log_device_server";
    //注册激活事件是否打过
    protected static final String SP_KEY_HAS_LOG_DEVICE_REGISTER_EVENT = "sp_key_has_log_device_register";
    //存储角色第一次登陆时间的Key
    protected static final String WELVAREN_FIRST_LOGIN_TIME = "sp_first_log_time";
    //当前事件接口
    protected EventBehavior mEventBehavior;
    private static final String TAG = "BaseEventAdapterImpl";
    /**
     * Created on first use in logGameTime on its own HandlerThread, then reused for every delayed
     * play-time post.
     */
    private Handler mHandler;
    //等级日志打印
    protected String[] mLevelLogList = null;
    //时间日志打印
    protected String[] mGameTimeList = null;
    //安装留存防御配置表
    protected String[] mInstallPreserveArray = null;
    //角色登录留存防御配置表
    protected String[] mRolePreserveArray = null;
    /**
     * Held only in memory, so repeated logUserPlayTimeEvent calls start the timer chain just once
     * per instance, and again after a restart.
     */
    private boolean mLogGameTimeIsRun = false;

    /**
     * 留给子类，SDK内部直接new DefaultEventBehavior
     */
    public EventBehavior getEventBehavior(){
        // init calls this once and keeps the result in mEventBehavior, so a subclass can override
        // it to swap the behavior.
        return new DefaultEventBehavior();
    }

    @Override
    public void init(Context appContext) {
        EventFlags.init(appContext);
        EventConstants.init();
        // The behavior and the config arrays are set before initThirdSdk, because the AppsFlyer
        // callback uses mEventBehavior and mInstallPreserveArray.
        mEventBehavior = getEventBehavior();
        initEventConfig(appContext);
        initThirdSdk(appContext);
    }

    @Override
    public void logPurchaseEvent(Context appContext, String orderId, String payCount) {
        mEventBehavior.logPurchaseEvent(appContext, orderId, payCount);
        // A purchase goes to two places: the behavior and the EventLogDispatcher singleton.
        EventLogDispatcher.getInstance().logPurchaseEvent(appContext, orderId, payCount);
        Ut.logBaseI(TAG, "logPurchaseEvent");
    }



    @Override
    public void logEvent(Context appContext, String eventName, SsjjHaiWaiParams param) {
        mEventBehavior.logEvent(appContext, eventName, param);
        Ut.logBaseI(TAG, "log custom event :" + eventName);
    }


    /**
     * Sends the event with null params; the retention and play-time events are sent through this
     * overload.
     */
    public void logEvent(Context appContext, String eventName) {
        mEventBehavior.logEvent(appContext, eventName, null);
    }


    public void logFbEvent(Context appContext, String eventName, SsjjHaiWaiParams param){
        mEventBehavior.logFbEvent(appContext, eventName, param);
    }

    public void logAfEvent(Context appContext, String eventName, SsjjHaiWaiParams param){
        mEventBehavior.logAfEvent(appContext, eventName, param);
    }

    public void logFirebaseEvent(Context appContext, String eventName, SsjjHaiWaiParams param){
        mEventBehavior.logFirebaseEvent(appContext, eventName, param);
    }

    public void logLoginEvent(Context appContext) {
        mEventBehavior.logLoginEvent(appContext);
        Ut.logBaseI(TAG, "logLoginEvent");
    }

    public void logRegisterEvent(Context appContext) {
        mEventBehavior.logRegisterEvent(appContext);
        Ut.logBaseI(TAG, "logRegisterEvent");
    }

    public void logBindAccount(Context appContext) {
        mEventBehavior.logBindAccount(appContext);
        Ut.logBaseI(TAG, "logBindAccount");
    }

    public void logBindEmail(Context appContext) {
        mEventBehavior.logBindEmail(appContext);
        Ut.logBaseI(TAG, "logBindEmail");
    }

    public void logRegisterDevice(Context appContext) {
        //注册激活只打一次
        if(mEventBehavior != null && !Ut.getBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, SP_KEY_HAS_LOG_DEVICE_REGISTER_EVENT, false)){
            // The flag is written only after this call returns, so if it throws, the flag stays
            // false and the next call tries again.
            mEventBehavior.logRegisterDevice(appContext);
            Ut.setBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, SP_KEY_HAS_LOG_DEVICE_REGISTER_EVENT, true);
            Ut.logBaseI(TAG, "logRegisterDevice");
        }
    }

    public void logRoleLoginPreserveEvent(Context appContext, String roleId) {
        //设置首次登录时间
        setFirstLoginTime(appContext, roleId);
        //角色登录时间
        long currentTime = Ut.getCurrentTime();
        //首次角色登录时间
        long firstLoginTime = Ut.getLongParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, getSetFirstLoginKey(roleId), 0);
        //天数差值
        int days = (int) ((currentTime-firstLoginTime)/(24*3600*1000));

        Ut.logBaseI(TAG, "调用角色留存打点");
        Ut.logBaseI(TAG, "roleId:"+roleId+",firstLoginTime:"+firstLoginTime+",daysFromInstall:"+days);
        if(mRolePreserveArray != null && mRolePreserveArray.length > 0){
            for(int i = 0; i < mRolePreserveArray.length; i++){
                // Entries are compared as text, so a configured "01" never matches day 1; the
                // break means at most one retention event per call, named for example "3" plus
                // sD_RETAINED on day 3.
                if (mRolePreserveArray[i].equalsIgnoreCase(days+"")){
                    String roleLogedEvent = days+EventConstants.sD_RETAINED;
                    logRoleLoginPreserve(appContext, roleLogedEvent, roleId);
                    break;
                }
            }
        }else{
            Ut.logBaseE("配置的角色留存为空，不打角色留存");
        }
    }

    /**
     * 设置首次登录时间
     */
    private void setFirstLoginTime(Context appContext, String roleId) {
        String key = getSetFirstLoginKey(roleId);

        long lastSetTime = Ut.getLongParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, key, -1);
        // Any stored value below 1, including the -1 default for a missing key, counts as unset,
        // so the time is written only on the role's first login.
        if(lastSetTime < 1){
            //设置首次登录时间
            long firstLoginTime = Ut.getCurrentTime();
            Ut.setLongParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, key, firstLoginTime);
            Ut.logBaseI(TAG, "缓存首次角色登陆时间:"+firstLoginTime);
        }else{
            Ut.logBaseI(TAG, "非首次角色登录:");
        }

    }

    private String getSetFirstLoginKey(String roleId) {
        // Each role gets its own key, e.g. roleId "r42" gives "sp_first_log_time_r42".
        return WELVAREN_FIRST_LOGIN_TIME+"_"+roleId;
    }

    public void logSelectServerEvent(Context appContext, String serverId) {
        mEventBehavior.logSelectServerEvent(appContext, serverId);
        Ut.logBaseI(TAG, "logSelectServerEvent:"+serverId);

        // The select-server flag is set on every call, before the once-only activation check.
        EventFlags.setFlag(appContext, EventFlags.FLAG_SELECT_SERVER);

        //服务器激活只打一次
        if(!Ut.getBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, SP_KEY_HAS_LOG_DEVICE_SERVER_EVENT, false)){
            mEventBehavior.logServerDeviceEvent(appContext, serverId);
            Ut.logBaseI(TAG, "logSeverDeviceEvent:"+serverId);
            Ut.setBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, SP_KEY_HAS_LOG_DEVICE_SERVER_EVENT, true);
        }

    }

    public void logCreateRoleEvent(Context appContext, String roleId, String roleName) {
        mEventBehavior.logCreateRoleEvent(appContext, roleId, roleName);
        //打点的角色名称
        EventFlags.sRoleName = roleName;
        EventFlags.setFlag(appContext, EventFlags.FLAG_CREATE_ROLE);
    }

    public void logRoleLoginEvent(Context appContext, String roleId, String roleName) {
        mEventBehavior.logRoleLoginEvent(appContext, roleId, roleName);
    }

    public void logFinishGuideEvent(Context appContext, String guideCode) {
        mEventBehavior.logFinishGuideEvent(appContext, guideCode);
        Ut.logBaseI(TAG, "finishGuideEvent");
    }

    public void logAgreeUserProtocol(Context appContext) {
        mEventBehavior.logAgreeUserProtocol(appContext);
        Ut.logBaseI(TAG, "logAgreeUserProtocol");
    }

    public void logRoleLevelEvent(Context appContext, String roleLevel) {
        if(mLevelLogList != null && mLevelLogList.length > 0){
            // With "uk" as the first entry, every level is logged and the rest of the list is
            // ignored.
            if(WELVAREN_CONFIG_UNKNOW.equalsIgnoreCase(mLevelLogList[0])){
                Ut.logBaseI(TAG, "角色升级日志："+roleLevel);
                mEventBehavior.logRoleLevelEvent(appContext, roleLevel);
            }else{
                for(int i = 0; i < mLevelLogList.length; i++){
                    // There is no break, so a duplicated entry such as "10-10" sends the level-10
                    // event twice.
                    if (roleLevel.equalsIgnoreCase(mLevelLogList[i])){
                        Ut.logBaseI(TAG, "角色升级日志："+roleLevel);
                        mEventBehavior.logRoleLevelEvent(appContext, roleLevel);
                    }
                }
            }
        }else{
            Ut.logBaseI(TAG, "不需要打角色升级日志"+roleLevel);
        }
        //普通打点不论是否需要都要置上标识
        EventFlags.sRoleLevel = roleLevel;
        EventFlags.setFlag(appContext, EventFlags.FLAG_ROLE_LEVEL);
    }

    public void logUserPlayTimeEvent(Context appContext) {
        if(mGameTimeList != null && mGameTimeList.length > 0){
            // Only the first entry decides whether timing starts; "uk" there disables it.
            if(!WELVAREN_CONFIG_UNKNOW.equalsIgnoreCase(mGameTimeList[0])){
                if(!mLogGameTimeIsRun){
                    Ut.logBaseI(TAG, "开始计算用户玩游戏时间");
                    // The chain starts with index 0; each step posts the next one, so at most one
                    // post is pending at a time.
                    logGameTime(appContext, mGameTimeList[0], 0);
                    mLogGameTimeIsRun = true;
                }
            }
        }
    }

    protected void initEventConfig(Context appContext) {
        initLevelLogConfig(appContext);
        initPlayGameTime(appContext);
        initInstallPreserverLogConfig(appContext);
        initRoleLoginConfig(appContext);
    }

    protected void initLevelLogConfig(Context appContext) {
        String levelLogKey = WelvarenLocalConfig.sLevelQueue;
        Ut.logBaseI(TAG, "等级队列为："+levelLogKey);
        if(levelLogKey != null){
            try {
                // "1-5-10" gives ["1","5","10"]; an empty string gives [""], a one-entry array
                // that matches no real level.
                mLevelLogList = levelLogKey.split("-");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void initPlayGameTime(Context appContext) {
        String gameTime = WelvarenLocalConfig.sGameTime;
        Ut.logBaseI(TAG, "获取的时间列表："+gameTime);
        if(gameTime != null) {
            // A null value leaves mGameTimeList null, which keeps logUserPlayTimeEvent from
            // starting the timer.
            mGameTimeList = gameTime.split("-");
        }
    }

    protected void initInstallPreserverLogConfig(Context appContext) {
        String preserverLog = WelvarenLocalConfig.sInstallPreserveQueue;
        Ut.logBaseI(TAG, "安装留存队列："+preserverLog);
        // A null or empty queue leaves mInstallPreserveArray null, so install retention falls back
        // to the default schedule.
        if (!Ut.isStringEmpty(preserverLog)) {
            try {
                mInstallPreserveArray = preserverLog.split("-");
            } catch (Exception e) {
            }
        }
    }

    protected void initRoleLoginConfig(Context appContext) {

        String roleLoginString = WelvarenLocalConfig.sRolePreserveQueue;
        Ut.logBaseI(TAG, "角色登录留存时间表："+roleLoginString);
        // A null or empty queue leaves mRolePreserveArray null, so logRoleLoginPreserveEvent logs
        // nothing.
        if (!Ut.isStringEmpty(roleLoginString)) {
            try {
                mRolePreserveArray = roleLoginString.split("-");
            } catch (Exception e) {
            }
        }
    }


    /**
     * 依赖的三方sdk初始化回调
     */
    protected void initThirdSdk(Context appContext) {

        // The callback ignores code, msg and result, so the install events run whatever AppsFlyer
        // reports, in this order: install, install retention, open game, then FLAG_OPEN_GAME.
        AppsFlyerEntry.getInstance().initEvent(appContext, new ResultCallback(){

            @Override
            public void onCallback(int code, String msg, ThirdParams result) {
                logInstallEvent(appContext);
                logInstallPreserveEvent(appContext);
                logOpenGameEvent(appContext);
                EventFlags.setFlag(appContext, EventFlags.FLAG_OPEN_GAME);
            }
        });
        TikTokEntry.getInstance().initEvent(appContext);
        FacebookEntry.getInstance().initEvent(appContext);
        GoogleEntry.getInstance().initEvent(appContext);
    }


    /**
     * 安装打点
     */
    protected void logInstallEvent(Context appContext){

        // Sent once per install; the flag is stored right after the behavior call.
        if(!Ut.getBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, SP_KEY_HAS_LOG_INSTALL_EVENT, false)){
            mEventBehavior.logInstallEvent(appContext);
            Ut.setBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, SP_KEY_HAS_LOG_INSTALL_EVENT, true);
            Ut.logBaseI(TAG, "logInstallEvent");
        }
    }

    /**
     * 安装留存打点
     */
    protected void logInstallPreserveEvent(Context appContext) {
        // A configured queue replaces the default schedule completely; the two are never combined.
        if(mInstallPreserveArray != null && mInstallPreserveArray.length > 0){
            logInstallPreserveByConfig(appContext);
            Ut.logBaseI(TAG, "采用后台配置的安装留存打点");
        }else{
            logDefaultInstallPreserve(appContext);
            Ut.logBaseI(TAG, "采用默认安装留存打点");
        }
    }

    /**
     * 进入游戏
     */
    protected void logOpenGameEvent(Context appContext){
        mEventBehavior.logOpenGameEvent(appContext);
        Ut.logBaseI(TAG, "logOpenGameEvent");
    }

    protected void logInstallPreserveByConfig(Context appContext) {
        long firstInstallTime = Ut.getFirstInstallTime(appContext);
        // Days are counted from the package's first install time, with the same whole-24-hour
        // truncation as role retention.
        int days = (int) ((new Date().getTime()-firstInstallTime)/(24*3600*1000));
        for(int i = 0; i < mInstallPreserveArray.length; i++){
            String entry = mInstallPreserveArray[i];
            try {
                // Entries are compared as numbers, so "07" matches day 7 but the event keeps the
                // raw text, "…_07"; non-numeric entries are skipped by the catch.
                int entryDay = Integer.parseInt(entry);
                if(entryDay == days){
                    logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_"+entry);
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * 默认安装打点规则
     */
    protected void logDefaultInstallPreserve(Context appContext) {
        long firstInstallTime = Ut.getFirstInstallTime(appContext);
        int days = (int) ((new Date().getTime()-firstInstallTime)/(24*3600*1000));
        // The default schedule covers days 1–7, 14, 30, 60 and 90; day 0 and any other day log
        // nothing.
        switch (days){
            case 1:
                //次日
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_1");
                break;
            case 2:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_2");
                break;
            case 3:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_3");
                break;
            case 4:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_4");
                break;
            case 5:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_5");
                break;
            case 6:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_6");
                break;
            case 7:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_7");
                break;
            case 14:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_14");
                break;
            case 30:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_30");
                break;
            case 60:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_60");
                break;
            case 90:
                logInstallPreserve(appContext, EventConstants.sInstallRetentionEvent+"_90");
                break;
            default:
                break;
        }
    }

    protected void logInstallPreserve(Context appContext, String eventPreserveName) {
        // The event name is also the preference key, so each install-retention day is sent at most
        // once per install, even across restarts and repeated callbacks.
        boolean hasPreserve = Ut.getBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, eventPreserveName, false);
        if(!hasPreserve){
            logEvent(appContext, eventPreserveName);
            Ut.logBaseI(TAG, "打印安装留存事件:"+eventPreserveName);
            Ut.setBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, eventPreserveName, true);
        }else{
            Ut.logBaseI(TAG, "已经打过该安装留存事件："+eventPreserveName);
        }
    }

    protected void logRoleLoginPreserve(Context appContext, String eventPreserveName, String roleId) {
        // 按角色记录是否已打过，事件名本身不带角色ID
        String preserveKey = eventPreserveName+"_"+roleId;
        boolean hasPreserve = Ut.getBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, preserveKey, false);
        if(!hasPreserve){
            logEvent(appContext, eventPreserveName);
            Ut.logBaseI(TAG, "打印角色留存事件:"+eventPreserveName);
            Ut.setBooleanParam(appContext, SP_FILE_NAME_WELVAREN_THIRD_LOG, preserveKey, true);
        }else{
            Ut.logBaseI(TAG, "已经打过该角色留存事件："+eventPreserveName);
        }
    }


    private void logGameTime(Context appContext, String time, int index){
        try{
            // Values are minutes: the first entry waits its full value, and later entries wait the
            // gap to the previous one. With "5-15-30" the waits are 5, 10 and 15 minutes, and the
            // events end in _5minute, _15minute and _30minute.
            int totalMinutes = Integer.parseInt(time);
            int needSleepTime = Integer.parseInt(time);
            if(index > 0){
                needSleepTime = totalMinutes - Integer.parseInt(mGameTimeList[index-1]);
            }
            if(mHandler == null){
                HandlerThread handlerThread = new HandlerThread("logGameTimeThread");
                handlerThread.start();
                mHandler = new Handler(handlerThread.getLooper());
            }
            Ut.logBaseI(TAG, "此次需要等待的时间为"+needSleepTime+"分钟");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String logEventName = EventConstants.sGameTimeEvent+"_"+time+"minute";
                    Ut.logBaseI(TAG, "打印玩游戏时长日志"+logEventName);
                    logEvent(appContext, logEventName);
                    // Stops after the last entry; otherwise it schedules the next one from inside
                    // this run.
                    if(index >= mGameTimeList.length-1){
                        return ;
                    }
                    logGameTime(appContext, mGameTimeList[index+1], index+1);
                }
            }, needSleepTime*60000L);
        }catch (Exception e){
            // If parsing fails at any step, the error is logged and the chain ends, because the
            // next post is never made.
            Ut.logBaseE(TAG, "打点时长解析失败："+e.getMessage());
        }
    }

}
