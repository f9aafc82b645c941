/*
 * Shows one knowledge item passed in through the launching Intent: its text, a rounded thumbnail
 * of its image, and a narration recording. Tapping the text plays the recording through playVoice,
 * which replaces the single MediaPlayer held in mp. Tapping the image opens a zoomable dialog that
 * receives a larger bitmap once Glide finishes loading it. Audio focus is requested in onCreate
 * and abandoned in onStop. The focus listener stops playback on any loss, onPause pauses it, and
 * onDestroy releases the player.
 */
package com.dalvetro.jimmyency.TodayKnowledge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.utils.GlideRoundTransform;
import com.vondear.rxtools.view.dialog.RxDialogScaleView;

import java.io.IOException;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class KnowledgeDetailActivity extends BaseActivity {
    private RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    TextView detailContent;
    ImageView detailImage;
    String knowledgeId = "";
    String content = "";
    /**
     * Relative file name appended to a fixed base address, used both for the thumbnail and for the
     * enlarged image in the dialog.
     */
    String image = "";//地址
    /**
     * Relative name of the recording; playVoice adds the base address in front and ".mp3" after
     * it.
     */
    String voicePath;//语音地址
    AudioManager audioManager;
    /**
     * The one player shared by playVoice, the lifecycle callbacks and the focus listener; it stays
     * null until create succeeds.
     */
    MediaPlayer mp;

    /**
     * Time in milliseconds of the last image tap that was accepted, used to ignore repeated taps.
     */
    long lastClick = 0;

    private static final String TAG_AFT = "AudioFocusTest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_detail);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // mAudioFocusChange is set by its field initializer before onCreate runs, so the listener
        // passed here is already non-null.
        audioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Intent intent = getIntent();
        knowledgeId = intent.getStringExtra("knowledgeId");
        content = intent.getStringExtra("content");
        image = intent.getStringExtra("image");
        voicePath = intent.getStringExtra("voice");
        detailContent = (TextView) findViewById(R.id.kd_detail_content);
        detailImage = (ImageView) findViewById(R.id.kd_img);

        // The thumbnail is decoded at 200x200 with all corners rounded by radius 20 and no margin,
        // and dontAnimate shows it without a crossfade.
        Glide.with(this).load("https://files.knowledge.example/" + image)
                .bitmapTransform(new RoundedCornersTransformation(this, 20, 0, RoundedCornersTransformation.CornerType.ALL)).dontAnimate()
                .override(200, 200).into(detailImage);
        detailContent.setText(content);
        detailContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty voice path shows a toast instead of trying to play.
                if (voicePath.equals("")) {
                    Toast.makeText(KnowledgeDetailActivity.this, "音频地址为空", Toast.LENGTH_SHORT).show();
                } else {
                    playVoice(voicePath);
                }
            }
        });
        detailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTimeMillis = System.currentTimeMillis();
                // Taps at 1000 and 1500 ms give 500 < 800, so the second is ignored and lastClick
                // stays 1000; a tap at 1900 gives 900 and is accepted.
                if ((currentTimeMillis - lastClick) < 800)
                    return;
                lastClick = currentTimeMillis;
                // Each accepted tap builds a new dialog, and rd is final so the anonymous target
                // below can fill it.
                final RxDialogScaleView rd = new RxDialogScaleView(KnowledgeDetailActivity.this);
                rd.setMaxScale(200);
                // The enlarged image is loaded at 600x600 with a loading placeholder and delivered
                // as a raw bitmap rather than into a view.
                Glide.with(KnowledgeDetailActivity.this).load("https://files.knowledge.example/" + image).asBitmap()
                        .transform(new GlideRoundTransform(KnowledgeDetailActivity.this, 3)).dontAnimate()
                        .override(600, 600).placeholder(R.drawable.loading).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        rd.setImage(bitmap);
                    }
                });
                // The dialog opens at once, and the bitmap arrives later through onResourceReady.
                rd.show();
            }
        });
    }

    //播放讲解录音
    public void playVoice(String path) {

        // For example, a path of "abc" becomes the base address followed by "abc.mp3".
        Uri uri = Uri.parse("https://files.knowledge.example/" + path+".mp3");

        // The previous player, playing or not, is released before the new one replaces it.
        if (mp != null) {
            mp.release();
        }
        try {
            // create() returns an already prepared player, or null when the recording can't be
            // loaded. stop() moves it to the Stopped state, so prepare() must run again before
            // start().
            mp = mp.create(getApplicationContext(), uri);
            if (mp != null) {
                mp.stop();
                mp.prepare();
                mp.start();
            }
        } catch (IllegalStateException e) {
            // On either failure the error is logged and playback is dropped, while mp keeps the
            // player that was created.
            e.printStackTrace();
            Log.d("语音播放失败--1", "msg");

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("语音播放失败--2", "msg");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A playing player is stopped; any player, paused in onPause or finished, is released.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioManager != null) {
            // Focus is given up each time the activity leaves the screen, so other apps can take
            // it.
            audioManager.abandonAudioFocus(mAudioFocusChange);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing rather than stopping keeps the position, and the player is still released later
        // in onDestroy.
        if (mp != null && mp.isPlaying()){
            mp.pause();
        }
    }

    /**
     * Every kind of loss, including the duckable one, stops the player rather than pausing or
     * lowering it; a stopped player needs prepare before start can run again. Regaining focus only
     * logs and does not resume playback.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG_AFT, "AUDIOFOCUS_GAIN其他应用申请焦点之后又释放焦点");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(TAG_AFT, "AUDIOFOCUS_LOSS长时间丢失焦点");
                    if (mp != null && mp.isPlaying()) {
                        mp.stop();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT短暂性丢失焦点");
                    if (mp != null && mp.isPlaying()) {
                        mp.stop();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(TAG_AFT, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
                            + "短暂性丢失焦点并作降音处理");
                    if (mp != null && mp.isPlaying()) {
                        mp.stop();
                    }
                    break;
            }
        }
    };
}
