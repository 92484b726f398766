/*
 * Robolectric tests for the "more" screens: fallible points, the monthly wrong-question library,
 * learning statistics with sharing, and class switching. Each test logs in through AuthActivity,
 * and some first submit empty papers through QuestionLogic so that the server holds wrong answers
 * to list. Screens are launched with intents and the tests wait for their replies; reply builds
 * fake replies that are fed to onResponse directly to check empty data. The default time zone is
 * set before each test and restored after it, because month labels and dates here are formatted
 * with the default zone. rows, pull and text are shared readers for lists, drags and labels.
 */
package com.garrenex.erobot.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.AppRunner;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.logic.more.model.StudyInfo;
import com.garrenex.erobot.logic.more.model.StudyStatisticsInfo;
import com.garrenex.erobot.logic.question.logic.QuestionLogic;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.PaperInfo;
import com.garrenex.erobot.logic.question.model.WrongQuestion;
import com.garrenex.erobot.ui.AuthActivity;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.learning.LearningProgressActivity;
import com.garrenex.erobot.ui.more.view.MonthView;
import com.garrenex.erobot.ui.more.view.WeekView;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * Holds the default zone found before the test, so tearDown can put it back and later tests
     * are not run in the changed zone.
     */
    private TimeZone zone;

    /** Receives the replies of a QuestionLogic the test drives itself. */
    public static class Sink {
        /**
         * Null until the first reply arrives; submitUnanswered polls it and then requires success.
         */
        public InfoResult result;

        /**
         * The cast fails if the message carries anything but an InfoResult.
         */
        public void onEventMainThread(Message msg) {
            result = (InfoResult) msg.obj;
        }
    }

    @Before
    public void setUp() {
        AppRunner.startServer();
        // the server's months start at midnight in China, as on the pupils' phones
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the changed default zone never leaks out.
        TimeZone.setDefault(zone);
    }

    @Test
    public void falliblePointsPageAndLeadToAnalysisVideoAndQuestions() {
        Activity home = login("13700000000", "王五", "111111");
        // The empty submission leaves every question wrong, which is why each ranked point below
        // shows 100%.
        submitUnanswered("u3");
        Activity points = AppRunner.launch(new Intent(home, FalliblePointsActivity.class));
        PullToRefreshListView ptr = points.findViewById(R.id.fallible_listView);
        ListView list = ptr.getRefreshableView();
        AppRunner.waitFor(() -> list.getAdapter() != null);
        List<String> ranked = new ArrayList<>();
        String[] names = {"名词复数", "阅读找细节", "一般现在时", "听力：地点"};
        // Builds the flat text list that rows returns: four texts per row, for example "1", the
        // first name, the label and "100%", giving 16 entries for four points.
        for (int i = 0; i < names.length; i++) {
            ranked.addAll(Arrays.asList(String.valueOf(i + 1), names[i], "错误率 ", "100%"));
        }
        assertEquals(ranked, rows(list));
        // Refreshing down and loading more up must both leave the list unchanged, so neither pull
        // may duplicate or drop rows.
        pull(ptr, true);
        assertEquals(ranked, rows(list));
        pull(ptr, false);
        assertEquals(ranked, rows(list));

        // Position 1, not 0, opens the first ranked point, as the title check below confirms.
        list.performItemClick(null, 1, 0);
        Activity more = AppRunner.next();
        assertEquals("名词复数", text(more, R.id.child_title));
        more.findViewById(R.id.my_fallible_question).performClick();
        // The point's own wrong questions open with actionFrom 2 and its kId only.
        Intent mode2 = shadowOf(app()).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), mode2.getComponent().getClassName());
        assertEquals(2, mode2.getIntExtra("actionFrom", 0));
        assertEquals("k1", mode2.getStringExtra("kId"));
        more.findViewById(R.id.teaching_target).performClick();
        // The teaching target opens questions with actionFrom 4 and needs both kId and kName.
        Intent mode4 = shadowOf(app()).getNextStartedActivity();
        assertEquals(4, mode4.getIntExtra("actionFrom", 0));
        assertEquals(Arrays.asList("k1", "名词复数"), Arrays.asList(mode4.getStringExtra("kId"), mode4.getStringExtra("kName")));

        more.findViewById(R.id.konwledge_id).performClick();
        Activity analysis = AppRunner.next();
        assertEquals("名词复数", text(analysis, R.id.knowledge_fallible_name));
        assertTrue(text(analysis, R.id.knowledge_fallible_content).startsWith("多数名词加s"));
        analysis.findViewById(R.id.video_fallible_btn).performClick();
        Activity videos = AppRunner.next();
        AdapterView<?> grid = videos.findViewById(R.id.gridview_fallible);
        // Waits until both video cells have been laid out, since getChildAt(1) below needs the
        // second child view.
        AppRunner.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(app()).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("复数规则练习", play.getStringExtra("title"));
        // Only the url prefix is checked because the video id of this cell is not part of the
        // test.
        assertTrue(play.getStringExtra("url").startsWith(AppRunner.baseUrl() + "/media/video/"));
    }

    @Test
    public void wrongLibraryMonthAppendsPagesWithoutRepeatsAndOpensQuestion() {
        Activity home = login("13700000000", "王五", "111111");
        // Three empty submissions give the month its 14 wrong questions, which is the count
        // checked below.
        submitUnanswered("u1");
        submitUnanswered("u2");
        submitUnanswered("u3");
        Activity library = AppRunner.launch(new Intent(home, WrongQuestionActivity.class));
        ListView months = ((PullToRefreshListView) library.findViewById(R.id.wrong_question_listView)).getRefreshableView();
        AppRunner.waitFor(() -> months.getAdapter() != null);
        // Formats now in the default zone set in setUp, so the label matches the server's month
        // even near midnight.
        String month = new SimpleDateFormat("yyyy年MM月").format(new Date());
        assertTrue(rows(months).containsAll(Arrays.asList(month, "14")));

        // Position 1 opens the current month, the first row after the list's header.
        months.performItemClick(null, 1, 0);
        WrongQuestionMoreActivity more = (WrongQuestionMoreActivity) AppRunner.next();
        assertEquals(month, text(more, R.id.knowledge_name));
        ListView list = more.findViewById(R.id.wrong_question_more_listView);
        assertEquals(3, list.getAdapter().getCount());
        List<String> ids = null;
        // Each press of the more button appends a page: the list grows from 3 to 10, then 14, and
        // a press past the end leaves it at 14. The earlier ids must stay a prefix, so pages are
        // appended, never replaced or reordered.
        for (int expected : new int[]{10, 14, 14}) {
            List<String> shown = qIds(list);
            more.findViewById(R.id.more_child_btn).performClick();
            // The press shows a loading dialog; the next page is read only once that dialog has
            // closed.
            AppRunner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            ids = qIds(list);
            assertEquals(expected, ids.size());
            assertEquals(shown, ids.subList(0, shown.size()));
        }
        // 14 distinct ids out of 14 entries proves no question was repeated across pages.
        assertEquals(14, new HashSet<>(ids).size());

        // This list has no header, so position 11 is adapter item 11 and must open the question
        // whose id is ids.get(11), with actionFrom 5.
        list.performItemClick(null, 11, 0);
        Intent mode5 = shadowOf(app()).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), mode5.getComponent().getClassName());
        assertEquals(5, mode5.getIntExtra("actionFrom", 0));
        assertEquals(ids.get(11), mode5.getStringExtra("qViewId"));
        assertTrue(mode5.getLongExtra("monthTimeStamp", 0) > 0);
    }

    @Test
    public void statisticsShowMonthTabsChartsCacheAndShare() {
        Activity home = login("13700000000", "王五", "111111");
        Activity stats = AppRunner.launch(new Intent(home, LearningStatisticsActivity.class));
        AdapterView<?> tabs = stats.findViewById(R.id.horizontalListView_statistics);
        MonthView month = stats.findViewById(R.id.tableview);
        WeekView week = stats.findViewById(R.id.weekview);
        // Chart data is null until the first statistics reply, so waiting for it means tabs and
        // charts are filled.
        AppRunner.waitFor(() -> month.getChartInfos() != null);
        // Today is taken in the same zone as the default set in setUp, so expected labels agree
        // with what the screen formats.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        List<String> labels = AppRunner.texts(tabs);
        assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy年MM月")), labels.get(0));
        // Tabs run from the current month down to the month 40 days back, the oldest month the
        // server reports.
        assertEquals(today.minusDays(40).format(DateTimeFormatter.ofPattern("yyyy年MM月")), labels.get(labels.size() - 1));
        List<StudyStatisticsInfo> thisMonth = month.getChartInfos();
        StudyStatisticsInfo last = thisMonth.get(thisMonth.size() - 1);
        assertEquals(today.format(DateTimeFormatter.ofPattern("MM-dd")), last.getDate());
        assertEquals(70f, last.getAvgScore(), 0f);
        // Week numbers are (day of month - 1) / 7 + 1, so day 7 is week 1, day 8 week 2 and day 31
        // week 5; the last week entry must be today's week.
        assertEquals(String.valueOf((today.getDayOfMonth() - 1) / 7 + 1),
                week.getChartInfos().get(week.getChartInfos().size() - 1).getDate());

        int old = labels.size() - 1;
        tabs.performItemClick(tabs.getChildAt(old), old, old);
        // Waits for the chart list object to change, which only happens when the old month's reply
        // has arrived.
        AppRunner.waitFor(() -> month.getChartInfos() != thisMonth);
        assertEquals(today.minusDays(40).format(DateTimeFormatter.ofPattern("MM-dd")), month.getChartInfos().get(0).getDate());
        assertEquals(60f, month.getChartInfos().get(0).getAvgScore(), 0f);
        // The oldest month's data holds a single week.
        assertEquals(1, week.getChartInfos().size());
        tabs.performItemClick(tabs.getChildAt(0), 0, 0);
        // Checked with no wait, so going back to the current month shows its charts again without
        // a new reply.
        assertEquals(thisMonth, month.getChartInfos());

        stats.findViewById(R.id.title_right_btn).performClick();
        Activity share = AppRunner.next();
        assertEquals(ScoreShareActivity.class, share.getClass());
        ((ScoreShareActivity) share).onActivityResult(1, Activity.RESULT_CANCELED, null); // before any tile
        // The share screen must show the same month and week data as the statistics screen that
        // opened it.
        assertEquals(thisMonth, ((MonthView) share.findViewById(R.id.month_view)).getChartInfos());
        assertEquals(week.getChartInfos(), ((WeekView) share.findViewById(R.id.week_view)).getChartInfos());
        AppRunner.idle(100);
        // The share targets must be listed in this order.
        assertEquals(Arrays.asList("微信", "朋友圈", "新浪微博", "QQ好友", "QQ空间", "短信", "邮件"),
                AppRunner.texts(share.findViewById(R.id.gv_sharing)));
    }

    @Test
    public void statisticsBearAnEmptyMonthListAndAMonthWithoutData() {
        Activity home = login("13700000000", "王五", "111111");
        LearningStatisticsActivity stats = (LearningStatisticsActivity) AppRunner.launch(new Intent(home, LearningStatisticsActivity.class));
        MonthView month = stats.findViewById(R.id.tableview);
        WeekView week = stats.findViewById(R.id.weekview);
        // Waits for both charts so the real reply has already landed and cannot overwrite the
        // empty reply injected next.
        AppRunner.waitFor(() -> month.getChartInfos() != null && week.getChartInfos() != null);
        StudyInfo none = new StudyInfo();
        none.setStatisticsInfos(new ArrayList<>());
        none.setWeekInfoInfos(new ArrayList<>());
        stats.onResponse(reply(R.id.studystatistics, none));
        // An empty reply must leave both charts with empty lists, not null or stale data.
        assertEquals(Arrays.asList(0, 0), Arrays.asList(month.getChartInfos().size(), week.getChartInfos().size()));

        LearningStatisticsActivity fresh = (LearningStatisticsActivity) AppRunner.launch(new Intent(home, LearningStatisticsActivity.class));
        // An empty month list, injected before the fresh screen's real replies, must leave the
        // tabs empty without failing.
        fresh.onResponse(reply(R.id.getMonthList, new ArrayList<String>()));
        assertEquals(0, ((AdapterView<?>) fresh.findViewById(R.id.horizontalListView_statistics)).getCount());
        AppRunner.waitFor(() -> ((MonthView) fresh.findViewById(R.id.tableview)).getChartInfos() != null); // the real reply
    }

    /**
     * Builds the Message a reply is delivered as: what is the request id and obj is a successful
     * InfoResult carrying the data as its extra object. Tests hand it to onResponse on the test
     * thread.
     */
    private static Message reply(int what, Object data) {
        InfoResult result = new InfoResult.Builder().success(true).build();
        result.setExtraObj(data);
        Message msg = new Message();
        msg.what = what;
        msg.obj = result;
        return msg;
    }

    @Test
    public void classSelectSwitchesClassLogsInAgainAndReloadsHome() {
        Activity home = login("13700000000", "王五", "111111");
        // Keeps the token from before the switch so the test can prove that a new login took
        // place.
        String token = AppDroid.getInstance().getUserInfo().getToken();
        LearningProgressActivity progress = (LearningProgressActivity) home;
        // The home screen's progress data arrives after login, so the test waits for its unit list
        // before reading the first unit.
        AppRunner.waitFor(() -> !progress.progressInfo(2).getUnitList().isEmpty());
        assertEquals("u3", progress.progressInfo(2).getUnitList().get(0).getUnitId());
        Activity select = AppRunner.launch(new Intent(home, ClassSelectActivity.class));
        ListView list = select.findViewById(R.id.class_list);
        AppRunner.waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("三年级1班东城校区", "三年级2班西城校区"), rows(list));
        // The first class row is disabled both in the adapter and on its name view, so only the
        // other class can be chosen.
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getChildAt(0).findViewById(R.id.class_name).isEnabled());
        assertTrue(list.getAdapter().isEnabled(1));
        // Choosing the second class must finish the screen, show the success toast, store the new
        // class and replace the token.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppRunner.waitFor(select::isFinishing);
        assertEquals("切换班级成功", ShadowToast.getTextOfLatestToast());
        assertEquals("三年级2班", AppDroid.getInstance().getUserInfo().getuClass());
        assertFalse(token.equals(AppDroid.getInstance().getUserInfo().getToken()));
        // The home screen already open must reload on its own, until its first unit becomes the
        // new class's u6.
        AppRunner.waitFor(() -> "u6".equals(progress.progressInfo(2).getUnitList().get(0).getUnitId()));
    }

    @Test
    public void monthLabelsOfTheLastYearWrapIntoThePreviousYear() {
        Activity home = login("13700000000", "王五", "111111");
        LearningStatisticsActivity stats = (LearningStatisticsActivity) AppRunner.launch(new Intent(home, LearningStatisticsActivity.class));
        AppRunner.waitFor(() -> ((MonthView) stats.findViewById(R.id.tableview)).getChartInfos() != null);
        // getDates returns twelve labels counting back from the given month, and the count crosses
        // into the previous year after month 01.
        assertEquals(Arrays.asList("2016年03月", "2016年02月", "2016年01月", "2015年12月", "2015年11月", "2015年10月",
                "2015年09月", "2015年08月", "2015年07月", "2015年06月", "2015年05月", "2015年04月"), stats.getDates("2016年03月"));
        // A label late in the year has nothing to wrap, so the month before 12 is 11 of the same
        // year.
        assertEquals("2016年11月", stats.getDates("2016年12月").get(1));
        // getDate turns a "yyyy年MM月" label into "yyyy-MM".
        assertEquals("2016-03", stats.getDate("2016年03月"));
    }

    /**
     * Reads ids from the adapter, not from views, so rows that are not laid out are included too;
     * every item must be a WrongQuestion.
     */
    private static List<String> qIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((WrongQuestion) list.getAdapter().getItem(i)).getqId());
        }
        return ids;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown texts of the list's rows (header and footer rows left out). */
    private static List<String> rows(ListView list) {
        // Lets pending work run first so the child views reflect the latest data.
        AppRunner.idle(100);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child views only cover visible rows, so a child index is turned into an adapter
            // position by adding the first visible position.
            int position = list.getFirstVisiblePosition() + i;
            // Keeps positions from the header count up to count minus footers; for example one
            // header, four data rows and one footer give a count of 6, and positions 1 to 4 are
            // kept.
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                out.addAll(AppRunner.texts(list.getChildAt(i)));
            }
        }
        return out;
    }

    /** Drags the list down (pull to refresh) or up (pull to load more) and waits for the reply. */
    private static void pull(PullToRefreshListView ptr, boolean down) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the centre and travels 45% of the height, for example 360 px on an
        // 800 px list, in ten equal steps 10 ms apart, ending 120 ms after the touch began.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = (down ? 0.45f : -0.45f) * ptr.getHeight();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The release must have started a refresh or load; the method then waits until it ends, so
        // callers read the list only after the reply.
        assertTrue(ptr.isRefreshing());
        AppRunner.waitFor(() -> !ptr.isRefreshing());
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    private static Activity login(String tel, String name, String password) {
        Activity auth = AppRunner.launch(new Intent(app(), AuthActivity.class));
        ((EditText) auth.findViewById(R.id.et_phone_txt)).setText(tel);
        ((EditText) auth.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) auth.findViewById(R.id.et_password_txt)).setText(password);
        auth.findViewById(R.id.btn_login).performClick();
        // Waits until the login screen finishes, and then takes the screen it started as the home
        // screen.
        AppRunner.waitFor(auth::isFinishing);
        return AppRunner.next();
    }

    /** Submits the unit's paper with nothing answered through the app's QuestionLogic. */
    private static void submitUnanswered(String unitId) {
        // A paper of one ChoiceQuestion with no answer is enough for the server to record the unit
        // as submitted with wrong answers.
        Sink sink = new Sink();
        ChoiceQuestion question = new ChoiceQuestion();
        question.setqId("none");
        PaperInfo paper = new PaperInfo();
        paper.setQuestions(new ArrayList<BaseQuestion>(Arrays.asList(question)));
        new QuestionLogic(sink).submitAnswer(unitId, 60, paper, 0);
        AppRunner.waitFor(() -> sink.result != null);
        // Fails at once if the server rejected the submission, since later list counts depend on
        // it.
        assertTrue(sink.result.isSuccess());
    }
}
