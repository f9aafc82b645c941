/*
 * Signs a user in by QR code. A random ticket is put into a login page address and drawn as a QR
 * code, then every 3 seconds the server is asked, with request code 1001 and that ticket, whether
 * it was scanned. Each checkLogin asks once. After a reply that is not a success, or after an
 * error, it schedules the next ask through checkLoginDelayed, and continueCheck stops this chain.
 * A reply with result "1" is stored through the overridable saveLoginInfo and closes the screen.
 */
package com.dalvetro.jimmyency;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.vondear.rxtools.view.RxQRCode;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 微信扫码登录：显示登录页的二维码，每3秒查询一次扫码结果
 */
public class UserLoginActivity extends BaseActivity {
    ImageView ewmCodeImage;//二维码图片
    String ticket;
    /**
     * Read at the start of every poll; once it is false, any poll already scheduled returns
     * without a request, so clearing it is enough to end the chain.
     */
    boolean continueCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        continueCheck = true;
        // Removing the dashes leaves 32 hex characters; the same ticket goes into the QR code and
        // into every poll, which is how a scan is matched to this screen.
        ticket = UUID.randomUUID().toString().replace("-", "");
        ewmCodeImage = (ImageView) findViewById(R.id.userlogin_erweima);
        RxQRCode.createQRCode("https://service.example/wechat/login.php?ticket=" + ticket, ewmCodeImage);
        checkLoginDelayed();
    }

    void checkLoginDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLogin();
            }
        }, 3000);
    }

    //查询扫码登录结果
    public void checkLogin() {
        if (!continueCheck)
            return;
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", "1001");
            jo.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri uri = new Uri.Builder().scheme("https")
                .authority("service.example")
                .path("api").appendPath("api.php")
                .appendQueryParameter("param", jo.toString())
                .build();
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("results", "1001:" + s);
                try {
                    JSONObject result = new JSONObject(s);
                    // optString yields an empty string for a missing field, so a reply without
                    // result counts as not yet scanned and polling goes on.
                    if ("1".equals(result.optString("result"))) {
                        continueCheck = false;
                        saveLoginInfo(result);
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                checkLoginDelayed();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                checkLoginDelayed();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    void saveLoginInfo(JSONObject jo) throws JSONException {
        saveBKLoginInfo("openid", jo.getString("openid"));
        saveBKLoginInfo("nickname", jo.getString("nickname"));
        saveBKLoginInfo("headimgurl", jo.getString("headimgurl"));
        saveBKLoginInfo("hasTieWX", "YES");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A poll posted before destruction still runs afterwards, but it returns early because of
        // this flag.
        continueCheck = false;
    }

    public void saveBKLoginInfo(String key, String value) {
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BK_Login_" + key, value);
        editor.commit();
    }
}
