/*
 * Runs one timed round of a ten-question quiz with two choices per question. onCreate binds the
 * views, fetches the questions over HTTP and starts a 3-2-1-GO overlay driven by handler message
 * 0. When that ends, message 1 starts an answer timer that lowers pbNum every 100 ms and ends the
 * round as failed when it runs out. The fetch callback interleaves the questions of all knowledge
 * groups into a pool, takes ten from a position saved in SharedPreferences, shows the first and
 * attaches the A and B handlers. Each right answer raises currentIndex and shows the next
 * question; a wrong answer, a timeout or a tenth right answer opens the result screen and
 * finishes. UI sounds and question voices share one MediaPlayer, and isPlaying keeps question
 * voices from overlapping.
 */
package com.dalvetro.jimmyency.answerChallenge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jzp.rotate3d.Rotate3D;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.application.MyApplication;
import com.dalvetro.jimmyency.utils.LogUtils;
import com.dalvetro.jimmyency.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AnswerChallengingActivity extends BaseActivity {

    /**
     * Folder inside the app assets that playUIVoice reads sound files from; it is joined to the
     * file name with File.separator.
     */
    public static  String dirUIVoicePath="uivoice";
    /**
     * Holds this round's ten questions, picked in getAnswerChallengeQues. currentIndex is
     * one-based, so the question on screen is element currentIndex-1.
     */
    ArrayList<QuestionBean> challengeDataArray = new ArrayList<QuestionBean>();
    int currentChallengingCategory = 1;
    /**
     * One-based number of the question on screen. It is set to 1 in onCreate and raised by each
     * right answer, so currentIndex-1 also counts the right answers so far.
     */
    int currentIndex;
    /**
     * Time in milliseconds of the last tap seen by canClick, whether that tap was accepted or not.
     */
    long lastClick = 0;

    /**
     * True from the moment playVoice hands a question voice to the player until the voice
     * completes, fails or is stopped; playVoice refuses new voices while it is set. Sounds started
     * by playUIVoice do not touch it.
     */
    boolean isPlaying=false;
    /**
     * One player shared by the UI sounds and the question voices. Starting either one resets it,
     * so a new sound cuts off the old one. onDestroy releases it and sets it to null.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();


    ImageView centerImageView,choiceAbg,choiceBbg;
    TextView centerContent,choiceATextView,choiceBTextView,progressTextView, centerContentNoImage;
    Rotate3D centerTextViewAnim, choiceAAnim, choiceBAnim;

    /**
     * Waits before the first question's voice plays; the field is kept so onDestroy can interrupt
     * it.
     */
    Thread firstQuestionVoiceThread;

    /** 倒计时 */
    int currentQuestionEndIndex;
    /**
     * Shows pbNum, so the bar drains as the answer time runs down.
     */
    ProgressBar pbSelsetLastTime;
    /**
     * Time left for the current answer, in 100 ms ticks. The tick loop runs it from 100 down past
     * 0 and reacts at -1, which gives about ten seconds. Each answer tap sets it back to 100.
     */
    int pbNum = 100;
    /**
     * Set in onDestroy; once it is true, the tick loop stops at its next tick.
     */
    boolean isNcOver = false;
    /**
     * True while the activity is paused. It freezes the tick loop, skips the delayed ready-go
     * sound and makes playVoice refuse to start.
     */
    boolean isPauseCountdown=false;

    /** 准备进度 */
    private int downCount = 3;
    /**
     * Shows 3, 2, 1 and then GO, one per handler message 0.
     */
    TextView tvDown;
    TextView tvDownTips;
    ImageView ivDownbg;
    RelativeLayout rlRedayGo;
    Animation aniDown;
    String TAG = "FPA";

    /**
     * Keeps the screen on for 30 s after each answer. It is not reference counted, so the single
     * release in onDestroy frees it however many times it was acquired.
     */
    PowerManager.WakeLock wakeLock = null;
    PowerManager pm = null;

    @Override
    protected void onPause() {
        // Setting the flag first freezes the answer timer at its next tick. The player is muted
        // rather than paused, so a voice keeps playing silently and becomes audible again in
        // onResume.
        isPauseCountdown = true;
        super.onPause();
        try {
            if(mediaPlayer != null){
                mediaPlayer.setVolume(0, 0);
            }
        }catch(Exception e){

        }
        LogUtils.i(TAG, "onPause" +  isPauseCountdown);
    }

    @Override
    protected void onResume() {
        // Clearing the flag lets the tick loop count down again from the value it held during the
        // pause.
        isPauseCountdown = false;
        super.onResume();
        LogUtils.i(TAG, "onResume" +  isPauseCountdown);
        try {
            if(mediaPlayer != null){
                mediaPlayer.setVolume(1, 1);
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_challenging);
        progressTextView = (TextView) findViewById(R.id.answerChallenge_progressString);

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //保持屏幕常亮
        wakeLock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK,
                "JimmyEnglish:My Lock");
        //不使用引用计数，一次release即可释放
        wakeLock.setReferenceCounted(false);
        // Start at question one; setFirstQuestion and the click handlers read element
        // currentIndex-1.
        currentIndex = 1;
        centerContent = (TextView) findViewById(R.id.answerChallenge_content);
        centerContentNoImage = (TextView) findViewById(R.id.answerChallenge_content_noImage);
        ((ImageView)findViewById(R.id.challenge_top_bg_play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canClick()) {
                    playCurrentMedia();
                }
            }
        });

        choiceATextView = (TextView) findViewById(R.id.answerChallenge_choice_A);
        choiceBTextView = (TextView) findViewById(R.id.answerChallenge_choice_B);
        centerImageView = (ImageView) findViewById(R.id.answerChallenge_center_image);
        choiceAbg =  (ImageView) findViewById(R.id.ac_choice_bg_a);
        choiceBbg =  (ImageView) findViewById(R.id.ac_choice_bg_b);
        // Start in the text-only layout until the first question shows whether it has an image.
        showImage(false);
        // The request is asynchronous. The answer buttons get their click listeners only when the
        // questions arrive, so taps before that do nothing.
        getAnswerChallengeQues();
        // Each Rotate3D flips a single view onto itself, using it as parent, front and back;
        // transformAnimAll runs all three flips together.
        centerTextViewAnim = new Rotate3D.Builder(this)
                .setParentView(centerContent)
                .setPositiveView(centerContent)
                .setNegativeView(centerContent)
                .create();
        choiceAAnim = new Rotate3D.Builder(this)
                .setParentView(choiceATextView)
                .setPositiveView(choiceATextView)
                .setNegativeView(choiceATextView)
                .create();
        choiceBAnim = new Rotate3D.Builder(this)
                .setParentView(choiceBTextView)
                .setPositiveView(choiceBTextView)
                .setNegativeView(choiceBTextView)
                .create();

        findViews();
    }

    /**
     * Resets the answer timer and shows the 3-2-1-GO overlay. Message 0 is first handled at 500 ms
     * and reposts itself every 800 ms, showing 3, 2, 1 and GO at 500, 1300, 2100 and 2900 ms. The
     * next message, at 3700 ms, finds downCount below zero, hides the overlay and starts the
     * answer timer. The ready-go sound plays at 1200 ms unless the activity is paused.
     */
    void findViews(){
        pbSelsetLastTime = (ProgressBar)findViewById(R.id.family_playing_progressBar);
        pbNum = 100;
        pbSelsetLastTime.setProgress(pbNum);
        isNcOver = false;
        isPauseCountdown = false;
        /** 准备进度 */
        tvDown = (TextView) findViewById(R.id.ncs_tvDown);
        rlRedayGo = (RelativeLayout) findViewById(R.id.ncs_RL_redaygo);
        tvDownTips = (TextView)findViewById(R.id.ncs_tvDown_tips);
        tvDownTips.setVisibility(View.VISIBLE);
        rlRedayGo.setVisibility(View.VISIBLE);
        // The empty listener makes the overlay take every tap, so the choices beneath it cannot be
        // pressed during the countdown.
        rlRedayGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ivDownbg = (ImageView) findViewById(R.id.ncs_Downbg);
        ivDownbg.setVisibility(View.VISIBLE);

        aniDown = AnimationUtils.loadAnimation(AnswerChallengingActivity.this,R.anim.countdown_text);
        handler.sendEmptyMessageDelayed(0, 500);
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if(isPauseCountdown){
                    return;
                }
                playUIVoice("ready go.mp3");
            }
        }, 1200);
    }

    /**
     * Debounce shared by the replay button and both answers. A tap within 800 ms of the previous
     * tap is refused, and refused taps also move lastClick, so steady tapping stays blocked until
     * there is an 800 ms gap. Example: with taps at 0, 500 and 1000 ms only the first passes,
     * because 1000 - 500 < 800.
     */
    public boolean canClick()
    {
        long now = System.currentTimeMillis();
        if(now-lastClick<800){
            lastClick=now;
            return false;
        }
        lastClick=now;
        return true;
    }

    /**
     * Main-thread handler for two messages: 0 steps the start countdown and 1 runs one tick of the
     * answer timer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // downCount goes 3, 2, 1, 0 and then reaches -1, which ends the countdown 800
                    // ms after GO appeared.
                    if(downCount<0){
                        handler.removeMessages(0);
                        rlRedayGo.setVisibility(View.GONE);
                        tvDown.setVisibility(View.INVISIBLE);
                        ivDownbg.setVisibility(View.INVISIBLE);
                        StartChallenge();
                        return;
                    }
                    tvDown.setVisibility(View.VISIBLE);
                    ivDownbg.setVisibility(View.VISIBLE);
                    if(downCount==0){
                        tvDown.setText("GO");
                    }else{
                        tvDown.setText(""+downCount);
                    }

                    // The message is reposted before downCount is lowered, so the message that
                    // finds -1 arrives 800 ms after GO is shown.
                    handler.sendEmptyMessageDelayed(0, 800);
                    small();
                    downCount--;
                    break;
                // Each tick waits 100 ms and then posts the next message 1 itself, so a single
                // chain runs until isNcOver stops it. Only StartChallenge starts the chain, and
                // case 0 calls it once.
                case 1:
                    //倒计时
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            pbNum--;
                            LogUtils.i("ADGN", "000倒计时" + isNcOver + "  " +  isPauseCountdown);
                            // Running out of time ends the round the same way a wrong answer does.
                            // pbNum is set back to 100, so later ticks count down from the top
                            // again.
                            if(pbNum < 0){
                                wrongClick();
                                pbNum = 100;
                            }
                            LogUtils.i(TAG, "倒计时" + isNcOver + "  " +  isPauseCountdown);
                            //退出界面停止倒计时
                            if(isNcOver){
                                return;
                            }

                            // While paused, the decrement above is undone, so the bar holds its
                            // value.
                            if(isPauseCountdown){
                                pbNum ++;
                            }

                            pbSelsetLastTime.setProgress(pbNum);

                            Message m = new Message();
                            m.what = 1;
                            m.arg1 = 0;
                            handler.sendMessage(m);
                        }
                    }, 100);
                    break;
            }
        }
    };

    //开始挑战
    void StartChallenge(){
        Message m = new Message();
        m.what = 1;
        m.arg1 = 0;
        handler.sendMessage(m);
    }

    /**
     * reset lets the same Animation object play again for each countdown number.
     */
    public void small(){
        aniDown.reset();
        tvDown.startAnimation(aniDown);
    }

    /**
     * Plays a sound file from the dirUIVoicePath assets folder. It stops and resets the shared
     * player, so any question voice is cut off. Because the asset is local, it is prepared
     * synchronously. It leaves isPlaying unchanged. If the file cannot be opened, only the stack
     * trace is printed and nothing plays.
     */
    public void playUIVoice(String uivoice){
        try{
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

        }catch (Exception e){

        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            AssetFileDescriptor assetFileDescriptor= MyApplication.getAppContext().getAssets().openFd(dirUIVoicePath + File.separator + uivoice);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a right answer has already raised currentIndex. It waits 500 ms so the
     * right-answer highlight stays visible, then resets both choice backgrounds, fills in the
     * choices, progress and question, loads the image if there is one, and plays the voice.
     */
    public void showNext(){
        Log.d("challengeDataArray:", challengeDataArray.get(currentIndex-1).getanswer() + "    " +String.valueOf(currentIndex-1));
        Log.d("answer", "$" +challengeDataArray.get(currentIndex-1).gettype() + "$");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                choiceAbg.setImageResource(R.drawable.choicebg);
                choiceBbg.setImageResource(R.drawable.choicebg);

                // Type "0" questions carry their own A and B texts. Any other type is shown with
                // fixed true/false labels, which the click handlers judge as type "1".
                if (challengeDataArray.get(currentIndex-1).gettype().equals("0")) {
                    choiceATextView.setText("A  " + challengeDataArray.get(currentIndex-1).gettitleA());
                    choiceBTextView.setText("B  " + challengeDataArray.get(currentIndex-1).gettitleB());
                } else {
                    choiceATextView.setText("A  " + "正确");
                    choiceBTextView.setText("B  " + "错误");
                }

                // Shows progress as current over total, e.g. " 3 / 10".
                progressTextView.setText(" " + String.valueOf(currentIndex) + " / " +String.valueOf(challengeDataArray.size()));

                // An empty image name selects the text-only layout. Otherwise the title goes
                // beside the image, which is loaded from the media host at 200x200 with rounded
                // corners.
                if (challengeDataArray.get(currentIndex-1).getimage().equals("")) {
                    showImage(false);
                    centerContentNoImage.setText("   " + challengeDataArray.get(currentIndex-1).gettitle());
                } else {
                    Log.d("zou222","zou222");
                    showImage(true);
                    centerContent.setText("   " + challengeDataArray.get(currentIndex-1).gettitle());
                    Glide.with(AnswerChallengingActivity.this).load("https://media.quizhost.example/" + challengeDataArray.get(currentIndex-1).getimage()).bitmapTransform(new RoundedCornersTransformation(AnswerChallengingActivity.this, 20, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(centerImageView);
                }

                // The voice URL is the media host, then the question's voice name, then ".mp3".
                playVoice("https://media.quizhost.example/" + challengeDataArray.get(currentIndex-1).getvoice()+ ".mp3");
            }
        }, 500);
    }

    void playVoice(String resourcePath){
        Log.d("tempVoiceFile", resourcePath);
        // Only one question voice plays (or loads) at a time. The flag is cleared by the
        // completion listener (also called after a failed load), by stopVoice, or when setting the
        // source fails.
        if(isPlaying){
            Log.d("不能点2", "不能点2");
            return;
        }
        // The player is null once onDestroy has released it.
        if(mediaPlayer==null){
            return;
        }
        // While paused no voice starts, so a voice that comes due during the pause is skipped, not
        // queued.
        if(isPauseCountdown){
            return;
        }
        try {
            Log.d("不能点3", "不能点3");
            mediaPlayer.reset();
            // The data source is a network URL, so it is prepared off the main thread and starts
            // once ready; a slow connection holds up neither the screen nor the countdown.
            mediaPlayer.setDataSource(resourcePath);
            // The prepared listener is set before prepareAsync, so playback begins as soon as
            // preparation ends.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start(); //启动MediaPlayer
                }
            });
            mediaPlayer.prepareAsync();
            isPlaying = true;

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlaying = false;
                    Log.d("不能点4", "不能点4");
                }
            });
        } catch (IOException e) {
            isPlaying=false;
            Log.d("不能点5", "不能点5");
        }
    }

    /**
     * Stops whatever is playing, or drops a question voice that is still loading. In both cases
     * the player is reset and isPlaying is cleared, so the next playVoice can run.
     */
    void stopVoice(){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.reset();
            isPlaying=false;
        }else if(mediaPlayer!=null&&isPlaying){
            // still loading: reset drops it
            mediaPlayer.reset();
            isPlaying=false;
        }
    }

    /**
     * Flips the title and both choices with their Rotate3D animations at the same time.
     */
    public void transformAnimAll(){
        titleTextViewAnim();
        choiceATransform();
        choiceBTransform();
    }

    public void titleTextViewAnim(){
        centerTextViewAnim.transform();
    }

    public void choiceATransform() {
        choiceAAnim.transform();
    }

    public void choiceBTransform() {
        choiceBAnim.transform();
    }

    /**
     * Builds a GET URL whose "param" query value is a JSON object holding a code and the stored
     * openid; appendQueryParameter encodes it. A reply builds the round in onSuccess, and an error
     * closes the activity.
     */
    public void getAnswerChallengeQues() {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("code", "1024");
            // getBKLoginInfo returns "" when no openid is stored, and that empty value is sent as
            // is.
            paramJson.put("openid", getBKLoginInfo("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri dataPostUri = new Uri.Builder()
                .scheme("https")
                .authority("api.quizhost.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param", paramJson.toString())
                .build();

        Log.d("uri", "uri:" + dataPostUri);
        RequestParams params = new RequestParams();
        params.setUri(dataPostUri.toString());

        x.http().get((params), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {

                    Log.d("results", "results:" + result);
                    JSONObject gameJson = new JSONObject(result);
                    JSONArray knowledgesJson = gameJson.optJSONArray("knowledges");
                    challengeDataArray.clear();
                    // Saved start position of this round in the rotating question pool; a missing
                    // value means start at 0.
                    String indexStr = getBKLoginInfo("QuestionTimeIndex");
                    if(indexStr.equals("")){
                        indexStr = "0";
                    }
                    Log.i("QuestionTimeIndex--1", indexStr);
                    ArrayList<QuestionBean> tempChallengeDataArray = new ArrayList<QuestionBean>();
                    // Builds the pool by taking question j from each knowledge group in turn, up
                    // to 30 questions per group, so the groups are interleaved. Example: groups
                    // with 2 and 3 questions give g0q0, g1q0, g0q1, g1q1, g1q2.
                    for(int j = 0; j < 30; j++){
                        for (int i = 0; i < knowledgesJson.length(); i++) {
                            JSONArray questionsJson = ((JSONObject)knowledgesJson.get(i)).optJSONArray("questions");
                            if(questionsJson.length() > j)
                            {
                                JSONObject questionJson = questionsJson.optJSONObject(j);

                                QuestionBean question = new QuestionBean();
                                question.setquestionId(questionJson.optString("questionId"));
                                question.setknowledgeId(questionJson.optString("knowledgeId"));
                                question.settitle(questionJson.optString("title"));
                                question.setanswer(questionJson.optString("answer"));
                                question.setvoice(questionJson.optString("voice"));
                                question.settype(questionJson.optString("type"));
                                question.setimage(questionJson.optString("image"));
                                // titleA and titleB are read only when the raw JSON "type" value
                                // equals the Integer 0. The type itself is stored as a string by
                                // optString.
                                if (questionJson.get("type").equals(0)) {
                                    question.settitleA(questionJson.optString("titleA"));
                                    question.settitleB(questionJson.optString("titleB"));
                                }
                                tempChallengeDataArray.add(question);
                            }
                        }
                    }
                    Log.i("tempChallengeDataArray:", String.valueOf(tempChallengeDataArray.size()));
                    int index = Integer.parseInt(indexStr);
                    // Takes 10 questions starting at the saved position, wrapping to 0 (and saving
                    // 0) at the end of the pool. Example: with a pool of 25 and a saved 20, it
                    // takes 20 to 24 and then 0 to 4, leaving index at 5. A pool smaller than 10
                    // repeats questions: a pool of 4 gives 0, 1, 2, 3, 0, 1, 2, 3, 0, 1.
                    for(int k = 0; k < 10; k++){
                        if(index >= tempChallengeDataArray.size()){
                            index = 0;
                            saveBKLoginInfo("QuestionTimeIndex","0");
                        }
                        challengeDataArray.add(tempChallengeDataArray.get(index));
                        index++;
                    }

                    // The position is saved right away, so the next round starts after these ten
                    // even if this round is left early.
                    currentQuestionEndIndex = index;
                    addQuestionIndex();
                    for (int i = 0; i < challengeDataArray.size(); i++) {
                        QuestionBean question  = challengeDataArray.get(i);
                        if (question.gettype().equals("0")) {
                            Log.d("检查", question.gettitle() + question.gettitleA() + "  " + question.gettitleB() + "   i:" + question.getanswer() + String.valueOf(i));
                        } else {
                            Log.d("检查", question.gettitle() + question.getanswer() + "   i:" + String.valueOf(i));
                        }

                    }

                    // Shows question one and schedules its voice. The listeners attached next are
                    // what make the answer buttons work.
                    setFirstQuestion();

                    AChoiceClick();
                    BChoiceClick();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // No questions (no network or a bad reply): the challenge is not started, so it is
            // not counted as failed.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast("请检查网络");
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fills the screen for question one as showNext does, but without a delay. It reads element 0
     * for the title and image because currentIndex is 1 here. The voice follows 3500 ms later,
     * from a thread that only sleeps and then hands the call to the main thread.
     */
    public void setFirstQuestion() {
        if (challengeDataArray.get(currentIndex-1).gettype().equals("0")) {
            Log.d("判断为选择题", "判断为选择题");
            choiceATextView.setText("A  " + challengeDataArray.get(currentIndex-1).gettitleA());
            choiceBTextView.setText("B  " + challengeDataArray.get(currentIndex-1).gettitleB());
        } else {
            Log.d("判断为判断题", "判断为判断题");
            choiceATextView.setText("A  " + "正确");
            choiceBTextView.setText("B  " + "错误");
        }

        progressTextView.setText(" " + String.valueOf(currentIndex) + " / " +String.valueOf(challengeDataArray.size()) + " ");

        if (challengeDataArray.get(currentIndex-1).getimage().equals("")) {
            Log.d("无图片", "走这里");
            showImage(false);
            centerContentNoImage.setText(challengeDataArray.get(0).gettitle());
        } else {
            Log.d("有图片", "走这里");
            showImage(true);
            centerContent.setText(challengeDataArray.get(0).gettitle());
            Glide.with(this).load("https://media.quizhost.example/" + challengeDataArray.get(0).getimage()).bitmapTransform(new RoundedCornersTransformation(this, 20, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(centerImageView);
        }

        firstQuestionVoiceThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // When onDestroy interrupts the thread, this sleep throws, so the first voice
                    // is never posted.
                    Thread.sleep(3500);
                    // Handed to the main thread, which alone uses and releases the player. It uses
                    // index 0 because the challenge always starts at currentIndex 1.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playVoice("https://media.quizhost.example/" + challengeDataArray.get(0).getvoice()+ ".mp3");
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        firstQuestionVoiceThread.start();

    }

    /**
     * Handles taps on A. Each accepted tap resets the timer to 100, keeps the screen on for 30 s
     * and stops the voice. For type "1", A means true and is right when the answer is "1"; for
     * other types, A is right when the answer is "A". A right answer highlights A and moves on, or
     * opens the success result after the last question. A wrong answer highlights A as wrong,
     * opens the failure result and finishes.
     */
    public void AChoiceClick(){
        choiceATextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(canClick()){
                    try {
                        pbNum = 100;
                        pbSelsetLastTime.setProgress(pbNum);
                    }
                    catch (Exception e){

                    }
                    try {
                        wakeLock.acquire(30000);//30秒后失效
                    }
                    catch (Exception e){

                    }
                    stopVoice();
                    if (challengeDataArray.get(currentIndex-1).gettype().equals("1")){
                        if (challengeDataArray.get(currentIndex-1).getanswer().equals("1")) {
                            choiceAbg.setImageResource(R.drawable.choiceselectrightbg);
                            currentIndex++;
                            // After the tenth right answer currentIndex becomes 11, which is past
                            // the size, so the round is won.
                            if (currentIndex > challengeDataArray.size()) {
                                showSuccessView(true);
                                /** 挑战成功，所有错误都没有*/
                                finish();
                            } else {
                                showNext();
                            }
                        } else {
                            choiceAbg.setImageResource(R.drawable.choiceselectwrongbg);
                            showSuccessView(false);
                            finish();
                        }
                    } else {
                        String correctChoice = challengeDataArray.get(currentIndex-1).getanswer();
                        Log.d("correctChoice: ", correctChoice);
                        if (correctChoice.equals("A")) {
                            choiceAbg.setImageResource(R.drawable.choiceselectrightbg);
                            currentIndex++;
                            if (currentIndex > challengeDataArray.size()) {
                                showSuccessView(true);
                                /** 挑战成功，所有错误都没有*/
                                finish();
                            } else {
                                showNext();
                            }
                        } else {
                            choiceAbg.setImageResource(R.drawable.choiceselectwrongbg);
                            showSuccessView(false);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirrors AChoiceClick for B. For type "1", B means false and is right when the answer is "0";
     * for other types, B is right when the answer is "B".
     */
    public void BChoiceClick() {
        choiceBTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(canClick()){
                    try {
                        pbNum = 100;
                        pbSelsetLastTime.setProgress(pbNum);
                    }
                    catch (Exception e){

                    }
                    try {
                        wakeLock.acquire(30000);//30秒后失效
                    }
                    catch (Exception e){

                    }
                    stopVoice();
                    if (challengeDataArray.get(currentIndex-1).gettype().equals("1")){
                        if (challengeDataArray.get(currentIndex-1).getanswer().equals("0")) {
                            choiceBbg.setImageResource(R.drawable.choiceselectrightbg);
                            currentIndex++;
                            if (currentIndex > challengeDataArray.size()) {
                                showSuccessView(true);
                                /** 挑战成功，所有错误都没有*/
                                finish();
                            } else {
                                showNext();
                            }
                        } else {
                            choiceBbg.setImageResource(R.drawable.choiceselectwrongbg);
                            showSuccessView(false);
                            finish();
                        }
                    } else {
                        String correctChoice = challengeDataArray.get(currentIndex-1).getanswer();
                        if (correctChoice.equals("B")) {
                            choiceBbg.setImageResource(R.drawable.choiceselectrightbg);
                            currentIndex++;
                            if (currentIndex > challengeDataArray.size()) {
                                showSuccessView(true);
                                /** 挑战成功，所有错误都没有*/
                                finish();
                            } else {
                                showNext();
                            }
                        } else {
                            choiceBbg.setImageResource(R.drawable.choiceselectwrongbg);
                            showSuccessView(false);
                            finish();
                        }
                    }
                }

            }

        });
    }

    /** 答题返回错误*/
    void wrongClick(){
        // Called by the answer timer when time runs out; it ends the round exactly as a wrong
        // answer does.
        showSuccessView(false);
        finish();
    }

    /**
     * 存储 BK LoginInfo
     * @param key
     * @param value
     */
    public void saveBKLoginInfo(String key, String value){
        // All values go into one private preferences file with keys prefixed by "BK_Login_";
        // commit writes them synchronously before returning.
        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("BK_Login_" + key, value);
        editor.commit();
    }
    /**
     * 取 BK LoginInfo
     * @param key
     * @return
     */
    public String getBKLoginInfo(String key) {
        SharedPreferences sharedPreferences= getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        // A missing key comes back as "", never as null.
        return sharedPreferences.getString("BK_Login_" + key,"");
    }

    @Override
    protected void onDestroy() {
        // isNcOver ends the timer chain at its next tick. The player is released and nulled, so
        // playVoice returns early from then on. The interrupt keeps the first voice from being
        // posted; the field is still null if the questions never arrived, and the catch absorbs
        // that. The wake lock is not reference counted, so one release frees it.
        super.onDestroy();
        isNcOver = true;
        LogUtils.i(TAG, "onDestroy" +  isNcOver);

        if(mediaPlayer !=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }

        try {
            firstQuestionVoiceThread.interrupt();
        }
        catch (Exception e){

        }
        try {
            wakeLock.release();
        }
        catch (Exception e){

        }
    }

    /**
     * Switches between two layouts. true shows the caption and image and hides the text-only view;
     * false does the reverse. Each view changes only when it is in the opposite state, and
     * INVISIBLE keeps its layout space.
     */
    public void showImage(boolean isShow) {
        if (isShow) {
            if (centerContent.getVisibility() == View.INVISIBLE) {
                centerContent.setVisibility(View.VISIBLE);
            }
            if (centerImageView.getVisibility() == View.INVISIBLE) {
                centerImageView.setVisibility(View.VISIBLE);
            }
            if (centerContentNoImage.getVisibility() == View.VISIBLE) {
                centerContentNoImage.setVisibility(View.INVISIBLE);
            }
        } else {
            if (centerContent.getVisibility() == View.VISIBLE) {
                centerContent.setVisibility(View.INVISIBLE);
            }
            if (centerImageView.getVisibility() == View.VISIBLE) {
                centerImageView.setVisibility(View.INVISIBLE);
            }
            if (centerContentNoImage.getVisibility() == View.INVISIBLE) {
                centerContentNoImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replays the current question's voice. The bounds check skips it before the questions load
     * and after the last answer has pushed currentIndex past the size.
     */
    public void playCurrentMedia() {
        if (challengeDataArray!=null && challengeDataArray.size()>0 && currentIndex<=challengeDataArray.size()) {
            playVoice("https://media.quizhost.example/" + challengeDataArray.get(currentIndex-1).getvoice()+ ".mp3");
        }
    }



    /**
     * Stores the pool position after this round's ten questions; the next getAnswerChallengeQues
     * reads it back as QuestionTimeIndex.
     */
    public void addQuestionIndex(){
        saveBKLoginInfo("QuestionTimeIndex", String.valueOf(currentQuestionEndIndex));
    }

    /**
     * Opens the result screen. "step" is "10" on success. On failure it is the number of right
     * answers, currentIndex-1, so a wrong answer on question 3 gives "2". It also passes "dtcg" as
     * "from" and the stored grade.
     */
    public void showSuccessView(boolean isSuccess) {
        Intent intent = new Intent(AnswerChallengingActivity.this, AnswerChallengeResultActivity.class);
        Integer score=Integer.parseInt(getBKLoginInfo("score"));
        if (isSuccess) {
            intent.putExtra("result", "suc");
            intent.putExtra("step", "10");
        } else {
            intent.putExtra("result", "fail");
            intent.putExtra("step", String.valueOf(currentIndex-1));
        }
        intent.putExtra("from","dtcg");

        intent.putExtra("grade",getBKLoginInfo("grade"));
        startActivity(intent);
    }

    /**
     * Plain holder with getters and setters for a knowledge entry's id, title, content, image and
     * voice.
     */
    class KnowledgeBean{
        String knowledgeId;
        String title;
        String content;
        String image;
        String voice;


        public String getknowledgeId(){ return knowledgeId;}
        public void setknowledgeId(String knowledgeId){
            this.knowledgeId = knowledgeId;
        }

        public String gettitle(){ return title;}
        public void settitle(String title){
            this.title = title;
        }

        public String getcontent(){ return content;}
        public void setcontent(String content){
            this.content = content;
        }

        public String getimage(){ return image;}
        public void setimage(String image){
            this.image = image;
        }

        public String getvoice(){ return voice;}
        public void setvoice(String voice){
            this.voice = voice;
        }
    }
    /**
     * One question as parsed in onSuccess, with every field a string. Type "0" has titleA and
     * titleB and an answer of "A" or "B"; type "1" is true/false with an answer of "1" or "0".
     */
    class QuestionBean{
        String questionId;
        String knowledgeId;
        String title;
        String answer;
        String voice;
        String type;
        String image;
        String titleA;
        String titleB;

        public String getQuestionId(){ return questionId;}
        public void setquestionId(String questionId){
            this.questionId = questionId;
        }

        public String getknowledgeId(){ return knowledgeId;}
        public void setknowledgeId(String knowledgeId){
            this.knowledgeId = knowledgeId;
        }

        public String gettitle(){ return title;}
        public void settitle(String title){
            this.title = title;
        }

        public String getanswer(){ return answer;}
        public void setanswer(String answer){
            this.answer = answer;
        }

        public String getvoice(){ return voice;}
        public void setvoice(String voice){
            this.voice = voice;
        }

        public String gettype(){ return type;}
        public void settype(String type){
            this.type = type;
        }

        public String gettitleA(){ return titleA;}
        public void settitleA(String titleA){
            this.titleA = titleA;
        }

        public String gettitleB(){ return titleB;}
        public void settitleB(String titleB){
            this.titleB = titleB;
        }


        public String getimage(){ return image;}
        public void setimage(String image){
            this.image = image;
        }
    }
}
