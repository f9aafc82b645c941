/*
 * Shows a matchmaking screen that fetches opponent avatars, reveals them one at a time, then opens
 * the battle. onCreate binds the views and calls getHeadUrlList. getHeadUrlList sends a GET with a
 * JSON query parameter and, on success, puts the player's own avatar in front of the returned URLs
 * and calls showPlayer. showPlayer queues eight delayed reveals on one Handler with growing random
 * delays; the last passes the list to BattlingActivity and finishes. The shared flag continueShow
 * is cleared by the cancel button, onPause and onDestroy, and turns any reveal still pending into
 * a no-op, though the last one still finishes the activity.
 */
package com.dalvetro.jimmyency.battleField;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Random;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BattleFieldHomeActivity extends BaseActivity {
    ImageView cancleBtn;
    ImageView playerImageView1;
    ImageView playerImageView2;
    ImageView playerImageView3;
    ImageView playerImageView4;
    ImageView playerImageView5;
    ImageView playerImageView6;
    ImageView playerImageView7;
    ImageView playerImageView8;
    TextView progressTextView;
    int BattleFieldChallenging=2;
    /**
     * Read by every queued reveal before it touches the views or starts the battle; once false it
     * stays false, since nothing in this class sets it back to true.
     */
    Boolean continueShow = true;

    /**
     * Index 0 is the player's own avatar URL from preferences and the rest come from the server
     * reply in reply order; index n fills avatar slot n+1.
     */
    ArrayList<String> headUrlList = new ArrayList<>();
    /**
     * Time in milliseconds of the last tap seen by canClick; starting at 0 lets the first tap
     * pass.
     */
    long lastClick = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle_field_home);
        playerImageView1=(ImageView)findViewById(R.id.battlefield_home_top_player1);
        playerImageView2=(ImageView)findViewById(R.id.battlefield_home_top_player2);
        playerImageView3=(ImageView)findViewById(R.id.battlefield_home_top_player3);
        playerImageView4=(ImageView)findViewById(R.id.battlefield_home_top_player4);
        playerImageView5=(ImageView)findViewById(R.id.battlefield_home_top_player5);
        playerImageView6=(ImageView)findViewById(R.id.battlefield_home_top_player6);
        playerImageView7=(ImageView)findViewById(R.id.battlefield_home_top_player7);
        playerImageView8=(ImageView)findViewById(R.id.battlefield_home_top_player8);
        progressTextView=(TextView)findViewById(R.id.battlefield_home_top_info_totalCount);
        cancleBtn=(ImageView)findViewById(R.id.battlefield_home_bottom_cancle);
        // The tap is debounced by canClick; clearing continueShow before finish() stops any reveal
        // already queued from drawing or starting the battle.
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(canClick() == true) {
                    continueShow = false;
                    finish();
                }
            }
        });
        // Reveals only start from the request's success callback, so nothing is shown until the
        // reply arrives.
        getHeadUrlList();

    }
    // Reveals the players' avatars one by one after random delays, then starts the battle.
    public void showPlayer(){

        // All eight runnables share this Handler and read headUrlList at indices 0 to 7, so the
        // list must hold at least eight entries when they run.
        Handler handler = new Handler();
        // createRandomNum gives 0.2 to 0.7, so each step waits 200 to 700 ms; for example 0.3
        // gives 300 ms.
        long time1 = new Double(createRandomNum()*1000).longValue();
        // Delays are cumulative from the moment of posting: the first avatar appears at 200 ms
        // plus its step, e.g. 500 ms for a step of 300. Each later avatar adds its own step, so
        // the eighth lands between 1800 and 5800 ms.
        long sumTime=200+time1;

        Log.d("time1", String.valueOf(time1));
        Log.d("sumTime", String.valueOf(sumTime));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(continueShow==true) {
                    // Only this slot falls back to the default drawable, because getBKLoginInfo
                    // returns an empty string when no avatar URL was saved; the other slots load
                    // their URL as given.
                    if (headUrlList.get(0).equals("")) {
                        playerImageView1.setImageResource(R.drawable.head_default);
                    } else {
                        Glide.with(BattleFieldHomeActivity.this)
                                .load(headUrlList.get(0))
                                .bitmapTransform(new RoundedCornersTransformation(BattleFieldHomeActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL))
                                .dontAnimate()
                                .override(200, 200)
                                .into(playerImageView1);
                    }
                    progressTextView.setText(" 1 / 8 ");
                }
            }
        }, sumTime);
        // Adding each new step to sumTime keeps the reveals in order: this one always runs 200 to
        // 700 ms after the one before.
        long time2 = new Double(createRandomNum()*1000).longValue();
        sumTime+=time2;

        Log.d("time2", String.valueOf(time2));
        Log.d("sumTime", String.valueOf(sumTime));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(continueShow==true) {
                    Glide.with(BattleFieldHomeActivity.this)
                            .load(headUrlList.get(1))
                            .bitmapTransform(new RoundedCornersTransformation(BattleFieldHomeActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL))
                            .dontAnimate()
                            .override(200, 200)
                            .into(playerImageView2);
                    progressTextView.setText(" 2 / 8 ");
                }
            }
        }, sumTime);
        long time3 = new Double(createRandomNum()*1000).longValue();
        sumTime+=time3;

        Log.d("time3", String.valueOf(time3));
        Log.d("sumTime", String.valueOf(sumTime));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(continueShow==true) {
                    Glide.with(BattleFieldHomeActivity.this)
                            .load(headUrlList.get(2))
                            .bitmapTransform(new RoundedCornersTransformation(BattleFieldHomeActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL))
                            .dontAnimate()
                            .override(200, 200)
                            .into(playerImageView3);
                    progressTextView.setText(" 3 / 8 ");
                }
            }
        }, sumTime);
        long time4 = new Double(createRandomNum()*1000).longValue();
        sumTime+=time4;

        Log.d("time4", String.valueOf(time4));
        Log.d("sumTime", String.valueOf(sumTime));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(continueShow==true) {
                    Glide.with(BattleFieldHomeActivity.this)
                            .load(headUrlList.get(3))
                            .bitmapTransform(new RoundedCornersTransformation(BattleFieldHomeActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL))
                            .dontAnimate()
                            .override(200, 200)
                            .into(playerImageView4);
                    progressTextView.setText(" 4 / 8 ");
                }
            }
        }, sumTime);
        long time8 = new Double(createRandomNum()*1000).longValue();
        sumTime+=time8;

        Log.d("time8", String.valueOf(time8));
        Log.d("sumTime", String.valueOf(sumTime));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(continueShow==true) {
                    Glide.with(BattleFieldHomeActivity.this)
                            .load(headUrlList.get(4))
                            .bitmapTransform(new RoundedCornersTransformation(BattleFieldHomeActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL))
                            .dontAnimate()
                            .override(200, 200)
                            .into(playerImageView5);
                    progressTextView.setText(" 5 / 8 ");
                }
            }
        }, sumTime);
        long time7 = new Double(createRandomNum()*1000).longValue();
        sumTime+=time7;

        Log.d("time7", String.valueOf(time7));
        Log.d("sumTime", String.valueOf(sumTime));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(continueShow==true) {
                    Glide.with(BattleFieldHomeActivity.this)
                            .load(headUrlList.get(5))
                            .bitmapTransform(new RoundedCornersTransformation(BattleFieldHomeActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL))
                            .dontAnimate()
                            .override(200, 200)
                            .into(playerImageView6);
                    progressTextView.setText(" 6 / 8 ");
                }
            }
        }, sumTime);
        long time6 = new Double(createRandomNum()*1000).longValue();
        sumTime+=time6;

        Log.d("time6", String.valueOf(time6));
        Log.d("sumTime", String.valueOf(sumTime));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(continueShow==true) {
                    Glide.with(BattleFieldHomeActivity.this)
                            .load(headUrlList.get(6))
                            .bitmapTransform(new RoundedCornersTransformation(BattleFieldHomeActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL))
                            .dontAnimate()
                            .override(200, 200)
                            .into(playerImageView7);
                    progressTextView.setText(" 7 / 8 ");
                }
            }
        }, sumTime);
        long time5 = new Double(createRandomNum()*1000).longValue();
        sumTime+=time5;

        Log.d("time4", String.valueOf(time5));
        Log.d("sumTime", String.valueOf(sumTime));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(continueShow==true) {
                    Glide.with(BattleFieldHomeActivity.this)
                            .load(headUrlList.get(7))
                            .bitmapTransform(new RoundedCornersTransformation(BattleFieldHomeActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL))
                            .dontAnimate()
                            .override(200, 200)
                            .into(playerImageView8);
                    progressTextView.setText(" 8 / 8 ");
                }
                // Checked again so an interrupted sequence neither shows the last avatar nor
                // starts the battle; the full list, own avatar first, goes along as the
                // "HeadUrlList" extra.
                if(continueShow==true){
                    Intent intent=new Intent(BattleFieldHomeActivity.this,BattlingActivity.class);
                    intent.putStringArrayListExtra("HeadUrlList",headUrlList);
                    startActivity(intent);
                }
                // Runs even when continueShow is false, so a pending sequence still closes this
                // screen when its last step fires.
                finish();
            }
        }, sumTime);
    }
    public double createRandomNum(){
        Random random = new Random();
        // nextInt(6) yields 0 to 5, so i is 2 to 7 and the result is one of 0.2, 0.3 … 0.7.
        int i = random.nextInt(6)+2;
        return i/10.0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy", "1");
        continueShow=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPause", "2");
        // Leaving the screen, even briefly, cancels the sequence for good, since no resume hook
        // sets the flag back.
        continueShow=false;
    }

    public void getHeadUrlList(){
        JSONObject object = new JSONObject();
        try {
            object.put("code","1021");
            // An unsaved openid goes out as an empty string; a JSONException here is only printed,
            // and the request is still sent with whatever was put.
            object.put("openid",getBKLoginInfo("openid"));
        }catch (JSONException e){e.printStackTrace();}
        // The whole JSON object is serialised into the single query parameter "param", which
        // Uri.Builder percent-encodes.
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("quiz-service.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param",object.toString())
                .build();
        Log.d("uri","uri:"+uri);
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        // Cancellation is ignored. An error (no network or a bad reply) leaves no opponents to
        // show, so the screen says so and closes.
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {}
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast("请检查网络");
                finish();
            }
            @Override
            public void onFinished() {}
            @Override
            public void onSuccess(String results) {
                try {
                    Log.d("results", "bfha:"+results);
                    JSONObject jsu = new JSONObject(results);
                    // Each array element is taken in its string form, so a non-string entry is
                    // kept as its text rather than rejected.
                    for (int i = 0; i < jsu.getJSONArray("urlList").length(); i++) {
                        headUrlList.add(String.valueOf(jsu.getJSONArray("urlList").get(i)));
                    }
                    String HeadUrl=getBKLoginInfo("headimgurl");
                    // Inserting at 0 shifts the server's URLs to indices 1 onward, so the player
                    // always fills the first slot.
                    headUrlList.add(0, HeadUrl);
                    // If the reply isn't JSON or lacks "urlList", the JSONException skips this
                    // call and the screen stays open without avatars.
                    showPlayer();
                }catch (JSONException e){e.printStackTrace();}
            }
        });
    }

    public void saveBKLoginInfo(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Keys get a "BK_Login_" prefix in the private "BK_Login_Info" file, matching what
        // getBKLoginInfo reads; commit writes synchronously and its result is ignored.
        editor.putString("BK_Login_"+key, value);
        editor.commit();

    }

    public String getBKLoginInfo(String key) {

        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);

        // Returns an empty string when the key was never saved.
        return sharedPreferences.getString("BK_Login_"+key, "");

    }

    public boolean canClick() {
        long now = System.currentTimeMillis();
        // A rejected tap still moves lastClick, so steady rapid taps stay blocked: taps at t,
        // t+500 and t+1200 ms give true, false, false, since each gap is under 800 ms.
        if (now - lastClick < 800) {
            lastClick = now;
            return false;
        }
        lastClick = now;
        return true;
    }
}
