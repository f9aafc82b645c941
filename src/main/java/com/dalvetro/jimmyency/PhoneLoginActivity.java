/*
 * Login entry screen that picks a sign-in route depending on whether the WeChat app is present.
 * With it, the WeChat button is shown, a tap sends an authorization request through the WeChat
 * SDK, and the device is registered with the server (code 1000). Without it, a second button opens
 * UserLoginActivity and closes this screen. Login state lives in the same "BK_Login_Info"
 * preferences that One_Grade_Activity reads, and onResume closes this screen half a second after
 * an openid appears there.
 */
package com.dalvetro.jimmyency;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvetro.jimmyency.utils.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PhoneLoginActivity extends BaseActivity {
    /**
     * Server-assigned device id from the registration reply; the same value is also saved under
     * "deviceId".
     */
    String saveDeviceId;
    /**
     * Request code sent with the phone-state permission request in getDeviceId.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;
    private IWXAPI api;
    Button btnWX_Login;
    Button btnWXQR_Login;
    TextView tvYS;
    TextView tvXY;

    public String getBKLoginInfo(String key){
        SharedPreferences sp=getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        return sp.getString("BK_Login_"+key,"");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume","back");
        // A stored openid means the user is signed in; the screen finishes after 500 ms, but only
        // when the WeChat app is detected.
        if(!getBKLoginInfo("openid").equals("")){
               if(isWxAppInstalledAndSupported(PhoneLoginActivity.this)) {
                   Handler h = new Handler();
                   h.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           finish();
                       }
                   }, 500);
               }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        initViews();
        initYSXYviews();
    }

    private void initViews(){
        btnWX_Login =(Button)findViewById(R.id.phoneLogin_btn_wx);
        btnWXQR_Login=(Button)findViewById(R.id.phoneLogin_btn_wxqr);
        btnWX_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWXCode();
            }
        });
        btnWXQR_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(PhoneLoginActivity.this, UserLoginActivity.class);
                startActivity(i);
                finish();
            }
        });
        // Device registration is attempted only on this path, so it runs only when the WeChat app
        // is present and, through getDeviceId, only when the phone-state permission is already
        // held.
        if(isWxAppInstalledAndSupported(PhoneLoginActivity.this)){
            btnWX_Login.setVisibility(View.VISIBLE);
            btnWXQR_Login.setVisibility(View.GONE);
            equipmentRegister();
        }else{
            btnWX_Login.setVisibility(View.GONE);
            btnWXQR_Login.setVisibility(View.VISIBLE);
        }
    }

    void getWXCode(){
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state value appends the current time in milliseconds, so each request carries a
        // different string.
        req.state = "jimmyEncy" + System.currentTimeMillis();
        api.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("ADGN", "登录界面!!!onActivityResult");
        LogUtils.i("ADGN", "登录界面!!requestCode:" + requestCode + "   resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void equipmentRegister(){
        final String deviceId=getDeviceId(this);
        // An empty id, as returned while the permission is still being requested, ends the
        // registration before anything is stored or sent.
        if(deviceId.equals("")){
            return;
        }else{
            saveBKLoginInfo("imei", deviceId);//保存本地IMEI
        }
        String osVersion=Build.VERSION.RELEASE;
        // Country and language come from the default Locale; osType, version and brand are fixed
        // values in the request.
        String nation = Locale.getDefault().getCountry();
        String localLanguage = Locale.getDefault().getLanguage();
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", "1000");
            jo.put("deviceId", deviceId);
            jo.put("osType", "2");
            jo.put("osVersion", osVersion);
            jo.put("version", "1.0");
            jo.put("brand", "xtc");
            jo.put("nation", nation);
            jo.put("localLanguage", localLanguage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder().scheme("https")
                .authority("api.service.example")
                .path("api").appendPath("api.php")
                .appendQueryParameter("param", jo.toString())
                .build();
        RequestParams requestParams = new RequestParams();
        requestParams.setUri(uri.toString());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    Log.d("results","results:"+s);
                    JSONObject jo=new JSONObject(s);
                    // getString throws if the reply lacks deviceId, and the JSONException is only
                    // printed, so nothing is saved in that case.
                    saveDeviceId = jo.getString("deviceId");
                    saveBKLoginInfo("deviceId", jo.getString("deviceId"));
                }catch(JSONException e){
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
     * Returns "" when no TelephonyManager exists or the permission is missing; in the second case
     * it also asks for the permission, which requires the context to be an Activity. With the
     * permission held, it uses the telephony device id, or ANDROID_ID when that is null.
     */
    public static String getDeviceId(Context context){
        TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId="";
        if(tm!=null){
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            }else {
                if (tm.getDeviceId() != null) {
                    deviceId = tm.getDeviceId();
                } else {
                    deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
            Log.d("deviceId--->",deviceId);
        }

        return deviceId;
    }

    /**
     * Follows the same storage rules as One_Grade_Activity's helper: "BK_Login_" prefix, private
     * "BK_Login_Info" file and a synchronous commit.
     */
    public void saveBKLoginInfo(String key,String values){
        SharedPreferences sp=getSharedPreferences("BK_Login_Info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("BK_Login_"+key,values);
        editor.commit();
    }

    /**
     * Asks the SDK first; when that says no, it scans the installed packages for "com.tencent.mm"
     * and returns true on the first match, otherwise false.
     */
    public static boolean isWxAppInstalledAndSupported(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()&& api.isWXAppInstalled();
        if (!sIsWXAppInstalledAndSupported) {
            // 判断 微信是否安装
            List<PackageInfo>  packageInfoList = context.getPackageManager().getInstalledPackages(0);
            if (null != packageInfoList) {
                for (int i = 0; i < packageInfoList.size(); i++) {
                    if (packageInfoList.get(i).packageName.equals("com.tencent.mm"))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        return sIsWXAppInstalledAndSupported;
    }
    /** 初始化 服务协议 和 隐私政策 点击事件 */
    void initYSXYviews(){
        tvYS = (TextView)findViewById(R.id.welcome_tv_all_ys);
        tvXY = (TextView)findViewById(R.id.welcome_tv_all_xy);
        tvXY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PhoneLoginActivity.this, YSXYActivity.class);
                i.putExtra("content", "xy");
                startActivity(i);
            }
        });

        tvYS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PhoneLoginActivity.this, YSXYActivity.class);
                i.putExtra("content", "ys");
                startActivity(i);
            }
        });
    }
}
