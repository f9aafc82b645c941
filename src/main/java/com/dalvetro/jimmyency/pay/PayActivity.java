/*
 * Shows a payment QR code built from the stored openid, then polls the server until the account's
 * VIP time changes; on a change it records the VIP state, sends a success notice and closes. Login
 * data lives in the private "BK_Login_Info" preferences and is read and written through
 * getBKLoginInfo and saveBKLoginInfo under a "BK_Login_" key prefix. onCreate keeps the screen
 * awake, and 500 ms later it plays the tip sound and makes the first checkVipTime call, which
 * reschedules itself every 3 s while continueCheck is true. When IS_XTC_ACCOUNT is "true" and the
 * stored expiry is within 200 s, refreshExpireToken fetches new tokens and
 * saveAccessTokenExpiresTime stores their absolute expiry.
 */
package com.dalvetro.jimmyency.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.utils.LogUtils;
import com.vondear.rxtools.view.RxQRCode;

import java.io.FileDescriptor;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 扫二维码支付界面
 */
public class PayActivity extends BaseActivity {
    ImageView ewmCodeImage;//二维码图片
    /**
     * Preference keys passed to getBKLoginInfo; EXPIRESTIME holds the absolute token expiry in
     * epoch seconds, written by saveAccessTokenExpiresTime.
     */
    public static String EXPIRESTIME = "EXPIRESTIME";
    public static String IS_XTC_ACCOUNT = "IS_XTC_ACCOUNT";

    /**
     * onCreate sets it true, and it becomes false once payment is seen or in onDestroy, so a
     * queued checkVipTime then returns at once without a request.
     */
    Boolean continueCheck;//是否继续检测用户是否是vip的标志位

    /**
     * Created inside the delayed start rather than in onCreate, so it is still null if the
     * activity is destroyed within the first 500 ms; onDestroy checks for that.
     */
    MediaPlayer mp;

    PowerManager.WakeLock wakeLock = null;
    PowerManager powerManager = null;

    /**
     * True between onPause and onResume; playPayTipMusic skips the sound when the page was left
     * before the delayed start ran.
     */
    boolean isPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        continueCheck = true;//默认状态检测用户信息

        //获取二维码图片控件
        ewmCodeImage = findViewById(R.id.pay_erweima);
        //生成二维码并显示
        RxQRCode.createQRCode("https://service.example/wechat/allpay/pay.php?openid=" + getBKLoginInfo("openid") + "&payType=xtc", ewmCodeImage);

        // 保持屏幕唤醒30秒
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "JimmyEnglish:My Lock");
        // Not reference counted, so the second acquire in onResume only renews the 30 s timeout
        // instead of adding a hold that would need its own release.
        wakeLock.setReferenceCounted(false);
        try {
            // The timeout releases the lock by itself after 30 s; a failed acquire is ignored so
            // the page still opens.
            wakeLock.acquire(30000);
        } catch (Exception e) {
        }

        // Waits 500 ms before the sound and the first server check; the player made here is the
        // one playPayTipMusic and onDestroy use.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mp = new MediaPlayer();
                playPayTipMusic();
                checkVipTime();//检测用户是否已经支付成功并检测用户信息
            }
        }, 500);

        //小天才账号的accessToken即将过期时，重新获取accessToken
        if (getBKLoginInfo(IS_XTC_ACCOUNT).equals("true")) {
            // Only reached for accounts flagged IS_XTC_ACCOUNT; accessTokenExpires parses the
            // stored expiry as a number.
            if (accessTokenExpires()) {
                refreshExpireToken();
            }
        }
    }

    //检测VIP时间
    public void checkVipTime() {
        // Ends the 3 s poll chain after success or destruction.
        if (!continueCheck)
            return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1003");
            jsonObject.put("openid", getBKLoginInfo("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole request is one JSON object sent as the URL-encoded "param" query value of
        // api.php; code 1003 asks for the user info.
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("service.example")
                .path("api").appendPath("api.php")
                .appendQueryParameter("param", jsonObject.toString())
                .build();
        LogUtils.i("WebA", "用户信息访问的网址是" + uri.toString());
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("UUU", "用户信息....成功" + s);
                // Stays "0" when the body is not JSON or lacks "info", so such a reply counts as
                // not paid and is retried; a missing vipTime field gives "" instead and takes the
                // else branch.
                String vipTime = "0";
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject info = object.getJSONObject("info");
                    vipTime = info.optString("vipTime");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("vipTime", String.valueOf(vipTime));
                //没有开通会员
                if (vipTime.equals("0")) {
                    saveBKLoginInfo("isVip", "false");
                    //再次检查
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkVipTime();
                        }
                    }, 3000);
                } else {
                    String vipTime_original = getBKLoginInfo(
                            "vipTime");
                    // Payment is detected as a change: a vipTime equal to the stored one means
                    // nothing new was bought. Example: stored "500" and server "500" polls again;
                    // server "900" is treated as success.
                    if (vipTime_original.equals(vipTime)) {
                        //再次检查
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkVipTime();
                            }
                        }, 3000);
                    } else {
                        // Stops polling before saving, so the newly stored vipTime becomes the
                        // baseline for the next visit to this page.
                        continueCheck = false;
                        saveBKLoginInfo("vipTime", String.valueOf(vipTime));
                        saveBKLoginInfo("isVip", "true");
                        //支付成功状态，发送支付成功通知
                        sendPaySucMsg();
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Closes 800 ms later so the toast can be seen first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 800);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.i("WebA", "用户信息访问失败");
            }

            @Override
            public void onCancelled(CancelledException e) {
                LogUtils.i("WebA", "用户信息访问取消");
            }

            @Override
            public void onFinished() {
                LogUtils.i("WebA", "用户信息访问结束");
            }
        });
    }

    //播放支付的声音
    public void playPayTipMusic() {
        // The pause flag is checked only here; onPause does not stop a sound that is already
        // playing.
        if (isPause) {
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
        AssetManager assetManager = getAssets();
        try {
            // 打开MP3
            AssetFileDescriptor afd = assetManager.openFd("jimmyencyres/paytip.mp3");
            FileDescriptor fileDescriptor = afd.getFileDescriptor();
            // 播放
            mp.setDataSource(fileDescriptor, afd.getStartOffset(),
                    afd.getLength());
            // 关闭打开的资源
            afd.close();
            // prepare() is synchronous and runs on the main thread, because the delayed task was
            // posted from onCreate.
            mp.prepare();
            // 开始播放
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;//不是处于暂停状态
        try {
            // Renews the 30 s wake hold each time the page comes back to the front.
            wakeLock.acquire(30000);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;//处于暂停状态
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes any queued checkVipTime return before sending another request.
        continueCheck = false;
        // Null when the 500 ms start never ran; exceptions from stop or release are ignored so
        // destruction still completes.
        if (mp != null)
            try {
                mp.stop();
                mp.release();
            } catch (Exception e) {

            }
    }

    //存储登录信息
    public void saveBKLoginInfo(String info, String value) {
        // Stores the value under "BK_Login_" plus the name; commit writes synchronously, so a read
        // that follows sees the new value.
        SharedPreferences PHONE_STATE = getSharedPreferences("BK_Login_Info",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = PHONE_STATE.edit();
        editor.putString("BK_Login_" + info, value);
        editor.commit();
    }

    //获取登录信息
    public String getBKLoginInfo(String info) {
        SharedPreferences PHONE_STATE = getSharedPreferences("BK_Login_Info",
                Activity.MODE_PRIVATE);
        // Returns "" for a missing key, never null, so callers compare with equals without a null
        // check.
        String value = PHONE_STATE.getString("BK_Login_" + info, "");
        return value;
    }

    //判断是否是要更新token了
    public boolean accessTokenExpires() {
        // Epoch seconds, the same unit as the stored expiry.
        long timeStamp = (System.currentTimeMillis() / 1000);//单位秒
        Log.d("timeStamp", String.valueOf(timeStamp));
        Log.d("expireTime", getBKLoginInfo(EXPIRESTIME));
        //如果过期时间在当前时间两百秒以内就更新token
        return Integer.parseInt(getBKLoginInfo(EXPIRESTIME)) <= timeStamp + 200;
    }

    public void refreshExpireToken() {
        String refreshToken = getBKLoginInfo("refreshToken");
        // Without a refresh token there is nothing to send.
        if (refreshToken.equals("")) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Code 1028 carries the refresh token in the same param-JSON request format as
            // checkVipTime.
            jsonObject.put("code", "1028");
            jsonObject.put("refreshToken", refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("service.example")
                .path("api").appendPath("api.php")
                .appendQueryParameter("param", jsonObject.toString())
                .build();
        Log.d("uri", "uri111:" + uri.getPath());
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.d("登录结果:", "length " + s.length());
                    JSONObject myInfo = new JSONObject(s);
                    // An error reply carries no openId; the stored login is kept.
                    if (myInfo.optString("openId").equals("")) {
                        return;
                    }
                    //更新关键数据
                    saveBKLoginInfo("accessToken", myInfo.optString("accessToken"));
                    saveBKLoginInfo("expiresTime", myInfo.optString("expiresTime"));
                    saveBKLoginInfo("refreshToken", myInfo.optString("refreshToken"));
                    saveBKLoginInfo("openid", myInfo.optString("openId"));
                    saveBKLoginInfo("scope", myInfo.optString("scope"));

                    /**
                     * 此处存储的是过期的具体的时间
                     */
                    saveAccessTokenExpiresTime(myInfo.getInt("expiresTime"));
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

    public void saveAccessTokenExpiresTime(long expiresTime) {
        long timeStamp = (System.currentTimeMillis() / 1000);//单位秒
        // Turns a lifetime in seconds into an absolute epoch time. Example: now 5000 and a
        // lifetime of 7200 store 12200.
        saveBKLoginInfo(EXPIRESTIME, String.valueOf(timeStamp + expiresTime));
    }

    //支付成功，发送支付通知
    public void sendPaySucMsg() {
        // Code 1030 sends openid, accessToken and a title; the reply is only logged, and failures
        // are ignored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1030");
            jsonObject.put("openId", getBKLoginInfo("openid"));
            jsonObject.put("token", getBKLoginInfo("accessToken"));
            jsonObject.put("title", "开通会员成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("service.example")
                .path("api").appendPath("api.php")
                .appendQueryParameter("param", jsonObject.toString())
                .build();
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("UUU", "发送信息成功" + s);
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
}
