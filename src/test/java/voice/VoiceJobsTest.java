package voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import demo.SdkManager;
import demo.VoiceManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.PublisherServer;
import testenv.Game;

/** J31 voice and J33 exit/release from demo.SdkManager through FN to the stand-in, plus the voice branches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioDevice.Mic.class, AudioDevice.Speaker.class})
public class VoiceJobsTest {
    private Game game;
    private File amr;

    @Before
    public void start() throws Exception {
        game = Game.start();
        assertTrue(game.initSDK());
        // The recording path that the finish event reports and the cleanup later deletes.
        amr = new File(game.activity.getExternalCacheDir(), "LayaVoice/amrFile.wav");
        SdkManager.setCallbackRecordVoice();
        game.js();
    }

    @After
    public void stop() {
        game.stop();
    }

    /** The next OnFNServerReturnEvent payload [action,status,"res","msg"]. */
    private JSONArray event() throws Exception {
        String line = game.awaitJs("OnFNServerReturnEvent");
        assertNotNull(line);
        // Keeps the text from the first '[' through the last ']', dropping the call around the
        // payload.
        return new JSONArray(line.substring(line.indexOf('['), line.lastIndexOf(']') + 1));
    }

    private void record() {
        SdkManager.startRecordVoice("{\"roleId\":\"r1\",\"serverId\":\"s1\",\"lang\":\"en\"}");
        assertTrue(Game.hasLog("fytest", "startRecordVoice开始录音成功"));
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void j31_recordUploadDownloadPlayStopAndClean() throws Exception {
        record();
        idleFor(350);
        assertEquals(3, Game.countLog("fytest", "可以获取音频振幅"));
        SdkManager.finishRecordVoice();
        // Status 0 with the duration "350" in ms; the replace undoes JSONArray's escaping of "/".
        assertEquals("[2,0,\"350\",\"" + amr.getPath() + "\"]", event().toString().replace("\\/", "/"));
        JSONArray uploaded = event();
        assertEquals(0, uploaded.getInt(0));
        assertEquals(0, uploaded.getInt(1));
        String vcode = uploaded.getString(2);
        PublisherServer.Request up = game.server.received("/voice/upload").get(0);
        assertEquals("r1", up.param("role_id"));
        byte[] voice = Files.readAllBytes(amr.toPath());
        // The Mic shadow writes a 6-byte header plus one byte per 20 ms, so 6 + 350 / 20 = 6 + 17
        // = 23 bytes.
        assertEquals(6 + 350 / 20, voice.length);
        assertArrayEquals(voice, up.files.get("voice"));
        // The upload names the file amrFile.wav and sends it as audio/x-wav.
        assertTrue(up.fileHeads.get("voice"), up.fileHeads.get("voice").endsWith("filename=\"amrFile.wav\"\r\nContent-Type: audio/x-wav"));

        // A relative savePath lands beside the recording, in its parent directory.
        SdkManager.downloadVoice("{\"serverId\":\"s1\",\"vcode\":\"" + vcode + "\",\"savePath\":\"got.amr\"}");
        JSONArray downloaded = event();
        File got = new File(amr.getParentFile(), "got.amr");
        assertEquals("[1,0,\"" + got.getPath() + "\",\"" + vcode + "\"]", downloaded.toString().replace("\\/", "/"));
        assertArrayEquals(voice, Files.readAllBytes(got.toPath()));

        SdkManager.setCallbackPlayVoice();
        SdkManager.startPlayVoice("{\"voicePath\":\"" + got.getPath() + "\"}");
        // Playback reports status 2 on start and status 3 on stop.
        assertEquals("[3,2,\"\",\"\"]", event().toString());
        SdkManager.stopPlayVoice();
        assertEquals("[3,3,\"\",\"\"]", event().toString());
        SdkManager.startPlayVoice("{\"voicePath\":\"" + got.getPath() + "\"}");
        assertEquals("[3,2,\"\",\"\"]", event().toString());
        // The Speaker shadow plays (23 - 6) × 20 = 340 ms, so idling 350 ms reaches completion,
        // which is status 0.
        idleFor(350);
        assertEquals("[3,0,\"\",\"\"]", event().toString());

        // files older than the kept days go; the newer one stays
        assertTrue(amr.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
        SdkManager.cleanVoiceFiles();
        assertFalse(amr.exists());
        // The downloaded file was just written, so it is newer than the cut-off.
        assertTrue(got.exists());
    }

    @Test
    public void recordTimesOutAtTheLimitAndStillUploads() throws Exception {
        record();
        // Recording stops itself at 30000 ms, reports status 3, and the upload still follows with
        // status 0.
        idleFor(30000);
        assertEquals("[2,3,\"30000\",\"" + amr.getPath() + "\"]", event().toString().replace("\\/", "/"));
        assertEquals(0, event().getInt(1));
        assertEquals(1, game.server.received("/voice/upload").size());
    }

    @Test
    public void cancelledRecordIsRemovedAndNotSent() throws Exception {
        record();
        // Cancelling deletes the file, and a later finish only logs a failure: no event and no
        // upload.
        VoiceManager.instance.cancelRecordVoice();
        assertTrue(Game.hasLog("fytest", "setCallbackRecordVoice录音取消"));
        assertFalse(amr.exists());
        SdkManager.finishRecordVoice();
        assertTrue(Game.hasLog("fytest", "finishRecordVoice完成录音失败"));
        assertTrue(game.js().isEmpty());
        assertTrue(game.server.received("/voice/upload").isEmpty());
    }

    @Test
    public void downloadOfAnUnknownVcodeFails() throws Exception {
        SdkManager.downloadVoice("{\"serverId\":\"s1\",\"vcode\":\"nope\",\"savePath\":\"x.amr\"}");
        assertEquals("[1,1,\"no voice for vcode nope\",\"nope\"]", event().toString());
        assertFalse(new File(amr.getParentFile(), "x.amr").exists());
    }

    @Test
    public void j33_exitIsLeftToTheGameAndReleaseEndsTheProcess() throws Exception {
        SdkManager.showExitDialog();
        // Exit sends code 2 to the game through exitApp, and release then kills the process, as
        // ShadowProcess records.
        assertTrue(game.awaitJs("exitApp").contains("{\"code\":2}"));
        SdkManager.release();
        assertTrue(Game.hasLog("FNSDK", "FNAdapter invoke release"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
