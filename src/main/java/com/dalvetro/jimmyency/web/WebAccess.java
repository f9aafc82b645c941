/*
 * Sends requests to a remote service and handles its JSON replies. Each request method puts a
 * numeric "code" and its fields into a JSONObject, appends the JSON text to Settings.urlPath, and
 * passes the result through Settings.change. It then sends an asynchronous GET through a new
 * HttpUtils that it stores in the shared httpUtils field. Most replies are parsed for "code",
 * "result" and "desc", and a result of "0" shows desc in a Toast. Login also sets Settings.canSing
 * and the instance fields durl and dresult. getScreenPhysicalSize is a standalone static helper.
 */
package com.dalvetro.jimmyency.web;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalvetro.jimmyency.utils.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAccess {
	/**
	 * Each request method replaces this reference, so it only ever holds the most recently created
	 * HttpUtils.
	 */
	HttpUtils httpUtils;
	/**
	 * versions sends this value as "version", and Login parses it with Double.parseDouble, so it
	 * must stay numeric text; for example, "2.6" parses to 2.6.
	 */
	public static String benVersion = "2.6";

	public void Login(final Activity context, String userId,
			final String deviceId) {
		Log.i("UUU", "注册...登录 ---------" + deviceId + "...." + userId);
		JSONObject sp = new JSONObject();
		try {
			sp.put("code", "1010");
			sp.put("deviceId", deviceId);
			sp.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put above throws, sp holds only the fields added before the failure, and that
		// partial JSON is still sent.
		String url = Settings.change(Settings.urlPath + sp.toString());
		httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				Log.i("ADGN", "登录.....xutils..成功" + jsonStr);
				// sing and version start empty so that the checks below still run when getString
				// throws partway through the parse.
				String sing ="", update, version = "";
				JSONObject json;
				try {
					json = new JSONObject(jsonStr);
					String code = json.getString("code");
					String result = json.getString("result");
					// These instance fields keep the last login reply, so later readers of this
					// object see the values from the most recent successful callback.
					dresult = json.getString("result");
					String flower = json.getString("flower");
					 sing = json.getString("sing");
					 version = json.getString("version");
					String desc = json.getString("update");
					durl = json.getString("url");
					String marketUrl = json.getString("url");
					 update = json.getString("updateEn");
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				// Settings.canSing changes only for "1" or "0". Any other value, including the
				// empty default, leaves the earlier setting in place.
				if("1".equals(sing)){
					Settings.canSing = true;
				}else if("0".equals(sing)){
					Settings.canSing = false;
				}
				// version stays empty when the parse above stopped early.
				try {
					// Parsing the empty default throws NumberFormatException, which the catch
					// below absorbs.
					Double V = Double.parseDouble(version);
					Double ben = Double.parseDouble(benVersion);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Sends the caller's adCode under code "1007". The reply is read into result only.
	 */
	public void watchAd(String userId, String adCode) {
		JSONObject sp = new JSONObject();
		try {
			sp.put("code", "1007");
			sp.put("userId", userId);
			sp.put("adCode", adCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Settings.change(Settings.urlPath + sp.toString());
		httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
			}
		});
	}

	/**
	 * 检查版本
	 * 
	 * @param userId
	 */
	public void versions(final Activity context, String userId) {
		// Returns before the reply arrives. The outcome is handled only in the callback, on the
		// activity that was passed in.
		Log.i("UUU", "注册.....版本.........");
		JSONObject sp = new JSONObject();
		try {
			sp.put("code", "1002");
			sp.put("userId", userId);
			sp.put("version", benVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Settings.change(Settings.urlPath + sp.toString());
		httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				JSONObject json;
				// result defaults to "2", so a reply that fails to parse matches neither branch
				// below and shows nothing.
				String code = "", result = "2", desc = "";
				try {
					json = new JSONObject(jsonStr);
					code = json.getString("code");
					result = json.getString("result");
					desc = json.getString("desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// "1" takes no action here, "0" shows the server's desc, and any other value is
				// ignored.
				if (result.equals("1")) {
				} else if (result.equals("0")) {
					Toast.makeText(context, "" + desc, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 上传剪刀石头布情况
	 */
	public void rspUpload(final Activity context, String userRsp,
			String jimmyRsp) {
		Log.i("UUU", "注册.....版本.........");
		JSONObject sp = new JSONObject();
		try {
			sp.put("code", "1013");
			// The userId comes from Settings.userId rather than a parameter, so it must be set
			// before this call.
			sp.put("userId", Settings.userId);
			sp.put("userRsp", userRsp);
			sp.put("jimmyRsp", jimmyRsp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Settings.change(Settings.urlPath + sp.toString());
		httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("ADGN", "上传剪刀石头布信息...失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				JSONObject json;
				// As in versions, the "2" default means a parse failure logs neither success nor a
				// Toast.
				String code = "", result = "2";
				String desc = "";
				try {
					json = new JSONObject(jsonStr);
					code = json.getString("code");
					result = json.getString("result");
					desc = json.getString("desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result.equals("1")) {
					Log.i("ADGN", "上传剪刀石头布信息成功");
				} else if (result.equals("0")) {
					Toast.makeText(context, "" + desc, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 分享分类统计
	 */
	public void uploadShare(final Activity context, String shareType) {
		Log.i("UUU", "注册.....版本.........");
		JSONObject sp = new JSONObject();
		try {
			sp.put("code", "1014");
			// shareType is sent exactly as the caller passes it, under code "1014".
			sp.put("userId", Settings.userId);
			sp.put("shareType", shareType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Settings.change(Settings.urlPath + sp.toString());
		httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

				Log.i("ADGN", "上传share信息...失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				JSONObject json;
				String code = "", result = "2";
				String desc = "";
				try {
					json = new JSONObject(jsonStr);
					code = json.getString("code");
					result = json.getString("result");
					desc = json.getString("desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result.equals("1")) {
					Log.i("ADGN", "上传Share信息成功,result为1");
				} else if (result.equals("0")) {
					Toast.makeText(context, "" + desc, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	public void clickAd(String userId, String adCode) {
	}

	/**
	 * These defaults hold until a Login reply overwrites them.
	 */
	String durl = "http://www.google.com", dresult = "2";

	public void comment(final Activity activity, String userId,
			String comment) {
	}

	/**
	 * 屏幕对角线尺寸大于7英寸时返回"3"，否则返回"2"
	 * 
	 * @param activity
	 * @return
	 */
	public static String getScreenPhysicalSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's pixel size and its logical density.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(dm.widthPixels, 2);
		double y = Math.pow(dm.heightPixels, 2);
		double diagonalPixels = Math.sqrt(x + y);
		// The term 160 times density approximates pixels per inch. For example, a 1200x1920 px
		// screen at density 1.5 gives sqrt(1440000+3686400) ≈ 2264.15 px, and 2264.15 / 240 ≈ 9.43
		// inches, which returns "3".
		double screenSize = diagonalPixels / (160 * dm.density);
		Double inches = screenSize;
		String sizeType = "2";
		// A diagonal of exactly 7 inches falls to the else branch and returns "2".
		if (inches > 7) {
			sizeType = "3";
		} else {
			sizeType = "2";
		}
		return sizeType;
	}

	/**
	 * 上传视频记录
	 */
	public void uploadVideoRecord() {
		JSONObject sp = new JSONObject();
		try {
			sp.put("code", "1015");
			// Only userId is sent with code "1015", so this request records the event without
			// details.
			sp.put("userId", Settings.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Settings.change(Settings.urlPath + sp.toString());
		httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("UUU", "视频web记录.....xutils...失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				// The reply is only logged. No field or setting changes on success.
				Log.i("UUU", "视频web记录.....xutils..成功" + jsonStr);
			}
		});
	}
}
