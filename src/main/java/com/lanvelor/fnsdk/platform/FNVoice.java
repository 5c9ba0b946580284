/*
 * Serves the voice calls that the platform routes by name through invoke, keeping at most one
 * recording and one playback at a time in a lazily made singleton. A recording starts in
 * startRecord and ends in stopRecord, reached from finishRecordVoice, cancelRecordVoice or the
 * time-out runnable, while the amplitude runnable polls it on a timer; playback runs from
 * startPlay to endPlay. Each call answers its own listener with 0 or 1, and the two listeners
 * stored by the setCallback names receive the lifecycle events. Timers run on a main-looper
 * Handler, and each directory a file was recorded or downloaded into is kept so cleanVoiceFiles
 * can prune it later.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.base.plugin.base.init.net.ApiUrls;
import com.welvaren.utils.business.ResponseParser;
import com.welvaren.utils.common.file.FileUtils;
import com.welvaren.utils.http.HttpCallback;
import com.welvaren.utils.http.HttpHelper;
import com.welvaren.utils.http.core.error.HttpError;
import com.welvaren.utils.http.core.model.HttpRequest;
import com.welvaren.utils.http.core.model.HttpResponse;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The FN voice names: record with MediaRecorder, play with MediaPlayer, clean old files, and
 * upload to / download from the publisher server by vcode. Calls answer 0 on success, 1 on
 * failure. Record events (setCallbackRecordVoice): 10 start, 11 amplitude, 12 done, 13 fail,
 * 14 cancel, 15 time-out. Play events (setCallbackPlayVoice): 10 start, 12 done, 13 fail, 16 stopped.
 */
class FNVoice {
    /**
     * The names invoke's switch has a case for; a name outside this set falls through the switch
     * and gets no answer at all.
     */
    static final Set<String> NAMES = new HashSet<String>(Arrays.asList(
            "setCallbackRecordVoice", "startRecordVoice", "finishRecordVoice", "cancelRecordVoice",
            "isRecordingVoice", "getRecordVoiceAmplitude", "getVoiceFilesDir", "createRandomVoicePath",
            "cleanVoiceFiles", "setCallbackPlayVoice", "startPlayVoice", "stopPlayVoice", "isPlayingVoice",
            "getPlayingVoicePath", "uploadVoice", "downloadVoice"));
    /**
     * One day in milliseconds; the long literal keeps the multiplication in long so it cannot
     * overflow int.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;

    /**
     * Created on the first getInstance and kept afterwards, so the recorder, player and listeners
     * carry over from one invoke call to the next.
     */
    private static FNVoice sInstance;

    /**
     * Runs the time-out and amplitude runnables on the main thread; stopRecord cancels them by
     * passing the same runnable instances.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Directories voice files were written to; cleanVoiceFiles looks in these. */
    private final Set<String> mDirs = new LinkedHashSet<String>();
    /**
     * Receives record events 10 to 15; only setCallbackRecordVoice sets it, and while it is null
     * answer drops those events.
     */
    private SsjjFNListener mRecordListener;
    /**
     * Receives play events 10, 12, 13 and 16; only setCallbackPlayVoice sets it, and while it is
     * null the events are dropped.
     */
    private SsjjFNListener mPlayListener;
    /**
     * Non-null exactly while a recording is live; startRecord refuses a second one, and
     * isRecordingVoice and getRecordVoiceAmplitude read it.
     */
    private MediaRecorder mRecorder;
    /**
     * Path of the file being recorded; clean skips it so the live file is not deleted under the
     * recorder.
     */
    private String mRecordPath;
    /**
     * elapsedRealtime at start, used for the duration in stopRecord; it is monotonic, so
     * wall-clock changes do not skew the duration.
     */
    private long mRecordStart;
    /**
     * Time-out in ms from timeOutMs; 0 means no time-out, and the value is echoed as maxTime on
     * event 15.
     */
    private int mMaxTime;
    /**
     * Amplitude poll period in ms from getAmplitudePeriod; 0 means the amplitude runnable is never
     * posted.
     */
    private int mPeriod;
    /**
     * Top of the amplitudeLevel scale, 10 unless amplitudeMaxLevel says otherwise.
     */
    private int mMaxLevel;
    /**
     * Non-null exactly while something plays; isPlayingVoice and endPlay read it.
     */
    private MediaPlayer mPlayer;
    /**
     * Path of the playing file, null when idle, which is what getPlayingVoicePath reports.
     */
    private String mPlayPath;

    /**
     * Synchronized so two threads cannot each create their own instance.
     */
    static synchronized FNVoice getInstance() {
        if (sInstance == null) {
            sInstance = new FNVoice();
        }
        return sInstance;
    }

    /**
     * Dispatches one named call. The setCallback cases only store the listener and answer nothing;
     * the record, play, upload and download cases answer from their helpers, the network ones
     * later; the query cases answer here with out.
     */
    void invoke(Activity activity, String name, SsjjFNParams params, SsjjFNListener listener) {
        SsjjFNParams out = new SsjjFNParams();
        switch (name) {
            case "setCallbackRecordVoice":
                mRecordListener = listener;
                break;
            case "setCallbackPlayVoice":
                mPlayListener = listener;
                break;
            case "startRecordVoice":
                startRecord(activity, params, listener);
                break;
            case "finishRecordVoice":
                stopRecord(12, listener);
                break;
            case "cancelRecordVoice":
                stopRecord(14, listener);
                break;
            case "isRecordingVoice":
                // Sent as the string "true" or "false", since put takes strings.
                out.put("isRecording", String.valueOf(mRecorder != null));
                answer(listener, 0, "isRecording", out);
                break;
            case "getRecordVoiceAmplitude":
                if (mRecorder == null) {
                    answer(listener, 1, "not recording", out);
                } else {
                    // MediaRecorder returns the peak since its previous getMaxAmplitude call, so
                    // this read also resets the peak the amplitude runnable sees next.
                    out.putObj("amplitude", mRecorder.getMaxAmplitude());
                    answer(listener, 0, "amplitude", out);
                }
                break;
            case "getVoiceFilesDir":
                out.put("voiceDir", voiceDir(activity));
                answer(listener, 0, "voiceDir", out);
                break;
            case "createRandomVoicePath":
                // Gives for example <voiceDir><millis>_<first 8 hex chars of a random UUID>.amr;
                // only the name is made, no file is created.
                out.put("voicePath", voiceDir(activity) + System.currentTimeMillis() + "_"
                        + UUID.randomUUID().toString().substring(0, 8) + ".amr");
                answer(listener, 0, "voicePath", out);
                break;
            case "cleanVoiceFiles":
                // The message carries the count clean returned, e.g. "removed 3".
                answer(listener, 0, "removed " + clean(activity, params), out);
                break;
            case "startPlayVoice":
                startPlay(params.get("voicePath"), listener);
                break;
            case "stopPlayVoice":
                // 0 when something was playing and got stopped (the play listener also gets event
                // 16), 1 when nothing was playing.
                answer(listener, endPlay(16, "stopped") ? 0 : 1, "stopPlayVoice", out);
                break;
            case "isPlayingVoice":
                out.put("isPlaying", String.valueOf(mPlayer != null));
                answer(listener, 0, "isPlaying", out);
                break;
            case "getPlayingVoicePath":
                out.put("playingVoicePath", mPlayPath);
                answer(listener, 0, "playingVoicePath", out);
                break;
            case "uploadVoice":
                upload(params, listener);
                break;
            case "downloadVoice":
                download(params, listener);
                break;
        }
    }

    /**
     * External app cache when the device has one, otherwise internal cache; the returned path ends
     * with "/" so callers append file names directly.
     */
    private String voiceDir(Activity activity) {
        File base = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        String dir = new File(base, "fnvoice").getPath() + "/";
        FileUtils.ensureDirectory(dir);
        return dir;
    }

    /**
     * Records the file's parent directory so a later cleanVoiceFiles scans it too; the
     * LinkedHashSet keeps each directory once.
     */
    private void remember(String path) {
        FileUtils.createDirectory(path);
        mDirs.add(new File(path).getParent());
    }

    private void startRecord(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        if (mRecorder != null) {
            answer(listener, 1, "already recording", null);
            return;
        }
        // With no savePath the file goes to voiceDir as <millis>.amr.
        String path = params.get("savePath");
        if (TextUtils.isEmpty(path)) {
            path = voiceDir(activity) + System.currentTimeMillis() + ".amr";
        }
        remember(path);
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start; a call out of order throws IllegalStateException, which lands in the
            // catch.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // "2" selects AMR-NB; any other value, or none, records AAC in MPEG-4.
            if ("2".equals(params.get("formatType"))) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Releasing frees the native recorder; the fields are still unset so the manager stays
            // idle, and the record listener hears 13 while the caller hears 1.
            recorder.release();
            LogUtil.e("startRecordVoice: " + e);
            answer(mRecordListener, 13, "record failed: " + e.getMessage(), pathParams("savePath", path));
            answer(listener, 1, "record failed: " + e.getMessage(), null);
            return;
        }
        // The fields are set only after start succeeded, so mRecorder being non-null always means
        // a live recording.
        mRecorder = recorder;
        mRecordPath = path;
        mRecordStart = SystemClock.elapsedRealtime();
        mMaxTime = params.get("timeOutMs", 0);
        mPeriod = params.get("getAmplitudePeriod", 0);
        mMaxLevel = params.get("amplitudeMaxLevel", 10);
        answer(mRecordListener, 10, "record start", pathParams("savePath", path));
        answer(listener, 0, "record start", null);
        // E.g. timeOutMs 60000 ends the recording with event 15 after a minute, unless finish or
        // cancel removes the runnable first.
        if (mMaxTime > 0) {
            mHandler.postDelayed(mTimeOut, mMaxTime);
        }
        if (mPeriod > 0) {
            mHandler.postDelayed(mAmplitude, mPeriod);
        }
    }

    /**
     * Passes a null listener, so on a time-out only the record listener hears event 15.
     */
    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            stopRecord(15, null);
        }
    };

    private final Runnable mAmplitude = new Runnable() {
        @Override
        public void run() {
            // Guard for a run that arrives after the recording has ended.
            if (mRecorder == null) {
                return;
            }
            int amplitude = mRecorder.getMaxAmplitude();
            SsjjFNParams out = new SsjjFNParams();
            out.putObj("amplitude", amplitude);
            // Scales the 0 to 32767 peak to 0..mMaxLevel with integer division: amplitude 16384 at
            // level 10 gives 163840 / 32767 = 5, and only the full 32767 reaches 10.
            out.putObj("amplitudeLevel", amplitude * mMaxLevel / 32767);
            answer(mRecordListener, 11, "amplitude", out);
            // Re-posts itself every period until stopRecord removes it.
            mHandler.postDelayed(this, mPeriod);
        }
    };

    /** Ends the recording: 12 finished, 14 cancelled (file removed), 15 time-out. */
    private void stopRecord(int flag, SsjjFNListener listener) {
        // With no recording the caller gets 1; on the time-out path the listener is null, so
        // nothing is sent.
        if (mRecorder == null) {
            answer(listener, 1, "not recording", null);
            return;
        }
        // Timers are cancelled first so neither fires against a recorder that is being released.
        mHandler.removeCallbacks(mTimeOut);
        mHandler.removeCallbacks(mAmplitude);
        MediaRecorder recorder = mRecorder;
        String path = mRecordPath;
        // The fields are cleared before stop, so the manager reads as idle even when stop throws.
        mRecorder = null;
        mRecordPath = null;
        boolean stopped = true;
        try {
            // stop throws a RuntimeException when no valid audio was captured, e.g. when finish
            // comes right after start.
            recorder.stop();
        } catch (RuntimeException e) {
            // no audio was captured
            stopped = false;
        }
        recorder.release();
        SsjjFNParams out = pathParams("savePath", path);
        // Milliseconds since start, e.g. "3200" for a 3.2 s clip.
        out.put("duration", String.valueOf(SystemClock.elapsedRealtime() - mRecordStart));
        // A cancelled or failed file is deleted; a cancel whose stop failed still ends as event
        // 14, not 13.
        if (flag == 14 || !stopped) {
            new File(path).delete();
        }
        // A failed stop on finish or time-out reports 13 to the record listener and 1 to the
        // caller.
        if (!stopped && flag != 14) {
            answer(mRecordListener, 13, "record failed", out);
            answer(listener, 1, "record failed", null);
            return;
        }
        if (flag == 15) {
            out.put("maxTime", String.valueOf(mMaxTime));
        }
        // The record listener gets the flag itself, 12, 14 or 15, while the caller gets 0.
        answer(mRecordListener, flag, flag == 14 ? "record cancelled" : "record done", out);
        answer(listener, 0, "record stopped", null);
    }

    private void startPlay(String path, SsjjFNListener listener) {
        // Any current playback is stopped first, its listener hearing 16, so only one player ever
        // exists.
        endPlay(16, "stopped");
        MediaPlayer player = new MediaPlayer();
        try {
            // prepare below is synchronous, so a bad path or format throws here and goes to the
            // catch.
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    endPlay(12, "play done");
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning endPlay's true marks the error as handled, so MediaPlayer does not
                    // go on to call onCompletion for the same failure.
                    return endPlay(13, "play error " + what);
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            LogUtil.e("startPlayVoice: " + e);
            answer(mPlayListener, 13, "play failed: " + e.getMessage(), pathParams("voicePath", path));
            answer(listener, 1, "play failed: " + e.getMessage(), null);
            return;
        }
        // Set only after start succeeded, mirroring startRecord.
        mPlayer = player;
        mPlayPath = path;
        answer(mPlayListener, 10, "play start", pathParams("voicePath", path));
        answer(listener, 0, "play start", null);
    }

    /** Ends the playback with the given event; false when nothing plays. */
    private boolean endPlay(int flag, String msg) {
        if (mPlayer == null) {
            return false;
        }
        MediaPlayer player = mPlayer;
        String path = mPlayPath;
        mPlayer = null;
        mPlayPath = null;
        // Only a manual stop needs stop(); on completion or error the player has already halted,
        // and release frees it in every case.
        if (flag == 16) {
            player.stop();
        }
        player.release();
        answer(mPlayListener, flag, msg, pathParams("voicePath", path));
        return true;
    }

    /**
     * Keeps the files of the last "day" days and at most "maxSize" MB in all (7 and 50 when not
     * numbers); older files go, then the oldest until the rest fits. Returns the number removed.
     */
    private int clean(Activity activity, SsjjFNParams params) {
        // E.g. day 7 keeps files for 604,800,000 ms; maxSize 50 gives 52,428,800 bytes, the long
        // literals keeping the product from overflowing int.
        long keepMs = params.get("day", 7) * DAY_MS;
        long maxBytes = params.get("maxSize", 50) * 1024L * 1024L;
        // The default directory is always scanned; getPath drops its trailing "/" so it matches
        // the parents remember adds and the set keeps one copy.
        mDirs.add(new File(voiceDir(activity)).getPath());
        List<File> files = new ArrayList<File>();
        long total = 0;
        for (String dir : mDirs) {
            File[] list = new File(dir).listFiles();
            // listFiles returns null for a missing or unreadable directory, which then counts as
            // empty.
            for (File f : list == null ? new File[0] : list) {
                // Subdirectories and the file being recorded are neither counted nor deleted.
                if (f.isFile() && !f.getPath().equals(mRecordPath)) {
                    files.add(f);
                    total += f.length();
                }
            }
        }
        // Oldest first, so the size limit removes the oldest files before newer ones.
        files.sort(Comparator.comparingLong(File::lastModified));
        long now = System.currentTimeMillis();
        int removed = 0;
        for (File f : files) {
            long size = f.length();
            // A file goes when older than keepMs or while the total still exceeds maxBytes. E.g.
            // recent files of 30, 15 and 10 MB total 55 MB: the oldest 30 MB is deleted, the total
            // drops to 25 MB, and the other two stay. A failed delete leaves the total unchanged,
            // so the next file is tried.
            if ((now - f.lastModified() > keepMs || total > maxBytes) && f.delete()) {
                total -= size;
                removed++;
            }
        }
        return removed;
    }

    private void upload(SsjjFNParams params, final SsjjFNListener listener) {
        String path = params.get("voicePath");
        byte[] data;
        try {
            // The whole file is read into memory; a null or missing path lands in the catch and
            // answers 1 without any request.
            data = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            answer(listener, 1, "no voice file " + path, null);
            return;
        }
        // Multipart upload: the common request params plus server and role ids, with the file sent
        // under the field "voice"; the callback goes to the builder, so execute is called without
        // one.
        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .setCacheEnabled(false)
                .params(AppInfo.getInstance().getCommonHttpRequestInfo("", false, false).getParams())
                .param("server_id", params.get("serverId"))
                .param("role_id", params.get("roleId"))
                .uploadFile("voice", new File(path).getName(), ApiUrls.sVoiceUploadUrl, data, new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // Only the parser's success branch yields a vcode, returned to the caller
                        // under "vcode" for a later downloadVoice.
                        ResponseParser.parseJson(response.getBody(), new ResponseParser.ParseCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                answer(listener, 0, "upload success", pathParams("vcode", result.optString("vcode")));
                            }

                            @Override
                            public void onFailed(String msg, JSONObject result) {
                                answer(listener, 1, msg, null);
                            }

                            @Override
                            public void onException(Exception e) {
                                // valueOf turns a null exception message into "null" rather than
                                // passing null.
                                answer(listener, 1, String.valueOf(e.getMessage()), null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        answer(listener, 1, error.getMessage(), null);
                    }
                })
                .build();
        HttpHelper.getInstance().execute(request);
    }

    private void download(SsjjFNParams params, final SsjjFNListener listener) {
        File file = new File(params.get("savePath"));
        // Remembered so cleanVoiceFiles also prunes downloaded files.
        remember(file.getPath());
        // Fetches the voice by server id and vcode into savePath's parent directory under its file
        // name.
        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .setCacheEnabled(false)
                .params(AppInfo.getInstance().getCommonHttpRequestInfo("", false, false).getParams())
                .param("server_id", params.get("serverId"))
                .param("vcode", params.get("vcode"))
                .download(ApiUrls.sVoiceDownloadUrl, file.getParent(), file.getName(), new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // The response body is handed back to the caller as savePath.
                        answer(listener, 0, "download success", pathParams("savePath", response.getBody()));
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        answer(listener, 1, error.getMessage(), null);
                    }
                })
                .build();
        HttpHelper.getInstance().execute(request);
    }

    /**
     * One-entry params, used for the path or vcode that events and answers carry.
     */
    private static SsjjFNParams pathParams(String key, String value) {
        SsjjFNParams params = new SsjjFNParams();
        params.put(key, value);
        return params;
    }

    /**
     * A null listener makes this a no-op, and a listener always receives non-null params.
     */
    private static void answer(SsjjFNListener listener, int code, String msg, SsjjFNParams params) {
        if (listener != null) {
            listener.onCallback(code, msg, params != null ? params : new SsjjFNParams());
        }
    }
}
