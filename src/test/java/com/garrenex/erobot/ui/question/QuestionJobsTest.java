/*
 * Robolectric tests that drive QuestionActivity through its entry modes: a full unit exercise from
 * the home screen, the video, knowledge, wrong-knowledge and monthly-wrong modes, the knowledge
 * training result, and picture preview. Screens started by the app are read as intents from the
 * shadow application, and start builds the exercise from such an intent with an
 * ActivityController, then waits for the expected "n/total" title. clearTop stands in for
 * returning to the running exercise, so the same QuestionActivity and the views the tests hold
 * stay in use. page moves the pager and returns a question's view, and submit confirms the
 * unanswered prompt and waits for the next screen.
 */
package com.garrenex.erobot.ui.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.AppRunner;
import com.garrenex.erobot.R;
import com.garrenex.erobot.ui.AuthActivity;
import com.garrenex.erobot.ui.learning.fragment.LearningFragment;
import com.garrenex.erobot.ui.more.FallibleKnowledgeVideoActivity;
import com.garrenex.erobot.ui.question.view.VoiceView;
import com.garrenex.erobot.util.APKUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {
    /**
     * Used to read intents started through the shadow application and to find the download cache
     * directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRunner.startServer();
    }

    @Test
    public void unitExercise() {
        Activity home = login();
        ViewPager weeks = home.findViewById(R.id.id_viewpager);
        AppRunner.waitFor(() -> weeks.getAdapter() != null);
        // The pager keeps several LearningFragments, so only the one whose "index" argument
        // matches the shown page is clicked.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof LearningFragment && f.getArguments().getInt("index") == weeks.getCurrentItem()) {
                f.getView().findViewById(R.id.center_img).performClick();
            }
        }
        Activity child = AppRunner.next();
        AdapterView<?> units = child.findViewById(R.id.progrss_list_child);
        units.performItemClick(units.getChildAt(0), 0, 0);
        Activity three = AppRunner.next();
        three.findViewById(R.id.exercise_training).performClick();
        // The exercise button already started the exercise, so start is given no activity and only
        // builds it from that intent.
        ActivityController<QuestionActivity> qc = start(null, 0, null, "1/10");
        QuestionActivity q = qc.get();
        TextView title = q.findViewById(R.id.title_txt);
        // Waits until the timer text has been set before answering questions.
        AppRunner.waitFor(() -> ((TextView) q.findViewById(R.id.time_txt)).length() > 0);
        TextView power = q.findViewById(R.id.power_text);
        page(q, 0).findViewWithTag("q5b").performClick();
        View choices = page(q, 1);
        choices.findViewWithTag("q6a").performClick();
        // Choosing the wrong option marks it with the wrong mark and shows the right option q6b
        // with the right mark.
        assertEquals(R.drawable.cuo, mark(choices, "q6a"));
        assertEquals(R.drawable.dui, mark(choices, "q6b"));
        View fill = page(q, 3);
        SimpleDraweeView picture = fill.findViewById(R.id.pic_image);
        // The fill-in question's picture must load before the answer is typed.
        AppRunner.waitFor(() -> picture.getHierarchy().hasImage());
        ((EditText) fill.findViewById(R.id.input_edt)).setText("foxes");
        fill.findViewById(R.id.ok_btn).performClick();
        AppRunner.idle(1000);
        // Two correct answers (q5b and "foxes") give a power of 2; the wrong q6a adds nothing.
        assertEquals("2", power.getText().toString());
        // Every source reports a 1000 ms duration and no preparation delay, so the shadow player
        // can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VoiceView voice = page(q, 8).findViewById(R.id.listen_btn);
        voice.performClick();
        String url = AppRunner.baseUrl() + "/media/audio/t1.mp3";
        // The first tap only downloads; playback starts once the file is saved under the cache's
        // download folder, named by the url's md5.
        assertEquals(VoiceView.MediaStatus.DOWNLOADING, q.statusObservable.getStatus(url));
        AppRunner.waitFor(() -> q.statusObservable.getStatus(url) == VoiceView.MediaStatus.PLAYING);
        assertTrue(new File(app.getCacheDir(), "download/" + APKUtil.md5(url)).length() > 0);

        title.performClick();
        View card = q.findViewById(R.id.question_index_lay);
        AppRunner.idle(100);
        // The card counts 2 right, 1 wrong and 7 unanswered, which adds up to the 10 questions.
        assertEquals(Arrays.asList("答对 ", "2", "答错 ", "1", "未答 ", "7"), AppRunner.texts(card).subList(0, 6));
        ViewGroup groups = card.findViewById(R.id.select_listView);
        AdapterView<?> fills = groups.getChildAt(1).findViewById(R.id.index_grid);
        // The second cell of the second group jumps to question 5 of 10 and hides the card.
        fills.performItemClick(fills.getChildAt(1), 1, 1);
        assertEquals("5/10", title.getText().toString());
        assertEquals(View.GONE, card.getVisibility());

        int before = AppDroid.getInstance().getUserInfo().getPower();
        submit(q, "还有7道题未作答，确定交卷吗？");
        Activity result = AppRunner.next();
        // Submitting adds to the user's power the 2 earned in this paper.
        assertEquals(before + 2, AppDroid.getInstance().getUserInfo().getPower());
        // The score is the share answered right: 2 of 10 gives 20.
        assertEquals(Arrays.asList("20", "张三", "东城校区 三年级1班", "英语三年级上 Unit 3 My Pets", today(), "掌握较好的知识点",
                "1.名词复数"), AppRunner.texts(result.getWindow().getDecorView()).subList(3, 10));
        result.findViewById(R.id.title_right_btn).performClick();
        Activity share = AppRunner.next();
        assertEquals("20", ((TextView) share.findViewById(R.id.tv_score)).getText().toString());
        ((ResultShareActivity) share).onActivityResult(1, Activity.RESULT_CANCELED, null); // before any share
        share.findViewById(R.id.title_left_btn).performClick();

        ViewGroup bad = result.findViewById(R.id.bad_list);
        bad.getChildAt(0).findViewById(R.id.video_more_btn).performClick();
        Activity more = AppRunner.next();
        AdapterView<?> cells = more.findViewById(R.id.qId_list);
        assertEquals(2, cells.getCount());
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        // The review reaches the exercise through the CLEAR_TOP intent, so the result and list
        // screens above it are finished first.
        clearTop(qc, result, more);
        // Review shows only the listed questions, here "1/2", with the answer analysis shown.
        assertEquals("1/2", title.getText().toString());
        View review = page(q, 0);
        assertEquals("She ___ milk every day.", ((TextView) review.findViewById(R.id.content_txt)).getText().toString());
        assertEquals(View.VISIBLE, review.findViewById(R.id.answer_analysis_lay).getVisibility());
        q.onBackPressed();
        more = AppRunner.next();
        cells = more.findViewById(R.id.qId_list);
        // Back from the review reopens the list, where the reviewed cell now has the bg02
        // background.
        assertEquals(R.drawable.bg02, shadowOf(cells.getChildAt(0).getBackground()).getCreatedFromResId());
        more.onBackPressed();
        assertTrue(more.isFinishing());
        result = AppRunner.next();

        result.findViewById(R.id.train_btn).performClick();
        // Training again clears back to the same exercise, which restarts at "1/10" with power "0"
        // and the timer at "00:00".
        clearTop(qc, result);
        AppRunner.waitFor(() -> "1/10".equals(title.getText().toString()));
        assertEquals("0", power.getText().toString());
        assertEquals("00:00", ((TextView) q.findViewById(R.id.time_txt)).getText().toString());
        submit(q, "还有10道题未作答，确定交卷吗？");
        result = AppRunner.next();
        result.onBackPressed();
        assertTrue(result.isFinishing());
        // Back on the last result finishes it together with the exercise below it.
        assertTrue(q.isFinishing());
    }

    @Test
    public void otherQuestionModes() {
        Activity home = login();
        Bundle video = new Bundle();
        video.putInt("qIndex", 1);
        video.putString("videoId", "v2");
        // qIndex 1 opens the second question, so the title reads "2/3".
        QuestionActivity q = start(home, QuestionActivity.ACTION_FROM_VIDEO, video, "2/3").get();
        View page = page(q, 1);
        assertEquals(View.GONE, page.findViewById(R.id.answer_analysis_lay).getVisibility());
        page.findViewById(R.id.play_video_lay).performClick();
        assertEquals(AppRunner.baseUrl() + "/media/video/v2.mp4", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // Video mode hides the analysis and the title's right button.
        assertEquals(View.INVISIBLE, q.findViewById(R.id.title_right_btn).getVisibility());

        Bundle kp = new Bundle();
        kp.putString("kId", "k2");
        kp.putString("kName", "一般现在时");
        q = start(home, QuestionActivity.ACTION_FROM_KNOWLEDGE, kp, "1/3").get();
        submit(q, "还有3道题未作答，确定交卷吗？");
        // Knowledge mode ends on KAnswerResultActivity after the 3 unanswered questions are
        // submitted.
        assertEquals(KAnswerResultActivity.class, AppRunner.next().getClass());

        kp.remove("kName");
        // kName is removed because the wrong-knowledge mode is started with only kId.
        q = start(home, QuestionActivity.ACTION_FROM_WRONG_KNOWLEDGE, kp, "1/3").get();
        page = page(q, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.answer_analysis_lay).getVisibility());
        // Marking the question as mastered moves on to the next one, "2/3".
        page.findViewById(R.id.master_btn).performClick();
        TextView title = q.findViewById(R.id.title_txt);
        AppRunner.waitFor(() -> "2/3".equals(title.getText().toString()));
        Button expand = q.findViewById(R.id.title_right_btn);
        assertEquals("拓展", expand.getText().toString());
        expand.performClick();
        // The extend button started another exercise; start takes that intent and expects "1/2".
        start(null, 0, null, "1/2");

        Bundle month = new Bundle();
        month.putLong("monthTimeStamp", System.currentTimeMillis());
        month.putString("qViewId", "q20");
        // The qViewId opens the month's paper at the matching question, "2/2".
        start(home, QuestionActivity.ACTION_FROM_MONTH_WRONG, month, "2/2");
    }

    @Test
    public void knowledgeTrainingResult() {
        Bundle kp = new Bundle();
        kp.putString("kId", "k1");
        kp.putString("kName", "名词复数");
        ActivityController<QuestionActivity> qc = start(login(), QuestionActivity.ACTION_FROM_KNOWLEDGE, kp, "1/3");
        QuestionActivity q = qc.get();
        page(q, 0).findViewWithTag("q5b").performClick();
        submit(q, "还有2道题未作答，确定交卷吗？");
        Activity result = AppRunner.next();
        // One right answer out of 3 gives a score of 33, the fraction cut down to a whole number.
        assertEquals(Arrays.asList("33", "张三", "东城校区 三年级1班", "名词复数", today()),
                AppRunner.texts(result.getWindow().getDecorView()).subList(2, 7));
        AdapterView<?> cells = result.findViewById(R.id.qId_list);
        assertEquals(2, cells.getCount());
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        clearTop(qc, result);
        TextView title = q.findViewById(R.id.title_txt);
        assertEquals("2/2", title.getText().toString());
        View review = page(q, 1);
        assertEquals("One fox, two ___.", ((TextView) review.findViewById(R.id.content_txt)).getText().toString());
        assertEquals(View.VISIBLE, review.findViewById(R.id.answer_analysis_lay).getVisibility());
        q.onBackPressed();
        result = AppRunner.next();
        cells = result.findViewById(R.id.qId_list);
        // Back from the review marks the viewed cell with the bg02 background.
        assertEquals(R.drawable.bg02, shadowOf(cells.getChildAt(1).getBackground()).getCreatedFromResId());
        result.findViewById(R.id.video_btn).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(FallibleKnowledgeVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("k1", video.getStringExtra("kId"));
        result.findViewById(R.id.train_btn).performClick();
        clearTop(qc, result);
        // Training again returns to the same exercise, reset to its first of 3 questions.
        AppRunner.waitFor(() -> "1/3".equals(title.getText().toString()));
        submit(q, "还有3道题未作答，确定交卷吗？");
        assertEquals(KAnswerResultActivity.class, AppRunner.next().getClass());
    }

    @Test
    public void picturePreview() {
        Bundle unit = new Bundle();
        unit.putString("unitId", "u3");
        unit.putString("bookName", "英语三年级上");
        unit.putString("unitName", "Unit 3 My Pets");
        QuestionActivity q = start(login(), QuestionActivity.ACTION_FROM_UNIT, unit, "1/10").get();
        // The picture on question 6 opens the preview with a "from" extra of 1.
        page(q, 5).findViewById(R.id.title_pic_image).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("from", 0));
        Activity preview = AppRunner.launch(intent);
        PhotoView photo = preview.findViewById(R.id.photo_view);
        AppRunner.waitFor(() -> photo.getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        // A short tap at the centre, down then up 50 ms later, must close the preview after 500 ms
        // have been run.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
        AppRunner.idle(500);
        assertTrue(preview.isFinishing());
    }

    /** What Android does for the CLEAR_TOP | SINGLE_TOP intent back to the live exercise. */
    private void clearTop(ActivityController<QuestionActivity> qc, Activity... above) {
        // The shadow application only records the intent, so the flags are checked here and the
        // intent is delivered by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP and SINGLE_TOP; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        // Finishing the screens above and delivering the intent through newIntent keeps the same
        // QuestionActivity, so title, power and other views held by the test stay live.
        for (Activity a : above) {
            a.finish();
        }
        qc.newIntent(intent);
    }

    private static int mark(View page, String option) {
        // Returns the resource id the option's index background was created from, which shows
        // whether it was marked right or wrong.
        return shadowOf(page.findViewWithTag(option).findViewById(R.id.index_txt).getBackground()).getCreatedFromResId();
    }

    private static String today() {
        // Formats today in the default zone, as the result screens show it.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private Activity login() {
        Activity auth = AppRunner.launch(new Intent(app, AuthActivity.class));
        ((EditText) auth.findViewById(R.id.et_phone_txt)).setText("13800000000");
        ((EditText) auth.findViewById(R.id.et_user_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_password_txt)).setText("123456");
        auth.findViewById(R.id.btn_login).performClick();
        AppRunner.waitFor(auth::isFinishing);
        return AppRunner.next();
    }

    /** Starts a mode as the screens do (none: the exercise some screen started) and waits for its paper. */
    private ActivityController<QuestionActivity> start(Activity from, int mode, Bundle bundle, String title) {
        if (from != null) {
            QuestionActivity.actionStart(from, mode, bundle);
        }
        // Takes the next started intent, whether it was just started here or earlier by a screen,
        // and fails on null if none was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<QuestionActivity> qc = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
        TextView text = qc.get().findViewById(R.id.title_txt);
        // The title reads "n/total" only once the paper has loaded, so it serves as the load
        // signal.
        AppRunner.waitFor(() -> title.equals(text.getText().toString()));
        return qc;
    }

    private void submit(QuestionActivity q, String tip) {
        q.findViewById(R.id.title_right_btn).performClick();
        // The confirm dialog must show the expected count of unanswered questions before the
        // confirm button is pressed.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(tip, ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.que_ding).performClick();
        // Peeks so that the started screen stays for the caller's AppRunner.next or intent check.
        AppRunner.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    private static View page(QuestionActivity q, int index) {
        ViewPager pager = q.findViewById(R.id.viewpager);
        // Switches without animation and lets 100 ms run so the page's fragment exists and is laid
        // out before it is read.
        pager.setCurrentItem(index, false);
        AppRunner.idle(100);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }
}
