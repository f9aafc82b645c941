/*
 * Confirmation screen for logging out: OK overwrites the stored login fields and closes, Cancel
 * only closes.
 */
package com.dalvetro.jimmyency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 退出登录确认页
 */
public class UserLoginOutActivity extends BaseActivity {
    Button okBtn;
    Button cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_out);
        okBtn = (Button) findViewById(R.id.loginout_btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除登录信息
                String[] keys = {"openid", "isVip", "vipTime", "nickname", "headimgurl", "hasTieWX",
                        "accessToken", "refreshToken", "expiresTime", "EXPIRESTIME"};
                for (String key : keys) {
                    // Writes an empty string rather than removing the key; readers that default to
                    // "" cannot tell the two apart.
                    saveBKLoginInfo(key, "");
                }
                finish();
            }
        });
        cancelBtn = (Button) findViewById(R.id.loginout_btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Same file name and key prefix as the login screens, so it overwrites exactly what they
     * stored.
     */
    public void saveBKLoginInfo(String key, String value) {
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BK_Login_" + key, value);
        editor.commit();
    }
}
