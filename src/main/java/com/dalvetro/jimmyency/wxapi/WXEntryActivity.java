/*
 * Receives WeChat's reply to a sign-in request and turns it into a login. The SDK dispatches the
 * intent to onResp, and a successful auth reply hands its code to wxLogin. wxLogin sends request
 * 1001 with that code and, when the result is "1", stores openid, nickname, head image and the
 * bind flag in the shared login preferences. Any other reply, or an intent the SDK does not
 * handle, closes the screen at once; otherwise it closes when the request finishes.
 */
package com.dalvetro.jimmyency.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 接收微信登录授权结果，用code换取用户信息
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery before the SDK reads it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXEntry", "onResp errCode:" + resp.errCode);
        // Both conditions must hold: a cancelled or denied sign-in, or a reply of another type,
        // ends here without a request.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast is sound because the type was checked to be COMMAND_SENDAUTH.
            wxLogin(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    public void wxLogin(String code) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", "1001");
            // Same request code as the QR polling, but with the WeChat code instead of a ticket.
            jo.put("wxCode", code);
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
                    // optString gives "" for a missing field, so only an explicit "1" stores
                    // anything.
                    if ("1".equals(result.optString("result"))) {
                        saveBKLoginInfo("openid", result.getString("openid"));
                        saveBKLoginInfo("nickname", result.getString("nickname"));
                        saveBKLoginInfo("headimgurl", result.getString("headimgurl"));
                        saveBKLoginInfo("hasTieWX", "YES");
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
                // xUtils calls onFinished after success, error and cancel alike, so the screen
                // closes whatever the outcome.
                finish();
            }
        });
    }

    public void saveBKLoginInfo(String key, String value) {
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BK_Login_" + key, value);
        editor.commit();
    }
}
