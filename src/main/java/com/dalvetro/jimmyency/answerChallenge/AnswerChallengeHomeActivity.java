/*
 * Shows the answer-challenge home screen: how many challenges are left today, a grade badge and a
 * star row, plus a button that opens AnswerChallengingActivity. Grade and score come from the
 * private "BK_Login_Info" preferences, read through getBKLoginInfo. The remaining-chance count
 * comes from an HTTPS GET whose callback writes leftChance, which the click listener then reads.
 * onResume re-runs the query and redraws the badge and stars, so the screen refreshes each time it
 * returns to the foreground, including right after onCreate.
 */
package com.dalvetro.jimmyency.answerChallenge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.utils.DUtils;
import com.dalvetro.jimmyency.utils.ToastUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AnswerChallengeHomeActivity extends BaseActivity {
    TextView leftChanceText;
    ImageView startChallenge;
    /**
     * Starts at 10, a value the server reply (5 minus "num") never sets when "num" is 0 to 5; the
     * click handler treats 10 as "reply not arrived yet".
     */
    int leftChance = 10;
    /**
     * Time in epoch milliseconds of the last call to canClick; 0 means no call yet.
     */
    long lastClick = 0;
    ImageView dengjiimage;
    ImageView dengjiword;
    ImageView dengjiwordcount;
    /**
     * Grade code read from preferences by setGradeImage; it is matched by substring, not by
     * equality.
     */
    String dengjiStr;
    TextView starXTextView;
    TextView starCountTextView;
    ImageView star1;
    ImageView star2;

    ImageView star3;
    ImageView star4;
    ImageView star5;
    /**
     * Number of lit stars from DUtils.calculateScoreToGrade; setStarImage only lights stars for
     * values 0 to 5.
     */
    int starCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_challenge_home);
        leftChanceText = (TextView) findViewById(R.id.answerChallenge_Home_leftChance);
        startChallenge = (ImageView) findViewById(R.id.answerChallenge_Home_start);


        dengjiimage = (ImageView) findViewById(R.id.ach_dengji);
        dengjiword = (ImageView) findViewById(R.id.ach_dengji_word);
        dengjiwordcount = (ImageView) findViewById(R.id.ach_dengji_word_count);

        starXTextView = (TextView) findViewById(R.id.ach_starX);
        starCountTextView = (TextView) findViewById(R.id.ach_starCount);
        star1 = (ImageView) findViewById(R.id.ach_star1);
        star2 = (ImageView) findViewById(R.id.ach_star2);
        star3 = (ImageView) findViewById(R.id.ach_star3);
        star4 = (ImageView) findViewById(R.id.ach_star4);
        star5 = (ImageView) findViewById(R.id.ach_star5);
        // Both views are drawn here from stored values before any network reply, and drawn again
        // in onResume.
        setStarImage();
        setGradeImage();

        startChallenge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order: network first, then whether the count has arrived,
                // then whether any chances are left.
                if (!isNetworkAvailable(AnswerChallengeHomeActivity.this)) {
                    ToastUtils.showToast("请检查网络");
                } else {
                    if (leftChance == 10) {
                        ToastUtils.showToast("正在查询数据...");
                    } else {
                        // With leftChance 0 or below, a debuggable build still starts the
                        // challenge after showing the toast, while a release build returns here.
                        if (leftChance <= 0) {
                            ToastUtils.showToast("今日挑战次数已用完");
                            if (!isApkInDebug(AnswerChallengeHomeActivity.this)) {
                                return;
                            }
                        }
                        Intent intent = new Intent(AnswerChallengeHomeActivity.this,
                                AnswerChallengingActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume", "重新激活");
        // The query is asynchronous, so leftChance keeps its old value (10 on first launch) until
        // onSuccess runs.
        enquireTodayChallengeCount();
        setGradeImage();
        setStarImage();
    }

    /**
     * Sends the JSON {"code":"1016","openid":<stored openid>} as the single "param" query value.
     * Uri.Builder percent-encodes it, so braces and quotes in the JSON survive in the URL.
     */
    public void enquireTodayChallengeCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1016");
            // If no openid is stored, the empty default from getBKLoginInfo is sent.
            jsonObject.put("openid", getBKLoginInfo("openid"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("quiz.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param", params)
                .build();
        Log.d("uri", "uri:" + uri);

        RequestParams requestParams = new RequestParams();
        requestParams.setUri(uri.toString());
        // The xUtils CommonCallback delivers onSuccess on the main thread, which lets it update
        // leftChanceText directly.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("results", "results:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // "num" is read as a string and parsed, so a reply like {"num":"3"} gives
                    // leftChance 5 - 3 = 2, and {"num":"5"} gives 0, which blocks release builds
                    // from starting.
                    leftChance = 5 - Integer.parseInt(jsonObject.getString("num"));
                    leftChanceText.setText("今日还剩" + String.valueOf(leftChance) + "次挑战机会");
                } catch (JSONException e) {
                    // A JSON parse failure leaves leftChance and the label unchanged.
                    e.printStackTrace();
                }
            }

            // Errors and cancellation are ignored, so after a failed first query leftChance stays
            // 10 and the button keeps showing the querying toast.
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
     * Returns false when called within 800 ms of the previous call and true otherwise, updating
     * lastClick in both cases. Calls at 1000, 1500 and 2400 ms return true, false, true: the third
     * is 900 ms after the second, because the blocked call also reset the timer.
     */
    public boolean canClick() {
        boolean flag;

        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClick) < 800) {
            flag = false;
            lastClick = currentTime;
        } else {
            flag = true;
            lastClick = currentTime;
        }
        return flag;
    }

    //存储sharepreference
    public void saveBKLoginInfo(String item, String content) {
        // MODE_PRIVATE keeps the file readable only by this app; both accessors use the same file
        // name and key prefix, so an item saved as "grade" is stored under "BK_Login_grade".
        SharedPreferences settings = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("BK_Login_" + item, content);
        // commit writes synchronously before returning, so a following getBKLoginInfo sees the new
        // value.
        editor.commit();
    }

    //读取sharepreference
    public String getBKLoginInfo(String item) {
        SharedPreferences settings = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        // Returns an empty string rather than null when the item was never saved, so callers can
        // call equals and contains safely.
        return settings.getString("BK_Login_" + item, "");
    }

    //顶部等级图标显示
    public void setGradeImage() {
        dengjiStr = getBKLoginInfo("grade");
        // This one stored value is rewritten to "xt1" before matching, so it draws the xt badge
        // with count 1.
        if (dengjiStr.equals("popopopp")) {
            dengjiStr = "xt1";
        }
        // Branches test substrings in a fixed order and the first match wins, so "xb3" loads the
        // xb images. If no code matches, both views keep whatever image they already had.
        if (dengjiStr.contains("xt")) {
            Glide.with(this).load(R.drawable.dengji_xuetong).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiimage);
            Glide.with(this).load(R.drawable.dengjiword_xuetong).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiword);
        } else if (dengjiStr.contains("xb")) {
            Glide.with(this).load(R.drawable.dengji_xueba).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiimage);
            Glide.with(this).load(R.drawable.dengjiword_xueba).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiword);
        } else if (dengjiStr.contains("bs")) {
            Glide.with(this).load(R.drawable.dengji_boshi).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiimage);
            Glide.with(this).load(R.drawable.dengjiword_boshi).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiword);
        } else if (dengjiStr.contains("tc")) {
            Glide.with(this).load(R.drawable.dengji_tiancai).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiimage);
            Glide.with(this).load(R.drawable.dengjiword_tiancai).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiword);

        } else if (dengjiStr.contains("ai")) {
            Glide.with(this).load(R.drawable.dengji_ai).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiimage);
            Glide.with(this).load(R.drawable.dengjiword_ai).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiword);
        } else if (dengjiStr.contains("et")) {
            Glide.with(this).load(R.drawable.dengji_waixingren).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiimage);
            Glide.with(this).load(R.drawable.dengjiword_waixingren).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiword);

        }
        // The count image is skipped for "et" grades. Otherwise the first digit found from 1 to 5,
        // tested in that order, picks dengjiword_1 to dengjiword_5, so "xb3" shows dengjiword_3.
        if (!dengjiStr.contains("et")) {
            if (dengjiStr.contains("1")) {
                Glide.with(this).load(R.drawable.dengjiword_1).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiwordcount);
            } else if (dengjiStr.contains("2")) {
                Glide.with(this).load(R.drawable.dengjiword_2).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiwordcount);
            } else if (dengjiStr.contains("3")) {
                Glide.with(this).load(R.drawable.dengjiword_3).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiwordcount);
            } else if (dengjiStr.contains("4")) {
                Glide.with(this).load(R.drawable.dengjiword_4).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiwordcount);

            } else if (dengjiStr.contains("5")) {
                Glide.with(this).load(R.drawable.dengjiword_5).bitmapTransform(new RoundedCornersTransformation(this, 0, 0, RoundedCornersTransformation.CornerType.ALL)).into(dengjiwordcount);

            }
        }
    }

    //顶部星星显示
    public void setStarImage() {

        // The same calculation runs twice with identical arguments, once for the log and once for
        // the parse, and the parse assumes the "star" entry holds an integer string.
        Log.d("starCount1:", DUtils.calculateScoreToGrade(getBKLoginInfo("score"), "2", getBKLoginInfo("grade")).get("star"));
        starCount = Integer.parseInt(DUtils.calculateScoreToGrade(getBKLoginInfo("score"), "2", getBKLoginInfo("grade")).get("star"));
        Log.d("starCount2:", String.valueOf(starCount));
        // "et" grades replace the five-star row with one lit star2, an "X" and the raw stored
        // score, so a score of "12" reads as star X 12.
        if (getBKLoginInfo("grade").contains("et")) {
            star1.setVisibility(View.GONE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
            star5.setVisibility(View.GONE);
            starXTextView.setVisibility(View.VISIBLE);
            starCountTextView.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star2.setImageResource(R.drawable.lightstar);
            starXTextView.setText("X");
            starCountTextView.setText(getBKLoginInfo("score"));


        } else {
            // All five stars are made visible and reset to empty first, because an earlier "et"
            // layout may have hidden some and an earlier higher count may have lit more.
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
            star5.setVisibility(View.VISIBLE);
            star1.setImageResource(R.drawable.emptstar);
            star2.setImageResource(R.drawable.emptstar);
            star3.setImageResource(R.drawable.emptstar);
            star4.setImageResource(R.drawable.emptstar);
            star5.setImageResource(R.drawable.emptstar);


            // Each case lights stars 1 to starCount in order, for example 3 lights star1 to star3.
            // A count outside 0 to 5 matches no case and leaves all five empty.
            switch (starCount) {
                case 0:
                    break;
                case 1:
                    star1.setImageResource(R.drawable.lightstar);
                    break;
                case 2:
                    star1.setImageResource(R.drawable.lightstar);
                    star2.setImageResource(R.drawable.lightstar);
                    break;
                case 3:
                    star1.setImageResource(R.drawable.lightstar);
                    star2.setImageResource(R.drawable.lightstar);
                    star3.setImageResource(R.drawable.lightstar);
                    break;
                case 4:
                    star1.setImageResource(R.drawable.lightstar);
                    star2.setImageResource(R.drawable.lightstar);
                    star3.setImageResource(R.drawable.lightstar);
                    star4.setImageResource(R.drawable.lightstar);
                    break;
                case 5:
                    star1.setImageResource(R.drawable.lightstar);
                    star2.setImageResource(R.drawable.lightstar);
                    star3.setImageResource(R.drawable.lightstar);
                    star4.setImageResource(R.drawable.lightstar);
                    star5.setImageResource(R.drawable.lightstar);
                    break;
            }
        }
    }

    //判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // Uses the application context so the static helper holds no reference to the calling
        // activity.
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Needs both an active network and isAvailable() to be true; no active network gives
            // null and so false.
            if (info != null && info.isAvailable()) {
                return true;
            }
            return false;
        }
    }

    //判断程序是否为可调试版本
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the app's flags, which is set for debuggable
            // builds; any exception falls through to false, treating the app as a release build.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }
}
