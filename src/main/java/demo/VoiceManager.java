/*
 * Bridges a JavaScript game layer to a voice SDK so it can record, upload, download and play voice
 * clips, each through SsjjFNSDK.getInstance().invoke with the activity stored by start. Outcomes
 * return asynchronously in SDK listeners, which pass them to fnServerReturn; it sends them to
 * JavaScript as an OnFNServerReturnEvent array. startRecordVoice stores the role and server ids
 * that uploadMP3 reads later. The listener registered by setCallbackRecordVoice calls uploadMP3
 * when a recording completes or times out, so it should be registered before recording starts. The
 * voicePath and amrUrl fields are shared by the recording, upload and download paths.
 */
package demo;

import android.os.Environment;
import android.util.Log;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;

import org.json.JSONObject;

public class VoiceManager {
    /**
     * Shared instance created when the class loads, so the field initializers below also run at
     * that point, before any activity exists.
     */
    public static VoiceManager instance = new VoiceManager();
    private MainActivity _app;
    private String mRoleId = "";
    private String mServerId = "";

    private String resultsText = "";

    /**
     * Default directory under external storage, used only until start replaces it with the app's
     * external cache directory.
     */
    private String  voicePath = Environment.getExternalStorageDirectory()+"/LayaVoice/";
    /**
     * amrUrl is derived from voicePath only here and in start. createRandomVoicePath later
     * replaces voicePath without recomputing it, so recording and upload keep using this file.
     */
    private String amrUrl = voicePath+"amrFile.wav";

    /**
     * Must run before any other method, because every SDK invoke passes the activity stored here.
     */
    public void start(MainActivity app)
    {
        _app = app;

        voicePath = _app.getExternalCacheDir()+"/LayaVoice/";
        amrUrl = voicePath+"amrFile.wav";
    }

    /**
     * Logs the raw JSON, then hands it to the SDK unchanged with the stored activity.
     */
    public void setOauthData(String json)
    {
        Log.i("fytest","验证接口："+json);
        SsjjFNSDK.getInstance().setOauthData(_app, json);
    }

    /**
     * Expects JSON with serverId, vcode and savePath, where savePath is relative to
     * GetVoicePath(). For example, a voicePath of ".../LayaVoice/" and a savePath of "a.amr" give
     * ".../LayaVoice/a.amr". The returned "true" does not reflect the download; the outcome
     * arrives later as action 1. If a key is missing or downloadVoice is unsupported, no event is
     * ever sent.
     */
    public String downloadMP3(String json) {
        try {
            JSONObject jsonObj = null;
            // Null or blank input becomes an empty object, so the getString calls below throw
            // JSONException, which the catch swallows.
            if (json != null && json.trim().compareTo("") != 0) {
                jsonObj = new JSONObject(json);
            } else {
                jsonObj = new JSONObject();
            }

            final String serverId = jsonObj.getString("serverId");
            final String vcode = jsonObj.getString("vcode");
            final String savePath = jsonObj.getString("savePath");

            String svPath = GetVoicePath() +savePath;
            if(SsjjFNSDK.getInstance().isSurportFunc("downloadVoice")){
                SsjjFNParams params = new SsjjFNParams();

                params.add("serverId",serverId);
                params.add("vcode",vcode);
                params.add("savePath",svPath);

                // On success, sends (1,0,savePath reported by the SDK,vcode); on failure, sends
                // (1,1,msg,vcode). vcode always goes in the msg slot, so JavaScript can match the
                // result to its request.
                SsjjFNSDK.getInstance().invoke(_app, "downloadVoice",params, new SsjjFNListener() {
                    @Override
                    public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                        if (callbackFlag == 0){
                            String resultCode = result.get("savePath");
                            Log.i("fytest","下载成功成功！");
                            fnServerReturn(1,0,resultCode,vcode);
                        }else {
                            fnServerReturn(1,1,msg,vcode);
                            Log.i("fytest","下载成功失败！" + msg);
                        }

                    }
                });
            }
        } catch (Exception e) {
        }
        return "true";
    }

    /**
     * Uploads the fixed file amrUrl, tagged with the ids stored by startRecordVoice; these are
     * empty strings if recording never started. Success sends (0,0,vcode,"success") and failure
     * sends (0,1,msg,"error"). If uploadVoice is unsupported, nothing is sent.
     */
    public void uploadMP3(){
        String roleId = getRoleId();
        String serverId = getServerId();
        boolean support = SsjjFNSDK.getInstance().isSurportFunc("uploadVoice");
        Log.i("fytest","是否支持上传录音:"+support);
        if(support){
            SsjjFNParams params = new SsjjFNParams();
            params.add("roleId",roleId);
            params.add("serverId",serverId);
            params.add("voicePath",amrUrl);
            SsjjFNSDK.getInstance().invoke(_app, "uploadVoice",params, new SsjjFNListener() {
                @Override
                public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                    if (callbackFlag == 0){
                       String resultCode = result.get("vcode");
                       fnServerReturn(0,0,resultCode,"success");
                       Log.i("fytest","上传录音成功！");
                    }else {
                        fnServerReturn(0,1,msg,"error");
                        Log.i("fytest","上传录音失败！");
                    }

                }
            });
        }
    }

    /** 结果集返回
     * @param action 0：上传录音结果，1：下载录音结果，2：录音结果，3：播放录音结果
     * @param statusCode 状态错误码 根据action不同而不同
     * @param resultCode 录音即为录音时长  其他情况为 结果、错误码或提示信息
     * @param msg 其他信息 录音即为录音的存储路径
     */

    public void fnServerReturn(int action, int statusCode, String resultCode, String msg){
        // The payload is an array of the form [action,statusCode,"resultCode","msg"]. For example,
        // (0,0,"v1","success") gives [0,0,"v1","success"]. Strings are quoted as JSON strings, so a
        // quote or backslash in them is escaped.
        Log.i("fytest","打印===[" + action + "," + statusCode +","+ JSONObject.quote(resultCode) + ","+ JSONObject.quote(msg) +"]");
        SdkManager.CallJS("OnFNServerReturnEvent","[" + action + "," + statusCode +","+ JSONObject.quote(resultCode) + ","+ JSONObject.quote(msg) +"]" );
    }

    /**
     * Registers the long-lived recording listener, with one branch per flag value: 10 start, 11
     * amplitude, 12 complete, 13 failure, 14 cancel, 15 timeout. Only 12 and 15 reach JavaScript.
     */
    public void setCallbackRecordVoice(){
        SsjjFNParams params = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(_app, "setCallbackRecordVoice",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 10){
                    Log.i("fytest","setCallbackRecordVoice开始录音");
                }else if(callbackFlag == 12){
                    String savePath = result.get("savePath");
                    // Duration defaults to 0 when the SDK omits it.
                    int duration = result.get("duration",0);
                    // Uploads amrUrl, not the savePath just read. The upload's own event (action
                    // 0) arrives separately from the action 2 event sent next.
                    uploadMP3();
                    // The duration becomes resultCode as text, e.g. 5000 → "5000", with the saved
                    // path as msg.
                    fnServerReturn(2,0, duration + "" ,savePath);
                    Log.i("fytest","录音完成 " + "时长{0} 路径{1}" + duration+",savepath=" + savePath);
                }
                else if(callbackFlag == 11){
                    Log.i("fytest","setCallbackRecordVoice正在录音，可以获取音频振幅");
                    int amplitude = result.get("amplitude",0);
                    int amplitudeLevel = result.get("amplitudeLevel",0);
                }else if(callbackFlag == 13){
                    Log.i("fytest","setCallbackRecordVoice录音失败");
                }else if(callbackFlag == 14){
                    Log.i("fytest","setCallbackRecordVoice录音取消");
                }else if(callbackFlag == 15){
                    String savePath = result.get("savePath");
                    int duration = result.get("duration",0);
                    int timeOutMs = result.get("maxTime",0);
                    uploadMP3();
                    // Status 3 marks a recording that ended by timeout, as distinct from status 0
                    // for a normal completion. Both trigger the same upload.
                    fnServerReturn(2,3, duration + "" ,savePath);
                    Log.i("fytest","录音超时，自动完成录音 " + "时长{0} 超时{1} 路径{2}" + duration +"   "+ timeOutMs +"   "+savePath);
                }
            }
        });
    }

    /**
     * Reads roleId, serverId and lang. The ids are stored before the SDK call so that uploadMP3
     * can use them after recording. If serverId or lang is missing, the exception skips recording,
     * though roleId may already be overwritten.
     */
    public void startRecordVoice(String json){
        try{
            JSONObject jsonObj = null;
            if (json != null && json.trim().compareTo("") != 0) {
                jsonObj = new JSONObject(json);
            } else {
                jsonObj = new JSONObject();
            }
            mRoleId = jsonObj.getString("roleId");
            mServerId = jsonObj.getString("serverId");

            final String lang = jsonObj.getString("lang");
            Log.i("fytest","startRecordVoice开始录音");
            SsjjFNParams params = new SsjjFNParams();
            // Records into amrUrl, the same file uploadMP3 sends.
            params.put("savePath", amrUrl);
            params.put("formatType", "2");   //AMR格式
            params.put("timeOutMs", "30000");  //总录音时长毫秒 ,超过则自动完成录音
            params.put("getAmplitudePeriod", "100");  //震幅获取间隔毫秒
            params.put("amplitudeMaxLevel", "10");       //设置振幅级别范围 0 ~ amplitudeMaxLevel

            params.put("lang",lang);  //注意此接口的语言支持不是所有语言

            // This listener only logs whether the start request was accepted; recording results
            // come through the setCallbackRecordVoice listener.
            SsjjFNSDK.getInstance().invoke(_app, "startRecordVoice",params, new SsjjFNListener() {
                @Override
                public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                    if (callbackFlag == 0){
                        Log.i("fytest","startRecordVoice开始录音成功！！！！！！！");
                    }else {
                        Log.i("fytest","startRecordVoice开始录音失败！！！！！！！");
                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Ends the recording early; the completion then comes through the flag 12 branch of the
     * recording listener. This callback only logs.
     */
    public void finishRecordVoice(){
        SsjjFNParams params = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(_app, "finishRecordVoice",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 0){
                    Log.i("fytest","finishRecordVoice完成录音成功！！！！！！！");
                }else {
                    Log.i("fytest","finishRecordVoice完成录音失败！！！！！！！");
                }
            }
        });
    }
    /**
     * Cancels recording. Only a log line results here; the recording listener's flag 14 branch
     * also only logs, so JavaScript gets no event.
     */
    public void cancelRecordVoice(){
        SsjjFNParams params = new SsjjFNParams();
            SsjjFNSDK.getInstance().invoke(_app, "cancelRecordVoice",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 0){
                    Log.i("fytest","cancelRecordVoice取消录音成功！！！！！！！");
                }else {
                    Log.i("fytest","cancelRecordVoice取消录音失败！！！！！！！");
                }
            }
        });
    }

    /**
     * The answer is not returned or forwarded; the callback only logs whether the query itself
     * succeeded.
     */
    public void isRecordingVoice(){
        SsjjFNParams params = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(_app, "isRecordingVoice",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 0){
                    Log.i("fytest","isRecordingVoice判断是否正在录音成功！！！！！！！");
                }else {
                    Log.i("fytest","isRecordingVoice判断是否正在录音失败！！！！！！！");
                }
            }
        });
    }

    public void getRecordVoiceAmplitude(){
        SsjjFNParams params = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(_app, "getRecordVoiceAmplitude",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {

                if (callbackFlag == 0){
                    // getObj returns an Object that is cast to int, so a missing or non-integer
                    // value fails the cast.
                    int amplitude =(int)result.getObj("amplitude");
                    // Integer division truncates: an amplitude of 16384 gives 163840/32767 = 5,
                    // and only 32767 or more reaches 10.
                    int amplitudeLevel = amplitude*10/32767; //以 32767 为最大振幅参考，换算成 0~10 等级
                }
            }
        });
    }

    public void getVoiceFilesDir(){
        SsjjFNParams params = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(_app, "getVoiceFilesDir",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 0){
                    if (result != null){
                        String voiceDir = result.get("voiceDir");
                    }
                }
            }
        });
    }

    /**
     * On success, replaces voicePath. This changes where downloadMP3 saves files and what
     * GetVoicePath returns, but not amrUrl.
     */
    public void createRandomVoicePath(){
        SsjjFNParams params = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(_app, "createRandomVoicePath",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 0 && result != null){
                    voicePath = result.get("voicePath");
                    Log.i("fytest","createRandomVoicePath生成音频保存路径！！！！！！！");
                    Log.i("fytest",voicePath);
                }else {
                    Log.i("fytest","createRandomVoicePath生成音频保存路径失败！！！！！！！");
                }
            }
        });
    }

    public void cleanVoiceFiles(){
        SsjjFNParams params = new SsjjFNParams();
        params.put("day","数字X");  //保留最近x天内的音频不删除
        params.put("maxSize","数字Y"); //保留最大多少的音频，清理多余的（优先先删除最早的一天内且大于Y（mb）的
        // The listener ignores the outcome, so nothing reaches JavaScript.
        SsjjFNSDK.getInstance().invoke(_app, "cleanVoiceFiles",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {

            }
        });
    }

    /**
     * Maps playback flags to action 3 statuses: 10 start → 2, 12 done → 0, 13 failure → 1, 16 stop
     * → 3. Both strings are empty, so JavaScript receives e.g. [3,0,"",""].
     */
    public void setCallbackPlayVoice(){
        SsjjFNParams params = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(_app, "setCallbackPlayVoice",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 10){
                    fnServerReturn(3,2,"","");
                    Log.i("fytest","开始播放");
                }else if(callbackFlag == 12){
                    fnServerReturn(3,0,"","");
                    Log.i("fytest","播放完成");
                }else if(callbackFlag == 13){
                    fnServerReturn(3,1,"","");
                    Log.i("fytest","播放失败");
                }else if(callbackFlag == 16){
                    fnServerReturn(3,3,"","");
                    Log.i("fytest","停止播放");
                }
            }
        });
    }

    /**
     * Plays the file named by voicePath in the JSON. lang is always "zh_tw" whatever the input. A
     * missing voicePath key throws inside the try, so nothing plays and no event is sent.
     */
    public void startPlayVoice(String json){
        try{
            JSONObject jsonObj = null;
            if (json != null && json.trim().compareTo("") != 0) {
                jsonObj = new JSONObject(json);
            } else {
                jsonObj = new JSONObject();
            }
            String  vPath = jsonObj.getString("voicePath");

            SsjjFNParams params = new SsjjFNParams();
            params.put("voicePath",vPath);   //参数 1
            params.put("lang","zh_tw");   //注意此接口的语言支持

            SsjjFNSDK.getInstance().invoke(_app, "startPlayVoice", params, new SsjjFNListener() {
                @Override
                public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                    if (callbackFlag == 0){
                        Log.i("fytest","startPlayVoice开始播放成功");
                    }else {
                        Log.i("fytest","startPlayVoice开始播放失败");
                    }
                }
            });
        }catch (Exception e){

        }

    }
    /**
     * Only logs the request result; the action 3 status 3 event comes from the playback listener's
     * flag 16 branch.
     */
    public void stopPlayVoice(){
        SsjjFNParams params = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(_app, "stopPlayVoice",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 0){
                    Log.i("fytest","stopPlayVoice停止播放成功");
                }else {
                    Log.i("fytest","stopPlayVoice停止播放失败");
                }
            }
        });
    }
    /**
     * Like isRecordingVoice, logs the query outcome without returning or forwarding the answer.
     */
    public void isPlayingVoice(){
        SsjjFNParams params = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(_app, "isPlayingVoice",params, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 0){
                    Log.i("fytest","isPlayingVoice判断是否正在播放成功");
                }else {
                    Log.i("fytest","isPlayingVoice判断是否正在播放失败");
                }
            }
        });
    }
    /**
     * Passes null instead of an empty SsjjFNParams, unlike the other calls. The path read on
     * success stays local.
     */
    public void getPlayingVoicePath(){
        SsjjFNSDK.getInstance().invoke(_app, "getPlayingVoicePath",null, new SsjjFNListener() {
            @Override
            public void onCallback(int callbackFlag, String msg, SsjjFNParams result) {
                if (callbackFlag == 0){
                    if (result != null){
                        String playingVoicePath = result.get("playingVoicePath");
                        Log.i("fytest","获取正在播放的音频路径");
                    }
                }
            }
        });
    }

    public String getResultsText() {
        return resultsText;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    /**
     * Returns the current directory, which start or createRandomVoicePath may have replaced since
     * load.
     */
    public String GetVoicePath() {
        return voicePath;
    }

}
