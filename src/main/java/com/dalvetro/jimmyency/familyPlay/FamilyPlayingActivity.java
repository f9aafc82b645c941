/*
 * Runs a turn-based family quiz in which the chosen players, always ending with me, take turns on
 * two-choice questions fetched from a web API. While two or more players remain, a wrong answer or
 * a timeout knocks the current player out. onCreate builds the player list, starts the ready-go
 * countdown and requests the questions. When the countdown ends, a 100 ms tick loop on the shared
 * handler starts draining pbNum. The reply fills the question pool, picks this game's questions
 * and only then wires the A and B buttons. Each answer advances currentIndex, shows the next
 * question after a short delay, and either rotates the turn or removes the player from
 * familyPlayerArray; result screens are opened with request code FAMILYRESULT_CODE, and an OK
 * return announces the next turn. The timer freezes while isPauseCountdown or isPOPCountdown is
 * set and stops for good once isNcOver is set in onDestroy, and the next game's starting question
 * is kept in shared preferences.
 */
package com.dalvetro.jimmyency.familyPlay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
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

public class FamilyPlayingActivity extends BaseActivity {
    /**
     * One-based position in challengeDataArray of the question now being answered. The click
     * handlers increment it before checking it, so a value above the size means the last question
     * has just been answered.
     */
    int currentIndex;
    /**
     * Code of the player whose turn it is. It is always assigned from an element of
     * familyPlayerArray, which the turn-rotation methods rely on when they look it up with ==.
     */
    String currentPlayerName;
    /**
     * Players still in the game, in turn order. Wrong answers remove entries, and its size decides
     * when the single-player end rules apply.
     */
    List<String> familyPlayerArray;
    Boolean isSucBack;
    ImageView ivPlayerHead;
    TextView tvChoiceA, tvChoiceB;
    RelativeLayout RLATextView, RLBTextView;
    ProgressBar pbSelsetLastTime;
    /**
     * Snapshot of every starting player, kept whole while familyPlayerArray shrinks, for the
     * result in which everyone loses.
     */
    ArrayList<String> copyAllfamilyPlayerArray = new ArrayList<>();
    ArrayList<String> winnerArray = new ArrayList<>();
    /**
     * Time of the last tap seen by canClick, whether that tap was accepted or not.
     */
    long lastClick = 0;
    MediaPlayer mediaPlayer;
    /**
     * Plays the turn announcement and then the question's spoken prompt; onDestroy releases it and
     * sets it to null.
     */
    MediaPlayer httpMediaPlayer = new MediaPlayer();
    ArrayList<QuestionBean> challengeDataArray = new ArrayList<>();
    /**
     * Whole question pool built from the reply, in the round-by-round order made in onSuccess;
     * challengeDataArray holds the slice for this game.
     */
    ArrayList<QuestionBean> challengeDataAllArray = new ArrayList<>();
    /**
     * Remaining ticks of the answer timer. One tick is about 100 ms, so starting at 200 gives
     * roughly 20 seconds before a timeout.
     */
    int pbNum = 200;
    /**
     * isNcOver ends the tick loop. Either of the other two freezes it: one while the activity is
     * paused, the other while the turn popup is showing.
     */
    boolean isNcOver = false, isPauseCountdown = false, isPOPCountdown = false;
    TextView tvDown;//文字提示
    View vCenter;
    RelativeLayout rlRedayGo;
    ImageView ivDownbg;
    TextView tvDownTips;
    Animation aniDown;
    /**
     * Countdown value shown next: 3, 2 and 1, then 0 shown as GO; a value below zero ends the
     * countdown.
     */
    private int downCount = 3;
    TextView centerContent;
    TextView centerImageContent;
    ImageView centerImage;
    /**
     * Pool position just past this game's last question, saved as the next game's start.
     */
    int currentQuestionEndIndex;
    private PopupWindow popupWindow;
    View popipWindow_view;
    /**
     * Request code for every result screen; onActivityResult acts only on this code.
     */
    public static final int FAMILYRESULT_CODE = 10086;
    String TAG = "FPA";
    /**
     * Two message kinds drive the screen: what 0 steps the ready-go countdown every 800 ms, and
     * what 1 runs the answer timer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // After the GO step downCount is -1, so the overlay is hidden and the timer
                    // starts. Timeline from the first message at 500 ms: 3 at 500, 2 at 1300, 1 at
                    // 2100, GO at 2900, and the game starts at 3700.
                    if (downCount < 0) {
                        handler.removeMessages(0);
                        rlRedayGo.setVisibility(View.GONE);
                        tvDown.setVisibility(View.INVISIBLE);
                        ivDownbg.setVisibility(View.INVISIBLE);
                        StartChallenge();
                        return;
                    }
                    tvDown.setVisibility(View.VISIBLE);
                    ivDownbg.setVisibility(View.VISIBLE);
                    if (downCount == 0) {
                        tvDown.setText("GO");
                        // Posted 800 ms after GO, so the first question's prompt starts together
                        // with the step that hides the overlay.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                playFirstAudio();
                            }
                        }, 800);
                    } else {
                        tvDown.setText(downCount + "");
                    }
                    handler.sendEmptyMessageDelayed(0, 800);
                    small();
                    downCount--;
                    break;
                case 1:
                    // Each tick waits 100 ms and then sends message 1 again, so the loop runs
                    // until isNcOver is set.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pbNum--;
                            // Counting down from 200, the timeout fires when the count reaches -1,
                            // on the 201st unfrozen tick. wrongClick then charges the current
                            // player with a wrong answer and the count restarts.
                            if (pbNum < 0) {
                                wrongClick();
                                pbNum = 200;
                            }
                            if (isNcOver) {
                                //判断退出时
                            } else {
                                // A frozen tick undoes its own decrement. With both flags set, +1
                                // +1 -1 still adds back exactly one, so the count holds.
                                if (isPauseCountdown) {
                                    //不减时的时候
                                    pbNum++;
                                }
                                if (isPOPCountdown) {
                                    pbNum++;
                                }
                                if (isPauseCountdown && isPOPCountdown) {
                                    pbNum--;
                                }
                                // The values 200 and 199 are above the bar's max of 198, so the
                                // bar reads full for the first ticks of every turn.
                                pbSelsetLastTime.setProgress(pbNum);
                                Message m = new Message();
                                m.what = 1;
                                m.arg1 = 0;
                                handler.sendMessage(m);
                            }

                        }
                    }, 100);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_playing);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is not reference counted, so each tap's timed acquire renews it and the
        // single release in onDestroy frees it however many acquires came first.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "JimmyEnglish:My Lock");
        wakeLock.setReferenceCounted(false);
        familyPlayerArray = new ArrayList<>();
        isSucBack = true;
        Intent fpaI = getIntent();
        // Each of the six extras must be present, because getStringExtra returns null for a
        // missing one and equals would then throw. The order of these checks fixes the turn order.
        if (fpaI.getStringExtra("baba_family").equals("true")) {
            familyPlayerArray.add("ba");
        }
        if (fpaI.getStringExtra("mama_family").equals("true")) {
            familyPlayerArray.add("ma");
        }
        if (fpaI.getStringExtra("gege_family").equals("true")) {
            familyPlayerArray.add("gg");
        }
        if (fpaI.getStringExtra("didi_family").equals("true")) {
            familyPlayerArray.add("dd");
        }
        if (fpaI.getStringExtra("jiejie_family").equals("true")) {
            familyPlayerArray.add("jj");
        }
        if (fpaI.getStringExtra("meimei_family").equals("true")) {
            familyPlayerArray.add("mm");
        }
        // me is added without any condition, so the list is never empty and me always takes the
        // last turn of a round.
        familyPlayerArray.add("me");
        for (int i = 0; i < familyPlayerArray.size(); i++) {
            Log.d("。。", "进入的选手有:" + familyPlayerArray.get(i));
            copyAllfamilyPlayerArray.add(familyPlayerArray.get(i));
        }
        // Question 1, at index 0, goes to the first listed player.
        currentIndex = 1;
        currentPlayerName = familyPlayerArray.get(0);
        findViews();
        showPlayerHead();
        getAnswerChallengeQues();
    }

    /**
     * Besides binding views, this starts the game clock: the countdown message and the ready-go
     * sound are scheduled from here, so it must run once, from onCreate.
     */
    void findViews() {
        centerContent = (TextView) findViewById(R.id.family_playing_no_image_content);
        centerImageContent = (TextView) findViewById(R.id.family_playing_image_content);
        centerImage = (ImageView) findViewById(R.id.family_playing_image);
        centerImageContent.setVisibility(View.INVISIBLE);
        centerImage.setVisibility(View.INVISIBLE);
        ivPlayerHead = (ImageView) findViewById(R.id.family_playing_headImg);

        RLATextView = (RelativeLayout) findViewById(R.id.family_playing_choice_A);
        RLBTextView = (RelativeLayout) findViewById(R.id.family_playing_choice_B);
        tvChoiceA = (TextView) findViewById(R.id.family_playing_choice_tv_A);
        tvChoiceB = (TextView) findViewById(R.id.family_playing_choice_tv_B);

        pbSelsetLastTime = (ProgressBar) findViewById(R.id.family_playing_progressBar);
        pbSelsetLastTime.setMax(198);
        pbNum = 200;
        pbSelsetLastTime.setProgress(pbNum);
        isNcOver = false;
        isPauseCountdown = false;
        tvDown = (TextView) findViewById(R.id.ncs_tvDown);
        rlRedayGo = (RelativeLayout) findViewById(R.id.ncs_RL_redaygo);
        tvDownTips = (TextView) findViewById(R.id.ncs_tvDown_tips);
        tvDownTips.setVisibility(View.VISIBLE);
        rlRedayGo.setVisibility(View.VISIBLE);
        // Setting a listener makes the overlay clickable, so during the countdown it takes taps
        // that would otherwise reach the views beneath it.
        rlRedayGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ivDownbg = (ImageView) findViewById(R.id.ncs_Downbg);
        ivDownbg.setVisibility(View.VISIBLE);
        aniDown = AnimationUtils.loadAnimation(this,
                R.anim.countdown_text);
        // First countdown step after 500 ms; the handler's case 0 carries the full timeline.
        handler.sendEmptyMessageDelayed(0, 500);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The sound is skipped if the activity was paused within the first second.
                if (isPauseCountdown) {
                    //暂停中不播放
                } else {
                    playUIVoice("ready go.mp3");
                }
            }
        }, 1000);
    }

    /**
     * Starts the tick loop; after this call only isNcOver stops it.
     */
    void StartChallenge() {
        Message m = new Message();
        m.what = 1;
        m.arg1 = 0;
        handler.sendMessage(m);

    }

    public void small() {
        aniDown.reset();
        tvDown.startAnimation(aniDown);
    }

    public static String dirUIVoicePath = "uivoice";

    /**
     * Stops any earlier sound, reuses the one player or creates it the first time, and plays
     * uivoice/fileName from the app's assets with a synchronous prepare. Only IOException is
     * caught.
     */
    public void playUIVoice(String fileName) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
        }
        mediaPlayer = (mediaPlayer == null) ? new MediaPlayer() : mediaPlayer;
        AssetManager am = MyApplication.getAppContext().getAssets();
        try {
            AssetFileDescriptor afd = am.openFd(dirUIVoicePath + File.separator + fileName);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer m) {
                    mediaPlayer.release();

                }
            });
            mediaPlayer.start();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Rejects a tap that comes within 800 ms of the previous one. lastClick moves on every tap,
     * even a rejected one, so tapping faster than that stays blocked. Taps at 0, 500 and 1400 ms
     * give accept, reject, accept, because 1400 − 500 = 900.
     */
    public boolean canClick() {
        long newClick = System.currentTimeMillis();
        if (newClick - lastClick < 800) {
            lastClick = newClick;
            return false;
        }
        lastClick = newClick;
        return true;
    }

    public void showNextAndPlay(Boolean needPlayVoice) {
        // Called after currentIndex has moved on, so it shows the next question; currentIndex must
        // lie within 1 to size, which callers check first. Drawing waits 500 ms so the tapped
        // choice's right or wrong background stays visible. By then the caller has rotated
        // currentPlayerName, so the popup and announcement name the next player.
        QuestionBean qBean = challengeDataArray.get(currentIndex - 1);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                RLATextView.setBackgroundResource(R.drawable.choicebg);
                RLBTextView.setBackgroundResource(R.drawable.choicebg);
                // An empty image means the text-only layout. Otherwise the title is shown with the
                // image, loaded at 200×200 with rounded corners.
                if (qBean.getImage().equals("")) {
                    centerImageContent.setVisibility(View.INVISIBLE);
                    centerImage.setVisibility(View.INVISIBLE);
                    centerContent.setVisibility(View.VISIBLE);
                    centerContent.setText(qBean.gettitle());
                } else {
                    centerImageContent.setVisibility(View.VISIBLE);
                    centerImage.setVisibility(View.VISIBLE);
                    centerContent.setVisibility(View.INVISIBLE);
                    centerImageContent.setText(qBean.gettitle());
                    Glide.with(FamilyPlayingActivity.this).load("https://data.quizapp.example/" + qBean.getImage()).bitmapTransform(new RoundedCornersTransformation(FamilyPlayingActivity.this, 38/*圆角大小*/, 0/*外边框*/, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(centerImage);
                }
                // Answers 1 and 0 mark a true/false question, whose labels are fixed to 正确 and 错误;
                // any other answer takes the A and B texts from the question.
                if (qBean.getanswer().equals("1") || qBean.getanswer().equals("0")) {
                    tvChoiceA.setText("  A  " + "正确");
                    tvChoiceB.setText("  B  " + "错误");
                } else {
                    tvChoiceA.setText("  A  " + qBean.gettitleA());
                    tvChoiceB.setText("  B  " + qBean.gettitleB());
                }

                // False on the wrong-answer path, where the voice is played from onActivityResult
                // once the loser screen returns.
                if (needPlayVoice) {
                    playTipMusic("https://data.quizapp.example/" + qBean.getvoice() + ".mp3");
                }
            }
        }, 500);

    }

    /**
     * After a correct answer the turn passes to the next player, wrapping from the end to the
     * start. With one player left, the correct answer instead wins the game for that player and
     * closes this screen. Example: [ba, ma, me] with me at index 2 gives 3, which is not below 3,
     * so the turn wraps to ba at 0.
     */
    public void doCorrectChoiceAndShowNextPlayer() {
        //判断选择正确后的处理,10表示未找到当前选手
        int currentPlayer = 10;
        for (int i = 0; i < familyPlayerArray.size(); i++) {
            // == works here because currentPlayerName always holds the very element taken from
            // this list.
            if (currentPlayerName == familyPlayerArray.get(i)) {
                currentPlayer = i;
                break;
            }
        }
        // 10 can never be a real index, since the list holds at most seven players.
        if (currentPlayer != 10) {
            if (familyPlayerArray.size() > 1) {
                int currentTemp = currentPlayer + 1;
                if (currentTemp < familyPlayerArray.size()) {
                    currentPlayer = currentPlayer + 1;
                } else {
                    currentPlayer = 0;
                }
                currentPlayerName = familyPlayerArray.get(currentPlayer);
                showPlayerHead();
            } else {
                //当只剩一个选手的时候直接弹出胜利的界面
                stopHttpVoice();
                // The voice is stopped first so it does not keep playing over the result screen.
                Intent familyResultWinI = new Intent(FamilyPlayingActivity.this, FamilyPlayingSingleResultActivity.class);
                familyResultWinI.putExtra("isWin", true);
                familyResultWinI.putExtra("onlyOne", true);
                familyResultWinI.putExtra("winner", currentPlayerName);
                startActivityForResult(familyResultWinI, FAMILYRESULT_CODE);
                finish();
            }
        }
    }

    public void doWrongChoiceAndShowNextPlayer() {
        // With one player left, a wrong answer ends the game with everyone losing, and the full
        // starting roster goes under the winners key. Otherwise the current player is removed and
        // the turn passes to whoever followed them.
        if (familyPlayerArray.size() == 1) {
            //当只剩一个选手的时候,如果答案错误,弹出带所有人失败的界面
            stopHttpVoice();
            Intent familyResultLoseI = new Intent(FamilyPlayingActivity.this, FamilyPlayingSingleResultActivity.class);
            familyResultLoseI.putExtra("isWin", false);
            familyResultLoseI.putExtra("Loser", "全部");
            familyResultLoseI.putStringArrayListExtra("winners", copyAllfamilyPlayerArray);
            startActivityForResult(familyResultLoseI, FAMILYRESULT_CODE);
            finish();
        } else {
            //10表示未找到当前选手
            int currentPlayer = 10;
            for (int i = 0; i < familyPlayerArray.size(); i++) {
                if (currentPlayerName == familyPlayerArray.get(i)) {
                    currentPlayer = i;
                    break;
                }
            }
            if (currentPlayer != 10) {
                // Removing the last entry wraps the turn to the first player: [ba, ma, me] with me
                // wrong leaves [ba, ma] and it is ba's turn. For any other entry the follower is
                // read before the removal, so ma wrong leaves [ba, me] with me next.
                if (currentPlayer == familyPlayerArray.size() - 1) {
                    currentPlayerName = familyPlayerArray.get(0);
                    familyPlayerArray.remove(familyPlayerArray.size() - 1);
                    showPlayerHead();
                } else {
                    currentPlayerName = familyPlayerArray.get(currentPlayer + 1);
                    familyPlayerArray.remove(currentPlayer);
                    showPlayerHead();
                }
            }
        }
    }

    //显示当前答题选手头像
    public void showPlayerHead() {
        // Every turn change restarts the answer timer at a full 200 ticks and then shows the
        // player's picture; for me the stored avatar URL is used instead.
        try {
            pbNum = 200;
            pbSelsetLastTime.setProgress(pbNum);
        } catch (Exception e) {
        }
        if (currentPlayerName.equals("ba")) {
            ivPlayerHead.setImageResource(R.drawable.family_father);
        } else if (currentPlayerName.equals("ma")) {
            ivPlayerHead.setImageResource(R.drawable.family_mather);
        } else if (currentPlayerName.equals("gg")) {
            ivPlayerHead.setImageResource(R.drawable.family_brother);
        } else if (currentPlayerName.equals("dd")) {
            ivPlayerHead.setImageResource(R.drawable.family_littlebrother);
        } else if (currentPlayerName.equals("jj")) {
            ivPlayerHead.setImageResource(R.drawable.family_sister);
        } else if (currentPlayerName.equals("mm")) {
            ivPlayerHead.setImageResource(R.drawable.family_youngersister);
        } else if (currentPlayerName.equals("me")) {
            resetHeadImage(ivPlayerHead);
        }
    }

    //选错答案后弹出当前答错选手的界面
    public void showLostPlayerName(int orientation) {
        // Acts only while others remain. The loser screen is opened without finishing this
        // activity, so its result comes back to onActivityResult. Callers run this before
        // doWrongChoiceAndShowNextPlayer, while currentPlayerName still names the loser.
        if (familyPlayerArray.size() > 1) {
            stopHttpVoice();
            Intent familyResultLoseI = new Intent(FamilyPlayingActivity.this, FamilyPlayingSingleResultActivity.class);
            familyResultLoseI.putExtra("isWin", false);
            familyResultLoseI.putExtra("Loser", currentPlayerName);
            startActivityForResult(familyResultLoseI, FAMILYRESULT_CODE);
        }
    }

    //选手代号转中文称呼
    String getChName(String playerName) {
        // Unknown codes give an empty string.
        if (playerName.equals("ba")) {
            return "爸爸";
        } else if (playerName.equals("ma")) {
            return "妈妈";
        } else if (playerName.equals("gg")) {
            return "哥哥";
        } else if (playerName.equals("dd")) {
            return "弟弟";
        } else if (playerName.equals("jj")) {
            return "姐姐";
        } else if (playerName.equals("mm")) {
            return "妹妹";
        } else if (playerName.equals("me")) {
            return "我";
        }
        return "";
    }

    //接口返回的数据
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

    class QuestionBean {
        /**
         * Fields are filled with optString, so absent keys become empty strings rather than null.
         * titleA and titleB are the exception: they stay null unless the type check in onSuccess
         * matches.
         */
        String questionId;
        String knowledgeId;
        String title;
        /**
         * 1 or 0 for a true/false question, where 1 makes A right; A or B for a two-choice
         * question.
         */
        String answer;
        String voice;
        String type;
        String titleA;
        String titleB;
        String image;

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

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    //获取挑战题目
    public void getAnswerChallengeQues() {
        // Sends a fixed code and the stored openid as one JSON value in the param query parameter;
        // a missing openid is sent as an empty string.
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", "1024");
            jo.put("openid", getBKLoginInfo("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder().scheme("https")
                .authority("quizapp.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param", jo.toString())
                .build();
        Log.d("uri", "uri:" + uri);

        RequestParams requestParams = new RequestParams();
        requestParams.setUri(uri.toString());

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("results", "results:" + result);
                    JSONObject jo = new JSONObject(result);
                    JSONArray jaKnowledges = jo.optJSONArray("knowledges");
                    challengeDataArray.clear();
                    //首先查看所有问题的数组
                    String queIndex = getBKLoginInfo("QuestionTimeIndex");
                    if (queIndex.equals("")) {
                        queIndex = "0";
                    }
                    // Builds the pool in rounds: round i takes the i-th question of every
                    // knowledge that has one, for at most 30 rounds. Example: K1 with two
                    // questions and K2 with one give K1q0, K2q0, K1q1.
                    for (int i = 0; i < 30; i++) {
                        for (int j = 0; j < jaKnowledges.length(); j++) {
                            JSONObject joKnowledges = (JSONObject) jaKnowledges.get(j);
                            JSONArray jaQuestions = joKnowledges.optJSONArray("questions");
                            if (jaQuestions.length() > i) {
                                JSONObject joQuestions = jaQuestions.optJSONObject(i);
                                QuestionBean qb = new QuestionBean();
                                qb.setquestionId(joQuestions.optString("questionId"));
                                qb.setknowledgeId(joQuestions.optString("knowledgeId"));
                                qb.settitle(joQuestions.optString("title"));
                                qb.setanswer(joQuestions.optString("answer"));
                                qb.setvoice(joQuestions.optString("voice"));
                                qb.settype(joQuestions.optString("type"));
                                qb.setImage(joQuestions.optString("image"));
                                // get returns the raw JSON value, so this matches only a numeric
                                // 0. A type sent as the string "0" leaves titleA and titleB null.
                                if (joQuestions.get("type").equals(0)) {
                                    qb.settitleA(joQuestions.optString("titleA"));
                                    qb.settitleB(joQuestions.optString("titleB"));
                                }
                                challengeDataAllArray.add(qb);
                            }
                        }
                    }
                    // Ten questions for up to two players and fifteen from three on. me counts, so
                    // ba plus me plays 10, while ba, ma plus me play 15.
                    int Maxqn = 10;
                    if (familyPlayerArray.size() > 2) {
                        Maxqn = 15;
                    }
                    // The stored start position continues where the last game ended and wraps to 0
                    // at the end of the pool. Example: pool of 25, stored 20, 10 questions →
                    // positions 20–24 then 0–4, and 5 is saved for the next game. The pool must
                    // not be empty, or get throws and xUtils hands that to onError.
                    int QuestionIndex = Integer.parseInt(queIndex);
                    // A pool smaller than the count repeats questions within one game: a pool of 4
                    // with 10 questions gives positions 0–3, 0–3, then 0–1.
                    for (int i = 0; i < Maxqn; i++) {
                        if (QuestionIndex >= challengeDataAllArray.size()) {
                            QuestionIndex = 0;
                            // The 0 saved here is overwritten by addQuestionIndex once the loop
                            // ends.
                            saveBKLoginInfo("QuestionTimeIndex", "0");
                        }
                        challengeDataArray.add(challengeDataAllArray.get(QuestionIndex));
                        QuestionIndex++;
                    }
                    currentQuestionEndIndex = QuestionIndex;
                    // Saved right away, so the next game starts after these questions even if this
                    // one is left early.
                    addQuestionIndex();
                    // Debug listing of every chosen question with its answer.
                    for (int i = 0; i < challengeDataArray.size(); i++) {
                        QuestionBean questionBean = challengeDataArray.get(i);
                        if (questionBean.gettype().equals("0")) {
                            Log.d("检查", questionBean.gettitle() + questionBean.gettitleA() + "  " + questionBean.gettitleB() + "   i:" + questionBean.getanswer() + String.valueOf(i));
                        } else {
                            Log.d("检查", questionBean.gettitle() + questionBean.getanswer() + "   i:" + String.valueOf(i));
                        }
                    }
                    // The answer buttons get listeners only once questions exist. Until the
                    // response arrives taps do nothing; if the request fails the screen closes.
                    setFirstQuestion();
                    AChoiceClick();
                    BChoiceClick();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // No questions (no network or a bad reply): nothing can be played, so the screen
            // says so and closes.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast("请检查网络");
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //布置第一道题目
    public void setFirstQuestion() {
        // Shows question 1 at once, with no delay and no voice. Its prompt comes from
        // playFirstAudio at the end of the countdown, so if the reply arrives after that, the
        // first prompt is not played.
        QuestionBean qBean = challengeDataArray.get(0);
        if (challengeDataArray.get(0).getImage().equals("")) {
            centerImageContent.setVisibility(View.INVISIBLE);
            centerImage.setVisibility(View.INVISIBLE);
            centerContent.setVisibility(View.VISIBLE);
            centerContent.setText(qBean.gettitle());
        } else {
            centerImageContent.setVisibility(View.VISIBLE);
            centerImage.setVisibility(View.VISIBLE);
            centerContent.setVisibility(View.INVISIBLE);
            centerImageContent.setText(qBean.gettitle());
            Glide.with(FamilyPlayingActivity.this).load("https://data.quizapp.example/" + qBean.getImage()).bitmapTransform(new RoundedCornersTransformation(FamilyPlayingActivity.this, 38/*圆角大小*/, 0/*外边框*/, RoundedCornersTransformation.CornerType.ALL)).dontAnimate().override(200, 200).into(centerImage);
        }

        if (challengeDataArray.get(0).getanswer().equals("1") || challengeDataArray.get(0).getanswer().equals("0")) {
            tvChoiceA.setText("  A  " + "正确");
            tvChoiceB.setText("  B  " + "错误");
        } else {
            tvChoiceA.setText("  A  " + challengeDataArray.get(0).gettitleA());
            tvChoiceB.setText("  B  " + challengeDataArray.get(0).gettitleB());
        }
    }

    //A选项的点击
    public void AChoiceClick() {
        // Each tap that passes the debounce renews the 30 s wake lock, then judges the answer for
        // question currentIndex.
        RLATextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentClickPauseCountdownProofreading();
                if (canClick()) {
                    try {
                        wakeLock.acquire(30000);
                    } catch (Exception e) {
                    }
                    QuestionBean qb = challengeDataArray.get(currentIndex - 1);
                    // For true/false, A stands for true, so an answer of 1 makes A the right
                    // choice.
                    if (qb.getanswer().equals("1") || qb.getanswer().equals("0")) {
                        //判断题的情况
                        if (qb.getanswer().equals("1")) {
                            currentIndex++;
                            RLATextView.setBackgroundResource(R.drawable.choiceselectrightbg);
                            // A correct answer on the last question makes every player still in
                            // the list a winner.
                            if (currentIndex > challengeDataArray.size()) {
                                showWinners();
                            } else {
                                playCorrectMusic(true);
                                // With one player left the next question is not drawn, since
                                // doCorrectChoiceAndShowNextPlayer ends the game at once.
                                if (familyPlayerArray.size() > 1) {
                                    showNextAndPlay(true);
                                }
                                doCorrectChoiceAndShowNextPlayer();
                            }
                        } else {
                            currentIndex++;
                            RLATextView.setBackgroundResource(R.drawable.choiceselectwrongbg);
                            if (currentIndex > challengeDataArray.size()) {
                                wrongOnLastQuestion();
                            } else {
                                // The loser screen opens first, while currentPlayerName still
                                // names the loser; the removal follows.
                                showLostPlayerName(1);
                                playCorrectMusic(false);
                                if (familyPlayerArray.size() > 1) {
                                    showNextAndPlay(false);
                                }
                                doWrongChoiceAndShowNextPlayer();
                            }
                        }
                    } else {
                        //选择的情况
                        String correctChoice = qb.getanswer();
                        Log.d("correctChoice: ", correctChoice);
                        // For two-choice questions the answer letter names the right button.
                        if (correctChoice.equals("A")) {
                            //判断是否成功了
                            RLATextView.setBackgroundResource(R.drawable.choiceselectrightbg);
                            currentIndex++;
                            if (currentIndex > challengeDataArray.size()) {
                                showWinners();
                            } else {
                                playCorrectMusic(true);
                                if (familyPlayerArray.size() > 1) {
                                    showNextAndPlay(true);
                                }
                                doCorrectChoiceAndShowNextPlayer();
                            }
                        } else {
                            RLATextView.setBackgroundResource(R.drawable.choiceselectwrongbg);
                            currentIndex++;
                            if (currentIndex > challengeDataArray.size()) {
                                wrongOnLastQuestion();
                            } else {
                                showLostPlayerName(1);
                                playCorrectMusic(false);
                                if (familyPlayerArray.size() > 1) {
                                    showNextAndPlay(false);
                                }
                                doWrongChoiceAndShowNextPlayer();
                            }
                        }
                    }

                }
            }
        });
    }

    //B选项的点击
    public void BChoiceClick() {
        // Mirrors the A handler: B is right for a true/false answer of 0 or a two-choice answer of
        // B.
        RLBTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentClickPauseCountdownProofreading();
                if (canClick()) {
                    try {
                        wakeLock.acquire(30000);
                    } catch (Exception e) {
                    }
                    QuestionBean qb = challengeDataArray.get(currentIndex - 1);
                    if (qb.getanswer().equals("1") || qb.getanswer().equals("0")) {
                        //判断题的情况
                        if (qb.getanswer().equals("0")) {
                            RLBTextView.setBackgroundResource(R.drawable.choiceselectrightbg);
                            currentIndex++;
                            if (currentIndex > challengeDataArray.size()) {
                                showWinners();
                            } else {
                                playCorrectMusic(true);
                                if (familyPlayerArray.size() > 1) {
                                    showNextAndPlay(true);
                                }
                                doCorrectChoiceAndShowNextPlayer();
                            }
                        } else {
                            RLBTextView.setBackgroundResource(R.drawable.choiceselectwrongbg);
                            currentIndex++;
                            if (currentIndex > challengeDataArray.size()) {
                                wrongOnLastQuestion();
                            } else {
                                showLostPlayerName(1);
                                playCorrectMusic(false);
                                if (familyPlayerArray.size() > 1) {
                                    showNextAndPlay(false);
                                }
                                doWrongChoiceAndShowNextPlayer();
                            }
                        }
                    } else {
                        //选择的情况
                        if (challengeDataArray.get(currentIndex - 1).getanswer().equals("B")) {
                            //判断是否成功了
                            RLBTextView.setBackgroundResource(R.drawable.choiceselectrightbg);
                            currentIndex++;
                            if (currentIndex > challengeDataArray.size()) {
                                showWinners();
                            } else {
                                playCorrectMusic(true);
                                if (familyPlayerArray.size() > 1) {
                                    showNextAndPlay(true);
                                }
                                doCorrectChoiceAndShowNextPlayer();
                            }
                        } else {
                            RLBTextView.setBackgroundResource(R.drawable.choiceselectwrongbg);
                            currentIndex++;
                            if (currentIndex > challengeDataArray.size()) {
                                wrongOnLastQuestion();
                            } else {
                                showLostPlayerName(1);
                                playCorrectMusic(false);
                                if (familyPlayerArray.size() > 1) {
                                    showNextAndPlay(false);
                                }
                                doWrongChoiceAndShowNextPlayer();
                            }
                        }
                    }
                }
            }
        });
    }

    //超时未答按答错处理
    void wrongClick() {
        // A timeout counts as a wrong answer by the current player and moves on to the next
        // question, but it leaves both choice backgrounds unchanged.
        currentIndex++;
        if (currentIndex <= challengeDataArray.size()) {
            showLostPlayerName(1);
            playCorrectMusic(false);
            if (familyPlayerArray.size() > 1) {
                showNextAndPlay(false);
            }
            doWrongChoiceAndShowNextPlayer();
        } else {
            wrongOnLastQuestion();
        }
    }

    //最后一题答错或超时:只剩一人时全部失败,否则答错者出局,其余选手获胜
    void wrongOnLastQuestion() {
        if (familyPlayerArray.size() == 1) {
            doWrongChoiceAndShowNextPlayer();
        } else {
            // remove(Object) drops the player by value, so everyone left in the list is passed on
            // as a winner.
            familyPlayerArray.remove(currentPlayerName);
            showWinners();
        }
    }

    void currentClickPauseCountdownProofreading() {

    }

    //将信息存储到本地的sh文件中
    public void saveBKLoginInfo(String key, String result) {
        // Every value lives in one private preferences file, with a prefix on each key. commit
        // writes synchronously, and its result is ignored.
        SharedPreferences sharedPref = getSharedPreferences(
                "BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("BK_Login_" + key, result);
        editor.commit();
    }

    //获取本地sh文件中保存的信息
    public String getBKLoginInfo(String key) {
        SharedPreferences sharedPref = getSharedPreferences(
                "BK_Login_Info", MODE_PRIVATE);
        // A missing key reads as an empty string, which callers treat as having no value, or as
        // position 0.
        return sharedPref.getString("BK_Login_" + key, "");
    }

    //重置题目数组
    public void resetChallengeDataArray() {
        // Moves the stored value on by one and treats it as a block number, taking ten questions
        // from block × 10. Example: with a pool of 40, stored 1 becomes 2 and gives positions
        // 20–29. Here the stored value counts blocks of ten, while the fetch stores a pool
        // position.
        String queIndex = getBKLoginInfo("QuestionTimeIndex");
        if (queIndex.equals("")) {
            queIndex = "0";
        }
        int queIndexi = Integer.parseInt(queIndex) + 1;
        saveBKLoginInfo("QuestionTimeIndex", String.valueOf(queIndexi));
        queIndex = getBKLoginInfo("QuestionTimeIndex");
        challengeDataArray.clear();
        for (int i = 0; i < 10; i++) {
            int startQuestionIndex = Integer.parseInt(queIndex) * 10;
            int currentQuestionIndex = startQuestionIndex + i;
            if (currentQuestionIndex >= challengeDataAllArray.size()) {
                currentQuestionIndex = currentQuestionIndex - challengeDataAllArray.size();
                saveBKLoginInfo("QuestionTimeIndex", "0");
                queIndex = "0";
            }
            challengeDataArray.add(challengeDataAllArray.get(currentQuestionIndex));
        }
    }

    //重置头像为自己的图片
    public void resetHeadImage(ImageView imageView) {
        // With no stored URL the view keeps whatever image it had, which may be the previous
        // player's.
        if (!getBKLoginInfo("headimgurl").equals("")) {
            Glide.with(FamilyPlayingActivity.this).load(getBKLoginInfo("headimgurl")).bitmapTransform(new RoundedCornersTransformation(FamilyPlayingActivity.this, 180, 0, RoundedCornersTransformation.CornerType.ALL)).into(imageView);
        }
    }

    //播放语音弹窗
    public void playTipMusic(String tempVoiceFile) {
        // Released and nulled in onDestroy; a turn posted before that shows and plays nothing.
        if (httpMediaPlayer == null) {
            return;
        }
        // Cleared here and set again by initPopupWindow, so the timer stays frozen for the popup's
        // 1.8 s.
        isPOPCountdown = false;
        if (httpMediaPlayer != null) {
            if (httpMediaPlayer.isPlaying()) {
                httpMediaPlayer.stop();//停止
                httpMediaPlayer.reset();
                isPlaying = false;
            }
        }
        // The announcement asset is named by its spoken text; an unknown player code leaves a bare
        // .mp3 file name.
        String playName = "";
        if (currentPlayerName.equals("ba")) {
            playName = "轮到爸爸答题了";
        } else if (currentPlayerName.equals("ma")) {
            playName = "轮到妈妈答题了";
        } else if (currentPlayerName.equals("gg")) {
            playName = "轮到哥哥答题了";
        } else if (currentPlayerName.equals("dd")) {
            playName = "轮到弟弟答题了";
        } else if (currentPlayerName.equals("jj")) {
            playName = "轮到姐姐答题了";
        } else if (currentPlayerName.equals("mm")) {
            playName = "轮到妹妹答题了";
        } else if (currentPlayerName.equals("me")) {
            playName = "轮到你答题了";
        } else {
            playName = "";
        }
        initPopupWindow(0);
        // Chains the question's voice after the announcement. playHttpVoice then replaces this
        // listener, so the voice does not restart itself when it finishes.
        httpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer m) {
                playHttpVoice(tempVoiceFile);
            }
        });
        AssetManager am = getAssets();
        String fileName = "jimmyencyres/familytipvoice/" + playName + ".mp3";
        try {
            httpMediaPlayer.reset();
            AssetFileDescriptor afd = am.openFd(fileName);
            httpMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            httpMediaPlayer.prepare();
            httpMediaPlayer.start();
            isPlaying = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //播放挑战题目语音
    public void playHttpVoice(String tempVoiceFile) {
        // Stops any voice still running before loading the new URL.
        if (isPlaying) {
            if (httpMediaPlayer.isPlaying()) {
                httpMediaPlayer.stop();//停止
                httpMediaPlayer.reset();
                isPlaying = false;
            }
        }
        try {
            httpMediaPlayer.reset();
            httpMediaPlayer.setDataSource(tempVoiceFile);
            // Loaded off the main thread, so a slow network holds up neither the screen nor the
            // timer; the voice starts once it is ready.
            httpMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer m) {
                    m.start();
                }
            });
            httpMediaPlayer.prepareAsync();
            // Set before preparation finishes, so it means started or still loading.
            isPlaying = true;
            // 播放完成后触发该事件
            httpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer arg0) {
                    isPlaying = false;
                }
            });
        } catch (IOException e) {
            isPlaying = false;
        }
    }

    //停止播放语音
    void stopHttpVoice() {
        // Used before leaving for a result screen. A player that is not in a state pause accepts
        // throws IllegalStateException, which is swallowed here.
        Log.d("fpa", "被调用");
        try {
            if (httpMediaPlayer != null) {
                httpMediaPlayer.pause();//停止
                httpMediaPlayer.reset();
                isPlaying = false;
            }
        } catch (IllegalStateException e) {
        }
    }

    //播放第一题语音
    public void playFirstAudio() {
        // Covers the case where the countdown ends before the question reply has arrived.
        if (challengeDataArray != null && challengeDataArray.size() > 0) {
            playTipMusic("https://data.quizapp.example/" + challengeDataArray.get(0).getvoice() + ".mp3");

        }
    }

    public void playCorrectMusic(Boolean isCorrect) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A loser screen opened by showLostPlayerName returns here. On OK with data, the question
        // at currentIndex is announced and voiced, which the wrong-answer path skipped. The win
        // and all-lose screens are opened just before finish(), so the game ends there.
        if (requestCode == FAMILYRESULT_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    playTipMusic("https://data.quizapp.example/" + challengeDataArray.get(currentIndex - 1).getvoice() + ".mp3");
                }
            }
        }
    }

    //保存下一次的题目起始位置
    public void addQuestionIndex() {
        saveBKLoginInfo("QuestionTimeIndex", String.valueOf(currentQuestionEndIndex));
    }


    public void showWinners() {
        // Every player still in familyPlayerArray is passed as a winner. onlyOne false sets this
        // apart from the last-survivor win in doCorrectChoiceAndShowNextPlayer.
        Intent familyResultWinI = new Intent(FamilyPlayingActivity.this, FamilyPlayingSingleResultActivity.class);
        familyResultWinI.putExtra("isWin", true);
        familyResultWinI.putExtra("onlyOne", false);
        for (int i = 0; i < familyPlayerArray.size(); i++) {
            winnerArray.add(familyPlayerArray.get(i));
        }
        familyResultWinI.putStringArrayListExtra("winners", winnerArray);
        startActivityForResult(familyResultWinI, FAMILYRESULT_CODE);
        finish();
    }

    PowerManager.WakeLock wakeLock = null;//保持屏幕唤醒
    PowerManager powerManager = null;

    // 退出
    @Override
    protected void onDestroy() {
        // Set first so the tick already posted sees it and stops sending, ending the timer loop
        // within about 100 ms.
        isNcOver = true;
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy" + isNcOver);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }
        try {
            if (httpMediaPlayer != null) {
                httpMediaPlayer.stop();
                httpMediaPlayer.release();
                // Setting the field to null lets the guard in playTipMusic skip turns posted after
                // destruction.
                httpMediaPlayer = null;
            }
        } catch (Exception e) {
        }

        try {
            // One release frees the uncounted lock however many taps renewed it; any failure is
            // ignored.
            wakeLock.release();
        } catch (Exception e) {
        }
    }

    // 暂停
    @Override
    protected void onPause() {
        // Freezes the timer while another screen, such as a result screen, is in front. The
        // players are muted, not paused, so audio keeps running silently and comes back mid-way at
        // full volume.
        isPauseCountdown = true;
        super.onPause();
        LogUtils.i(TAG, "onPause" + isPauseCountdown);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0f, 0f);
            }
        } catch (Exception e) {
        }
        try {
            if (httpMediaPlayer != null) {
                httpMediaPlayer.setVolume(0f, 0f);
            }
        } catch (Exception e) {
        }

    }

    // 继续
    @Override
    protected void onResume() {
        // Unfreezes the timer and restores full volume on both players.
        isPauseCountdown = false;
        super.onResume();
        LogUtils.i(TAG, "onResume" + isPauseCountdown);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1f, 1f);
            }
        } catch (Exception e) {
        }
        try {
            if (httpMediaPlayer != null) {
                httpMediaPlayer.setVolume(1f, 1f);
            }
        } catch (Exception e) {
        }

    }

    /**
     * True from the start of a voice until it finishes or is stopped; playHttpVoice reads it.
     */
    boolean isPlaying = false;

    /**
     * Builds a new full-screen turn popup on each call, showing the current player's picture and
     * line, and freezes the timer until DisPopupWindow dismisses it 1.8 s later.
     */
    protected void initPopupWindow(int i) {
        isPOPCountdown = true;
        LogUtils.i("ADGN", "显示PopupWindow");
        popipWindow_view = getLayoutInflater().inflate(R.layout.pop_family_whoplay, null, false); // 设置布局文件
        popupWindow = new PopupWindow(popipWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setAnimationStyle(R.style.PopupAnimation); // 设置动画
        popipWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true while the view is shown consumes every touch on the popup, so
                // tapping it does nothing during the announcement.
                return null != popipWindow_view && popipWindow_view.isShown();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        ImageView ivHead = (ImageView) popipWindow_view.findViewById(R.id.pop_iv_fwp);
        TextView tvIName = (TextView) popipWindow_view.findViewById(R.id.pop_tv_fwp);
        String playName = "";
        if (currentPlayerName.equals("ba")) {
            playName = "轮到爸爸答题了";
        } else if (currentPlayerName.equals("ma")) {
            playName = "轮到妈妈答题了";
        } else if (currentPlayerName.equals("gg")) {
            playName = "轮到哥哥答题了";
        } else if (currentPlayerName.equals("dd")) {
            playName = "轮到弟弟答题了";
        } else if (currentPlayerName.equals("jj")) {
            playName = "轮到姐姐答题了";
        } else if (currentPlayerName.equals("mm")) {
            playName = "轮到妹妹答题了";
        } else if (currentPlayerName.equals("me")) {
            playName = "轮到你答题了";
        } else {
            playName = "";
        }
        tvIName.setText(playName + "");
        if (currentPlayerName.equals("ba")) {
            ivHead.setImageResource(R.drawable.family_father);
        } else if (currentPlayerName.equals("ma")) {
            ivHead.setImageResource(R.drawable.family_mather);
        } else if (currentPlayerName.equals("gg")) {
            ivHead.setImageResource(R.drawable.family_brother);
        } else if (currentPlayerName.equals("dd")) {
            ivHead.setImageResource(R.drawable.family_littlebrother);
        } else if (currentPlayerName.equals("jj")) {
            ivHead.setImageResource(R.drawable.family_sister);
        } else if (currentPlayerName.equals("mm")) {
            ivHead.setImageResource(R.drawable.family_youngersister);
        } else if (currentPlayerName.equals("me")) {
            resetHeadImage(ivHead);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(popipWindow_view);
        DisPopupWindow();
    }

    void DisPopupWindow() {
        // 1800 ms from now, unfreezes the timer and dismisses whichever popup the field then
        // holds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (popupWindow != null) {
                    isPOPCountdown = false;
                    popupWindow.dismiss();
                }
            }
        }, 1800);
    }
}
