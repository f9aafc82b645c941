/*
 * Drives the app's home screen: a two-column grid of six fixed feature tiles, then one full-width
 * tile per knowledge entry fetched from the server, under a toolbar that shows the signed-in
 * user's avatar and nickname. Login state, tokens, VIP status and day bookkeeping all live in the
 * private preferences file BK_Login_Info, read and written through getBKLoginInfo and
 * saveBKLoginInfo, where an empty string means "not set". Every server call is a GET to the same
 * api.php endpoint with a JSON object in the param query value, whose code field selects the
 * operation. Each reply is parsed in a callback that writes back into those preferences. onCreate
 * builds the views and the adapter before it starts the knowledge fetch, and onResume refreshes
 * the account from the stored openid. Authorization replies reach onResp through
 * AuthApiManager.handleIntent in onNewIntent.
 */
package com.dalvetro.jimmyency;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.dalvetro.jimmyency.SingleUserInfo.SingleUserInfoActivity;
import com.dalvetro.jimmyency.TodayKnowledge.TodayKnowledgeHomeActivity;
import com.dalvetro.jimmyency.answerChallenge.AnswerChallengeHomeActivity;
import com.dalvetro.jimmyency.battleField.BattleFieldHomeActivity;
import com.dalvetro.jimmyency.familyPlay.FamilyPlayActivity;
import com.dalvetro.jimmyency.home.HomeKnowledgeActivity;
import com.dalvetro.jimmyency.medal.MedalHomeActivity;
import com.dalvetro.jimmyency.utils.DUtils;
import com.dalvetro.jimmyency.utils.GetHeadDrawable;
import com.dalvetro.jimmyency.utils.LogUtils;
import com.dalvetro.jimmyency.utils.TimeManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xtc.authapi.communication.BaseRequest;
import com.xtc.authapi.communication.BaseResponse;
import com.xtc.authapi.communication.SendAuth;
import com.xtc.authapi.interfaces.IAuthApiEventHandler;
import com.xtc.authapi.manager.AuthApiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements IAuthApiEventHandler so that AuthApiManager, given this activity in onNewIntent, can
 * deliver authorization results to onReq and onResp.
 */
public class toolbar_home extends BaseActivity implements IAuthApiEventHandler {


	TextView tvYS,tvXY,tvNotAccess;
	RelativeLayout rlUserYSXY;
	Button btnAccess;
	/**
	 * These are key names, not values: each is passed to saveBKLoginInfo or getBKLoginInfo and
	 * stored with the BK_Login_ prefix. EXPIRESTIME holds an absolute expiry in epoch seconds,
	 * unlike the raw lifetime that server replies store under "expiresTime".
	 */
	public static String XTCCode="XTCCode";
	public static String EXPIRESTIME = "EXPIRESTIME";
	public static String IS_XTC_ACCOUNT = "IS_XTC_ACCOUNT";
	private Toolbar toolbar;
	ImageView headImageView;
	TextView loginBtn;

	/**
	 * Set by the VIP checks in getWXPersonalInfo and loginForResume, which also mirror it as the
	 * string "isVip" in preferences.
	 */
	Boolean isVip;
	/**
	 * Time in milliseconds of the last call to canClick, whether that call was accepted or not;
	 * the start value of 0 lets the first tap through.
	 */
	long lastClick = 0;


	private String result;
	private AuthApiManager authManager;

	/**
	 * Shared by getBaikeKnowledge, which refills it, and by the adapter, which counts and binds
	 * from this list rather than from its own mData.
	 */
	ArrayList<KnowledgeBean> KnowledgeList=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toolbar_home);

		isVip=false;
		// This only sends a request when an openid is already stored, and it touches no views, so
		// it can run before they are looked up.
		getUserGradeInfo();
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		// Removes the toolbar's default content insets so that the custom header layout reaches
		// both edges.
		toolbar.setContentInsetsAbsolute(0,0);
		setSupportActionBar(toolbar);

		headImageView=(ImageView)findViewById(R.id.home_toolbar_headicon);

		// Tapping the avatar behaves like tapping the login text. With no openid it starts the
		// login flow, otherwise it opens the user info screen.
		headImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (canClick()) {
					playBtnClickMusic();

					if (getBKLoginInfo("openid").equals("")) {
						toolbar_home.this.initXTCManager();
					} else {
						Intent in = new Intent(toolbar_home.this, UserInfoActivity.class);
						startActivity(in);
					}
				}
			}
		});

		RecyclerView recyclerViewContent = (RecyclerView) findViewById(R.id.home_toolbar_recyclerView);

		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2); //这里多加了一个参数spanCount，列数
		recyclerViewContent.setLayoutManager(gridLayoutManager);

		// Keeps up to ten scrolled-off item views cached, so scrolling back to them does not
		// require rebinding.
		recyclerViewContent.setItemViewCacheSize(10);

		// Positions 1 to 4 take one of the two columns and every other position takes the full
		// width. The rows are therefore 0 alone, then 1 and 2, then 3 and 4, then 5, then one
		// knowledge tile per row. getItemViewType uses the same positions to pick the half-width
		// layout.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// 这个我们可以设置1列2列之类的，我们可以通过每条的viewtype得到布局占几个
				return position != 1 && position != 2 && position != 3 && position != 4 ? 2 : 1;
			}
			});

		// The adapter must exist before getBaikeKnowledge runs, because that method's success
		// callback calls mAdapter.updateData.
		mAdapter = new MyRecyclerViewAdapter(this); //数据稍后再写入
		recyclerViewContent.setAdapter(mAdapter);


		loginBtn=(TextView)findViewById(R.id.home_toolbar_login);
		// Initial label only; onResume redraws it through resetHeadImageAndNickName.
		if (getBKLoginInfo("openid").equals("")) {
			loginBtn.setText("点击登录");
		}else{
			loginBtn.setText(getBKLoginInfo("nickname"));
		}
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (canClick()) {
					playBtnClickMusic();
					if (getBKLoginInfo("openid").equals("")) {
						toolbar_home.this.initXTCManager();
					} else {
						Intent in = new Intent(toolbar_home.this, UserInfoActivity.class);
						startActivity(in);
					}
				}
			}
		});

		getBaikeKnowledge();


		// Expiry reminders go out only for accounts that a successful authorization reply in
		// onResp has flagged as IS_XTC_ACCOUNT.
		if (getBKLoginInfo(IS_XTC_ACCOUNT).equals("true")) {
			sendVipExpireMsg();
		}
		requestReadContact();
		// Shows the agreement overlay unless the user accepted it on an earlier launch.
		isShowYSXY();
	}


	/**
	 * Opens a login screen without sending any authorization request. It first marks the account
	 * as not IS_XTC_ACCOUNT, then opens PhoneLoginActivity when isWxAppInstalledAndSupported finds
	 * the package, else UserLoginActivity.
	 */
	public void initXTCManager()
	{
		Log.d("errormsg", "当前不支持小天才账户体系");

		saveBKLoginInfo(IS_XTC_ACCOUNT,"false");
		if(isWxAppInstalledAndSupported(this)){
			Intent it = new Intent(this, PhoneLoginActivity.class);
			startActivity(it);
		}else{
			Intent it = new Intent(this, UserLoginActivity.class);
			startActivity(it);
		}

	}
	/**
	 * Incoming requests are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseRequest request) {
	}

	/**
	 * 当接收到安全应用的消息时自动调用
	 *
	 * @param intent 第三方应用传来的intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it, then lets AuthApiManager parse it
		// and call onReq or onResp on this activity; the manager is created on first use. Any
		// exception is caught and dropped, so an intent that is not an authorization reply leaves
		// the screen unchanged.
		try{
			setIntent(intent);
			if (null == authManager) {
				authManager = new AuthApiManager(this);
			}
			authManager.handleIntent(intent, this);
		}catch (Exception e){

		}


	}

	/**
	 * 请求授权
	 */
	private void sendReq() {
		// authManager stays null until onNewIntent creates it, so this request needs onNewIntent
		// to have run first.
		SendAuth.Req req = new SendAuth.Req();
		req.appId = "YOUR_XTC_APP_ID";
		req.scope = "1";
		req.state = "none";
		authManager.sendRequestToXTC(req);
	}
	/**
	 * @see IAuthApiEventHandler
	 */
	@Override
	public void onResp(BaseResponse resp) {
		Log.e("tool_home", "onResp: "+resp);
		// Only errorCode "000001" counts as success; this first comparison only logs.
		if("000001".equals(String.valueOf(resp.errorCode)))
		{
			Log.d("onResp-aabb:","一致");
		}
		else
		{
			Log.d("onResp-xxoo:","000001 00 "+resp.errorCode);
		}

		// On success the one-time code is stored under XTCCode and the account is flagged as
		// IS_XTC_ACCOUNT. After that, getXTCInfo exchanges the code for tokens.
		if ("000001".equals(String.valueOf(resp.errorCode))) {

			result = "成功";
			// The cast relies on a success reply being a SendAuth.Resp.
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			String code = authResp.code;


			saveBKLoginInfo(XTCCode,code);
			saveBKLoginInfo(IS_XTC_ACCOUNT,"true");
			getXTCInfo();

		} else if("-1".equals(resp.errorCode))
		{
			result = "用户拒绝";
		}

		else {
			result = "失败";
		}
		// This check runs apart from the branches above. Code "-3" clears the IS_XTC_ACCOUNT flag
		// and falls back to phone login.
		if(resp.errorCode.equals("-3"))
		{
			Log.d("errormsg", "当前不支持小天才账户体系");

			saveBKLoginInfo(IS_XTC_ACCOUNT,"false");
			Intent it = new Intent(this, PhoneLoginActivity.class);
			startActivity(it);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// On first run LocalSaveTime is seeded with today's date; later runs take it from the
		// server time in loginForResume.
		if (getBKLoginInfo("LocalSaveTime").equals("")) {
			Log.d("当前无记录，第一次将本地时间写入", "1");
			saveBKLoginInfo("LocalSaveTime", TimeManager.getTodayyyyMMdd());
		}

		// QuestionTimeIndex restarts at 0 whenever the stored question day differs from
		// LocalSaveTime. loginForResume updates LocalSaveTime only in its asynchronous reply, so a
		// new server day is picked up here on the following resume.
		if (getBKLoginInfo("QuestionTimeTag").equals("")) {
			Log.d("无问题时间记录，服务器时间写入，问题序0", "2");
			saveBKLoginInfo("QuestionTimeTag", getBKLoginInfo("LocalSaveTime"));
			saveBKLoginInfo("QuestionTimeIndex", "0");
		} else if (!getBKLoginInfo("QuestionTimeTag").equals(getBKLoginInfo("LocalSaveTime"))) {
			Log.d("问题时间与服务器时间不一致，更新问题时间和序号", "5");
			saveBKLoginInfo("QuestionTimeTag", getBKLoginInfo("LocalSaveTime"));
			saveBKLoginInfo("QuestionTimeIndex", "0");
		} else {
			Log.d("问题时间与服务器时间一致，无需操作", "4");
		}

		// The avatar and name are redrawn on every resume, including the logged-out defaults.
		resetHeadImageAndNickName();
		String openid = getOpenID();

		// Without an openid, no account request is sent.
		if(openid.equals("")){
			return;
		}

		// These three requests run at the same time, so their replies can arrive in any order.
		// getWXPersonalInfo's VIP check reads whatever "time" loginForResume has stored at that
		// moment.
		loginForResume();
		getWXPersonalInfo(openid);

		getUserGradeInfo();


	}

	public String getOpenID() {
		return getBKLoginInfo("openid");
	}



	/**
	 * Fetches the profile for the given openid with code 1003 and copies the fields under "info"
	 * into preferences.
	 */
	public void getWXPersonalInfo(String identifier) {
		Log.d("openid", "openid:" + identifier);
		JSONObject jo = new JSONObject();

		try {
			jo.put("code", "1003");
			jo.put("openid", identifier);


		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("toString", "toString:" + jo.toString());
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")//设置请求要使用的协议
				.authority("api.example")//设置服务器地址和端口号。
				.path("api")//指定主机/服务器下的基本路径。
				.appendPath("api.php")
				.appendQueryParameter("param", jo.toString());
		Uri uri = builder.build();
		final RequestParams requestParams = new RequestParams();
		requestParams.setUri(uri.toString());
		x.http().get(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				try {
					Log.d("results", "1003:" + s);
					JSONObject jo = new JSONObject(s);
					jo = jo.getJSONObject("info");
					// jo.get throws a JSONException, caught below, when openid is missing.
					// JSONObject.NULL equals null, so a JSON null also returns before anything is
					// saved.
					if (jo.get("openid").equals("") || jo.get("openid").equals(null)) {
						return;
					}
					saveBKLoginInfo("openid", jo.getString("openid"));
					saveBKLoginInfo("deviceid", jo.getString("deviceid"));
					saveBKLoginInfo("headimgurl", jo.getString("headimgurl"));
					saveBKLoginInfo("subscribe_time", jo.getString("subscribe_time"));
					saveBKLoginInfo("vipTime", jo.getString("vipTime"));
					saveBKLoginInfo("regTime", jo.getString("regTime"));
					saveBKLoginInfo("nickname", jo.getString("nickname"));
					saveBKLoginInfo("phoneNo", jo.getString("phoneNo"));


					// 判断是不是vip用户
					if (getBKLoginInfo("vipTime").equals("0")) {
						// This branch is for vipTime "0", meaning no membership. The next branch
						// asks DUtils.isInVipTime using the server "time" last saved by
						// loginForResume, which may be older than this reply.
						isVip = false;
						saveBKLoginInfo("isVip", "false");
					} else if (DUtils.isInVipTime(getBKLoginInfo("time"), getBKLoginInfo("vipTime"))) {
						isVip = true;
						saveBKLoginInfo("isVip", "true");

					} else {

						isVip = false;
						saveBKLoginInfo("isVip", "false");
					}


					// The nickname and avatar just stored are shown the way every resume shows them.
					resetHeadImageAndNickName();


				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Each key is stored as "BK_Login_" plus the tag in the private file BK_Login_Info. commit
	 * writes synchronously, so a getBKLoginInfo call right after sees the value.
	 */
	public void saveBKLoginInfo(String tag, String value) {
		SharedPreferences settings = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("BK_Login_" + tag, value);
		editor.commit();
	}

	/**
	 * Returns "" for a key that was never written, which is why every caller treats "" as absent.
	 */
	public String getBKLoginInfo(String tag) {
		SharedPreferences settings = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
		return settings.getString("BK_Login_" + tag, "");
	}

	/**
	 * Skips the request when no openid is stored.
	 */
	public void getUserGradeInfo() {


		String openid = getBKLoginInfo("openid");
		if (!openid.equals("")) {
			getUserGradeInfoPart2(openid);
		}
	}

	/**
	 * Code 1010 returns grade and score; tile 1 later passes the stored score to
	 * SingleUserInfoActivity.
	 */
	public void getUserGradeInfoPart2(String identifier) {

		JSONObject jo = new JSONObject();
		try {
			jo.put("code", "1010");
			jo.put("openid", identifier);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")//设置请求要使用的协议
				.authority("api.example")//设置服务器地址和端口号。
				.path("api")//指定主机/服务器下的基本路径。
				.appendPath("api.php")
				.appendQueryParameter("param", jo.toString());
		Uri uri = builder.build();
		final RequestParams requestParams = new RequestParams();
		requestParams.setUri(uri.toString());
		x.http().get(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				try {


					Log.d("results", "1010:" + s);
					JSONObject jo = new JSONObject(s);
					saveBKLoginInfo("grade", jo.getString("grade"));
					saveBKLoginInfo("score", jo.getString("score"));


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});


	}

	/**
	 * Code 1022 returns a "classes" array. Each element becomes a KnowledgeBean, and optString
	 * fills any missing field with "".
	 */
	public void getBaikeKnowledge() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", "1022");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")//设置请求要使用的协议
				.authority("api.example")//设置服务器地址和端口号。
				.path("api")//指定主机/服务器下的基本路径。
				.appendPath("api.php")
				.appendQueryParameter("param", jo.toString());
		Uri uri = builder.build();
		Log.d("uri", "uri:" + uri);
		final RequestParams requestParams = new RequestParams();
		requestParams.setUri(uri.toString());
		x.http().get(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				try {

					Log.d("百科知识:", s.toString());
					JSONObject jo = new JSONObject(s);
					JSONArray ja = jo.optJSONArray("classes");

					// The list is cleared and refilled in place. The adapter reads KnowledgeList
					// directly, so it sees the new entries once updateData notifies it.
					KnowledgeList.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject joo = ja.optJSONObject(i);
						KnowledgeBean item = new KnowledgeBean();
						item.setcode(joo.optString("code"));
						item.setintroduction(joo.optString("introduction"));
						item.settitle(joo.optString("title"));
						item.setimage(joo.optString("image"));
						item.setvoice(joo.optString("voice"));

						KnowledgeList.add(item);
					}

					mAdapter.updateData(KnowledgeList);


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});


	}

	/**
	 * Debounce with an 800 ms window measured from the previous call, accepted or not. After a
	 * fresh start, calls at t, t+500, t+1100 and t+2000 ms give: pass (lastClick began at 0), fail
	 * (500 ms gap), fail (600 ms after the rejected call), pass (900 ms gap).
	 */
	public boolean canClick() {
		boolean flag = false;
		long now = System.currentTimeMillis();
		if ((now - lastClick) < 800) {
			flag = false;
			lastClick = now;
		} else {
			flag = true;
			lastClick = now;
		}
		return flag;
	}

	/**
	 * With no openid, this shows the login label, swaps in a login listener that plays no click
	 * sound, and shows the default avatar. With an openid, it shows the nickname and picks the
	 * avatar source. A headimgurl containing "girl" or "boy" goes through GetHeadDrawable, any
	 * other non-empty value is loaded as a URL, and an empty one falls back to the default.
	 */
	public void resetHeadImageAndNickName() {
		if (getBKLoginInfo("openid").equals("")) {
			loginBtn.setText("点击登录");


			loginBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (canClick()) {
						if (!containsopenid()) {
							toolbar_home.this.initXTCManager();
						} else {
							Intent in = new Intent(toolbar_home.this, UserInfoActivity.class);
							startActivity(in);
						}
					}
				}
			});
			headImageView.setImageResource(R.drawable.head_default);

		} else {
			loginBtn.setText(getBKLoginInfo("nickname"));

			// Both loaded avatars get rounded corners of radius 10, with zero margin, on all four
			// corners.
			if (getBKLoginInfo("headimgurl").contains("girl") || getBKLoginInfo("headimgurl").contains("boy")) {
				Glide.with(this).load(new GetHeadDrawable().getDrawable(getBKLoginInfo("headimgurl"))).
						bitmapTransform(new RoundedCornersTransformation(this, 10, 0, RoundedCornersTransformation.CornerType.ALL)).
						into(headImageView);
			} else if (!getBKLoginInfo("headimgurl").equals("")) {
				Glide.with(this).load(getBKLoginInfo("headimgurl")).
						bitmapTransform(new RoundedCornersTransformation(this, 10, 0, RoundedCornersTransformation.CornerType.ALL)).
						into(headImageView);
			} else {
				headImageView.setImageResource(R.drawable.head_default);
			}
		}


	}

	/**
	 * Code 1004 sends the stored openid and deviceid with the fixed version "1.0" and from "xtc".
	 * The reply supplies server time, vipTime and update details.
	 */
	public void loginForResume() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", "1004");
			jo.put("openid", getBKLoginInfo("openid"));
			jo.put("deviceId", getBKLoginInfo("deviceid"));
			jo.put("version", "1.0");
			jo.put("from", "xtc");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")//设置请求要使用的协议
				.authority("api.example")//设置服务器地址和端口号。
				.path("api")//指定主机/服务器下的基本路径。
				.appendPath("api.php")
				.appendQueryParameter("param", jo.toString());
		Uri uri = builder.build();
		Log.d("uri", "uri111:" + uri);
		final RequestParams requestParams = new RequestParams();
		requestParams.setUri(uri.toString());
		x.http().get(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				try {

					Log.d("登录结果:", s.toString());
					JSONObject jo = new JSONObject(s);
					saveBKLoginInfo("version", jo.optString("version"));
					saveBKLoginInfo("update", jo.optString("update"));
					saveBKLoginInfo("url", jo.optString("url"));
					// Saved under "deviceId", which is a different key from the "deviceid" sent
					// above.
					saveBKLoginInfo("deviceId", jo.optString("deviceId"));
					saveBKLoginInfo("time", jo.optString("time"));
					saveBKLoginInfo("vipTime", jo.optString("vipTime"));
					// LocalSaveTime becomes the server's day string, which the next onResume
					// compares with QuestionTimeTag.
					saveBKLoginInfo("LocalSaveTime", TimeManager.getyyyyMMddTime(jo.optString("time")));

					// 判断是不是vip用户
					if (getBKLoginInfo("vipTime").equals("0")) {
						// Uses the same VIP rule as getWXPersonalInfo, but here the "time" comes
						// from this very reply.
						Log.d("该用户还不是会员", "0");
						isVip = false;
						saveBKLoginInfo("isVip", "false");
					} else if (DUtils.isInVipTime(getBKLoginInfo("time"), getBKLoginInfo("vipTime"))) {
						Log.d("该用户还在会员期内", "1");
						isVip = true;
						saveBKLoginInfo("isVip", "true");
					} else {
						Log.d("该用户会员已过期", "2");
						isVip = false;
						saveBKLoginInfo("isVip", "false");
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}


	/**
	 * Plays the click sound from assets with a new MediaPlayer on each call. The completion
	 * listener releases each player once its playback ends.
	 */
	public void playBtnClickMusic() {

		// 播放点击音效
		MediaPlayer clickSound = new MediaPlayer();
		clickSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		AssetManager assetManager = getAssets();
		try {
			AssetFileDescriptor fileDescriptor = assetManager.openFd("jimmyencyres/clickmusic.mp3");
			clickSound.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			clickSound.prepare();
			clickSound.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * True when an authorization code from onResp is stored.
	 */
	public boolean containXTCCode(){
		return !getBKLoginInfo(XTCCode).equals("");
	}

	/**
	 * True only when openid, accessToken, expiresTime, refreshToken and scope are all stored, as
	 * happens after getXTCInfo or refreshExpireToken saves a full token set.
	 */
	public boolean containXTCOpenid(){
		return containsopenid()&&!getBKLoginInfo("accessToken").equals("")&&!getBKLoginInfo("expiresTime").equals("")&&!getBKLoginInfo("refreshToken").equals("")&&!getBKLoginInfo("scope").equals("");

	}





	/**
	 * 获取基本信息
	 */
	public void getXTCInfo()
	{

		// Code 1027 exchanges the stored XTCCode for a token set.
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", "1027");
			jo.put("xtcCode", getBKLoginInfo(XTCCode));


		} catch (JSONException e) {
			e.printStackTrace();
		}
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")//设置请求要使用的协议
				.authority("api.example")//设置服务器地址和端口号。
				.path("api")//指定主机/服务器下的基本路径。
				.appendPath("api.php")
				.appendQueryParameter("param", jo.toString());
		Uri uri = builder.build();
		final RequestParams requestParams = new RequestParams();
		requestParams.setUri(uri.toString());
		x.http().get(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				try {

					JSONObject jo = new JSONObject(s);

					// A JSON null accessToken stops here without saving anything. A missing key
					// throws a JSONException that is caught below.
					if(jo.get("accessToken").equals(null))
					{
						return;
					}
					// The openid saved here comes from the reply's "openId" key. containsopenid
					// and onResume test that stored value.
					saveBKLoginInfo("accessToken", jo.optString("accessToken"));
					saveBKLoginInfo("expiresTime", jo.optString("expiresTime"));
					saveBKLoginInfo("refreshToken", jo.optString("refreshToken"));
					saveBKLoginInfo("openid", jo.optString("openId"));
					saveBKLoginInfo("scope", jo.optString("scope"));

					//记录access_token过期时间
					saveAccessTokenExpiresTime(Integer.parseInt(jo.optString("expiresTime")));

					// The welcome message is sent only while its flag is unset. sendWelcomeMsg
					// sets the flag only after a successful send, so a failed send is tried again
					// on the next authorization.
					if(getBKLoginInfo("sendWelcomeMsg").equals(""))
					{
						sendWelcomeMsg();
					}
					// Fetches the nickname and avatar with the new tokens.
					getXTCInfoPart2(jo.optString("openId"),jo.optString("accessToken"));



				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

	public void getXTCInfoPart2(String openId,String token)
	{

		// Code 1029 returns nickname and headimgurl for the given openId and token.
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", "1029");
			jo.put("openId", openId);
			jo.put("token", token);


		} catch (JSONException e) {
			e.printStackTrace();
		}
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")//设置请求要使用的协议
				.authority("api.example")//设置服务器地址和端口号。
				.path("api")//指定主机/服务器下的基本路径。
				.appendPath("api.php")
				.appendQueryParameter("param", jo.toString());
		Uri uri = builder.build();
		final RequestParams requestParams = new RequestParams();
		requestParams.setUri(uri.toString());
		x.http().get(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				try {

					Log.d("登录结果:", s.toString());
					JSONObject jo = new JSONObject(s);
					// After saving, onResume is called directly. That redraws the header and
					// repeats the account requests now that an openid is stored.
					saveBKLoginInfo("nickname", jo.optString("nickname"));
					saveBKLoginInfo("headimgurl", jo.optString("headimgurl"));
					Log.d("nickname",jo.optString("nickname"));
					Log.d("headimgurl",jo.optString("headimgurl"));
					//由于强制获得了用户信息，重新加载一次toolbar_home页面
					onResume();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	public void sendWelcomeMsg()
	{
		// Code 1030 sends a message with the fixed welcome title, using the stored openid and
		// accessToken.
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", "1030");
			jo.put("openId", getBKLoginInfo("openid"));
			jo.put("token", getBKLoginInfo("accessToken"));
			jo.put("title", "欢迎使用吉米猫百科");


		} catch (JSONException e) {
			e.printStackTrace();
		}
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")//设置请求要使用的协议
				.authority("api.example")//设置服务器地址和端口号。
				.path("api")//指定主机/服务器下的基本路径。
				.appendPath("api.php")
				.appendQueryParameter("param", jo.toString());
		Uri uri = builder.build();
		final RequestParams requestParams = new RequestParams();
		requestParams.setUri(uri.toString());

		x.http().get(requestParams,new Callback.CommonCallback<String>(){


			@Override
			public void onSuccess(String s) {
				LogUtils.i("UUU","发送信息成功"+s);

				// The flag is set only on success, and nothing in this class clears it.
				saveBKLoginInfo("sendWelcomeMsg","true");
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});




	}

	//重置头像和昵称信息
	public void setDefaultHeadImg()
	{
		headImageView.setImageResource(R.drawable.head_default);
	}
	//重置头像和昵称信息
	public void setDefaultNickName()
	{

		loginBtn.setText("点击登录");
	}


	/**
	 * 存储access_token过期时间
	 * @param second
	 */
	public void saveAccessTokenExpiresTime(long second){

		// Turns a lifetime in seconds into an absolute expiry. At now = 1,000,000 s and second =
		// 7200, it stores 1,007,200 under EXPIRESTIME.
		long nowTime = System.currentTimeMillis()/1000;
		saveBKLoginInfo(EXPIRESTIME,String.valueOf(nowTime+second));

	}

	/**
	 * 判断access_token是否快到期了
	 */
	public boolean accessTokenExpires()
	{
		// True when no expiry is stored or when the expiry falls within 200 seconds. With
		// 1,007,200 stored, any now of 1,007,000 or later returns true.
		long nowTime = System.currentTimeMillis()/1000;
		String res = getBKLoginInfo(EXPIRESTIME);

		if(res.equals(""))
		{
			return true;
		}
		return Integer.parseInt(res)<=(nowTime+200);
	}

	public void sendVipExpireMsg()
	{
		// If the token is still valid for more than 200 s, the reminder check runs at once.
		// Otherwise it runs only after refreshExpireToken gets a usable reply.
		if(accessTokenExpires())
		{
			refreshExpireToken();
		}else {
			checkNeedSendMsg();
		}
	}

	/**
	 * 用refresh_token刷新access_token
	 */
	public void refreshExpireToken()
	{

		// With no refresh token stored, nothing is refreshed and no reminder check runs.
		String refreshToken = getBKLoginInfo("refreshToken");
		if(refreshToken.equals(""))
		{
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			// Code 1028 trades the refresh token for a new token set.
			jo.put("code", "1028");
			jo.put("refreshToken", refreshToken);


		} catch (JSONException e) {
			e.printStackTrace();
		}
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")//设置请求要使用的协议
				.authority("api.example")//设置服务器地址和端口号。
				.path("api")//指定主机/服务器下的基本路径。
				.appendPath("api.php")
				.appendQueryParameter("param", jo.toString());
		Uri uri = builder.build();
		final RequestParams requestParams = new RequestParams();
		requestParams.setUri(uri.toString());
		x.http().get(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				try {

					JSONObject jo = new JSONObject(s);
					// The id is read under "openId", the key saved below; a reply without it (or
					// with it empty) saves nothing.
					if (jo.optString("openId").equals("")) {

						return;
					}
					saveBKLoginInfo("accessToken", jo.optString("accessToken"));
					saveBKLoginInfo("expiresTime", jo.optString("expiresTime"));
					saveBKLoginInfo("refreshToken", jo.optString("refreshToken"));
					saveBKLoginInfo("openid", jo.optString("openId"));
					saveBKLoginInfo("scope", jo.optString("scope"));
					//记录access_token过期时间
					saveAccessTokenExpiresTime(jo.getInt("expiresTime"));

					// jo.getInt above throws a JSONException when expiresTime is missing or not a
					// number. The catch then skips this reminder check, although the strings are
					// already saved.
					checkNeedSendMsg();



				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}


	public void checkNeedSendMsg()
	{
		// Runs only while the sendVipExpireMsg flag is unset and vipTime is not "0". vipTime is
		// read as epoch seconds and compared with now by day.
		String sendVipExpireMsg = getBKLoginInfo("sendVipExpireMsg");

		String msg = "";
		if(sendVipExpireMsg.equals(""))
		{
			//从未发过提醒消息
			if(!getBKLoginInfo("vipTime").equals("0"))
			{
				long vipTime = Integer.parseInt(getBKLoginInfo("vipTime"));
				long nowTime = System.currentTimeMillis()/1000;

				// Days are compared as TimeManager day strings. The same-day test comes before the
				// expired test, so an expiry earlier today still gives the 1-day text. Otherwise a
				// past vipTime gives the expired text, a vipTime on the day of now + 86400 gives
				// the 2-day text, and one on the day of now + 172800 gives the 3-day text. For
				// example, vipTime = now + 90000 lands on either of the last two, depending on the
				// hour.
				if(TimeManager.getyyyyMMddTime(String.valueOf(vipTime)).equals(TimeManager.getyyyyMMddTime(String.valueOf(nowTime))))
				{
					//会员过期时间是今天
					msg = "会员还有1天过期";
				}else if(vipTime<nowTime)
				{
					//会员已过期
					msg = "会员已过期";
				}else if(TimeManager.getyyyyMMddTime(String.valueOf(nowTime+86400)).equals(TimeManager.getyyyyMMddTime(String.valueOf(vipTime))))
				{
					//会员还有2天过期
					msg = "会员还有2天过期";
				}else if(TimeManager.getyyyyMMddTime(String.valueOf(nowTime+86400*2)).equals(TimeManager.getyyyyMMddTime(String.valueOf(vipTime))))
				{
					//会员还有3天过期
					msg = "会员还有3天过期";
				}
				// Any vipTime further off leaves msg empty, and sendOutVipMsg then sends nothing.
				sendOutVipMsg(msg);

				Log.d("会员msg","xxx"+msg+"xxx");
			}
		}
	}

	public void sendOutVipMsg(String msg)
	{
		// An empty msg means no reminder is due.
		if(msg.equals(""))
		{
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			// This is the same message request (code 1030) as the welcome message, with the
			// reminder text as the title.
			jo.put("code", "1030");
			jo.put("openId", getBKLoginInfo("openid"));
			jo.put("token", getBKLoginInfo("accessToken"));
			jo.put("title", msg);


		} catch (JSONException e) {
			e.printStackTrace();
		}
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")//设置请求要使用的协议
				.authority("api.example")//设置服务器地址和端口号。
				.path("api")//指定主机/服务器下的基本路径。
				.appendPath("api.php")
				.appendQueryParameter("param", jo.toString());
		Uri uri = builder.build();
		final RequestParams requestParams = new RequestParams();
		requestParams.setUri(uri.toString());

		x.http().get(requestParams,new Callback.CommonCallback<String>(){


			@Override
			public void onSuccess(String s) {
				LogUtils.i("UUU","发送信息成功"+s);

				// Once this flag is set, checkNeedSendMsg sends no further reminders; nothing in
				// this class clears it.
				saveBKLoginInfo("sendVipExpireMsg","true");
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});




	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Broadcasts "action.exit" on destroy, the same broadcast the agreement overlay's decline
		// button sends.
		Intent intent = new Intent();
		intent.setAction("action.exit");
		sendBroadcast(intent);

	}

	public boolean containsopenid() {


		// getBKLoginInfo returns "" rather than null for absent keys, so this is true exactly when
		// a non-empty openid is stored.
		return !getBKLoginInfo("openid").equals(null) && !getBKLoginInfo("openid").equals("");
	}



	// 判断应用和微信版本是否支持微信登录
	public static boolean isWxAppInstalledAndSupported(Context context) {
		boolean isOk = false;
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		boolean b1 = iwxapi.isWXAppInstalled();
		boolean b2 = iwxapi.isWXAppInstalled();
		// If the IWXAPI installed check fails, this falls back to scanning the installed packages
		// for com.tencent.mm, and returns true at the first match.
		if (b1 && b2) {
			isOk = true;
		} else {
			final List<PackageInfo> pkgInfoList = context.getPackageManager().getInstalledPackages(0);
			if (null != pkgInfoList) {
				for (int i = 0; i < pkgInfoList.size(); i++) {
					PackageInfo info = pkgInfoList.get(i);
					if (info.packageName.equals("com.tencent.mm")) {
						return true;
					}
				}
			}
		}
		return isOk;

	}



	/**
	 * Item count is KnowledgeList.size() + 6. Positions 0 to 5 are fixed feature tiles, and
	 * position 6 onward shows KnowledgeList entry position - 6.
	 */
	public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyViewHolder> {
		private List<KnowledgeBean> mData;
		private LayoutInflater mLayoutInflater;

		/**
		 * 初始化
		 *
		 * @param activity
		 */
		public MyRecyclerViewAdapter(Activity activity) {
			// onCreate builds the adapter with this constructor, which supplies the inflater that
			// onCreateViewHolder uses.
			mLayoutInflater = activity.getLayoutInflater();
		}

		public MyRecyclerViewAdapter(List<KnowledgeBean> mData) {
			this.mData = mData;
		}

		/**
		 * 其实是刷新数据和全局刷新的使用
		 *
		 * @param data
		 */
		public void updateData(List<KnowledgeBean> data) {
			// mData is replaced, but binding and counting read KnowledgeList; notifyDataSetChanged
			// makes the list rebind every position.
			this.mData = data;
			notifyDataSetChanged();
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View layoutView;
			MyViewHolder viewHolder;
			// View type 1 (positions 1 to 4) gets the half-width layout, and every other type gets
			// the full-width one. Inflating with a null parent means the XML layout params of the
			// item root are not applied.
			switch (i) {
				case 1:
							layoutView =mLayoutInflater.inflate(R.layout.item_head_challenge_half, null);

					break;
				case 2:
				default:
					layoutView = mLayoutInflater.inflate(R.layout.item_head_challenge, null);

					break;
			}
			viewHolder = new MyViewHolder(layoutView);

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {
			// Positions below 6 are header tiles and always bind, even before the knowledge list
			// arrives. On tap, each header tile requires a stored openid and otherwise starts the
			// login flow.
			if (i < 6 ){
				//头部block图片更新
				switch (i) {

					case 0:
						Glide.with(toolbar_home.this).load(R.drawable.datichuanguan).
								into(myViewHolder.knowledgeImage);
						// The title is hidden because full-width holders are recycled between
						// header and knowledge positions, and the knowledge branch sets it visible
						// again.
						myViewHolder.titleTextView.setVisibility(View.GONE);
						myViewHolder.knowledgeClick.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (canClick()) {
									playBtnClickMusic();
									if(!containsopenid()){
										toolbar_home.this.initXTCManager();
										return;
									}

									Intent intent = new Intent(toolbar_home.this, AnswerChallengeHomeActivity.class);
									startActivity(intent);
								}
							}
						});
						break;
					case 1:
						//答题升级
						Glide.with(toolbar_home.this).load(R.drawable.dengji).
								bitmapTransform(new RoundedCornersTransformation(toolbar_home.this, 0, 0,
										RoundedCornersTransformation.CornerType.ALL)).
								into(myViewHolder.halfTitleImage);

						myViewHolder.head_item_all_click.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {

								if (canClick()) {
									playBtnClickMusic();
									if(!containsopenid()){
										toolbar_home.this.initXTCManager();
										return;
									}

									// Passes the stored openid, avatar, nickname and score; the
									// score comes from the 1010 grade request.
									Intent intent = new Intent(toolbar_home.this, SingleUserInfoActivity.class);
									intent.putExtra("openid", getBKLoginInfo("openid"));
									intent.putExtra("image", getBKLoginInfo("headimgurl"));
									intent.putExtra("nickname", getBKLoginInfo("nickname"));
									intent.putExtra("score", getBKLoginInfo("score"));


									startActivity(intent);
								}
							}
						});

						break;
					case 2:
						Glide.with(toolbar_home.this).load(R.drawable.homefamilyplay).
								bitmapTransform(new RoundedCornersTransformation(toolbar_home.this, 0, 0,
										RoundedCornersTransformation.CornerType.ALL)).
								into(myViewHolder.halfTitleImage);
						myViewHolder.head_item_all_click.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (canClick()) {
									playBtnClickMusic();
									if(!containsopenid()){
										toolbar_home.this.initXTCManager();
										return;
									}
									Intent intent = new Intent(toolbar_home.this, FamilyPlayActivity.class);
									startActivity(intent);
								}
							}
						});
						break;
					case 3:
						Glide.with(toolbar_home.this).load(R.drawable.xunzhang).
								bitmapTransform(new RoundedCornersTransformation(toolbar_home.this, 0, 0,
										RoundedCornersTransformation.CornerType.ALL)).
								into(myViewHolder.halfTitleImage);
						myViewHolder.head_item_all_click.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (canClick()) {
									playBtnClickMusic();
									if(!containsopenid()){
										toolbar_home.this.initXTCManager();
										return;
									}

									Intent intent = new Intent(toolbar_home.this, MedalHomeActivity.class);
									startActivity(intent);

								}
							}
						});
						break;
					case 4:
						Glide.with(toolbar_home.this).load(R.drawable.shentongfield).
								bitmapTransform(new RoundedCornersTransformation(toolbar_home.this, 0, 0,
										RoundedCornersTransformation.CornerType.ALL)).
								into(myViewHolder.halfTitleImage);
						myViewHolder.head_item_all_click.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (canClick()) {
									playBtnClickMusic();
									if(!containsopenid()){
										toolbar_home.this.initXTCManager();
										return;
									}
									Intent intent = new Intent(toolbar_home.this, BattleFieldHomeActivity.class);
									startActivity(intent);

								}
							}
						});
						break;
					// Position 5, the last header tile, which uses the full-width layout like
					// position 0.
					default:
						Glide.with(toolbar_home.this).load(R.drawable.hometodayknowledge).
								bitmapTransform(new RoundedCornersTransformation(toolbar_home.this, 0, 0,
										RoundedCornersTransformation.CornerType.ALL)).
								into(myViewHolder.knowledgeImage);
						myViewHolder.titleTextView.setVisibility(View.GONE);
						myViewHolder.knowledgeClick.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (canClick()) {
									playBtnClickMusic();
									if(!containsopenid()){
										toolbar_home.this.initXTCManager();
										return;
									}

									Intent intent = new Intent(toolbar_home.this, TodayKnowledgeHomeActivity.class);
									startActivity(intent);
								}
							}
						});

						break;


				}
			}else if (toolbar_home.this.KnowledgeList.size() > 0) {
				//正文部分
				Log.d("imageUrl","https://media.example/"+KnowledgeList.get(i-6).getimage());
				// The image path is appended to the media base URL. The tile shows the loading
				// placeholder while fetching, is resized to 200 x 200, and gets corner radius 38.
				Glide.with(toolbar_home.this).load("https://media.example/"+KnowledgeList.get(i-6).getimage())
						.bitmapTransform(new RoundedCornersTransformation(toolbar_home.this, 38, 0,
								RoundedCornersTransformation.CornerType.ALL)).placeholder(R.drawable.loading).dontAnimate().
								override(200, 200).into(myViewHolder.knowledgeImage);
				myViewHolder.titleTextView.setVisibility(View.VISIBLE);

				myViewHolder.titleTextView.setText(KnowledgeList.get(i-6).gettitle());
				// The listener is rebuilt on every bind, so it captures the current position i.
				// Knowledge taps need no login and pass the entry's code and title.
				myViewHolder.knowledgeClick.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (canClick()) {
							playBtnClickMusic();
							Log.d("知识点点击内容:",KnowledgeList.get(i-6).gettitle());
							Intent intent = new Intent(toolbar_home.this, HomeKnowledgeActivity.class);
							intent.putExtra("code", KnowledgeList.get(i-6).getcode());
							intent.putExtra("title", KnowledgeList.get(i-6).gettitle());
							startActivity(intent);
						}
					}
				});
			}


		}

		@Override
		public int getItemCount() {
			// The six header tiles are always counted, so an empty or failed knowledge fetch still
			// shows them.
			return toolbar_home.this.KnowledgeList.size() + 6;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 1 for positions 1 to 4 and 2 for all others; inside cases 1 to 4 the
			// expression always evaluates to 1.
			switch (position) {
				case 1:
				case 2:
				case 3:
				case 4:
					//如果每条viewtype相同的话，布局都是相同样式
					return position != 1 && position != 2 && position != 3 && position != 4 ? 2 : 1;
				default:
					return 2;
			}

		}


	}



	/**
	 * The holder looks up ids from both layouts. Fields whose id is missing from the inflated
	 * layout stay null. Header cells 1 to 4 may only use halfTitleImage and head_item_all_click, and
	 * all other cells only knowledgeImage, knowledgeClick and titleTextView.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView halfTitleImage;
		RelativeLayout head_item_all_click;
		RelativeLayout knowledgeClick;
		ImageView knowledgeImage;
		TextView titleTextView;

		public MyViewHolder(View itemView) {
			super(itemView);
			halfTitleImage = (ImageView) itemView.findViewById(R.id.toolbar_home_showTitle_half);
			head_item_all_click = (RelativeLayout) itemView.findViewById(R.id.item_head_challenge_m_half);
			knowledgeImage = (ImageView) itemView.findViewById(R.id.item_head_challenge_image);
			titleTextView = (TextView) itemView.findViewById(R.id.toolbar_home_showtitle);
			knowledgeClick = (RelativeLayout) itemView.findViewById(R.id.item_head_challenge_m);


		}
	}



	private MyRecyclerViewAdapter mAdapter;


	/**
	 * Holds one entry of the 1022 "classes" array; the grid reads its code, title and image.
	 */
	class KnowledgeBean{
		String code;
		String title;
		String image;
		String voice;
		String introduction;
		public String getcode(){
			return this.code;
		}
		public void setcode(String name){
			this.code=name;
		}
		public String gettitle(){
			return this.title;
		}
		public void settitle(String name){
			this.title=name;
		}
		public String getimage(){
			return this.image;
		}
		public void setimage(String name){
			this.image=name;
		}
		public String getvoice(){
			return this.voice;
		}
		public void setvoice(String name){
			this.voice=name;
		}

		public String getintroduction(){
			return this.introduction;
		}
		public void setintroduction(String name){
			this.introduction=name;
		}

	}


	private void requestReadContact() {
		//监听拒绝授予权限
		String rationaleTitle="提示:";
		String rationale="吉米猫百科需要一些权限来保证正常使用";
		String tipTitle="取消";
		String tipConfirm="打开权限";
		new PermissionsUtil.TipInfo(rationaleTitle, rationale, tipTitle, tipConfirm);
		PermissionListener listener = new PermissionListener() {
			@Override
			public void permissionGranted(String[] permissions) {
				//权限被允许，具体 权限 可见permission数组中
			}

			@Override
			public void permissionDenied(String[] permissions) {
				//权限被拒绝，具体 权限 可见permission数组中
			}
		};
		// Requests phone state and external storage read and write access through PermissionsUtil;
		// the listener above does nothing for either outcome.
		PermissionsUtil.requestPermission(this, listener, new String[]{
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
				},
				false,null);
	}

	void isShowYSXY(){
		//打开app显示用户协议
		SharedPreferences pref = getSharedPreferences("YSXY", MODE_PRIVATE);
		// Kept in its own preferences file YSXY, not BK_Login_Info. Any value other than "true",
		// including no value at all, shows the overlay.
		String accessOrno = pref.getString("access","false");

		if(!"true".equals(accessOrno))
		{
			initYSXYviews();
		}
	}
	void initYSXYviews(){

		rlUserYSXY=(RelativeLayout) findViewById(R.id.welcome_rl_user_ysxy);
		tvYS=(TextView) findViewById(R.id.welcome_tv_all_ys);
		tvXY=(TextView) findViewById(R.id.welcome_tv_all_xy);
		tvNotAccess=(TextView) findViewById(R.id.welcome_tv_notAccess);
		btnAccess=(Button) findViewById(R.id.welcome_btn_Access);

		rlUserYSXY.setVisibility(View.VISIBLE);
		// An empty click listener makes the overlay consume taps, so the home screen beneath
		// cannot be used until the user chooses.
		rlUserYSXY.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// Both links open YSXYActivity, and the content extra tells it which text to show: "xy"
		// here, "ys" below.
		tvXY.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(toolbar_home.this, YSXYActivity.class);
				intent.putExtra("content","xy");
				startActivity(intent);
			}
		});
		tvYS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(toolbar_home.this, YSXYActivity.class);
				intent.putExtra("content","ys");
				startActivity(intent);
			}
		});
		//不同意用户协议（退出）
		tvNotAccess.setOnClickListener(new OnClickListener() {
			// Declining finishes this activity and broadcasts "action.exit". The acceptance flag
			// stays unset, so the overlay returns on the next launch.
			@Override
			public void onClick(View v) {
				//关闭所有
				finish();
				Intent intent = new Intent();
				intent.setAction("action.exit");
				sendBroadcast(intent);
			}
		});
		//同意用户协议
		btnAccess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepting hides the overlay and stores "true" with apply, which writes in the
				// background.
				rlUserYSXY.setVisibility(View.GONE);
				SharedPreferences.Editor editor = getSharedPreferences("YSXY", MODE_PRIVATE).edit();
				editor.putString("access", "true");
				editor.apply();
			}
		});
	}

}
