/*
 * Runs one timed quiz battle between the user and seven simulated opponents. The handler first
 * plays a 3-2-1-GO countdown while a server request runs; its reply becomes ten questions, shown
 * one at a time as a progress bar counts down each answer's time. A wrong answer, a timeout or any
 * right answer before the tenth runs cutPlayer, which randomly decides which opponents survive.
 * showLeftPlayer then shows a ranking popup for three seconds, which leads to the next question or
 * to the result screen. One MediaPlayer is shared by the UI sounds and the question voices, and
 * the flags isPauseCountdown, isPaused and isNcOver tie the timer to the lifecycle and to the
 * popup.
 */
package com.dalvetro.jimmyency.battleField;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.answerChallenge.AnswerChallengeResultActivity;
import com.dalvetro.jimmyency.application.MyApplication;
import com.dalvetro.jimmyency.utils.LogUtils;
import com.dalvetro.jimmyency.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Players are identified by the strings "1" to "8": "1" is the user and "2" to "8" are the
 * opponents. An id minus one is the index of that player's avatar in headUrlList.
 */
public class BattlingActivity extends BaseActivity {
    TextView centerContent;
    TextView centerNoImgContent;
    TextView choiceATextView;
    TextView choiceBTextView;
    ImageView centerImg;

    /**
     * Time of the last tap seen by canClick, whether that tap was accepted or not.
     */
    long lastClick = 0;
    /**
     * The ten questions of this battle in play order. onSuccess fills it once, and it is then read
     * only through currentIndex.
     */
    ArrayList<QuestionBean> challengeDataArray = new ArrayList<QuestionBean>();
    /**
     * One-based number of the question on screen. It starts at 1 and rises by one on each right
     * answer, so challengeDataArray.get(currentIndex - 1) is the current question.
     */
    int currentIndex;

    /**
     * Avatar URLs passed in by the launching screen under "HeadUrlList". The avatar of player id n
     * is at n - 1, so the list is read at indexes 0 to 7.
     */
    ArrayList<String> headUrlList = new ArrayList<String>();

    /**
     * Opponent ids still in the battle. It starts as "2" to "8", and cutPlayer rebuilds it from
     * the previous round's survivors.
     */
    List<String> leftUserArray;

    /**
     * Copy of leftUserArray that cutPlayer takes before it draws the round's results.
     */
    List<String> tempLeftUserArray = new ArrayList<String>();

    /**
     * Survivors of the latest round. showLeftPlayer puts "1" at its front when the user won, which
     * is why cutPlayer leaves "1" out when it rebuilds leftUserArray.
     */
    List<String> chooesCorrectDataArray = new ArrayList<String>();
    /**
     * Opponents knocked out in the latest round. showLeftPlayer puts "1" at its front when the
     * user lost.
     */
    List<String> chooesWrongDataArray = new ArrayList<String>();

    /**
     * Stays true until the user answers wrong or runs out of time. Once false, the popup leads to
     * the failure screen instead of the next question.
     */
    Boolean userWin;

    View vCenter;

    /**
     * Shared by playUIVoice and playVoice, so starting either sound stops or resets whatever the
     * player held. onDestroy releases it and sets it to null; after that playUIVoice creates a new
     * one and playVoice does nothing.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * 播放状态
     */
    boolean isPlaying = false;

    /**
     * Audio focus is requested with it in onCreate and given up in onStop.
     */
    AudioManager audioManager;

    /**
     * Sleeps before the first question's voice. Interrupting it in onDestroy makes the sleep
     * throw, so nothing is posted afterwards.
     */
    Thread firstQuestionVoiceThread;

    /**
     * Countdown overlay shown over the board until GO. tvDown holds the number, ivDownbg sits
     * behind it, and tvDownTips is a hint shown with it.
     */
    RelativeLayout rlRedayGo;
    TextView tvDown;
    TextView tvDownTips;
    ImageView ivDownbg;
    /**
     * Loaded in findViews and replayed on tvDown at each countdown step by small().
     */
    Animation aniDown;
    /**
     * Set in onDestroy to end the answer timer loop at its next tick. findViews sets it back to
     * false.
     */
    boolean isNcOver = false;

    /**
     * While true, the timer keeps its value. It is set in onPause and for as long as the ranking
     * popup shows.
     */
    boolean isPauseCountdown = false;

    /**
     * True between onPause and onResume, so the ranking popup's end keeps the timer frozen.
     */
    boolean isPaused = false;

    /**
     * Countdown step: 3, 2 and 1 show as numbers, 0 shows GO, and -1 ends the countdown.
     */
    private int downCount = 3;
    /**
     * Runs two loops on the main thread. What 0 is the start countdown and what 1 is the tick of
     * the answer timer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Reached 800 ms after GO, when the overlay is hidden and the timer loop
                    // starts. Traced from findViews: "3" at 500 ms, "2" at 1300, "1" at 2100, GO
                    // at 2900, and the timer starts at about 3700 ms.
                    if (downCount < 0) {
                        handler.removeMessages(0);
                        rlRedayGo.setVisibility(View.GONE);
                        tvDown.setVisibility(View.INVISIBLE);
                        ivDownbg.setVisibility(View.INVISIBLE);
                        StartChallenge();
                        return;
                    } else {
                        tvDown.setVisibility(View.VISIBLE);
                        ivDownbg.setVisibility(View.VISIBLE);
                        if (downCount == 0) {
                            tvDown.setText("GO");
                        } else {
                            tvDown.setText(downCount + "");
                        }
                        // The next step is queued before the decrement below, so it reads the
                        // lowered value 800 ms later.
                        handler.sendEmptyMessageDelayed(0, 800);
                        small();
                    }
                    downCount--;
                }
                break;
                case 1: {
                    // Each tick waits 100 ms on a new Handler and then sends what 1 again. The bar
                    // therefore drops by one about every 100 ms, and from 100 it runs out after
                    // about 10 s.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pbNum--;
                            // Time is up: the timeout counts as a wrong answer, and the bar starts
                            // again from 100.
                            if (pbNum < 0) {
                                wrongClick();
                                pbNum = 100;
                            }
                            // Returns without sending another message, which ends the loop for
                            // good.
                            if (isNcOver) {
                                return;
                            }
                            // Undoes the decrement above. A paused bar keeps its value while the
                            // loop goes on ticking.
                            if (isPauseCountdown) {
                                pbNum++;
                            }
                            pbSelsetLastTime.setProgress(pbNum);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = 0;
                            handler.sendMessage(msg);
                        }
                    }, 100);
                }
                break;
            }
        }
    };

    boolean isMpPauseStop = false;

    /**
     * Freezes the timer and mutes the shared player without stopping it; onResume undoes both.
     * isPaused lets the end of the ranking popup keep the timer frozen.
     */
    protected void onPause() {
        isPauseCountdown = true;
        isPaused = true;
        super.onPause();
        LogUtils.i(TAG, "onPause" + isPauseCountdown);
        try {
            // Muting rather than pausing means a voice keeps playing silently and keeps its
            // position.
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unfreezes the timer and brings the shared player back to full volume.
     */
    protected void onResume() {
        isPauseCountdown = false;
        isPaused = false;
        super.onResume();
        LogUtils.i(TAG, "onResume" + isPauseCountdown);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer loop at its next tick, before the views and the player are gone.
        isNcOver = true;
        LogUtils.i(TAG, "onDestroy" + isNcOver);
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // firstQuestionVoiceThread is only set once questions have loaded. The catch absorbs the
        // failure when the screen closes before that.
        try {
            firstQuestionVoiceThread.interrupt();
        } catch (Exception e) {

        }
        try {
            // The lock is not reference counted, so this single release undoes any number of
            // earlier acquire calls.
            wakeLock.release();
        } catch (Exception e) {

        }
    }

    /**
     * Any loss of focus, including the case that only asks for lowered volume, mutes the shared
     * player instead of pausing it. Regaining focus restores full volume.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focus) {
            switch (focus) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //获得焦点
                    Log.d(TAG_AFT, "AUDIOFOCUS_GAIN其他应用申请焦点之后又释放焦点");
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(1.0f, 1.0f);
                        }
                    } catch (Exception e) {
                        Log.d(TAG_AFT, "AUDIOFOCUS_GAIN1..." + e.toString());
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    //长时间失去焦点，静音
                    Log.d(TAG_AFT, "AUDIOFOCUS_LOSS长时间丢失焦点");
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(0.0f, 0.0f);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "AUDIOFOCUS_LOSS1..." + e.toString());
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //暂时失去焦点，静音
                    Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT短暂性丢失焦点");
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(0.0f, 0.0f);
                        }
                    } catch (Exception e) {
                        Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT1..." + e.toString());
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //短暂性丢失焦点，静音
                    Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK短暂性丢失焦点并作降音处理");
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(0.0f, 0.0f);
                        }
                    } catch (Exception e) {
                        Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK1..." + e.toString());
                    }
                    break;
            }
        }
    };

    String TAG = "FPA";

    private static final String TAG_AFT = "AudioFocusTest";
    /**
     * Folder inside assets from which playUIVoice reads its sound files.
     */
    public static String dirUIVoicePath = "uivoice";

    /**
     * Full wake lock created in onCreate. Each accepted answer holds it for up to 30 s.
     */
    PowerManager.WakeLock wakeLock = null;//锁对象

    PowerManager powerManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battling);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "JimmyEnglish:My Lock");
        // Not reference counted, so repeated acquire calls do not stack and one release ends the
        // hold.
        wakeLock.setReferenceCounted(false);

        // Avatars from the launching screen. showLeftPlayer reads them by player id minus one.
        headUrlList = getIntent().getStringArrayListExtra("HeadUrlList");

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested only here, once per creation of the screen.
        audioManager.requestAudioFocus(mAudioFocusChange,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Seven opponent ids, "2" to "8". The user is "1" and is never in this list.
        leftUserArray = new ArrayList<>();
        for (int i = 2; i <= 8; i++) {
            leftUserArray.add(String.valueOf(i));
        }
        leftPlayer = 8;
        userWin = true;
        // The battle starts on question 1, which is index 0 of challengeDataArray.
        currentIndex = 1;

        centerContent = (TextView) findViewById(R.id.battling_content);
        centerContent.setVisibility(View.INVISIBLE);
        centerNoImgContent = (TextView) findViewById(R.id.battling_content_noImage);
        centerNoImgContent.setVisibility(View.INVISIBLE);
        choiceATextView = (TextView) findViewById(R.id.battling_choice_A);
        choiceBTextView = (TextView) findViewById(R.id.battling_choice_B);
        choiceAbg = (ImageView) findViewById(R.id.b_choice_bg_a);
        choiceBbg = (ImageView) findViewById(R.id.b_choice_bg_b);
        centerImg = (ImageView) findViewById(R.id.battling_center_image);

        // findViews starts the countdown while the question request below is in flight. The choice
        // buttons stay dead until onSuccess sets their listeners.
        findViews();
        getAnswerChallengeQues();
    }

    /**
     * Resets the timer state and shows the countdown overlay. The countdown starts 500 ms later
     * and the start sound plays at 1.2 s.
     */
    void findViews() {
        pbSelsetLastTime = (ProgressBar) findViewById(R.id.family_playing_progressBar);
        pbNum = 100;
        pbSelsetLastTime.setProgress(pbNum);
        isNcOver = false;
        isPauseCountdown = false;
        tvDown = findViewById(R.id.ncs_tvDown);
        rlRedayGo = findViewById(R.id.ncs_RL_redaygo);
        tvDownTips = findViewById(R.id.ncs_tvDown_tips);
        tvDownTips.setVisibility(View.VISIBLE);
        rlRedayGo.setVisibility(View.VISIBLE);
        // An empty click listener makes the overlay clickable, so taps stop there instead of
        // reaching the views beneath it.
        rlRedayGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ivDownbg = findViewById(R.id.ncs_Downbg);
        ivDownbg.setVisibility(View.VISIBLE);
        aniDown = AnimationUtils.loadAnimation(this, R.anim.countdown_text);

        handler.sendEmptyMessageDelayed(0, 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The start sound is skipped if the screen was paused before it was due.
                if (isPauseCountdown) {
                    return;
                }
                playUIVoice("ready go.mp3");
            }
        }, 1200);
    }

    /**
     * Shows the question at currentIndex - 1. The click handler has already advanced currentIndex,
     * so this is the next question. After 500 ms it clears the texts and resets both choice
     * backgrounds.
     */
    public void showNext() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                centerContent.setText("");
                centerNoImgContent.setText("");
                choiceAbg.setImageResource(R.drawable.choicebg);
                choiceBbg.setImageResource(R.drawable.choicebg);
                {
                    // An empty image path shows the title alone in the no-image text view.
                    // Otherwise the title goes in the other view, and the image is loaded from the
                    // media host at 200x200 with rounded corners.
                    if (challengeDataArray.get(currentIndex - 1).getImagePath().equals("")) {
                        centerImg.setVisibility(View.INVISIBLE);
                        centerNoImgContent.setVisibility(View.VISIBLE);
                        centerContent.setVisibility(View.INVISIBLE);
                        centerNoImgContent.setText("   " + challengeDataArray.get(currentIndex - 1).gettitle());
                    } else {
                        centerImg.setVisibility(View.VISIBLE);
                        centerContent.setVisibility(View.VISIBLE);
                        centerNoImgContent.setVisibility(View.INVISIBLE);
                        centerContent.setText("   " + challengeDataArray.get(currentIndex - 1).gettitle());

                        String tempQuestionImageUrl = challengeDataArray.get(currentIndex - 1).getImagePath();
                        Glide.with(BattlingActivity.this).load("https://media.quiz.example/" + tempQuestionImageUrl).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(centerImg);
                    }
                }
                {
                    // Answers "1" and "0" mark a true/false question, which gets two fixed labels.
                    // Any other answer means a two-choice question that shows its own titleA and
                    // titleB.
                    if (challengeDataArray.get(currentIndex - 1).getanswer().equals("1") || challengeDataArray.get(currentIndex - 1).getanswer().equals("0")) {
                        choiceATextView.setText("      A  " + "正确");
                        choiceBTextView.setText("      B  " + "错误");
                    } else {
                        choiceATextView.setText("      A  " + challengeDataArray.get(currentIndex - 1).gettitleA());
                        choiceBTextView.setText("      B  " + challengeDataArray.get(currentIndex - 1).gettitleB());
                    }
                }
            }
        }, 500);
    }

    /**
     * Accepts a tap only if the previous tap, accepted or not, came at least 800 ms earlier.
     * Example with taps at 0, 500 and 1000 ms after a long gap: the first passes; the second fails
     * and moves lastClick to 500; the third is only 500 ms after that and fails too.
     */
    public boolean canClick() {
        long time = System.currentTimeMillis();
        if ((time - lastClick) < 800) {
            lastClick = time;
            return false;
        } else {
            lastClick = time;
            return true;
        }
    }

    /**
     * Starts the what 1 timer loop. It is called once, when the countdown ends.
     */
    void StartChallenge() {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    ImageView choiceAbg;
    ImageView choiceBbg;
    int leftPlayer;

    /**
     * Restarts the countdown animation so that each number and GO plays it afresh.
     */
    public void small() {
        aniDown.reset();
        tvDown.startAnimation(aniDown);
    }

    /**
     * 播放UI按钮音效。存放在assets/uivoice目录下
     */
    public void playUIVoice(String voiceFilename) {

        // Stops any sound already playing, question voices included, then loads the named asset
        // and starts it. isPlaying is not changed here.
        try {
            if ((null != mediaPlayer && mediaPlayer.isPlaying())) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
        }
        // Creates a player when none is held, as after onDestroy.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        try {
            AssetFileDescriptor afd = MyApplication.getAppContext().getAssets()
                    .openFd(dirUIVoicePath + File.separator + voiceFilename);
            // reset returns the player to the idle state, the only state in which a new data
            // source may be set.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            // The player may close the descriptor as soon as setDataSource has returned.
            afd.close();
            // Prepared synchronously on the calling thread, then started at once.
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //答题倒计时进度
    int pbNum = 100;
    /**
     * Displays pbNum. Each accepted answer and the end of each popup reset it to 100.
     */
    ProgressBar pbSelsetLastTime;

    /**
     * One question read from the reply. answer is "1" or "0" for a true/false question, and
     * otherwise is compared with "A" and "B". imagePath and voice are names appended to the media
     * host. optString leaves a field as "" when the reply lacks it.
     */
    class QuestionBean {
        String questionId;
        String knowledgeId;
        String title;
        String answer;
        String voice;
        String type;
        String titleA;
        String titleB;
        String imagePath;

        public String getQuestionId() {
            return questionId;
        }

        public void setquestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getknowledgeId() {
            return knowledgeId;
        }

        public void setknowledgeId(String knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public String gettitle() {
            return title;
        }

        public void settitle(String title) {
            this.title = title;
        }

        public String getanswer() {
            return answer;
        }

        public void setanswer(String answer) {
            this.answer = answer;
        }

        public String getvoice() {
            return voice;
        }

        public void setvoice(String voice) {
            this.voice = voice;
        }

        public String gettype() {
            return type;
        }

        public void settype(String type) {
            this.type = type;
        }

        public String gettitleA() {
            return titleA;
        }

        public void settitleA(String titleA) {
            this.titleA = titleA;
        }

        public String gettitleB() {
            return titleB;
        }

        public void settitleB(String titleB) {
            this.titleB = titleB;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imageUrl) {
            this.imagePath = imageUrl;
        }
    }

    class KnowledgeBean {
        String knowledgeId;
        String title;
        String content;
        String image;
        String voice;

        public String getknowledgeId() {
            return knowledgeId;
        }

        public void setknowledgeId(String knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public String gettitle() {
            return title;
        }

        public void settitle(String title) {
            this.title = title;
        }

        public String getcontent() {
            return content;
        }

        public void setcontent(String content) {
            this.content = content;
        }

        public String getimage() {
            return image;
        }

        public void setimage(String image) {
            this.image = image;
        }

        public String getvoice() {
            return voice;
        }

        public void setvoice(String voice) {
            this.voice = voice;
        }
    }

    /**
     * Position in the question pool just after the last question taken, saved so that the next
     * battle continues from there.
     */
    int currentQuestionEndIndex;

    /**
     * Sends a GET whose single "param" query value is a JSON object holding a fixed code and the
     * stored openid. On success it builds the ten questions, shows the first one and turns on the
     * answer buttons.
     */
    public void getAnswerChallengeQues() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1024");
            jsonObject.put("openid", getBKLoginInfo("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // appendQueryParameter URL-encodes the JSON text.
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("api.quiz.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param", jsonObject.toString())
                .build();
        Log.d("uri", "uri:" + uri);
        RequestParams entity = new RequestParams();
        entity.setUri(uri.toString());

        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String results) {
                try {
                    Log.d("results", "battling:" + results);
                    JSONObject result = new JSONObject(results);
                    // The expected reply holds a "knowledges" array of objects, each with its own
                    // "questions" array.
                    JSONArray jsonDataArray = result.optJSONArray("knowledges");
                    {
                        challengeDataArray.clear();

                        //读取上次答到的题目位置
                        String tempIndex = getBKLoginInfo("QuestionTimeIndex");
                        // With no saved position yet, the battle starts at the beginning of the
                        // pool.
                        if (tempIndex.equals("")) {
                            tempIndex = "0";
                        }
                        // Builds the pool round by round: question 0 of every knowledge, then
                        // question 1 of every knowledge, and so on, up to 30 per knowledge. With
                        // knowledges of 2 and 3 questions the pool is K1q0, K2q0, K1q1, K2q1,
                        // K2q2.
                        ArrayList<QuestionBean> tempCha = new ArrayList<QuestionBean>();
                        for (int i = 0; i < 30; i++) {
                            for (int j = 0; j < jsonDataArray.length(); j++) {

                                JSONObject TempJO = (JSONObject) (jsonDataArray.get(j));
                                JSONArray TempJA = TempJO.optJSONArray("questions");
                                // A knowledge with fewer questions simply drops out of the later
                                // rounds.
                                if (TempJA.length() > i) {
                                    JSONObject tempQuestionJO = TempJA.optJSONObject(i);

                                    //放入到数组中
                                    QuestionBean qb = new QuestionBean();
                                    qb.setquestionId(tempQuestionJO.optString("questionId"));
                                    qb.setknowledgeId(tempQuestionJO.optString("knowledgeId"));
                                    qb.settitle(tempQuestionJO.optString("title"));
                                    qb.setanswer(tempQuestionJO.optString("answer"));
                                    qb.setvoice(tempQuestionJO.optString("voice"));
                                    qb.settype(tempQuestionJO.optString("type"));
                                    qb.setImagePath(tempQuestionJO.optString("image"));
                                    // get returns the parsed value, so this matches only the JSON
                                    // number 0, not the string "0". A missing type throws
                                    // JSONException and ends the whole parse.
                                    if (tempQuestionJO.get("type").equals(0)) {
                                        qb.settitleA(tempQuestionJO.optString("titleA"));
                                        qb.settitleB(tempQuestionJO.optString("titleB"));
                                    }
                                    tempCha.add(qb);
                                }
                            }
                        }
                        // Exactly ten questions are taken from the saved position, wrapping to 0
                        // (and saving 0) at the end of the pool. With a pool of 25 and start 20
                        // the indexes are 20-24 then 0-4, and end index 5 is saved. With a pool of
                        // 4 and start 0 they are 0,1,2,3,0,1,2,3,0,1. An empty pool throws
                        // IndexOutOfBoundsException, which the JSONException handler does not
                        // catch; xUtils hands it to onError.
                        int mStart = Integer.parseInt(tempIndex);
                        for (int i = 0; i < 10; i++) {
                            if (mStart >= tempCha.size()) {
                                saveBKLoginInfo("QuestionTimeIndex", "0");
                                mStart = 0;
                            }
                            challengeDataArray.add(tempCha.get(mStart));
                            mStart++;
                        }
                        // mStart now points just past the tenth question taken, after any wrap to
                        // 0.
                        currentQuestionEndIndex = mStart;
                        // The end position is saved before play starts, so the next battle moves
                        // on even if this one is left early.
                        addQuestionIndex();

                        setFirstQuestion();

                    }
                    // The answer listeners are set only once questions exist; before that, taps on
                    // the choices do nothing.
                    AChoiceClick();
                    BChoiceClick();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // No questions (no network or a bad reply): the battle is not started, so it is not
            // counted as lost.
            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showToast("请检查网络");
                finish();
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
     * Same layout as showNext but for the first question, shown at once and without the leading
     * spaces.
     */
    public void setFirstQuestion() {
        {
            centerContent.setText("");
            centerNoImgContent.setText("");
            if (challengeDataArray.get(0).getImagePath().equals("")) {
                centerImg.setVisibility(View.INVISIBLE);
                centerNoImgContent.setVisibility(View.VISIBLE);
                centerContent.setVisibility(View.INVISIBLE);
                centerNoImgContent.setText(challengeDataArray.get(0).gettitle());
            } else {
                centerImg.setVisibility(View.VISIBLE);
                centerNoImgContent.setVisibility(View.INVISIBLE);
                centerContent.setVisibility(View.VISIBLE);
                centerContent.setText(challengeDataArray.get(0).gettitle());

                String tempQuestionImageUrl = challengeDataArray.get(0).getImagePath();
                Log.i("image:", "https://media.quiz.example/" + tempQuestionImageUrl);
                Glide.with(BattlingActivity.this).load("https://media.quiz.example/" + tempQuestionImageUrl).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(centerImg);
            }
        }
        {
            if (challengeDataArray.get(0).getanswer().equals("1") || challengeDataArray.get(0).getanswer().equals("0")) {
                choiceATextView.setText("      A  " + "正确");
                choiceBTextView.setText("      B  " + "错误");
            } else {
                choiceATextView.setText("      A  " + challengeDataArray.get(0).gettitleA());
                choiceBTextView.setText("      B  " + challengeDataArray.get(0).gettitleB());
            }
        }
        // The first voice waits 3.5 s on a background thread and then starts on the main thread,
        // which alone uses and releases the player. Later voices are started from the ranking
        // popup.
        firstQuestionVoiceThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Waits 3.5 s after the questions are shown before the voice is posted.
                    Thread.sleep(3500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playVoice("https://media.quiz.example/" + challengeDataArray.get(0).getvoice() + ".mp3");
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
     * Runs after an answer or a timeout: cutPlayer decides the round, then the ranking popup
     * shows. A right answer that leaves no opponent standing ends the battle at once as a win with
     * step = currentIndex. currentIndex has already been advanced, so a right answer on question 3
     * that knocks out the last opponent gives step 4.
     */
    public void playCorrectMusic(Boolean isTrue) {
        if (isTrue) {
            cutPlayer();
            if (currentIndex > 1 && chooesCorrectDataArray.size() <= 0) {
                showChallengeSucActivity(currentIndex);
                return;
            }
        }
        // For a wrong answer the voice stops and userWin is cleared before cutPlayer runs, because
        // cutPlayer reads userWin.
        if (!isTrue) {
            stopVoice();
            userWin = false;
            cutPlayer();
        }
        //显示排名
        showLeftPlayer(leftUserArray);
    }

    /**
     * Opens the result screen as a loss. step is the one-based number of the question the user
     * failed on, and this screen closes.
     */
    public void showChallengeFailActivity() {
        Intent intent = new Intent(BattlingActivity.this, AnswerChallengeResultActivity.class);
        intent.putExtra("result", "fail");
        intent.putExtra("from", "stsc");
        intent.putExtra("step", String.valueOf(currentIndex));
        startActivity(intent);
        finish();
    }

    /**
     * The user won: step is the question reached, or the number of questions when all are
     * answered right.
     */
    public void showChallengeSucActivity(int step) {
        // The voice is stopped first, because this screen is closing.
        stopVoice();
        Intent intent = new Intent(BattlingActivity.this, AnswerChallengeResultActivity.class);
        intent.putExtra("result", "suc");
        intent.putExtra("from", "stsc");
        intent.putExtra("step", String.valueOf(step));
        startActivity(intent);
        finish();
    }

    Boolean isACorrectAnswer = true;

    /**
     * Freezes the timer and shows a full-screen popup for 3 s. Survivors appear on the side of the
     * right choice: left for A, right for B, judged by isACorrectAnswer. Knocked-out players take
     * the other side and slide off screen after 1 s. The user is added as "1" at the front of the
     * survivor or loser list, according to userWin.
     */
    public void showLeftPlayer(List<String> playerLeftArray) {
        isPauseCountdown = true;
        stopVoice();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.activity_battle_field_result2, null);
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);
        final PopupWindow popupwindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //添加弹出、弹入的动画
        popupwindow.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupwindow.setBackgroundDrawable(dw);
        View rootview = popView.findViewById(R.id.battle_field_result2_centerline);
        // Shown at the bottom with zero offset; at MATCH_PARENT size it covers the screen.
        popupwindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        popupwindow.setFocusable(true);
        // 设置允许在外点击消失
        popupwindow.setOutsideTouchable(true);
        Handler finishHandler = new Handler();
        // After 3 s the popup either closes and the timer restarts from 100 (on resume, if the
        // screen is paused by then), or, if the user lost, the failure screen opens.
        finishHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userWin) {
                    // The voice is that of the question showNext has just put up, at currentIndex
                    // - 1.
                    if (currentIndex > 1 && chooesCorrectDataArray.size() > 1) {
                        playVoice("https://media.quiz.example/" + challengeDataArray.get(currentIndex - 1).getvoice() + ".mp3");
                    }
                    popupwindow.dismiss();
                    // Takes isPaused, so a screen that was paused during the popup stays frozen
                    // until onResume.
                    isPauseCountdown = isPaused;
                    // The question now on screen gets the full time.
                    pbNum = 100;
                } else {
                    showChallengeFailActivity();
                }
            }
        }, 3000);
        // Each side has six slots, all hidden at first. Only as many slots as the list holds are
        // shown, so a seventh or eighth player is not drawn.
        ImageView player1 = popView.findViewById(R.id.battle_field_result2_leftPart_player1);
        player1.setVisibility(View.INVISIBLE);
        ImageView player2 = popView.findViewById(R.id.battle_field_result2_leftPart_player2);
        player2.setVisibility(View.INVISIBLE);
        ImageView player3 = popView.findViewById(R.id.battle_field_result2_leftPart_player3);
        player3.setVisibility(View.INVISIBLE);
        ImageView player4 = popView.findViewById(R.id.battle_field_result2_leftPart_player4);
        player4.setVisibility(View.INVISIBLE);
        ImageView player5 = popView.findViewById(R.id.battle_field_result2_leftPart_player5);
        player5.setVisibility(View.INVISIBLE);
        ImageView player6 = popView.findViewById(R.id.battle_field_result2_leftPart_player6);
        player6.setVisibility(View.INVISIBLE);
        ImageView rightPlayer1 = popView.findViewById(R.id.battle_field_result2_rightPart_player1);
        rightPlayer1.setVisibility(View.INVISIBLE);
        ImageView rightPlayer2 = popView.findViewById(R.id.battle_field_result2_rightPart_player2);
        rightPlayer2.setVisibility(View.INVISIBLE);
        ImageView rightPlayer3 = popView.findViewById(R.id.battle_field_result2_rightPart_player3);
        rightPlayer3.setVisibility(View.INVISIBLE);
        ImageView rightPlayer4 = popView.findViewById(R.id.battle_field_result2_rightPart_player4);
        rightPlayer4.setVisibility(View.INVISIBLE);
        ImageView rightPlayer5 = popView.findViewById(R.id.battle_field_result2_rightPart_player5);
        rightPlayer5.setVisibility(View.INVISIBLE);
        ImageView rightPlayer6 = popView.findViewById(R.id.battle_field_result2_rightPart_player6);
        rightPlayer6.setVisibility(View.INVISIBLE);
        // Local handler for the slide animations. It hides the field of the same name inside this
        // method.
        Handler handler = new Handler();
        for (int i = 0; i < chooesWrongDataArray.size(); i++) {
            Log.d("错误选手:", chooesWrongDataArray.get(i));
        }
        for (int i = 0; i < chooesCorrectDataArray.size(); i++) {
            Log.d("正确选手:", chooesCorrectDataArray.get(i));
        }
        // isACorrectAnswer false means B was right: losers take the left slots and slide left, and
        // survivors take the right slots.
        if (!isACorrectAnswer) {
            // This is the same list, not a copy, so adding "1" changes chooesWrongDataArray
            // itself. cutPlayer clears it in the next round.
            List<String> leftPlayer = chooesWrongDataArray;
            if (!userWin) {
                leftPlayer.add(0, "1");
            }
            for (int i = 0; i < leftPlayer.size(); i++) {
                // Player id "n" maps to avatar index n - 1, so the user's own avatar is at index
                // 0.
                int index = Integer.parseInt(leftPlayer.get(i)) - 1;
                if (i == 0) {
                    player1.setVisibility(View.VISIBLE);
                    // Only the first slot falls back to the default head when the URL is empty.
                    if (headUrlList.get(index).equals("")) {
                        player1.setImageResource(R.drawable.head_default);
                    } else {
                        Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player1);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Slides 800 px to the left. Durations alternate by slot between 1 s
                            // and 2 s.
                            ObjectAnimator.ofFloat(player1, "translationX", 0, -800).setDuration(1000).start();
                        }
                    }, 1000);
                }
                if (i == 1) {
                    player2.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(player2, "translationX", 0, -800).setDuration(2000).start();
                        }
                    }, 1000);
                }
                if (i == 2) {
                    player3.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player3);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(player3, "translationX", 0, -800).setDuration(1000).start();
                        }
                    }, 1000);
                }
                if (i == 3) {
                    player4.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player4);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(player4, "translationX", 0, -800).setDuration(2000).start();
                        }
                    }, 1000);
                }
                if (i == 4) {
                    player5.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player5);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(player5, "translationX", 0, -800).setDuration(1000).start();
                        }
                    }, 1000);
                }
                if (i == 5) {
                    player6.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player6);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(player6, "translationX", 0, -800).setDuration(2000).start();
                        }
                    }, 1000);
                }
            }

            // Also the same list: the "1" put here is the entry cutPlayer leaves out of the next
            // leftUserArray.
            List<String> winPlayerArray = chooesCorrectDataArray;
            if (userWin) {
                winPlayerArray.add(0, "1");
            }
            for (int i = 0; i < winPlayerArray.size(); i++) {
                int index = Integer.parseInt(winPlayerArray.get(i)) - 1;
                if (i == 0) {
                    rightPlayer1.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer1);
                }
                if (i == 1) {
                    rightPlayer2.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer2);
                }
                if (i == 2) {
                    rightPlayer3.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer3);

                }
                if (i == 3) {
                    rightPlayer4.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer4);

                }
                if (i == 4) {
                    rightPlayer5.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer5);
                }
                if (i == 5) {
                    rightPlayer6.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer6);
                }
            }
        } else {
            // A was right: losers take the right slots and slide right, and survivors take the
            // left slots.
            List<String> leftPlayer = chooesWrongDataArray;
            if (!userWin) {
                leftPlayer.add(0, "1");
            }
            for (int i = 0; i < leftPlayer.size(); i++) {
                int index = Integer.parseInt(leftPlayer.get(i)) - 1;
                if (i == 0) {
                    rightPlayer1.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(rightPlayer1, "translationX", 0, 800).setDuration(2000).start();
                        }
                    }, 1000);
                }
                if (i == 1) {
                    rightPlayer2.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(rightPlayer2, "translationX", 0, 800).setDuration(1000).start();
                        }
                    }, 1000);
                }
                if (i == 2) {
                    rightPlayer3.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer3);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(rightPlayer3, "translationX", 0, 800).setDuration(2000).start();
                        }
                    }, 1000);
                }
                if (i == 3) {
                    rightPlayer4.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer4);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(rightPlayer4, "translationX", 0, 800).setDuration(1000).start();
                        }
                    }, 1000);
                }
                if (i == 4) {
                    rightPlayer5.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer5);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(rightPlayer5, "translationX", 0, 800).setDuration(2000).start();
                        }
                    }, 1000);
                }
                if (i == 5) {
                    rightPlayer6.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(rightPlayer6);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(rightPlayer6, "translationX", 0, 800).setDuration(1000).start();
                        }
                    }, 1000);
                }
            }

            List<String> winPlayerArray = chooesCorrectDataArray;
            if (userWin) {
                winPlayerArray.add(0, "1");
            }
            for (int i = 0; i < winPlayerArray.size(); i++) {
                int index = Integer.parseInt(winPlayerArray.get(i)) - 1;
                if (i == 0) {
                    player1.setVisibility(View.VISIBLE);
                    if (headUrlList.get(index).equals("")) {
                        player1.setImageResource(R.drawable.head_default);
                    } else {
                        Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player1);
                    }
                }
                if (i == 1) {
                    player2.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player2);

                }
                if (i == 2) {
                    player3.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player3);

                }
                if (i == 3) {
                    player4.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player4);

                }
                if (i == 4) {
                    player5.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player5);
                }
                if (i == 5) {
                    player6.setVisibility(View.VISIBLE);
                    Glide.with(BattlingActivity.this).load(headUrlList.get(index)).bitmapTransform(new RoundedCornersTransformation(BattlingActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(player6);
                }
            }
        }
    }

    /**
     * On an accepted tap it refills the bar, keeps the screen on and checks choice A. A is right
     * when answer is "A" for a choice question, or "1" for a true/false one. A right answer
     * advances currentIndex and then either wins after the last question or runs the round and
     * shows the next question.
     */
    public void AChoiceClick() {
        choiceATextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick() == true) {
                    try {
                        pbNum = 100;
                        pbSelsetLastTime.setProgress(pbNum);
                    } catch (Exception e) {

                    }
                    try {
                        // Keeps the screen fully on for up to 30 s after each answer.
                        wakeLock.acquire(30 * 1000L);
                    } catch (Exception e) {

                    }
                    if (!challengeDataArray.get(currentIndex - 1).getanswer().equals("1") && !challengeDataArray.get(currentIndex - 1).getanswer().equals("0")) {
                        String correctAnswerChoice = challengeDataArray.get(currentIndex - 1).getanswer();
                        Log.d("correctChoice: ", correctAnswerChoice);
                        if (correctAnswerChoice.equals("A")) {
                            choiceAbg.setImageResource(R.drawable.choiceselectrightbg);
                            // Records that A was the right choice; this decides which side of the
                            // popup the survivors take.
                            isACorrectAnswer = true;
                            currentIndex = currentIndex + 1;
                            // After the tenth correct answer currentIndex is 11: the success screen.
                            if (currentIndex > challengeDataArray.size()) {
                                showChallengeSucActivity(challengeDataArray.size());
                            } else {
                                playCorrectMusic(true);
                                showNext();
                            }
                        } else {
                            // A was wrong, so the popup treats B as the right side.
                            choiceAbg.setImageResource(R.drawable.choiceselectwrongbg);
                            isACorrectAnswer = false;
                            playCorrectMusic(false);
                        }
                    } else {
                        if (challengeDataArray.get(currentIndex - 1).getanswer().equals("1")) {
                            isACorrectAnswer = true;
                            choiceAbg.setImageResource(R.drawable.choiceselectrightbg);
                            currentIndex = currentIndex + 1;
                            if (currentIndex > challengeDataArray.size()) {
                                showChallengeSucActivity(challengeDataArray.size());
                            } else {
                                playCorrectMusic(true);
                                showNext();
                            }
                        } else {
                            choiceAbg.setImageResource(R.drawable.choiceselectwrongbg);
                            isACorrectAnswer = false;
                            playCorrectMusic(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirror of AChoiceClick for choice B. B is right when answer is "B", or "0" for a true/false
     * question. isACorrectAnswer is set to the opposite of B's result, so the popup still places
     * survivors by the right choice.
     */
    public void BChoiceClick() {
        choiceBTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClick() == true) {
                    try {
                        pbNum = 100;
                        pbSelsetLastTime.setProgress(pbNum);
                    } catch (Exception e) {

                    }
                    try {
                        wakeLock.acquire(30 * 1000L);
                    } catch (Exception e) {

                    }
                    if (!challengeDataArray.get(currentIndex - 1).getanswer().equals("1") && !challengeDataArray.get(currentIndex - 1).getanswer().equals("0")) {
                        if (challengeDataArray.get(currentIndex - 1).getanswer().equals("B")) {
                            choiceBbg.setImageResource(R.drawable.choiceselectrightbg);
                            // B was right, so the survivors go to the right side of the popup.
                            isACorrectAnswer = false;
                            currentIndex = currentIndex + 1;
                            if (currentIndex > challengeDataArray.size()) {
                                showChallengeSucActivity(challengeDataArray.size());
                            } else {
                                playCorrectMusic(true);
                                showNext();
                            }
                        } else {
                            choiceBbg.setImageResource(R.drawable.choiceselectwrongbg);
                            // B was wrong, so the popup treats A as the right side.
                            isACorrectAnswer = true;
                            playCorrectMusic(false);
                        }
                    } else {
                        if (challengeDataArray.get(currentIndex - 1).getanswer().equals("0")) {
                            choiceBbg.setImageResource(R.drawable.choiceselectrightbg);
                            isACorrectAnswer = false;
                            currentIndex = currentIndex + 1;
                            if (currentIndex > challengeDataArray.size()) {
                                showChallengeSucActivity(challengeDataArray.size());
                            } else {
                                playCorrectMusic(true);
                                showNext();
                            }
                        } else {
                            choiceBbg.setImageResource(R.drawable.choiceselectwrongbg);
                            isACorrectAnswer = true;
                            playCorrectMusic(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Timeout path: a wrong answer with isACorrectAnswer false, so the popup shows the survivors
     * on the right.
     */
    void wrongClick() {
        isACorrectAnswer = false;
        playCorrectMusic(isACorrectAnswer);
    }

    /**
     * Decides one round for the simulated opponents. leftUserArray first becomes the last round's
     * survivors without "1". Each survivor then stays with a chance that falls as currentIndex
     * rises, and the first two steps are capped at five survivors. If the user lost and no
     * opponent is left, the first loser is moved back to the survivors.
     */
    public void cutPlayer() {
        int cutLastPlayerIndex = 0;
        // An empty survivor list, as before the first round, leaves leftUserArray as it was.
        if (chooesCorrectDataArray.size() > 0) {
            leftUserArray.clear();
            for (int i = 0; i < chooesCorrectDataArray.size(); i++) {
                if (!chooesCorrectDataArray.get(i).equals("1")) {
                    leftUserArray.add(chooesCorrectDataArray.get(i));
                }
            }

        }
        Log.d("剩余选手数量1:", String.valueOf(leftUserArray.size()));

        int probability = 4;

        // winOrLost with probability p keeps an opponent with chance (10 - p)/10. That is 90% at
        // index 1, 80% at 2, 70% at 3-4, 60% at 5-6, 50% from 7 to 11, and 100% at any other
        // index.
        switch (currentIndex) {
            case 1: {
                // At the first two indexes, cutLastPlayerIndex 2 caps the survivors at five.
                probability = 1;
                cutLastPlayerIndex = 2;
            }
            break;
            case 2: {
                probability = 2;
                cutLastPlayerIndex = 2;
            }
            break;
            case 3:
            case 4:
                probability = 3;
                cutLastPlayerIndex = 0;
                break;
            case 5:
            case 6:
                probability = 4;
                cutLastPlayerIndex = 0;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                probability = 5;
                cutLastPlayerIndex = 0;
                break;
            default:
                probability = 0;
                cutLastPlayerIndex = 0;
                break;
        }

        chooesCorrectDataArray.clear();
        chooesWrongDataArray.clear();

        tempLeftUserArray.clear();
        for (int i = 0; i < leftUserArray.size(); i++) {
            tempLeftUserArray.add(leftUserArray.get(i));
        }
        Log.d("剩余选手数量2:", String.valueOf(leftUserArray.size()));
        // Each opponent draws on its own; tempLeftUserArray only supplies the count.
        for (int i = 0; i < tempLeftUserArray.size(); i++) {
            if (winOrLost(probability)) {
                Log.d("赢了:", leftUserArray.get(i));
                chooesCorrectDataArray.add(leftUserArray.get(i));
            } else {
                Log.d("输了:", leftUserArray.get(i));
                chooesWrongDataArray.add(leftUserArray.get(i));
            }
        }
        Log.d("hasToCut", String.valueOf(cutLastPlayerIndex));
        Log.d("leftplayer", String.valueOf(chooesCorrectDataArray.size()));
        if (cutLastPlayerIndex == 1) {
            if (chooesCorrectDataArray.size() > 6) {
                String leftPlayer = chooesCorrectDataArray.get(chooesCorrectDataArray.size() - 1);
                chooesCorrectDataArray.remove(chooesCorrectDataArray.size() - 1);
                chooesWrongDataArray.add(leftPlayer);
            }
        } else if (cutLastPlayerIndex == 2) {
            // Seven survivors lose their last two and six lose their last one, so at most five
            // remain.
            if (chooesCorrectDataArray.size() == 7) {
                String leftPlayer = chooesCorrectDataArray.get(chooesCorrectDataArray.size() - 1);
                chooesCorrectDataArray.remove(chooesCorrectDataArray.size() - 1);
                chooesWrongDataArray.add(leftPlayer);
                String leftPlayerT = chooesCorrectDataArray.get(chooesCorrectDataArray.size() - 1);
                chooesCorrectDataArray.remove(chooesCorrectDataArray.size() - 1);
                chooesWrongDataArray.add(leftPlayerT);
            } else if (chooesCorrectDataArray.size() == 6) {
                String leftPlayer = chooesCorrectDataArray.get(chooesCorrectDataArray.size() - 1);
                chooesCorrectDataArray.remove(chooesCorrectDataArray.size() - 1);
                chooesWrongDataArray.add(leftPlayer);
            }
        }

        // When the user lost and every opponent fell, the first loser is moved over so the popup
        // has a survivor besides the user's slot.
        if ((!userWin) && (chooesCorrectDataArray.size() <= 0)) {
            chooesCorrectDataArray.add(chooesWrongDataArray.get(0));
            chooesWrongDataArray.remove(0);
        }
    }

    /**
     * number lies in [1, 11), so (int) number is an integer from 1 to 10, each equally likely. The
     * result is true when it exceeds index: for index 3 the values 4 to 10 pass, 7 out of 10.
     */
    public boolean winOrLost(int index) {
        double number = 0;
        number = Math.random() * 10 + 1;
        if ((int) (number) > index) {
            return true;
        } else {
            return false;
        }
    }

    public void saveBKLoginInfo(String key, String value) {
        // Stored as "BK_Login_" + key in the private BK_Login_Info file. commit writes
        // synchronously, before the method returns.
        SharedPreferences preferences = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("BK_Login_" + key, value);
        editor.commit();
    }

    public String getBKLoginInfo(String key) {
        SharedPreferences preferences = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        // Returns "" for a key never saved, which callers treat as absent.
        return preferences.getString("BK_Login_" + key, "");
    }

    void playVoice(final String url) {
        Log.d("tempVoiceFile", url);
        // A new voice is ignored while one plays. isPlaying is cleared by the completion listener
        // (also called after a failed load), by stopVoice or by an IOException.
        if (isPlaying) {
            return;
        }
        // Released and nulled in onDestroy; a voice posted before that is skipped.
        if (mediaPlayer == null) {
            return;
        }
        try {
            // reset returns the player to the idle state, the only state in which setDataSource is
            // allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);				//这里可以是网络文件地址
            // Prepared off the main thread, so a slow network holds up neither the screen nor
            // the answer timer; the voice starts once it is ready.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
            // Set as soon as loading starts, so a second call during loading is ignored as well.
            isPlaying = true;

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlaying = false;
                }
            });

        } catch (IOException e) {
            isPlaying = false;
        }
    }

    void stopVoice() {

        // A playing or still loading voice is dropped; otherwise nothing changes, isPlaying
        // included.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                isPlaying = false;
            } else if (isPlaying) {
                // still loading: reset drops it
                mediaPlayer.reset();
                isPlaying = false;
            }
        }
    }

    public void addQuestionIndex() {
        // The end of this battle's questions becomes the start position of the next battle.
        saveBKLoginInfo("QuestionTimeIndex", String.valueOf(currentQuestionEndIndex));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Focus is given up whenever the screen stops, and in this class only onCreate requests
        // it.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(mAudioFocusChange);
        }
    }

}
