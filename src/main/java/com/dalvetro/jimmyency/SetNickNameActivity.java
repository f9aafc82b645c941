/*
 * Lets the user type a nickname or fetch a random one, then submits it. The random button,
 * rate-limited by canClick, sends a code 1005 GET and writes the returned "name" into the text
 * field. The complete button copies the field into tempNickName and, if it is non-empty, sends a
 * code 1006 request with the stored openid. On a "1" result the name is saved to the
 * "BK_Login_Info" preferences, a toast appears and the screen closes. Each request is a GET whose
 * JSON payload travels URL-encoded in the "param" query parameter.
 */
package com.dalvetro.jimmyency;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetNickNameActivity extends BaseActivity {
    Button randomlyBtn;
    EditText nickNameEditText;
    Button completeBtn;
    ImageView setNickNameBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nick_name);
        setNickNameBg=(ImageView)findViewById(R.id.setNick_tv_nick);
        // A radius of 0 with margin 0 leaves the background image's corners square.
        Glide.with(this).load(R.drawable.setnicknamecontent).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(setNickNameBg);
        randomlyBtn=(Button)findViewById(R.id.setNick_btn_random);
        // randomlyBtn must already be found here, or setting the listener would throw on a null
        // field.
        randomlyBtnClick();
        nickNameEditText=(EditText)findViewById(R.id.setNick_edit_nick);
        completeBtn=(Button)findViewById(R.id.setNick_btn_ok);
        completeBtnClick();

    }


    public void randomlyBtnClick(){
        randomlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canClick()){
                    //获取随机昵称
                    getRandNickName();
                }
            }
        });
    }


    long lastClick=0;
    /**
     * Returns false when less than 800 ms have passed since the previous call. A rejected call
     * also resets lastClick, so steady tapping keeps being rejected. For example, taps at t, t+500
     * and t+1000 give true, false, false, and a tap at t+1900 gives true again.
     */
    public boolean canClick(){
        long now=System.currentTimeMillis();
        if(now-lastClick<800){
            lastClick=now;
            return false;
        }
        lastClick=now;
        return true;
    }

    public void getRandNickName(){
        JSONObject jo=new JSONObject();
        try {
            // The random-name request carries only the code, with no openid.
            jo.put("code","1005");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri.Builder builder=new Uri.Builder();
        builder.scheme("https");
        builder.authority("service.example");
        builder.path("api").appendPath("api.php");
        builder.appendQueryParameter("param", jo.toString());
        Uri uri=builder.build();
        RequestParams params=new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.d("results","results:"+s);
                    JSONObject results=new JSONObject(s);
                    // getString throws when "name" is absent, which leaves the text field
                    // unchanged.
                    tempNickName=results.getString("name");
                    nickNameEditText.setText(tempNickName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
/**
 * Holds the last fetched name or the text read on submit. submitNickNameSet sends this value, not
 * the field, and on success stores the name it sent.
 */
String tempNickName="";
    public void completeBtnClick(){
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button has no canClick guard and filters only the empty string, so
                // whitespace-only text is still submitted.
                tempNickName=nickNameEditText.getText().toString();
                if(!tempNickName.equals("")){
                    submitNickNameSet();
                }

            }
        });
    }

    public void submitNickNameSet(){
        JSONObject jo=new JSONObject();
        try {
            jo.put("code","1006");
            jo.put("openid",getBKLoginInfo("openid"));
            jo.put("nickname",tempNickName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("jo",jo.toString());
        Uri.Builder builder=new Uri.Builder();
        builder.scheme("https");
        builder.authority("service.example");
        builder.path("api").appendPath("api.php");
        builder.appendQueryParameter("param", jo.toString());
        Uri uri=builder.build();
        RequestParams params=new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.d("results","results:"+s);
                    JSONObject results=new JSONObject(s);
                    // Any result other than "1" shows nothing and keeps the screen open. A missing
                    // "result" throws into the catch block.
                    if(results.getString("result").equals("1")){
                        // jo is the request object the callback captured, so the saved name is
                        // exactly the one sent, even if tempNickName changed while the request was
                        // in flight.
                        saveBKLoginInfo("nickname",jo.optString("nickname"));
                        Toast.makeText(SetNickNameActivity.this,"昵称设置成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Only a transport-level failure shows the failure toast. A server reply with any
                // result other than "1" stays silent.
                Toast.makeText(SetNickNameActivity.this,"昵称设置失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }



    /**
     * This uses the same preferences file and "BK_Login_" key prefix as the head-image screen.
     * commit writes synchronously.
     */
    public void saveBKLoginInfo(String key, String info) {
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BK_Login_" + key, info);
        editor.commit();
    }

    /**
     * A missing openid comes back as "" and is sent that way.
     */
    public String getBKLoginInfo(String key) {
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        return sp.getString("BK_Login_" + key, "");
    }
}
