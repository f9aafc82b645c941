/*
 * Shows the signed-in user's profile screen and reads every value it displays from the
 * BK_Login_Info shared preferences through getBKLoginInfo and saveBKLoginInfo, which prefix each
 * key with BK_Login_. onCreate wires the buttons to other screens. For an IS_XTC_ACCOUNT login
 * that has an access token but has not fetched personal info today, onCreate either fetches that
 * info directly or first renews the token with refreshExpireToken, which then calls
 * getXTCInfoPart2. The three network methods send a JSON param query to the same api.php endpoint
 * through xUtils, store fields from the reply in preferences, then redraw views from those
 * preferences. onResume closes the screen when no openid is stored and re-queries vip data when
 * MyApplication flags a finished pay.
 */
package com.dalvetro.jimmyency;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.application.MyApplication;
import com.dalvetro.jimmyency.pay.PayActivity;
import com.dalvetro.jimmyency.pay.SelectPayActivity;
import com.dalvetro.jimmyency.utils.DUtils;
import com.dalvetro.jimmyency.utils.GetHeadDrawable;
import com.dalvetro.jimmyency.utils.LogUtils;
import com.dalvetro.jimmyency.utils.TimeManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfoActivity extends BaseActivity {

    TextView vipInfoTextView;
    TextView nickNameTextView;
    ImageView headIamge;
    ImageView setNickName;
    ImageView joinVip;
    ImageView logoutBtn;
    /**
     * Single player reused by playTieTipMusic, which resets it before loading each clip.
     */
    MediaPlayer mp;

    /**
     * These constants are key suffixes, not values: passed to getBKLoginInfo or saveBKLoginInfo,
     * IS_XTC_ACCOUNT is stored as BK_Login_IS_XTC_ACCOUNT.
     */
    public static String IS_XTC_ACCOUNT = "IS_XTC_ACCOUNT";

    /**
     * GetPeronalInfo holds the yyyyMMdd day of the last successful personal-info fetch;
     * EXPIRESTIME holds the token's absolute expiry in epoch seconds.
     */
    public static String GetPeronalInfo = "GetPeronalInfo";
    public static String EXPIRESTIME = "EXPIRESTIME";

    /**
     * Set up in initYSXYviews as links to the agreement screens.
     */
    TextView tvYS;
    TextView tvXY;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // Created before any click can reach playTieTipMusic, which needs it non-null.
        mp = new MediaPlayer();
        headIamge = (ImageView)findViewById(R.id.userinfo_headimg);
        resetHeadImage();
        headIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击头像进入自定义头像界面
                if(!canClick()){
                    return;
                }
                Intent toUserInfoHeadImg = new Intent(UserInfoActivity.this,UserInfoHeadImg.class);
                startActivity(toUserInfoHeadImg);
            }
        });

        nickNameTextView = (TextView)findViewById(R.id.userinfo_nickname);
        reSetNickNameText();

        vipInfoTextView = (TextView)findViewById(R.id.userinfo_vipinfo);
        setVipInfo();

        setNickName  = (ImageView)findViewById(R.id.user_info_setnickname);
        resetSetHeadImg();

        joinVip = (ImageView)findViewById(R.id.user_info_user_info_joinVip);
        // A corner radius of 0 leaves the image square, so the transformation changes no shape
        // here.
        Glide.with(this)
                .load(R.drawable.joinvip)
                .bitmapTransform(new RoundedCornersTransformation(this,0,0, RoundedCornersTransformation.CornerType.ALL))
                .into(joinVip);

        joinVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!canClick()){
                    return;
                }
                // With WeChat present the user goes to a pay-method chooser; otherwise straight to
                // PayActivity.
                if(isWxAppInstalledAndSupported(UserInfoActivity.this)){//安装了微信
                    Intent toPayActivity = new Intent(UserInfoActivity.this, SelectPayActivity.class);
                    startActivity(toPayActivity);
                }else{//没有安装微信
                    Intent toPayActivity = new Intent(UserInfoActivity.this, PayActivity.class);
                    startActivity(toPayActivity);
                }
            }
        });

        logoutBtn = (ImageView)findViewById(R.id.user_info_loginout);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!canClick()){
                    return;
                }
                Intent toLoginOutActivity = new Intent(UserInfoActivity.this, UserLoginOutActivity.class);
                startActivity(toLoginOutActivity);
            }
        });

        //判断用户是否是XTC账号 只有XTC账号才会执行以下操作
        if(!getBKLoginInfo(IS_XTC_ACCOUNT).equals("")&&!getBKLoginInfo(IS_XTC_ACCOUNT).equals("false")&&!getBKLoginInfo("accessToken").equals("") && !hasGetPerosonalInfo()){//是XTC账号
            Log.d("1","还未获取个人信息");
            // Reached only when IS_XTC_ACCOUNT is neither empty nor false, an access token is
            // stored and today's fetch has not happened; accessTokenExpires parses EXPIRESTIME, so
            // this path expects a stored numeric expiry.
            if (!accessTokenExpires()) {//为false
                //还没到期
                Log.d("2","获取个人信息");
                getXTCInfoPart2(getBKLoginInfo("openid"), getBKLoginInfo("accessToken"));
            }else{
                Log.d("2","刷新Token");
                //已到期，需要刷新AccessToken
                refreshExpireToken();
            }
        }
        // Runs for every login type, unlike the block above.
        initYSXYviews();

    }
    long lastClick = 0;
    /**
     * Debounce shared by every button on this screen: false when under 800 ms have passed since
     * the previous call. lastClick moves on both outcomes, so steady quick tapping keeps being
     * rejected; e.g. after an accepted tap at 0 ms, taps at 500, 1000 and 1900 ms give false,
     * false, true.
     */
    public boolean canClick() {
        long curTime = System.currentTimeMillis();
        if ((curTime - lastClick) < 800) {
            lastClick = curTime;
            return false;
        } else {
            lastClick = curTime;
            return true;
        }

    }

    /**
     * commit writes synchronously, so a getBKLoginInfo right after it sees the new value; the
     * network callbacks below rely on that when they read back what they just saved.
     */
    public void saveBKLoginInfo(String key,String value){
        SharedPreferences sp = this.getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString("BK_Login_"+key,value);
        spEdit.commit();
    }


    /**
     * A missing key yields an empty string, never null, so every caller tests against empty.
     */
    public String getBKLoginInfo(String key){
        SharedPreferences sp = this.getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        return sp.getString("BK_Login_"+key,"");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume","back");
        // Runs on each return to this screen, so the views show the preferences as they are now
        // rather than as they were in onCreate.
        if(getBKLoginInfo("openid").equals("")){//未成功登录
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserInfoActivity.this.finish();
                }
            },500);

        }else{
            nickNameTextView.setText(getBKLoginInfo("nickname"));
            resetHeadImage();
            setVipInfo();
            resetSetHeadImg();
        }
        // The flag is read but not cleared here, so each resume while it stays true re-queries vip
        // data after a 1 s delay.
        if(MyApplication.isWXpaySuccessNeedRefresh){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshVipInfo();
                }
            },1000);

        }

    }

    /**
     * An empty URL shows the bundled default. A URL containing boy or girl is mapped through
     * GetHeadDrawable to a local drawable with corner radius 100; any other value is loaded by
     * Glide as a remote URL with radius 10.
     */
    public void resetHeadImage(){
        if(!getBKLoginInfo("headimgurl").equals("")){
            if(isSetByUserSelf()){
                Glide.with(this)
                        .load(new GetHeadDrawable().getDrawable(getBKLoginInfo("headimgurl")))
                        .bitmapTransform(new RoundedCornersTransformation(this,100,0, RoundedCornersTransformation.CornerType.ALL))
                        .into(headIamge);
            }else{
                Glide.with(this)
                        .load(getBKLoginInfo("headimgurl"))
                        .bitmapTransform(new RoundedCornersTransformation(this,10,0, RoundedCornersTransformation.CornerType.ALL))
                        .into(headIamge);
            }
        }else{
            headIamge.setImageResource(R.drawable.head_default);
        }
    }

    public void reSetNickNameText(){
        if(!getBKLoginInfo("nickname").equals("")){
            nickNameTextView.setText(getBKLoginInfo("nickname"));
        }else{
            nickNameTextView.setText("您还未设置昵称");
        }
    }

    /**
     * One button serves two jobs picked by hasTieWX: unbound shows the bind image and leads to a
     * login screen, bound shows the nickname image and opens SetNickNameActivity. The listener
     * calls hasTieWX again at click time, and setOnClickListener replaces the earlier one, so
     * calls from both onCreate and onResume do not stack listeners.
     */
    public void resetSetHeadImg(){
        if(!hasTieWX()){//没有绑定微信
            Glide.with(this)
                    .load(R.drawable.tiewc)
                    .bitmapTransform(new RoundedCornersTransformation(this,0,0, RoundedCornersTransformation.CornerType.ALL))
                    .into(setNickName);
        }else{
            Glide.with(this)
                    .load(R.drawable.setnickname)
                    .bitmapTransform(new RoundedCornersTransformation(this,0,0, RoundedCornersTransformation.CornerType.ALL))
                    .into(setNickName);
        }
        setNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!canClick()){
                    return;
                }
                if(hasTieWX()){
                    Intent toSetNickNameActivity = new Intent(UserInfoActivity.this,SetNickNameActivity.class);
                    startActivity(toSetNickNameActivity);
                }else{
                    Log.d("tip", "执行绑定微信操作");
                    // Same IS_XTC_ACCOUNT test as onCreate: any stored value except empty or false
                    // counts as true.
                    if(!getBKLoginInfo(IS_XTC_ACCOUNT).equals("")&&!getBKLoginInfo(IS_XTC_ACCOUNT).equals("false")){
                        Intent toXTCUserLoginActivity = new Intent(UserInfoActivity.this, XTCUserLoginActivity.class);
                        startActivity(toXTCUserLoginActivity);
                    }else{
                        Log.d("tip", "执行绑定微信操作2");
                        Intent toUserLoginActivity = new Intent(UserInfoActivity.this,UserLoginActivity.class);
                        startActivity(toUserLoginActivity);
                    }
                }
            }
        });
    }

    /**
     * vipTime comes from the server; empty or 0 means not a member. Otherwise vipTime and
     * LocalSaveTime are compared as yyyyMMdd integers, where a later day always gives a larger
     * number because year, month and day sit in falling order of weight, and any vipTime past the
     * 21000101 threshold is shown as permanent.
     */
    public void setVipInfo(){
        if(!getBKLoginInfo("vipTime").equals("")){
            String webSetTimeBK = getBKLoginInfo("vipTime");
            if(webSetTimeBK.equals("0")){
                vipInfoTextView.setText("您还不是会员");
            }else{
                // refreshVipInfo normally writes LocalSaveTime from the server time; when it is
                // absent, the device's today is stored once and reused on later calls without
                // moving forward.
                if(getBKLoginInfo("LocalSaveTime").equals("")){//不存在,则
                    Log.d("当前无记录，第一次将本地时间写入","1");
                    saveBKLoginInfo("LocalSaveTime", TimeManager.getTodayyyyMMdd());
                }
                // parseInt needs getyyyyMMddTime to return digits only; anything else throws
                // NumberFormatException out of this method.
                int transWeb = Integer.parseInt(TimeManager.getyyyyMMddTime(webSetTimeBK));
                int tempLocalTimeInteger = Integer.parseInt(getBKLoginInfo("LocalSaveTime"));
                LogUtils.i("vip时间:"+transWeb+" ||| currentTimeInt:"+tempLocalTimeInteger);
                if(transWeb>=tempLocalTimeInteger){//会员时间不早于本地记录的时间，则未到期
                    if(transWeb>21000101){
                        vipInfoTextView.setText("永久会员");
                    }else{
                        vipInfoTextView.setText("会员时间  "+TimeManager.getyyyyMMdd_NYRTime(webSetTimeBK));
                    }
                }else{//会员已过期
                    vipInfoTextView.setText("您的会员已过期");
                }
            }
        }else{
            vipInfoTextView.setText("您还不是会员");
        }

    }

    /**
     * 存储accessToken的过期时间，过期时间用系统当前时间+过期秒数
     * @param Time
     */
    public void saveAccessTokenExpiresTime(long Time){
        // Milliseconds are cut to seconds before adding, matching the units accessTokenExpires
        // compares in; the sum is stored as a string because this store holds only strings.
        long timeStamp = System.currentTimeMillis();
        timeStamp = timeStamp/1000;
        saveBKLoginInfo(EXPIRESTIME,String.valueOf(timeStamp+Time));
    }

    /**
     * 今天是否获取过个人信息
     * @return
     */
    public boolean hasGetPerosonalInfo(){
        // Only an exact match with today's yyyyMMdd counts, so the record goes stale once
        // TimeManager reports a new day and the next onCreate fetches again.
        if(getBKLoginInfo(GetPeronalInfo).equals("")) {//本地不存在
            return false;
        }else{
            //存在本地记录
            String currentTime = TimeManager.getTodayyyyMMdd();
            if(getBKLoginInfo(GetPeronalInfo).equals(currentTime)) {//本地已记录,已获取过
                return true;
            }else{//还未记录
                return false;
            }
        }
    }

    public boolean accessTokenExpires(){
        // Treats the token as expired 200 seconds early: with now at 1000 s, a stored 1201 is
        // still valid and 1200 already counts as expired, so a token close to lapsing is renewed
        // instead of used.
        long timeStamp = System.currentTimeMillis();
        timeStamp = timeStamp/1000;
        Log.d("timeStamp",String.valueOf(timeStamp));
        Log.d("expireTime",getBKLoginInfo(EXPIRESTIME));
        if(Integer.parseInt(getBKLoginInfo(EXPIRESTIME))>timeStamp+200){//还没过期
            return false;
        }else{//已经过期  为true
            return true;
        }
    }

    /**
     * Uri.Builder percent-encodes the JSON into the single param query value. A reply stores
     * nickname, headimgurl and today's day in GetPeronalInfo, which blocks repeat fetches until
     * the day changes, then redraws head and nickname; errors and cancels leave that day unset, so
     * the next onCreate tries again.
     */
    public void getXTCInfoPart2(String openId,String AccessToken){
        JSONObject tempJson = new JSONObject();
        try {
            tempJson.put("code","1029");
            tempJson.put("openId",openId);
            tempJson.put("token",AccessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("encyclopedia.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param",tempJson.toString());
        Uri uri = builder.build();

        Log.d("uri", "uri111:" + uri.getPath());
        RequestParams params = new RequestParams();

        params.setUri(uri.toString());
        // The request is asynchronous; the views keep showing stored values until the reply
        // arrives.
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("登录结果:", result.toString());
                    JSONObject jsonObject = new JSONObject(result);
                    // optString gives an empty string for a missing field, so a reply without
                    // nickname or headimgurl stores empty and the views fall back to the default
                    // text and image.
                    saveBKLoginInfo("nickname",jsonObject.optString("nickname"));
                    saveBKLoginInfo("headimgurl",jsonObject.optString("headimgurl"));
                    saveBKLoginInfo(GetPeronalInfo, TimeManager.getTodayyyyMMdd());


                    Log.d("nickname",jsonObject.optString("nickname"));
                    Log.d("headimgurl",jsonObject.optString("headimgurl"));
                    resetHeadImage();
                    reSetNickNameText();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 已知refreshToken后，利用refreshToken刷新accessToken和accessToken过期时间 并存储到本地
     */
    public void refreshExpireToken(){
        // Without a stored refresh token no request is sent and the stored tokens stay as they
        // are.
        String refreshToken = getBKLoginInfo("refreshToken");
        if(!refreshToken.equals("")) {
            JSONObject tempJson = new JSONObject();

            try {
                tempJson.put("code", "1028");
                tempJson.put("refreshToken", refreshToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .authority("encyclopedia.example")
                    .path("api")
                    .appendPath("api.php")
                    .appendQueryParameter("param", tempJson.toString());
            Uri uri = builder.build();

            Log.d("uri", "uri111:" + uri.getPath());
            RequestParams params = new RequestParams();

            params.setUri(uri.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        Log.d("登录结果:", "length " + result.toString().length());
                        JSONObject jsonObject = new JSONObject(result);
                        // An error reply carries no openId; the stored login is kept.
                        if (jsonObject.optString("openId").equals("")) {
                            return;
                        }
                        // New tokens and openId are saved before getXTCInfoPart2 uses them, so a
                        // restart during that fetch still finds the fresh token.
                        saveBKLoginInfo("accessToken", jsonObject.optString("accessToken"));
                        // expiresTime is kept as the raw lifetime in seconds; the absolute expiry
                        // goes under EXPIRESTIME below.
                        saveBKLoginInfo("expiresTime", jsonObject.optString("expiresTime"));
                        saveBKLoginInfo("refreshToken", jsonObject.optString("refreshToken"));
                        saveBKLoginInfo("openid", jsonObject.optString("openId"));
                        saveBKLoginInfo("scope", jsonObject.optString("scope"));
                        getXTCInfoPart2(jsonObject.optString("openId"), jsonObject.optString("accessToken"));
                        // getInt throws JSONException when expiresTime is missing or not numeric;
                        // the catch then skips only this save, after the tokens and the info
                        // request, so EXPIRESTIME keeps its old value.
                        saveAccessTokenExpiresTime(jsonObject.getInt("expiresTime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    /**
     * Returns while a clip plays, so repeated taps do not restart it; reset then returns the
     * player to idle, the only state in which setDataSource is allowed.
     */
    public void playTieTipMusic() {
        if (mp.isPlaying())
            return;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        AssetManager assetManager = getAssets();
        try {
            mp.reset();
            AssetFileDescriptor afd = assetManager.openFd("jimmyencyres/tiewcalready.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player keeps its own copy of the descriptor, so closing it here is allowed;
            // prepare blocks this thread until the clip is ready.
            afd.close();
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否绑定了微信
     * @return
     */
    public boolean hasTieWX(){
        // Only the exact string YES counts as bound; any other or missing value means not bound.
        if(getBKLoginInfo("hasTieWX").equals("YES"))
        {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 当前头像是用户自定义的还是微信头像
     * @return
     */
    public boolean isSetByUserSelf(){
        // A substring test, so any URL containing boy or girl anywhere takes the GetHeadDrawable
        // path in resetHeadImage.
        if(getBKLoginInfo("headimgurl").contains("boy")||getBKLoginInfo("headimgurl").contains("girl")){
            return true;
        }
        return false;
    }

    /**
     * 判断是否安装了微信
     * @param context
     * @return
     */
    public static boolean isWxAppInstalledAndSupported(Context context){
        // The SDK is asked first; if it reports no install, the installed packages are scanned for
        // com.tencent.mm, so either source alone is enough for true.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppInstalled();
        if(!sIsWXAppInstalledAndSupported){
            List<PackageInfo> packageInfos;
            packageInfos = context.getPackageManager().getInstalledPackages(0);
            if(packageInfos != null) {
                for(int i = 0; i < packageInfos.size(); ++i) {
                    String name = packageInfos.get(i).packageName;
                    if(name.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 刷新用户信息，主要是更新用户vip的天数
     */
    public void refreshVipInfo(){
        // The request carries the stored openid and deviceid, and the reply replaces vipTime, time
        // and LocalSaveTime, which setVipInfo then reads.
        JSONObject tempJson = new JSONObject();
        try {
            tempJson.put("code","1004");
            tempJson.put("openid",getBKLoginInfo("openid"));
            tempJson.put("deviceId",getBKLoginInfo("deviceid"));
            tempJson.put("version","1.0");
            tempJson.put("from","xtc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("encyclopedia.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param",tempJson.toString());
        Uri uri = builder.build();

        Log.d("uri", "uri111:" + uri);
        RequestParams params = new RequestParams();

        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("登录结果:", result.toString());
                    JSONObject jsonObject = new JSONObject(result);
                    saveBKLoginInfo("version",jsonObject.optString("version"));
                    saveBKLoginInfo("update",jsonObject.optString("update"));
                    saveBKLoginInfo("url",jsonObject.optString("url"));
                    saveBKLoginInfo("deviceId",jsonObject.optString("deviceId"));

                    saveBKLoginInfo("time",jsonObject.optString("time"));
                    saveBKLoginInfo("vipTime",jsonObject.optString("vipTime"));
                    // LocalSaveTime takes the server's time, not the device clock, so setVipInfo
                    // compares vipTime against the server's day.
                    saveBKLoginInfo("LocalSaveTime",TimeManager.getyyyyMMddTime(jsonObject.optString("time")));

                    // isVip is derived here: 0 means never a member, otherwise DUtils.isInVipTime
                    // decides from the server time and vipTime.
                    if(getBKLoginInfo("vipTime").equals("0")){
                        Log.d("该用户还不是会员","0");
                        saveBKLoginInfo("isVip","false");
                    }else {
                        if(DUtils.isInVipTime(getBKLoginInfo("time"),getBKLoginInfo("vipTime"))){//未过期
                            Log.d("该用户还在会员期内","1");
                            saveBKLoginInfo("isVip","true");
                        }else{//已过期
                            Log.d("该用户会员已过期","2");
                            saveBKLoginInfo("isVip","false");
                        }
                    }
                    // setVipInfo writes to a view, so it is posted to the UI thread.
                    UserInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setVipInfo();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 用户协议和隐私协议TextView初始化
     */
    void initYSXYviews(){
        // Both links open YSXYActivity and differ only in the content extra, xy or ys.
        tvYS = (TextView) findViewById(R.id.welcome_tv_all_ys);
        tvXY = (TextView) findViewById(R.id.welcome_tv_all_xy);
        tvXY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户协议
                Intent toYSXYActivity = new Intent(UserInfoActivity.this, YSXYActivity.class);
                toYSXYActivity.putExtra("content","xy");
                startActivity(toYSXYActivity);
            }
        });
        tvYS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私政策
                Intent toYSXYActivity = new Intent(UserInfoActivity.this, YSXYActivity.class);
                toYSXYActivity.putExtra("content","ys");
                startActivity(toYSXYActivity);
            }
        });
    }
}
