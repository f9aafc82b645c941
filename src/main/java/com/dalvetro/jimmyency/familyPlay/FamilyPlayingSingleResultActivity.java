/*
 * Shows the outcome of one family challenge round, using win or loss details from the launching
 * intent. On a win it builds the winners' Chinese labels, keeps only the seven family player
 * codes, sends those codes to the server with the stored openid, and plays an asset clip chosen by
 * how many codes remain. On a loss it plays the loser's clip. Parallel lookup methods map player
 * codes or labels to sound file stems, avatar drawables and the stored login avatar. One
 * MediaPlayer field is shared by the play methods and released in onDestroy, and the continue
 * button returns RESULT_OK with a result_family flag to the caller.
 */
package com.dalvetro.jimmyency.familyPlay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FamilyPlayingSingleResultActivity extends BaseActivity {
    TextView tipMsgTextView;
    Button continueBtn;
    Boolean isWin = false;
    Boolean isOnlyOne = true;
    String winner = "";
    String winners;
    String loserName;
    /**
     * Player codes whose avatars are shown. On a win it is filtered down to family codes before
     * submitting. On a loss it holds the loser or the winners extra, and it becomes null if that
     * extra is absent.
     */
    ArrayList<String> winnersArray = new ArrayList<>();
    /**
     * Single player shared by every clip method; the play methods reset it rather than allocating
     * another, and onDestroy releases it.
     */
    MediaPlayer mp;
    ImageView ivHead;

    long lastClick = 0;
    /**
     * Debounces taps by returning false when less than 800 ms have passed since the previous call.
     * lastClick is updated even when a tap is refused, so taps at t, t+500 and t+1200 give true,
     * false, false, because each gap is measured from the last tap, accepted or not.
     */
    public boolean canClick() {
        long now = System.currentTimeMillis();
        if (now - lastClick < 800) {
            lastClick = now;
            return false;
        } else {
            lastClick = now;
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_playing_single_result);
        tipMsgTextView = (TextView) findViewById(R.id.familyplaying_single_result_tipMsg);
        Intent intent = getIntent();
        // Missing extras fall back to a loss and to a single-winner result.
        isWin = intent.getBooleanExtra("isWin", false);
        isOnlyOne = intent.getBooleanExtra("onlyOne", true);
        winner = intent.getStringExtra("winner");
        if (isWin) {
            // Each label is followed by two spaces, so [ba, ma] gives "爸爸  妈妈  ". The text is
            // built before filtering, so a code that showCNPlayerName does not know shows as 我.
            String winnerNames = "";
            if (isOnlyOne) {
                winnersArray.add(winner);
                winnerNames=showCNPlayerName(winnersArray.get(0));
            } else {
                // A missing winners extra gives null here, and size() below would then throw, so
                // the caller must send it whenever onlyOne is false.
                winnersArray=intent.getStringArrayListExtra("winners");
                for (int i =0;i<winnersArray.size();i++){
                    winnerNames+=showCNPlayerName(winnersArray.get(i))+"  ";
                }
            }
            Log.d("fpsr",winnerNames+"挑战成功");
            tipMsgTextView.setText(winnerNames+"挑战成功");
            //删除非家庭玩家
            for (int i =0;i<winnersArray.size();i++){
                // The i-- after a removal rechecks index i, which now holds the next element.
                // Without it, the second of two adjacent non-family entries would stay in the
                // list.
                String playerName = winnersArray.get(i);
                if (playerName.equals("ba")||playerName.equals("ma")||playerName.equals("gg")||playerName.equals("dd")||playerName.equals("jj")||playerName.equals("mm")||playerName.equals("me")){
                }else {
                    winnersArray.remove(i);
                    i--;
                }
            }
            //及时提交分数
            if (winnersArray.size()>0){
                // Only family codes reach the server, and nothing is sent when none remain.
                submitWinners();
            }
            mp = new MediaPlayer();
            // Clip choice by the count of family winners: none plays nothing, one plays that
            // player's stem (ba gives babain.mp3), two play twoin.mp3, and three or more play
            // allin.mp3.
            if (winnersArray.size()==0){

            } else  if (winnersArray.size()==1){
                playSuccessTipMusic(showSucPlayerName(winnersArray.get(0)));
            }else  if (winnersArray.size()==2){
                playSuccessTipMusic(showSucPlayerName("two"));
            }else  if (winnersArray.size()>=3){
                playSuccessTipMusic(showSucPlayerName("all"));
            }
        } else {
            loserName = intent.getStringExtra("Loser");
            // A loser value containing 全部 means the whole family failed, so the avatars come from
            // the winners extra instead of a single code.
            if (loserName.contains("全部")){
                tipMsgTextView.setText("全部挑战失败");
                winnersArray.clear();
                winnersArray=intent.getStringArrayListExtra("winners");
            }else {
                tipMsgTextView.setText(showCNPlayerName(loserName)+"挑战失败");
                winnersArray.clear();
                winnersArray.add(loserName);
            }
            mp = new MediaPlayer();
            // showSucPlayerName turns 全部 into all and a code like gg into gege, so the failure
            // clip is allout.mp3 or gegeout.mp3.
            playTipMusic( showSucPlayerName(loserName));
        }

        ivHead = (ImageView) findViewById(R.id.familyplaying_single_result_headImg);
        // Avatars are drawn from winnersArray on both paths, so on a loss they show the loser or
        // the failed players.
        showHeadDrawable(winnersArray);
        continueBtn = (Button) findViewById(R.id.familyplaying_single_result_continue);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The debounce stops rapid taps from repeating setResult and finish.
                if (canClick()){
                    Intent intent = new Intent(FamilyPlayingSingleResultActivity.this,FamilyPlayingActivity.class);
                    intent.putExtra("result_family",true);
                    // The "result_family" extra tells FamilyPlayingActivity this screen was the
                    // source.
                    setResult(RESULT_OK,intent);
                    finish();
                    finish();
                }
            }
        });
    }

    /**
     * Plays the failure clip <name>out.mp3 from the asset folder jimmyencyres/familyplayouttip.
     * Calling stop and then reset returns the shared player to its idle state, which setDataSource
     * needs after an earlier clip. An IOException, such as a missing file, is printed and the
     * player stays silent.
     */
    public void playTipMusic(String name) {
        if (mp != null) {
            mp.stop();
        }

        if (mp==null){
            mp = new MediaPlayer();
        }
            mp.reset();
            AssetManager assetManager = getAssets();
            
            String path  = "jimmyencyres/familyplayouttip"+ "/"+name+"out.mp3";
            try {
                // The asset sits inside the packaged APK, so the descriptor supplies an offset and
                // length, and it is closed once setDataSource has taken it.
                AssetFileDescriptor afd = assetManager.openFd(path);
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare() blocks until the clip is ready, so start() can follow at once.
                mp.prepare();
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }

            });
    }

    /**
     * Same sequence as playTipMusic but for the success clip <name>in.mp3; for example, meimei
     * plays meimeiin.mp3.
     */
    public void playSuccessTipMusic(String name) {
        if (mp != null) {
            mp.stop();
        }

        if (mp==null){
            mp = new MediaPlayer();
        }
        mp.reset();
        AssetManager assetManager = getAssets();
        
        String path  = "jimmyencyres/familyplayouttip"+ "/"+name+"in.mp3";
        try {
            AssetFileDescriptor afd = assetManager.openFd(path);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }

        });

    }

    /**
     * Plays <name>in.mp3 with no stop or reset, so mp must already be idle, for example newly
     * constructed, for setDataSource to be accepted. The completion listener releases the player
     * after the clip, and a released MediaPlayer cannot be used again.
     */
    public void playSucTipMusic(String name) {
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }

        });
        AssetManager assetManager = getAssets();
        
        String path  = "jimmyencyres/familyplayouttip"+ "/"+name+"in.mp3";
        try {
            AssetFileDescriptor afd = assetManager.openFd(path);

            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Maps a two-letter player code to its Chinese label. Any other code, including me, falls
     * through to 我. player must not be null, because equals is called on it.
     */
    public String showCNPlayerName(String player) {
        String show = "";
        if (player.equals("ba")) {
            show = "爸爸";
        } else if (player.equals("ma")) {
            show = "妈妈";
        } else if (player.equals("gg")) {
            show = "哥哥";
        } else if (player.equals("dd")) {
            show = "弟弟";
        } else if (player.equals("jj")) {
            show = "姐姐";
        } else if (player.equals("mm")) {
            show = "妹妹";
        } else {
            show = "我";
        }
        return show;
    }

    /**
     * Inverse of showCNPlayerName for the seven labels, plus 全部 to all. Any other label returns an
     * empty string.
     */
    public String showLostPlayerName(String player) {
        String show = "";
        if (player.equals("爸爸")) {
            show = "ba";
        } else if (player.equals("妈妈")) {
            show = "ma";
        } else if (player.equals("哥哥")) {
            show = "gg";
        } else if (player.equals("弟弟")) {
            show = "dd";
        } else if (player.equals("姐姐")) {
            show = "jj";
        } else if (player.equals("妹妹")) {
            show = "mm";
        } else if (player.equals("我")) {
            show = "me";
        } else if (player.equals("全部")) {
            show = "all";
        }
        return show;
    }

    /**
     * Builds the sound file stem from either a label or a code using contains, testing in a fixed
     * order so the first match wins: ma gives mama, 全部 gives all, and two stays two. Null or an
     * unmatched value returns an empty string, and each call logs its input and output.
     */
    public String showSucPlayerName(String player) {
        String show = "";
        if (player==null){
            return show;
        }
        if (player.contains("爸爸")||player.contains("ba")) {
            show = "baba";
        } else if (player.contains("妈妈")||player.contains("ma")) {
            show = "mama";
        } else if (player.contains("哥哥")||player.contains("gg")) {
            show = "gege";
        } else if (player.contains("弟弟")||player.contains("dd")) {
            show = "didi";
        } else if (player.contains("姐姐")||player.contains("jj")) {
            show = "jiejie";
        } else if (player.contains("妹妹")||player.contains("mm")) {
            show = "meimei";
        } else if (player.contains("我")||player.contains("me")) {
            show = "me";
        } else if (player.equals("全部")||player.contains("all")) {
            show = "all";
        }else if (player.equals("two")) {
            show = "two";
        }
        LogUtils.i("ADGN", "过来:"+player+"   返回:"+show);
        return show;
    }

    /**
     * Sets mHead from a Chinese label only. 我 loads the stored login avatar, and an unmatched
     * label leaves the image unchanged.
     */
    public void getHeadDrawable(String head, ImageView mHead) {
        if (head.contains("爸爸")) {
            mHead.setImageResource(R.drawable.family_father);
        } else if (head.contains("妈妈")) {
            mHead.setImageResource(R.drawable.family_mather);
        } else if (head.contains("哥哥")) {
            mHead.setImageResource(R.drawable.family_brother);
        } else if (head.contains("弟弟")) {
            mHead.setImageResource(R.drawable.family_littlebrother);
        } else if (head.contains("姐姐")) {
            mHead.setImageResource(R.drawable.family_sister);
        } else if (head.contains("妹妹")) {
            mHead.setImageResource(R.drawable.family_youngersister);
        } else if (head.contains("我")) {
            resetHeadImage(mHead);
        }
    }

    /**
     * One entry fills the fixed ivHead, while two or more each add a new avatar view to the result
     * row; an empty or null list shows no avatar. Matching uses contains on the label or code, in
     * the same order as showSucPlayerName.
     */
    public void showHeadDrawable(ArrayList<String> winners) {
        if (winners==null){
            return;
        }
        if (winners.size() == 1) {
            String head = winners.get(0);
            if (head.contains("爸爸")||head.contains("ba")) {
                ivHead.setImageResource(R.drawable.family_father);
            } else if (head.contains("妈妈")||head.contains("ma")) {
                ivHead.setImageResource(R.drawable.family_mather);
            } else if (head.contains("哥哥")||head.contains("gg")) {
                ivHead.setImageResource(R.drawable.family_brother);
            } else if (head.contains("弟弟")||head.contains("dd")) {
                ivHead.setImageResource(R.drawable.family_littlebrother);
            } else if (head.contains("姐姐")||head.contains("jj")) {
                ivHead.setImageResource(R.drawable.family_sister);
            } else if (head.contains("妹妹")||head.contains("mm")) {
                ivHead.setImageResource(R.drawable.family_youngersister);
            } else if (head.contains("我")||head.contains("me")) {
                resetHeadImage(ivHead);
            }
        } else if (winners.size() > 1) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.familyplaying_ll_result_headImg);
            for (int i =0;i<winners.size();i++){
                ll.addView(getWpImageView(winners.get(i)));
            }
        }
    }
    /**
     * Builds a square avatar whose side is the x60 dimension converted to pixels. A name that
     * matches nothing returns a view with no image.
     */
    ImageView getWpImageView(String name){
        ImageView iv= new ImageView(this);
        int size= (int) getResources().getDimension(R.dimen.x60);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                size, size);
        iv.setLayoutParams(layoutParam);
        if (name.contains("爸爸")||name.contains("ba")) {
            iv.setImageResource(R.drawable.family_father);
        } else if (name.contains("妈妈")||name.contains("ma")) {
            iv.setImageResource(R.drawable.family_mather);
        } else if (name.contains("哥哥")||name.contains("gg")) {
            iv.setImageResource(R.drawable.family_brother);
        } else if (name.contains("弟弟")||name.contains("dd")) {
            iv.setImageResource(R.drawable.family_littlebrother);
        } else if (name.contains("姐姐")||name.contains("jj")) {
            iv.setImageResource(R.drawable.family_sister);
        } else if (name.contains("妹妹")||name.contains("mm")) {
            iv.setImageResource(R.drawable.family_youngersister);
        } else if (name.contains("我")||name.contains("me")) {
            resetHeadImage(iv);
        }
        return iv;
    }
    /**
     * Reads a saved login value from the private preferences file BK_Login_Info with the key
     * prefix BK_Login_, so openid is read as BK_Login_openid. A missing value gives an empty
     * string.
     */
    public String getBKLoginInfo(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("BK_Login_" + key, "");
    }

    /**
     * Loads the stored login avatar URL through Glide with corner radius 180 and zero margin on
     * all corners. With no stored URL, the view is left as it was.
     */
    public void resetHeadImage(ImageView iv) {
        if (!getBKLoginInfo("headimgurl").equals("")) {
            Glide.with(this).load(getBKLoginInfo("headimgurl")).bitmapTransform(new RoundedCornersTransformation(this, 180, 0, RoundedCornersTransformation.CornerType.ALL)).into(iv);

        }
    }

    /**
     * Sends the filtered winner codes as one GET request: the JSON {code: 1025, openid,
     * familycode: [codes]} is URL-encoded into the param query parameter of api/api.php. The
     * request runs asynchronously through xUtils, and its callbacks change no state, so the screen
     * behaves the same whatever the server returns.
     */
    public void submitWinners() {
        JSONObject jo = new JSONObject();
        JSONArray jsonArray = new JSONArray(winnersArray);
        try {
            jo.put("code", "1025");
            jo.put("openid", getBKLoginInfo("openid"));
            jo.putOpt("familycode", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri url = new Uri.Builder().scheme("https").authority("quiz-api.example").path("api").appendPath("api.php").appendQueryParameter("param", jo.toString()).build();
        LogUtils.i("WebA", "提交的获胜选手链接:" + url.toString());
        RequestParams rt = new RequestParams();
        rt.setUri(url.toString());
        x.http().get(rt, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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
     * Stops and frees the shared player. Exceptions from either call are swallowed so teardown
     * continues even if the player was never prepared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp!=null){
            try {
                mp.stop();
                mp.release();
            }catch (Exception e){

            }
        }
    }
}
