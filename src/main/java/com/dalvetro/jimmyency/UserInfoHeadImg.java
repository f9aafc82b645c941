/*
 * Lets the user pick the boy or girl default head image, then opens SetHeadImgActivity with isBoy
 * and isGril extras that are always opposites, and finishes so going back skips this picker.
 */
package com.dalvetro.jimmyency;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 用户自定义头像选择页
 */

public class UserInfoHeadImg extends BaseActivity {

    Button boyHeadImg;
    Button girlHeadImg;
    boolean isGril = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_head_img);
        boyHeadImg = (Button)findViewById(R.id.userinfo_headimg_boy_def);
        boyHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isGril is set before the debounce check, so even a rejected tap changes the
                // field; only an accepted tap sends it.
                isGril = false;
                long curTime = System.currentTimeMillis();
                // Unlike UserInfoActivity.canClick, lastClick moves only on an accepted tap, so
                // after one accepted at 0 ms, taps at 500 and 900 ms give reject then accept.
                if ((curTime - lastClick) < 800) {
                    return;
                } else {
                    lastClick = curTime;

                }


                Intent toSetHeadImgActivity = new Intent(UserInfoHeadImg.this,SetHeadImgActivity.class);
                toSetHeadImgActivity.putExtra("isBoy",true);
                toSetHeadImgActivity.putExtra("isGril",isGril);
                startActivity(toSetHeadImgActivity);
                finish();
            }
        });

        girlHeadImg = (Button)findViewById(R.id.userinfo_headimg_girl_def);
        girlHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGril = true;
                long curTime = System.currentTimeMillis();
                if ((curTime - lastClick) < 800) {
                    return;
                } else {
                    lastClick = curTime;

                }

                Intent toSetHeadImgActivity = new Intent(UserInfoHeadImg.this,SetHeadImgActivity.class);
                toSetHeadImgActivity.putExtra("isBoy",false);
                toSetHeadImgActivity.putExtra("isGril",isGril);
                startActivity(toSetHeadImgActivity);
                finish();
            }
        });
    }

    /**
     * Shared by both buttons, so a tap on one also blocks a quick tap on the other.
     */
    long lastClick = 0;

}
