/*
 * Robolectric tests that walk the learning screens' video lists against the test server and check
 * which player or question screen each tap starts. They rely on helpers shared from HomeJobsTest
 * (find, row, tap, started) to locate views and read the intent a tap started. shown waits until a
 * text has been drawn, so that later taps and text lists see loaded rows instead of an empty list.
 * assertVideo and assertQuestions turn the intent from started() into checks on its target and
 * extras. Tests either enter through the unit menu or log in and launch KnowLedgeVideoActivity
 * directly with kId and kName extras.
 */
package com.garrenex.erobot.ui.learning;

import static com.garrenex.erobot.ui.learning.HomeJobsTest.find;
import static com.garrenex.erobot.ui.learning.HomeJobsTest.row;
import static com.garrenex.erobot.ui.learning.HomeJobsTest.started;
import static com.garrenex.erobot.ui.learning.HomeJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrenex.erobot.AppRunner;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    @Before
    public void setUp() {
        // Runs before every test because every screen here loads from the server, and the URL
        // checks build on AppRunner.baseUrl().
        AppRunner.startServer();
    }

    /**
     * Returns the decor view only once a view showing the text exists, so a caller never reads or
     * taps a list before its reply has arrived.
     */
    private static View shown(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        AppRunner.waitFor(() -> find(root, text) != null);
        return root;
    }

    /**
     * The expected url is baseUrl + "/media/video/" + id + ".mp4", so id "v1" gives
     * baseUrl/media/video/v1.mp4; the title extra must equal the row name exactly.
     */
    private static void assertVideo(String id, String name) {
        Intent intent = started();
        assertEquals(MediaPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppRunner.baseUrl() + "/media/video/" + id + ".mp4", intent.getStringExtra("url"));
        assertEquals(name, intent.getStringExtra("title"));
    }

    /**
     * The -1 defaults make a missing extra fail rather than match, which matters because 0 is a
     * valid expected qIndex. Every video entry point expects actionFrom 1.
     */
    private static void assertQuestions(String videoId, int index) {
        Intent intent = started();
        assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("actionFrom", -1));
        assertEquals(videoId, intent.getStringExtra("videoId"));
        assertEquals(index, intent.getIntExtra("qIndex", -1));
    }

    /**
     * The list inside PullToRefreshListView holds a HeaderViewListAdapter around the screen's
     * adapter, so it is unwrapped to reach the BasicAdapter; the cast fails if the list is not
     * wrapped.
     */
    private static BasicAdapter<?> adapter(PullToRefreshListView list) {
        return (BasicAdapter<?>) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void knowledgeAnalysis() {
        HomeJobsTest.unitMenu().findViewById(R.id.knowledge_analysis).performClick();
        Activity analysis = AppRunner.next();
        View root = shown(analysis, "名词复数讲解");
        assertTrue(AppRunner.texts(root).containsAll(List.of("知识点分析", "名词复数",
                "多数名词加s，以s、x、ch、sh结尾的加es，如 fox → foxes。", "复数规则练习", "一般现在时", "一般现在时讲解")));
        // Tapping the row title plays that video; tapping a numbered button in a row opens its
        // questions instead.
        tap(root, "名词复数讲解");
        assertVideo("v1", "名词复数讲解");
        // Buttons are labelled from 1 while qIndex counts from 0, so the button "3" expects qIndex
        // 2.
        tap(row(root, "一般现在时讲解"), "3");
        assertQuestions("v2", 2);

        PullToRefreshListView list = analysis.findViewById(R.id.knowledge_analysis_list);
        // The old data source is kept to prove that the refresh put a new object in place, not
        // just the same list with its contents changed.
        Object before = adapter(list).getDataSource();
        long t = SystemClock.uptimeMillis();
        // Synthetic drag with one timestamp: down at y 10, then 50 moves in 20 px steps up to y
        // 1000, then up at 1000. The long drag passes the pull threshold, so the release starts a
        // refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Checked straight after the release, before any reply, and then the test waits for the
        // refresh to end.
        assertTrue(list.isRefreshing());
        AppRunner.waitFor(() -> !list.isRefreshing());
        assertNotSame(before, adapter(list).getDataSource());
        assertEquals(4, adapter(list).getCount());
    }

    @Test
    public void knowledgeVideos() {
        // Logs in first, then opens the screen directly with the point's kId and kName instead of
        // going through the unit menu.
        HomeJobsTest.login(HomeJobsTest.WANG);
        Activity videos = AppRunner.launch(new Intent(HomeJobsTest.app(), KnowLedgeVideoActivity.class)
                .putExtra("kId", "k1").putExtra("kName", "名词复数"));
        View root = shown(videos, "复数规则练习");
        List<String> texts = AppRunner.texts(root);
        assertEquals("title and both rows", 3, Collections.frequency(texts, "名词复数"));
        assertTrue(texts.containsAll(List.of("名词复数讲解", "复数规则练习", "1")));
        // The button "1" in that row maps to qIndex 0 for video v8.
        tap(row(root, "复数规则练习"), "1");
        assertQuestions("v8", 0);
        tap(root, "名词复数讲解");
        assertVideo("v1", "名词复数讲解");
    }

    @Test
    public void lectureVideos() {
        HomeJobsTest.unitMenu().findViewById(R.id.lecture_video).performClick();
        Activity lecture = AppRunner.next();
        // Lecture rows are shown as numbered titles, so the wait uses the full "2. ..." text.
        View root = shown(lecture, "2. 一般现在时");
        assertTrue(AppRunner.texts(root).containsAll(List.of("讲解视频", "1. 名词复数", "4. 听力：地点")));
        ListView list = ((PullToRefreshListView) lecture.findViewById(R.id.video_lectrue_list)).getRefreshableView();
        // The position given is the ListView position, which counts any header views before the
        // data rows; the opened screen lists that lecture's videos.
        list.performItemClick(row(root, "2. 一般现在时"), 2, 0);
        Activity more = AppRunner.next();
        root = shown(more, "一般现在时讲解");
        assertTrue(AppRunner.texts(root).containsAll(List.of("讲解视频", "一般现在时", "1", "2", "3")));
        // The button "2" maps to qIndex 1 on video v2.
        tap(root, "2");
        assertQuestions("v2", 1);
        tap(root, "一般现在时讲解");
        assertVideo("v2", "一般现在时讲解");
    }

    @Test
    public void playback() {
        HomeJobsTest.login(HomeJobsTest.WANG);
        Activity videos = AppRunner.launch(new Intent(HomeJobsTest.app(), KnowLedgeVideoActivity.class)
                .putExtra("kId", "k2").putExtra("kName", "一般现在时"));
        tap(shown(videos, "一般现在时讲解"), "一般现在时讲解");
        // Builds the player from the intent the tap started; setup runs it through create, start
        // and resume, so the video is already started.
        ActivityController<MediaPlayActivity> controller = Robolectric.buildActivity(MediaPlayActivity.class, started()).setup();
        MediaPlayActivity player = controller.get();
        assertEquals("一般现在时讲解", ((TextView) player.findViewById(R.id.title_txt)).getText().toString());
        VideoView video = player.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(AppRunner.baseUrl() + "/media/video/v2.mp4", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The seek happens before pause so the check after resume shows that the 4000 ms position
        // survives a pause and resume.
        video.seekTo(4000);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(4000, video.getCurrentPosition());
        // The title bar's left button must finish the player.
        player.findViewById(R.id.title_left_btn).performClick();
        assertTrue(player.isFinishing());
    }
}
