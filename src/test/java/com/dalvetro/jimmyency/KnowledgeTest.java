/*
 * Exercises the knowledge screens: a category's list from hub tile 6, today's list from tile 5,
 * the detail screen with picture zoom and narration, and the order-play screen that plays each
 * item's title clip, then its narration, then moves to the next item. A ShadowMediaPlayer create
 * listener collects every MediaPlayer the app makes into players. playerOf treats a player as
 * playing only in the STARTED state, so playback is judged by player state. MediaInfoProvider
 * settings give clips a length or make loading fail, and Backend.waitFor bounds every wait on data
 * coming from the server.
 */
package com.dalvetro.jimmyency;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetro.jimmyency.TodayKnowledge.KnowledgeDetailActivity;
import com.dalvetro.jimmyency.TodayKnowledge.KnowledgeOrderPlayActivity;
import com.dalvetro.jimmyency.TodayKnowledge.TodayKnowledgeHomeActivity;
import com.dalvetro.jimmyency.home.HomeKnowledgeActivity;
import com.dalvetro.jimmyency.support.Backend;
import com.vondear.rxtools.view.dialog.RxDialogScaleView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(Backend.Runner.class)
public class KnowledgeTest {

    /**
     * JUnit creates a new test instance per test method, so this list starts empty in each test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private void logIn() {
        // nanoTime keeps each generated openid distinct, so tests never share a server user.
        String openid = "oKnow" + System.nanoTime();
        BackendServer.user(openid).nickname = "小知";
        RuntimeEnvironment.getApplication().getSharedPreferences("BK_Login_Info", 0).edit()
                .putString("BK_Login_openid", openid).commit();
    }

    /** Opens the hub, clicks tile {@code pos} once categories are in, returns the intent it starts. */
    private Intent fromHub(int pos) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        toolbar_home hub = Robolectric.buildActivity(toolbar_home.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        RecyclerView list = hub.findViewById(R.id.home_toolbar_recyclerView);
        // More than six items means the category tiles from the server are in, so tile positions 5
        // and 6 exist.
        assertTrue(Backend.waitFor(() -> list.getAdapter().getItemCount() > 6));
        click(list, pos, R.id.item_head_challenge_m);
        return shadowOf(hub).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int pos) {
        // Scrolling then idling the main looper runs the layout pass that binds the row's holder.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void click(RecyclerView list, int pos, int id) {
        row(list, pos).findViewById(id).performClick();
    }

    /** The first category's list (动物世界, code 101) with its items loaded. */
    private HomeKnowledgeActivity animals() {
        // Position 6 is the first category tile, and this category holds 8 items.
        Intent intent = fromHub(6);
        assertEquals(HomeKnowledgeActivity.class.getName(), intent.getComponent().getClassName());
        HomeKnowledgeActivity list = Robolectric.buildActivity(HomeKnowledgeActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.home_knowledge_recyclerView);
        assertTrue(Backend.waitFor(() -> rows.getAdapter().getItemCount() == 8));
        return list;
    }

    private ActivityController<KnowledgeOrderPlayActivity> orderPlay() {
        HomeKnowledgeActivity list = animals();
        // The play button on row 0 opens order play for the list.
        click(list.findViewById(R.id.home_knowledge_recyclerView), 0, R.id.item_todayknowledge_cell_play);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(KnowledgeOrderPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The listener is registered before the screen is built, so players made during setup are
        // captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return Robolectric.buildActivity(KnowledgeOrderPlayActivity.class, intent).setup();
    }

    private MediaPlayer playerOf(DataSource source) {
        for (MediaPlayer p : players) {
            // A player matches only if it uses this source and is STARTED; prepared, paused or
            // released players do not count.
            if (source.equals(shadowOf(p).getDataSource()) && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void categoryListShowsItsItemsAndOpensDetail() {
        HomeKnowledgeActivity list = animals();
        assertEquals("动物世界", ((TextView) list.findViewById(R.id.home_knowledge_name)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.home_knowledge_recyclerView);
        assertEquals("长颈鹿", ((TextView) row(rows, 0).findViewById(R.id.item_todayknowledge_cell_brief)).getText().toString());
        // Row 7 is the last of the 8 items.
        assertEquals("蜜蜂", ((TextView) row(rows, 7).findViewById(R.id.item_todayknowledge_cell_brief)).getText().toString());

        row(rows, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), intent.getComponent().getClassName());
        KnowledgeDetailActivity detail = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.kd_detail_content)).getText().toString().startsWith("长颈鹿是陆地上个子最高的动物"));
    }

    @Test
    public void todaysListShowsTodaysItems() throws Exception {
        logIn();
        Intent intent = fromHub(5);
        assertEquals(TodayKnowledgeHomeActivity.class.getName(), intent.getComponent().getClassName());
        TodayKnowledgeHomeActivity today = Robolectric.buildActivity(TodayKnowledgeHomeActivity.class, intent).setup().get();
        RecyclerView rows = today.findViewById(R.id.todayknowledge_recyclerView);
        assertTrue(Backend.waitFor(() -> rows.getAdapter().getItemCount() == 8));

        // Fetches the code 1024 response straight from the server and compares its first and last
        // titles with rows 0 and 7, so the test does not fix today's items itself.
        JSONObject served = new JSONObject(Backend.get("https://baike.example/api/api.php?param="
                + URLEncoder.encode("{\"code\":\"1024\"}", "UTF-8")));
        for (int i : new int[]{0, 7}) {
            assertEquals(served.getJSONArray("knowledges").getJSONObject(i).getString("title"),
                    ((TextView) row(rows, i).findViewById(R.id.item_todayknowledge_cell_brief)).getText().toString());
        }
    }

    @Test
    public void detailShowsTextAndPictureZoomsAndNarrates() {
        HomeKnowledgeActivity list = animals();
        row(list.findViewById(R.id.home_knowledge_recyclerView), 2).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The listener is registered before the detail screen builds, so its narration player is
        // captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        KnowledgeDetailActivity detail = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
        TextView text = detail.findViewById(R.id.kd_detail_content);
        ImageView picture = detail.findViewById(R.id.kd_img);
        assertTrue(text.getText().toString().startsWith("企鹅是不会飞的鸟"));
        // The picture arrives asynchronously, so the test waits for a drawable.
        assertTrue(Backend.waitFor(() -> picture.getDrawable() != null));

        // Tapping the picture opens a zoomable RxDialogScaleView.
        picture.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof RxDialogScaleView);
        assertTrue(zoom.isShowing());

        // Tapping the text starts narration from the item's voice URL.
        text.performClick();
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(playerOf(DataSource.toDataSource(app, Uri.parse("https://files.knowledge.example/voice/k10103.mp3"))));

        // An item without narration says so instead.
        KnowledgeDetailActivity silent = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent.putExtra("voice", "")).setup().get();
        // With an empty "voice" extra, a tap shows the "音频地址为空" toast instead of playing.
        silent.findViewById(R.id.kd_detail_content).performClick();
        assertEquals("音频地址为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void narrationThatCannotLoadIsSkippedAndEveryPlayerIsReleased() {
        HomeKnowledgeActivity list = animals();
        row(list.findViewById(R.id.home_knowledge_recyclerView), 2).performClick();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<KnowledgeDetailActivity> controller = Robolectric.buildActivity(KnowledgeDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        TextView text = controller.get().findViewById(R.id.kd_detail_content);
        DataSource narration = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("https://files.knowledge.example/voice/k10103.mp3"));

        // the recording can't be loaded: nothing plays and the screen stays
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // With no media info the recording fails to load, so no player reaches STARTED.
        text.performClick();
        assertNull(playerOf(narration));

        // A 1000 ms clip, so idling 1100 ms carries playback past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        text.performClick();
        MediaPlayer first = playerOf(narration);
        assertNotNull(first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // A new tap releases the earlier player (END) and starts a fresh one on the same
        // recording.
        text.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = playerOf(narration);
        assertNotNull(second);
        controller.pause().stop().destroy();
        // Destroying the screen releases the player that was still held.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void orderPlayLeftWhileAClipLoadsPlaysNothing() throws Exception {
        ActivityController<KnowledgeOrderPlayActivity> controller = orderPlay();
        // Order play reads its clips from the test.mp3 file in the app's "voice" files directory;
        // title and narration both use this path.
        DataSource clip = DataSource.toDataSource(controller.get().getFileStreamPath("voice") + "/test.mp3");
        assertTrue(Backend.waitFor(() -> playerOf(clip) != null));
        Thread.sleep(600);
        // Next is tapped and the screen destroyed while the following clip is still loading.
        controller.get().findViewById(R.id.kop_center_next).performClick();
        controller.pause().stop().destroy();
        // For the full 3000 ms no player on that clip may reach STARTED.
        assertFalse(Backend.waitFor(() -> playerOf(clip) != null, 3000));
    }

    @Test
    public void orderPlayPlaysTitleThenNarrationThenNextItem() throws Exception {
        // 7 s clips, so the narration's length shows ("0:8") and the title clip's doesn't.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        ActivityController<KnowledgeOrderPlayActivity> controller = orderPlay();
        KnowledgeOrderPlayActivity play = controller.get();
        DataSource clip = DataSource.toDataSource(play.getFileStreamPath("voice") + "/test.mp3");
        TextView title = play.findViewById(R.id.kop_top_title);
        TextView index = play.findViewById(R.id.kop_index_textview);
        TextView time = play.findViewById(R.id.kop_seek_bar_time);

        assertTrue(Backend.waitFor(() -> playerOf(clip) != null));
        assertEquals("长颈鹿", title.getText().toString());
        assertEquals("1 / 8", index.getText().toString());
        // The time text stays empty while the title clip plays.
        assertEquals("", time.getText().toString());

        // Idling past the 7 s clip starts the narration from the same file, and its length now
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        assertTrue(Backend.waitFor(() -> playerOf(clip) != null));
        assertEquals("1 / 8", index.getText().toString());
        assertEquals("0:8", time.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        // After the narration the next item's title clip starts, and the time text clears again.
        assertTrue(Backend.waitFor(() -> playerOf(clip) != null && "".equals(time.getText().toString())));
        assertEquals("大熊猫", title.getText().toString());
        assertEquals("2 / 8", index.getText().toString());

        ImageView playPause = play.findViewById(R.id.kop_center_play_pause);
        playPause.performClick();
        // Pause leaves no STARTED player and swaps in the play icon.
        assertNull(playerOf(clip));
        assertEquals(R.drawable.kop_play_playaudio, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        Thread.sleep(600);
        // Next moves to item 3 and resumes playback, restoring the pause icon.
        play.findViewById(R.id.kop_center_next).performClick();
        assertTrue(Backend.waitFor(() -> playerOf(clip) != null));
        assertEquals("3 / 8", index.getText().toString());
        assertEquals(R.drawable.kop_pause_playaudio, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        controller.pause().stop().destroy();
    }

    @Test
    public void volumeButtonsChangeMediaVolume() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The test starts from volume 5, which leaves room to step both up and down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ActivityController<KnowledgeOrderPlayActivity> controller = orderPlay();
        KnowledgeOrderPlayActivity play = controller.get();
        SeekBar bar = play.findViewById(R.id.kop_center_volume_bg);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int start = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        play.findViewById(R.id.kop_center_up).performClick();
        assertEquals(start + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Progress is the volume scaled to 0..100 with integer division; if max were 15, volume 6
        // would give 6*100/15 = 40.
        assertEquals((start + 1) * 100 / max, bar.getProgress());

        play.findViewById(R.id.kop_center_low).performClick();
        play.findViewById(R.id.kop_center_low).performClick();
        // Two steps down from start+1 land on start-1.
        assertEquals(start - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((start - 1) * 100 / max, bar.getProgress());
        controller.pause().stop().destroy();
    }
}
