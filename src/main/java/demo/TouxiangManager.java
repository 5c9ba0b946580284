/*
 * Bridges JS requests for an avatar image to the FN image-picking APIs. Each request parses its
 * JSON into SsjjFNParams, checks the FN core supports the API, invokes it, and sends the chosen
 * file's path back to the named JS callback as JSON with code, msg and path. start must run first,
 * since the activity it stores is used for each invocation.
 */
package demo;

import android.util.Log;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Avatar ("touxiang") images: picks from the gallery or the camera through the FN image APIs and
 * answers JS with {code, msg, path}.
 */
public class TouxiangManager {
	/**
	 * Single shared instance, started by MainActivity.onCreate.
	 */
	public static TouxiangManager instance = new TouxiangManager();

	/**
	 * Null until start is called; takePhoto reads its cache directory.
	 */
	private MainActivity _app;

	public void start(MainActivity app)
	{
		_app = app;
	}

	public void selectSystemImg(String json)
	{
		pickImage("hw_api_pickImageFromLocal", toParams(json), "hw_param_local_outputPath", "selectSystemImgBack");
	}

	public void takePhoto(String json)
	{
		SsjjFNParams params = toParams(json);
		// When JS gives no output path, the photo goes to touxiang.jpg in the app's external cache
		// directory.
		if (params.get("hw_param_camera_outputPath") == null) {
			params.put("hw_param_camera_outputPath", _app.getExternalCacheDir() + "/touxiang.jpg");
		}
		pickImage("hw_api_pickImageFromCamera", params, "hw_param_camera_outputPath", "takePhotoBack");
	}

	private void pickImage(String funcName, SsjjFNParams params, final String pathKey, final String jsBack)
	{
		// An unsupported API is only logged; JS then gets no callback at all.
		if (!SsjjFNSDK.getInstance().isSurportFunc(funcName)) {
			Log.e("fytest", "不支持：" + funcName);
			return;
		}
		SsjjFNSDK.getInstance().invoke(_app, funcName, params, new SsjjFNListener() {
			@Override
			public void onCallback(int code, String msg, SsjjFNParams result) {
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("code", code);
					jsonData.put("msg", msg);
					// The path is read with the same key the request used for its output path; a
					// null result leaves path null.
					jsonData.put("path", result == null ? null : result.get(pathKey));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called even if a put failed, so JS may get an object missing later fields.
				SdkManager.CallJS(jsBack, jsonData.toString());
			}
		});
	}

	private static SsjjFNParams toParams(String json)
	{
		SsjjFNParams params = new SsjjFNParams();
		// Null, empty or blank JSON gives empty params instead of parsing.
		return json == null || json.trim().isEmpty() ? params : params.fromJson(json);
	}
}
