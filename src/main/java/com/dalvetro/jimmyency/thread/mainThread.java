/*
 * Runs the app's animation timers on background threads and reports each tick to the UI through
 * the shared Handler as Message codes, while the handler's owner does the drawing. Each method
 * starts a new thread on every call, so calling one twice runs two timers side by side. The
 * threads coordinate only through static flags in Settings: playbf gates the talk loop,
 * isHintSoundPlayComplet ends the hint loop, and playzb gates and ends the breath loops. The
 * breath threads also write the next frame into Settings.Dbtest before sending ACTION_BREATH, so
 * the handler reads the image from there.
 */
package com.dalvetro.jimmyency.thread;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.dalvetro.jimmyency.utils.Settings;

import java.io.IOException;

/**
 * 一些线程封装
 */

public class mainThread {
    /**
     * Handler messages run on the Looper the handler was built with, which lets these worker
     * threads hand frames to that thread.
     */
    Handler mHandler;
    Context mContext;
    /**
     * Every thread started by this class reports back only through this handler, with the message
     * codes 888, Settings.ACTION_TALK and Settings.ACTION_BREATH.
     */
    public mainThread(Context context, Handler handler) {
        this.mHandler = handler;
        this.mContext = context;
    }

    /**
     * The thread waits about two seconds and then sends the empty message 888; an interrupt only
     * cuts the wait short, and 888 is still sent.
     */
    public void threadShowCoin(){//金币动画线程
        new Thread(){
            @Override
            public void run() {
                //金币动画，执行完毕
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(888);
            }
        }.start();
    }
    public void threadTalk(){//说话
        new Thread() {
            @Override
            public void run() {
                // The outer loop has no exit, so this thread runs for the life of the process and
                // keeps re-checking the flags until playbf is set and isShowShare is clear.
                while (true) {
                    try {
                        if (Settings.playbf&&!Settings.isShowShare) {
                            // The bound is always true for an int, so this loop ends only through
                            // the break when playbf turns false; isShowShare is checked only on
                            // entry, not on every frame.
                            for (int h0 = 0; h0 <=Integer.MAX_VALUE; h0++) {
                                sleep(21);
                                // Cycles through 13 mouth frames, 0 to 12, one every 21 ms, so a
                                // full cycle takes about 273 ms; for example h0 = 27 gives frame
                                // 1.
                                int frame=h0%13;
                                if (Settings.playbf) {
                                    Message message = Message.obtain();//获得消息
                                    // arg1 carries the frame index, because the handler has no
                                    // other way to know which image to show.
                                    message.arg1 = frame;
                                    message.what = Settings.ACTION_TALK;//消息ID
                                    mHandler.sendMessage(message);//发送消息
                                }else {
                                    break;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged and the outer loop continues, so
                        // interrupting this thread does not stop it.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    /**
     * Sends the same ACTION_TALK frames as threadTalk but is not gated by playbf. The completion
     * flag is checked after each send, so at least one frame always goes out.
     */
    public void talkHintThread(){//说话(提示)
        new Thread(){
            @Override
            public void run() {
                for (int h0 = 0; h0 <=Integer.MAX_VALUE; h0++) {
                    try {
                        sleep(21);
                        int frame=h0%13;
                        Message message=Message.obtain();//获得消息
                        message.arg1=frame;
                        message.what=Settings.ACTION_TALK;//消息ID
                        mHandler.sendMessage(message);//发送消息
                    } catch (InterruptedException e) {
                        // An interrupt skips that frame's send, but the completion check below
                        // still runs.
                        e.printStackTrace();
                    }
                    if (Settings.isHintSoundPlayComplet){
                        break;
                    }
                }
            }
        }.start();
    }
    /**
     * Plays one 28-frame breath cycle (breath0 to breath27) each time playzb is true, with a 200
     * ms pause between cycles. The thread ends for good once playzb is false at the end of a pass.
     */
    public void breathThread(){//呼吸动画
        new Thread(){
            @Override
            public void run() {
                while (true){
                    try {
                        Settings.btn = false;
                        sleep(200);
                        AssetManager mngr = mContext.getAssets();
                        try {
                            // ACTION_BREATH carries no data, so frame 0 must already be in
                            // Settings.Dbtest before the first one is sent.
                            Settings.Dbtest = Drawable.createFromStream(mngr.open(
                                    "AnimationsTom/breath/breath0.jpeg"), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (Settings.playzb) {
                            Settings.isBreath = true;
                            // Frame 0 is sent and then held for 300 ms. Frames 1 to 27 are each
                            // sent as soon as they are decoded, with no delay between them.
                            for (int i = 0; i <=27; i++) {
                                if (i==0){
                                    mHandler.sendEmptyMessage(Settings.ACTION_BREATH);//发送消息
                                    // playzb is checked both before and after the 300 ms hold, so
                                    // a stop during the hold ends the cycle and clears isBreath.
                                    if (!Settings.playzb) {
                                        Settings.isBreath = false;
                                        break;
                                    }
                                    sleep(300);
                                    if (!Settings.playzb) {
                                        Settings.isBreath = false;
                                        break;
                                    }
                                }else {
                                    String uri = ("AnimationsTom/breath/breath" +i+ ".jpeg");
                                    mngr = mContext.getAssets();
                                    try {
                                        Settings.Dbtest = Drawable.createFromStream(mngr.open(uri), null);
                                        // The flag is checked after loading but before sending, so
                                        // on a stop the newly loaded frame stays in Dbtest without
                                        // being sent.
                                        if (!Settings.playzb) {
                                            Settings.isBreath = false;
                                            break;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // If an asset can't be opened, Dbtest keeps the previous frame
                                    // and this message still goes out, so the handler redraws the
                                    // old image.
                                    mHandler.sendEmptyMessage(Settings.ACTION_BREATH);//发送消息
                                }
                            }
                        }
                        // This is also reached when playzb was false from the start, so the thread
                        // ends after loading frame 0 without sending anything.
                        if (!Settings.playzb) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    /**
     * Runs the same breath cycle as breathThread, but keeps looping while flag is true instead of
     * exiting on playzb. It holds frame 0 for 3000 ms and paces frames 1 to 27 at 45 ms each,
     * about 1.2 s. stopTask clears the volatile flag, which is read only at the top of each pass,
     * so a running cycle finishes first. An interrupt only wakes a sleep. As an inner class it
     * must be created from a mainThread instance, whose mContext and mHandler it uses.
     */
    public class breathTask extends Thread {
        private volatile boolean flag = true;
        public void stopTask() {//停止线程
            flag = false;
        }
            @Override
            public void run() {
                while (flag){
                    try {
                        Settings.btn = false;
                        sleep(200);
                        AssetManager mngr = mContext.getAssets();
                        try {
                            Settings.Dbtest = Drawable.createFromStream(mngr.open(
                                    "AnimationsTom/breath/breath0.jpeg"), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // When playzb is false, a pass only pauses 200 ms and reloads frame 0, so
                        // the thread keeps polling.
                        if (Settings.playzb) {
                            Settings.isBreath = true;
                            for (int i = 0; i <=27; i++) {
                                if (i==0){
                                    mHandler.sendEmptyMessage(Settings.ACTION_BREATH);//发送消息
                                    // Unlike breathThread, playzb is not checked around this hold,
                                    // so a stop takes effect only at the next loaded frame.
                                    sleep(3000);
                                }else {
                                    String uri = ("AnimationsTom/breath/breath" +i+ ".jpeg");
                                    mngr = mContext.getAssets();
                                    try {
                                        Settings.Dbtest = Drawable.createFromStream(mngr.open(uri), null);
                                        if (!Settings.playzb) {
                                            Settings.isBreath = false;
                                            break;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    sleep(45);
                                    mHandler.sendEmptyMessage(Settings.ACTION_BREATH);//发送消息
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
    }

}
