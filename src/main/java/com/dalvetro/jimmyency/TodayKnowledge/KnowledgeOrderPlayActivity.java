/*
 * Plays an ordered series of audio episodes passed in through the Intent as parallel lists, where
 * each episode has a short title clip followed by a main clip. showAndPlay chooses which clip of
 * an index to play by flipping isTitleVoice. playVoice then downloads that clip to a single local
 * file, and playVoiceDownladed prepares the MediaPlayer and starts it. The player's completion
 * listener calls showAndPlay again, which chains title clip, main clip and next episode. A single
 * background thread polls the player once a second and posts position and duration to handler,
 * which moves the progress bar on the UI thread. Users without the isVip flag in the BK_Login_Info
 * preferences are kept to the first five episodes; going past them opens a login screen when no
 * openid is stored, or a payment screen otherwise.
 */
package com.dalvetro.jimmyency.TodayKnowledge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.PhoneLoginActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.UserLoginActivity;
import com.dalvetro.jimmyency.pay.PayActivity;
import com.dalvetro.jimmyency.pay.SelectPayActivity;
import com.dalvetro.jimmyency.utils.AudioMngHelper;
import com.dalvetro.jimmyency.utils.LogUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vondear.rxtools.view.dialog.RxDialogLoading;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class KnowledgeOrderPlayActivity extends BaseActivity {
    static final private String TAG_AFT="AudioFocusTest";
    /**
     * Parallel lists indexed by currentIndex; onCreate replaces them with the Intent extras. The
     * title, title-URL and image lists must cover every index of urlList, because urlList's size
     * sets the wrap-around range.
     */
    ArrayList<String> urlList = new ArrayList<String>();
    ArrayList<String> titleList = new ArrayList<String>();
    ArrayList<String> titleUrlList = new ArrayList<String>();
    ArrayList<String> imageUrlList = new ArrayList<String>();
    TextView indexTextView;
    ImageView preOrderPlay;
    ImageView nextOrderPlay;
    ImageView btnVolumeDown;
    ImageView btnVolumeUp;
    ImageView pausePlay;
    TextView titleView;
    TextView totalTime;
    RxDialogLoading mRxDialog;
    MediaPlayer mp;
    /**
     * Zero-based episode position; the counter on screen shows it plus one.
     */
    int currentIndex;
    String dUrl;
    String dPath;
    String dUnZipPath;
    SeekBar volumeSeekBar;
    SeekBar audioSeekBar;
    /**
     * Time in milliseconds of the last click that canClick accepted.
     */
    long lastClick = 0;
    AudioManager audioManager;
    //木有用，用来改变手机音量的
    int currentVolume = 5;
    int currentAudioProgress = 0;
    String TAG = "KOPA";
    /**
     * True while the finger is on the audio bar, so handler stops moving the thumb under it.
     */
    Boolean isUserGragAudioProgress = false;
    /**
     * Built on the main thread when the activity is created, so messages from the polling thread
     * are handled on the UI thread, where views may be touched.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle_GetThreadMsg = msg.getData();
            int allTime = bundle_GetThreadMsg.getInt("duration");
            int nowPlayPosition = bundle_GetThreadMsg.getInt("currentPosition");
//fixme  没总时间的暂时倒不处理
            if(allTime<6000){
                audioSeekBar.setProgress(0);
                return;
            }
            //如果用户正在拖动进度条 则不更新播放进度
            if(!isUserGragAudioProgress){
                // Max and progress are both in milliseconds, so the value read back when a drag
                // ends can be passed straight to seekTo.
                audioSeekBar.setMax(allTime);
                audioSeekBar.setProgress(nowPlayPosition);
            }
            LogUtils.i(TAG, "音频进度条设置为" + "  总时间:" +allTime+"   当前进度:"+nowPlayPosition);
        }
    };
    /**
     * Loop flag for the polling thread; each playback sets it true and onDestroy sets it false.
     */
    boolean keepPolling = true;
    Thread updateSB_Thread = null;
    boolean isvip;
    /**
     * Says which clip of the current index plays next: true means the title clip, false the main
     * clip. showAndPlay flips it after choosing.
     */
    Boolean isTitleVoice;
    AudioMngHelper mAudioMngHelper;
    //记录音频焦点的监听

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG_AFT, "AUDIOFOCUS_GAIN其他应用申请焦点之后又释放焦点");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(TAG_AFT, "AUDIOFOCUS_LOSS长时间丢失焦点");
                    try {
                        // mp stays null until the first download finishes, so an early focus loss
                        // throws here; the catch only logs it.
                        if (mp.isPlaying()) {
                            mp.pause();
                            pausePlay.setImageResource(R.drawable.kop_play_playaudio);
                        }
                    }catch (Exception e){
                        Log.d(TAG, "AUDIOFOCUS_LOSS1..."+e.toString());
                    }

                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK短暂性丢失焦点并作降音处理");
                    try {
                        if (mp.isPlaying()) {
                            mp.pause();
                            pausePlay.setImageResource(R.drawable.kop_play_playaudio);
                        }
                    }catch (Exception e){
                        Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK1..."+e.toString());
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT短暂性丢失焦点");
                    try {
                        if (mp.isPlaying()) {
                            mp.pause();
                            pausePlay.setImageResource(R.drawable.kop_play_playaudio);
                        }
                    }catch (Exception e){
                        Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT1..."+e.toString());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_order_play);
        isvip = false;
        isTitleVoice = true;
        // getBKLoginInfo returns "" for a missing key rather than null, so a missing flag reads as
        // not VIP.
        if (getBKLoginInfo("isVip").equals("true")) {
            isvip = true;
        }
        Intent intent = getIntent();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested here and in onResume, and abandoned in onStop. Every kind of loss
        // pauses playback, including the duck case, and regaining focus does not resume it.
        audioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mAudioMngHelper = new AudioMngHelper(this);
        mRxDialog = new RxDialogLoading(KnowledgeOrderPlayActivity.this);
        //以下是接收传输过来的音频地址、封面图片、标题以及播放第几个
        urlList = intent.getStringArrayListExtra("OrderPlayUrlList");
        titleList = intent.getStringArrayListExtra("OrderPlayTitleList");
        titleUrlList = intent.getStringArrayListExtra("OrderPlayTitleUrlList");
        imageUrlList = intent.getStringArrayListExtra("OrderPlayImageUrlList");
        // The start index must arrive as a decimal string; a missing or non-numeric extra makes
        // parseInt throw and the screen fails to open.
        currentIndex = Integer.parseInt(intent.getStringExtra("OrderPlayStartIndex"));
        //以下是初始化组件
        titleView = (TextView) findViewById(R.id.kop_top_title);
        preOrderPlay = (ImageView) findViewById(R.id.kop_center_pre);
        nextOrderPlay = (ImageView) findViewById(R.id.kop_center_next);
        totalTime = (TextView) findViewById(R.id.kop_seek_bar_time);
        indexTextView = (TextView) findViewById(R.id.kop_index_textview);
        pausePlay = (ImageView) findViewById(R.id.kop_center_play_pause);
        volumeSeekBar = (SeekBar) findViewById(R.id.kop_center_volume_bg);
        audioSeekBar = (SeekBar) findViewById(R.id.kop_seek_bar);
        btnVolumeDown = findViewById(R.id.kop_center_low);
        btnVolumeUp = findViewById(R.id.kop_center_up);
        volumeSeekBar.setProgress(mAudioMngHelper.get100CurrentVolume());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.i("音量进度条拖动到了" + progress + "  还在拖动嘛?:" + fromUser);
                // Also fires for setProgress calls made by the volume buttons, because fromUser is
                // not checked; the value is then written back to the helper.
                mAudioMngHelper.setVoice100(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //音频进度条
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                LogUtils.i("音频进度条拖动到了" + progress + "  是否用户" + fromUser);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.i("开始拖动音频进度条");
                isUserGragAudioProgress = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.i("结束拖动音频进度条");
                isUserGragAudioProgress = false;
                // A seek before any clip has loaded throws on the null player; the empty catch
                // ignores it.
                int result = seekBar.getProgress();
                try {
                    mp.seekTo(result);
                }catch (Exception e){

                }

            }
        });
        //显示并播放本期，模式为立即播放
        showAndPlay(currentIndex);
        //前期
        preOrderPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClick()) {
                    if (!isvip) {
                        // Users without VIP do not wrap from the first episode to the last; VIP
                        // users wrap through getCurrentPlayIndex.
                        if (currentIndex - 1 < 0) {
                            // An empty stored openid means no login, so a login screen opens.
                            // Which login screen depends on whether the chat app checked by
                            // isWxAppInstalledAndSupported is present.
                            if (getBKLoginInfo("openid").equals("") || getBKLoginInfo("openid").equals(null)) {
                                if (isWxAppInstalledAndSupported(KnowledgeOrderPlayActivity.this)) {
                                    Intent intent = new Intent(KnowledgeOrderPlayActivity.this, PhoneLoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(KnowledgeOrderPlayActivity.this, UserLoginActivity.class);
                                    startActivity(intent);
                                }
                                return;
                            } else {
                                if (isWxAppInstalledAndSupported(KnowledgeOrderPlayActivity.this)) {
                                    Intent intent = new Intent(KnowledgeOrderPlayActivity.this, SelectPayActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(KnowledgeOrderPlayActivity.this, PayActivity.class);
                                    startActivity(intent);
                                }
                            }
                            // Only the payment path pauses here. The login path returns early, but
                            // onPause pauses the clip once the new screen covers this one.
                            if (mp != null && mp.isPlaying()) {
                                mp.pause();
                                pausePlay.setImageResource(R.drawable.kop_play_playaudio);
                            }
                        } else {
                            isTitleVoice = true;
                            showAndPlay(getCurrentPlayIndex(false));
                        }
                    } else {
                        isTitleVoice = true;
                        showAndPlay(getCurrentPlayIndex(false));
                    }
                }
            }
        });
        //后期
        nextOrderPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClick()) {
                    if (!isvip) {
                        // The free range is indices 0 to 4. At index 4, 4 + 1 >= 5, so the button
                        // opens login or payment instead of playing index 5.
                        if (currentIndex + 1 >= 5) {
                            if (getBKLoginInfo("openid").equals("") || getBKLoginInfo("openid").equals(null)) {
                                if (isWxAppInstalledAndSupported(KnowledgeOrderPlayActivity.this)) {
                                    Intent intent = new Intent(KnowledgeOrderPlayActivity.this, PhoneLoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(KnowledgeOrderPlayActivity.this, UserLoginActivity.class);
                                    startActivity(intent);
                                }
                                return;
                            }
                            if (isWxAppInstalledAndSupported(KnowledgeOrderPlayActivity.this)) {
                                Intent intent = new Intent(KnowledgeOrderPlayActivity.this, SelectPayActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(KnowledgeOrderPlayActivity.this, PayActivity.class);
                                startActivity(intent);
                            }
                            if (mp != null && mp.isPlaying()) {
                                mp.pause();
                                pausePlay.setImageResource(R.drawable.kop_play_playaudio);
                            }
                        } else {
                            isTitleVoice = true;
                            showAndPlay(getCurrentPlayIndex(true));
                        }
                    } else {
                        isTitleVoice = true;
                        showAndPlay(getCurrentPlayIndex(true));
                    }
                }
            }
        });
        //播放/停止
        pausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canClick()) {
                    // Clicks before the first download finishes do nothing, because mp is still
                    // null.
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.pause();
                            pausePlay.setImageResource(R.drawable.kop_play_playaudio);
                        } else {
                            mp.start();
                            pausePlay.setImageResource(R.drawable.kop_pause_playaudio);
                        }
                    }
                }
            }
        });
		//调节手机音量,增加一档
        btnVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAudioMngHelper.addVoice100();
                volumeSeekBar.setProgress(mAudioMngHelper.get100CurrentVolume());
            }
        });
		//调节手机音量,减少一档
        btnVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAudioMngHelper.subVoice100();
                volumeSeekBar.setProgress(mAudioMngHelper.get100CurrentVolume());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus given up in onStop is asked for again on return.
        audioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Rechecks the flag on return, for example from the payment screen, so a purchase unlocks
        // playback without a restart. The flag is never set back to false here.
        if (!isvip) {
            if (getBKLoginInfo("isVip").equals("true")) {
                isvip = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is not resumed in onResume; the user presses play again.
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            pausePlay.setImageResource(R.drawable.kop_play_playaudio);
        }
    }

    //显示期号及播放音频
    public void showAndPlay(int index) {
        // Playback is asynchronous: this call only starts a download, and the clip begins later in
        // playVoiceDownladed.
        Log.d("index", String.valueOf(index) + "  " + titleUrlList.get(index));
        if (isTitleVoice) {
            Log.d("titleUrlList:", titleUrlList.get(index));
            playVoice(titleUrlList.get(index),false);
        } else {
            Log.d("urlList:", urlList.get(index));
            playVoice(urlList.get(index),true);
        }
        // Flipping after the choice makes the next call, from completion or a button, play the
        // other clip of the pair.
        isTitleVoice = !isTitleVoice;
        pausePlay.setImageResource(R.drawable.kop_pause_playaudio);
        titleView.setText(titleList.get(index));
        // One-based counter over the urlList size; index 2 of 10 clips shows "3 / 10".
        indexTextView.setText(String.valueOf(index + 1) + " / " + String.valueOf(urlList.size()));
        // The download has not finished yet, so this reads the duration of the player as the
        // previous clip left it. updateTotalTime overwrites the label later, or playVoiceDownladed
        // clears it.
        int second = mp != null ? toSecond(mp.getDuration()) : 0;
        String time = toMinute(second);
        // Because toSecond adds one, durations under 4000 ms give "0:0" to "0:4" and keep the old
        // label. For example, 3500 ms becomes 4 s, "0:4", which is skipped; 4000 ms becomes "0:5",
        // which is shown.
        if (!"0:0".equals(time) && !"0:1".equals(time) && !"0:2".equals(time) && !"0:3".equals(time) && !"0:4".equals(time)) {
            totalTime.setText(time);
            LogUtils.i("ADGN", "showAndPlay显示进度条" + time);
        } else {
            LogUtils.i("ADGN", "showAndPlay冗余进度条" + time);
        }

    }

    /**
     * Runs only after a main clip has been prepared, so getDuration here belongs to the clip that
     * is now playing. Labels "0:1" to "0:3" are left as they were.
     */
    void updateTotalTime() {
        int second = mp != null ? toSecond(mp.getDuration()) : 0;
        String time = toMinute(second);
        if ("0:1".equals(time) || "0:2".equals(time) || "0:3".equals(time)) {
            LogUtils.i("ADGN", "冗余进度条" + time);

        } else {
            totalTime.setText(time);
            LogUtils.i("ADGN", "显示进度条" + time);
        }
    }

    //取当前播放的期号,next-是否选择下一期
    public int getCurrentPlayIndex(Boolean next) {
        // Moves one step and wraps at both ends. Next from the last index gives 0; previous from 0
        // gives urlList.size() - 1.
        if (next) {
            currentIndex++;
        } else {
            currentIndex--;
        }
        if (currentIndex < 0) {
            currentIndex = urlList.size() - 1;
        }
        if (currentIndex >= urlList.size()) {
            currentIndex = 0;
        }

        return currentIndex;
    }

    //限制按钮频繁点击
    public boolean canClick() {

        long currentTime = System.currentTimeMillis();
        // Clicks less than 500 ms after the last accepted one are dropped without moving
        // lastClick. Clicks at 0, 300 and 600 ms pass, fail and pass. The volume buttons skip this
        // check.
        if (currentTime - lastClick < 500) {
            return false;
        }
        lastClick = currentTime;
        return true;
    }

    /**
     * The clip download in progress; a new clip or leaving the screen cancels it.
     */
    Callback.Cancelable download;
//下载并播放
    private void downloadFile(final String url, final String path, final boolean isVoice) {
        dUrl = url;
        dPath = path;
        LogUtils.i("下载地址是" + url);
        LogUtils.i("保存地址是" + path);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(path);
        // Every clip goes to the same file, so an earlier request that finishes late would
        // overwrite the file and start the wrong clip.
        if (download != null) {
            download.cancel();
        }
        download = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                LogUtils.i("下载成功" + url);
                // A download that ended just before the screen closed plays nothing.
                if (!isDestroyed()) {
                    playVoiceDownladed(path,isVoice);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failed clip is not played, and isTitleVoice has already been flipped by
                // showAndPlay.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });
    }
    public void playVoice(String voiceName,boolean isVoice) {
        // Every clip is saved to the same file, so each download overwrites the previous one and
        // cancels it if still running. The parameter is a name that becomes the file part of an
        // .mp3 URL.
        downloadFile("https://media.example/"+voiceName+".mp3", getFileStreamPath("voice") + "/test.mp3",isVoice);
    }
//播放逻辑
    void playVoiceDownladed(String path,boolean isVoice) {
        try {
            // A playing clip is stopped first. A new player is made only on the first call, and
            // the same instance is reused after that.
            if (mp != null && mp.isPlaying()) {
                mp.stop();
            } else if (mp == null) {
                mp = new MediaPlayer();
            }
        } catch (Exception e) {

        }
        try {
            // reset returns the player to its idle state from any state, which setDataSource
            // requires. prepare blocks until the local file is ready to start.
            mp.reset();
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
            // Re-arms the poll flag for this clip.
            keepPolling = true;
            //启动更新播放进度的线程
            if(isVoice){
          updateSeekBar();
          updateTotalTime();
            }else {
                totalTime.setText("");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d("语音播放失败--1", "msg");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("语音播放失败--2", "msg:"+e.toString());
        }
        // Set again on every playback of the same player, replacing the previous listener.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                Log.d("播放结束", "over");
                if (isvip) {
                    // After a title clip the flag is false, so the same index plays its main clip.
                    // After a main clip the flag is true, so playback moves to the next index.
                    if (!isTitleVoice) {
                        showAndPlay(currentIndex);
                    } else {
                        showAndPlay(getCurrentPlayIndex(true));
                    }
                } else {
                    if (!isTitleVoice) {
                        showAndPlay(currentIndex);
                    } else {
                        // Users without VIP stop after the fifth main clip ends and are sent to
                        // login or payment instead of advancing. Here the openid is tested only
                        // against "".
                        if (currentIndex + 1 >= 5) {
                            if (getBKLoginInfo("openid").equals("")) {
                                if (isWxAppInstalledAndSupported(KnowledgeOrderPlayActivity.this)) {
                                    Intent intent = new Intent(KnowledgeOrderPlayActivity.this, PhoneLoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(KnowledgeOrderPlayActivity.this, UserLoginActivity.class);
                                    startActivity(intent);
                                }
                                return;
                            }
                            if (isWxAppInstalledAndSupported(KnowledgeOrderPlayActivity.this)) {
                                Intent intent = new Intent(KnowledgeOrderPlayActivity.this, SelectPayActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(KnowledgeOrderPlayActivity.this, PayActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            showAndPlay(getCurrentPlayIndex(true));
                        }
                    }
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                Log.d("播放失败", "fail");
                // Returning false makes MediaPlayer call the completion listener, so a failed clip
                // still moves the chain on.
                return false;
            }
        });
    }

    private void updateSeekBar() {
        // Only one polling thread is ever started; later clips reuse it. It runs until keepPolling
        // turns false in onDestroy.
        if(updateSB_Thread == null){
            updateSB_Thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    // Sleeps one second, then reads position and duration. An interrupt ends the
                    // sleep early and the loop then checks the flag.
                    while(keepPolling){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int nowPlayPositon = 0;
                        int allTime = 0;
                        try {
                            // Reading a released or resetting player throws. Both values then stay
                            // 0, which handler treats as a short clip.
                            nowPlayPositon = mp.getCurrentPosition();
                            allTime = mp.getDuration();
                        }catch (Exception e){
                            LogUtils.i("ADGN","获取播放时间错误"+e.toString());
                        }


                        // Message.obtain reuses pooled messages, so no new one is allocated every
                        // second.
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putInt("duration", allTime);
                        bundle.putInt("currentPosition", nowPlayPositon);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            };
            updateSB_Thread.start();
        }
    }

    public int toSecond(int msecond) {
        // Integer division then plus one: 0 ms gives 1, 999 ms gives 1, 59999 ms gives 60.
        return msecond / 1000+1;
    }

    public String toMinute(int second) {

        // Seconds are not zero-padded; 126 s becomes "2:6", and 60 s becomes "1:0".
        int m = second / 60;
        int s = second % 60;
        String minutes = String.valueOf(m);
        String seconds = String.valueOf(s);
        return minutes + ":" + seconds;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mp != null) {
                // Releases the native player and clears the field, so later null checks see no
                // player.
                mp.release();
                mp = null;
            }

        } catch (Exception e) {

        }
        // Stops a pending download so its completion does not try to play after teardown.
        if (download != null) {
            download.cancel();
        }
        try {
            // Ends the poll loop, and the interrupt cuts its sleep short. If no main clip ever
            // played, the thread is null; the call throws and the catch absorbs it.
            keepPolling = false;
            updateSB_Thread.interrupt();
        }catch (Exception e){

        }

    }
    public void saveBKLoginInfo(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Keys are stored with the BK_Login_ prefix in the same file that getBKLoginInfo reads.
        // commit writes synchronously.
        editor.putString("BK_Login_" + key, value);
        editor.commit();
    }
    public String getBKLoginInfo(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        // A missing key yields "", never null, which is what the equality tests in the click
        // handlers and the completion listener rely on.
        return sharedPreferences.getString("BK_Login_" + key, "");

    }
    //退出时解注册
    @Override
    protected void onStop() {
        super.onStop();
        if (audioManager != null) {
            // Paired with the requests in onCreate and onResume; while stopped, this screen gives
            // up focus.
            audioManager.abandonAudioFocus(mAudioFocusChange);
        }

    }
    public static boolean isWxAppInstalledAndSupported(Context context) {
        String APP_ID="YOUR_WECHAT_APP_ID";
        boolean isAppSupported;
        // Asks the SDK first. If the SDK reports the app missing, it falls back to scanning
        // installed packages for the package name below.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, APP_ID);
        isAppSupported = msgApi.isWXAppInstalled() && msgApi.isWXAppInstalled();
        if (isAppSupported) {
            return true;
        } else {
            List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
            if (packageInfo != null) {
                for (int i = 0; i < packageInfo.size(); i++) {
                    String pn = packageInfo.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
