/*
 * Shows the user's medal count and opens the weekly or national ranking screens. The count is
 * cached in the BK_Login_Info preferences. onCreate shows the cached value at once; getXunzhangNum
 * then sends request code 1015 with the stored openid, saves the returned num and redraws the
 * text. Both rank buttons open MedalWeekRankActivity and differ only in the isWeek extra. A shared
 * canClick guard ignores fast repeat taps, and request errors or cancels leave the cached text on
 * screen.
 */
package com.dalvetro.jimmyency.medal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MedalHomeActivity extends BaseActivity {
    ImageView weekRankBtn, countryRankBtn;
    TextView xunzhangNum;
    /**
     * Time of the last tap seen by canClick, in milliseconds; starting at 0 lets the first tap
     * through.
     */
    long lastClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_home);

        //当前勋章数量
        xunzhangNum = (TextView) findViewById(R.id.md_top_leftChance);
        // Shows the cached count at once; getXunzhangNum below replaces it when the server
        // answers. Both an empty value and "0" show the no-medal text, as there.
        if (getBKLoginInfo("xunzhang").equals("") || getBKLoginInfo("xunzhang").equals("0")) {
            xunzhangNum.setText("还未获得勋章");
        } else {
            xunzhangNum.setText("共获得" + getBKLoginInfo("xunzhang") + "次勋章");
        }

        //跳转本周排行榜
        weekRankBtn = (ImageView) findViewById(R.id.md_bottom_week_rank);
        weekRankBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canClick()) {
                    Intent i = new Intent(MedalHomeActivity.this, MedalWeekRankActivity.class);
                    // Both buttons open the same screen, and only this isWeek flag tells it which
                    // ranking to show.
                    i.putExtra("isWeek", true);
                    startActivity(i);
                }
            }
        });

        //跳转全国排行榜
        countryRankBtn = (ImageView) findViewById(R.id.md_bottom_country_rank);
        countryRankBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canClick()) {
                    Intent i = new Intent(MedalHomeActivity.this,MedalWeekRankActivity.class);
                    i.putExtra("isWeek",false);
                    startActivity(i);
                }
            }
        });

        //获取勋章数
        getXunzhangNum();
    }


    /**
     * Keys get the BK_Login_ prefix inside the BK_Login_Info file; commit writes before returning,
     * so the value can be read back at once.
     */
    public void saveBKLoginInfo(String key, String value) {
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BK_Login_" + key, value);
        editor.commit();
    }

    /**
     * A missing key reads as an empty string, which the medal text treats the same as 0.
     */
    public String getBKLoginInfo(String key) {
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        return sp.getString("BK_Login_" + key, "");
    }

    public void getXunzhangNum() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", "1015");
            jo.put("openid", getBKLoginInfo("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("toString", "toString:" + jo.toString());
        // The request JSON is sent URL-encoded as the param query value, for example
        // param={"code":"1015","openid":"..."}.
        Uri u = new Uri.Builder().scheme("https").authority("service.example").path("api").appendPath("api.php")
                .appendQueryParameter("param", jo.toString()).build();
        RequestParams params = new RequestParams();
        params.setUri(u.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("results", "1015:" + result);
                    JSONObject jo = new JSONObject(result);
                    // A reply without num throws before anything is saved, so the cached count and
                    // text stay as they were.
                    saveBKLoginInfo("xunzhang", jo.getString("num"));
                    if (!getBKLoginInfo("xunzhang").equals("")&&!getBKLoginInfo("xunzhang").equals("0")) {

                        xunzhangNum.setText("共获得" + getBKLoginInfo("xunzhang")+"次勋章");
                    }else {
                        xunzhangNum.setText("还未获得勋章");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the cached count stays on screen.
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

    //防止重复点击：距上次点击不足800毫秒时不响应
    public boolean canClick() {
        boolean canClick = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClick < 800) {
            canClick = false;
            // A rejected tap still moves lastClick, so for taps at t, t+500, t+1100 and t+1900 ms,
            // only t and t+1900 pass: each gap is measured from the tap just before it, and 600 ms
            // is still too short.
            lastClick = currentTime;
        } else {
            lastClick = currentTime;
        }
        return canClick;
    }
}
