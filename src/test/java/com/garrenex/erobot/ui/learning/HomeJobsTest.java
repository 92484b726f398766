/*
 * Exercises the home screen reached after login: the week pager, the first-login and sign-in
 * dialogs, the version dialog, the side menu and its web pages, the units under a week, and
 * background music with button sounds. Static helpers do the shared work: login fills AuthActivity
 * and waits for the pager's adapter, find, tap and row walk the view tree by visible text, and
 * store and field reach into AppRunner's private server state by reflection so a test can change
 * what later requests are answered with. run feeds MediaService the service intents the screens
 * started, standing in for the system's delivery.
 */
package com.garrenex.erobot.ui.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.AppRunner;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.logic.media.ELBgPlayer;
import com.garrenex.erobot.logic.media.MediaService;
import com.garrenex.erobot.ui.AuthActivity;
import com.garrenex.erobot.ui.civa.MyCivaActivity;
import com.garrenex.erobot.ui.lecturevideo.LectureVideoActivity;
import com.garrenex.erobot.ui.more.ClassSelectActivity;
import com.garrenex.erobot.ui.more.FalliblePointsActivity;
import com.garrenex.erobot.ui.more.LearningStatisticsActivity;
import com.garrenex.erobot.ui.more.WrongQuestionActivity;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.garrenex.erobot.util.SPDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Each array is phone, name, password in the order login fills them; ZHANG gets the
     * first-login hint and a sign-in button, while WANG starts with 260 power and no sign-in
     * button.
     */
    static final String[] ZHANG = {"13800000000", "张三", "123456"}, WANG = {"13700000000", "王五", "111111"};
    /**
     * The text of the single unit row expected under ZHANG's current week.
     */
    static final String UNIT = "东城校区 三年级1班 英语三年级上 Unit 3 My Pets";

    @Before
    public void setUp() {
        AppRunner.startServer();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through AuthActivity and returns the loaded home screen. */
    static Activity login(String[] user) {
        Activity auth = AppRunner.launch(new Intent(app(), AuthActivity.class));
        int[] ids = {R.id.et_phone_txt, R.id.et_user_name, R.id.et_password_txt};
        // ids and user share indices: phone, name, password.
        for (int i = 0; i < 3; i++) ((EditText) auth.findViewById(ids[i])).setText(user[i]);
        auth.findViewById(R.id.btn_login).performClick();
        AppRunner.waitFor(auth::isFinishing);
        Activity home = AppRunner.next();
        ViewPager pager = home.findViewById(R.id.id_viewpager);
        // The adapter is set only once the home data has loaded; the extra 100 ms idle lets pages
        // and dialogs lay out before callers inspect them.
        AppRunner.waitFor(() -> pager.getAdapter() != null);
        AppRunner.idle(100);
        return home;
    }

    /** 张三's home, this week's page, its first unit: the unit menu. */
    static Activity unitMenu() {
        Activity home = login(ZHANG);
        // Closes ZHANG's first-login hint so it is out of the way of the clicks that follow.
        ShadowDialog.getLatestDialog().dismiss();
        row(home.findViewById(R.id.id_viewpager), "本周").findViewById(R.id.center_img).performClick();
        Activity units = AppRunner.next();
        ListView list = units.findViewById(R.id.progrss_list_child);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return AppRunner.next();
    }

    static Intent started() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails with a clear message instead of a NullPointerException when nothing was started.
        assertNotNull("no activity was started", intent);
        return intent;
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static View find(View root, String text) {
        // Depth-first, parent before children: returns the first shown TextView whose text equals
        // text exactly, or null; isShown skips views that are hidden themselves or under a hidden
        // ancestor.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Clicks the view showing text, or the nearest clickable parent of it. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The list row or pager page that shows text. */
    static View row(View root, String text) {
        View v = find(root, text);
        while (!(v.getParent() instanceof AbsListView || v.getParent() instanceof ViewPager)) v = (View) v.getParent();
        return v;
    }

    static List<String> texts(Dialog dialog) {
        return AppRunner.texts(dialog.getWindow().getDecorView());
    }

    /** A field of the replacement server's store: the data it answers from. */
    @SuppressWarnings("unchecked")
    static <T> T store(String name) {
        // A null instance reads the static server field of AppRunner; the object returned is the
        // live one, so changes to it alter later server answers, as versionDialog relies on.
        Object o = field(AppRunner.class, null, "server");
        o = field(o.getClass(), o, "store");
        return (T) field(o.getClass(), o, name);
    }

    static Object field(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a renamed field, fails the test instead of returning
            // null.
            throw new AssertionError(e);
        }
    }

    static Dialog menu(Activity home) {
        // The left button opens the menu as a dialog; the latest dialog is taken as that menu.
        home.findViewById(R.id.left_more_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void home() {
        Activity home = login(ZHANG);
        ViewPager pager = home.findViewById(R.id.id_viewpager);
        // Four weeks are shown and the pager opens on index 2, the current week, with two past
        // weeks before it and next week after it.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(AppRunner.texts(pager).containsAll(List.of("上上周", "上周", "本周", "下周")));
        List<String> drawn = new ArrayList<>();
        for (String week : List.of("上周", "本周")) {
            // Foregrounds that record their own drawing show which page the pager draws first.
            row(pager, week).setForeground(new ColorDrawable() {
                @Override
                public void draw(Canvas canvas) {
                    drawn.add(week);
                }
            });
        }
        // Drawing into a bitmap of the pager's size runs the pages' draw calls in the pager's
        // drawing order.
        pager.draw(new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("the current week is drawn over its left neighbour", List.of("上周", "本周"), drawn);
        Dialog hint = ShadowDialog.getLatestDialog();
        // ZHANG's first login shows the 20-energy reward hint.
        assertEquals(List.of("欢迎加入！首次登录奖励20能量", "我知道了"), texts(hint));
        hint.findViewById(R.id.submit_btn).performClick();
        assertFalse(hint.isShowing());

        TextView sign = home.findViewById(R.id.qian_dao_btn);
        assertEquals("每日签到", sign.getText().toString());
        sign.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sign-in dialog shows a two-day streak and a 5-energy reward.
        assertTrue(texts(dialog).containsAll(List.of("已连续签到2天", "签到可获得5能量")));
        dialog.findViewById(R.id.sign_btn).performClick();
        AppRunner.waitFor(() -> sign.getVisibility() == View.INVISIBLE);
        // Going by the Civa test's note of 120 power plus the first login's 20, signing in adds 5:
        // 140 + 5 = 145.
        assertEquals(145, AppDroid.getInstance().getUserInfo().getPower());
        // The menu header joins the campus and the user name, and its power text matches the new
        // total.
        assertEquals("东城校区 张三", ((TextView) menu(home).findViewById(R.id.tv_user_desc)).getText().toString());
        assertEquals("145", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.power_text)).getText().toString());
    }

    @Test
    public void expiredLogin() {
        login(WANG);
        // Restarting the server after login is expected to reject the token login saved, so
        // reopening home shows the expired-login toast and never sets the pager's adapter.
        AppRunner.startServer();
        Activity home = AppRunner.launch(new Intent(app(), LearningProgressActivity.class));
        AppRunner.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        AppRunner.idle(100);
        assertNull(((ViewPager) home.findViewById(R.id.id_viewpager)).getAdapter());
    }

    @Test
    public void versionDialog() throws Exception {
        Activity home = login(WANG);
        // versionInfo turns non-null once the version check has come back.
        AppRunner.waitFor(() -> field(LearningProgressActivity.class, home, "versionInfo") != null);
        Dialog login = ShadowDialog.getLatestDialog();
        // With the server's version code equal to the app's, no version dialog is shown: the
        // latest dialog here is not showing.
        assertFalse("same version code: no dialog", login.isShowing());
        JSONObject version = ((JSONObject) store("seed")).getJSONObject("version");
        // Changes the live seed data, so the next home launch is answered with a higher version
        // code and shows the dialog.
        version.put("versionCode", 7);
        AppRunner.launch(new Intent(app(), LearningProgressActivity.class));
        // Waits for a dialog other than the earlier one, i.e. the version dialog of this launch.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.修复已知问题\n2.优化答题体验", ((TextView) dialog.findViewById(R.id.verson_updatedesc)).getText().toString());
        dialog.findViewById(R.id.verson_cancel).performClick();
        assertFalse(dialog.isShowing());

        // A forced update hides the whole cancel row.
        version.put("forceUpdate", 1);
        AppRunner.launch(new Intent(app(), LearningProgressActivity.class));
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.ll_verson_cancle).getVisibility());
        // no stock browser here: the link goes to the browser that views http links
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, http);
        // With activity checking on, starting an intent nothing resolves fails, so the browser
        // registered with the http filter is what lets the update link open.
        shadowOf(app()).checkActivities(true);
        forced.findViewById(R.id.verson_update).performClick();
        Intent browse = started();
        // An implicit VIEW intent with the download address on AppRunner's base URL, not aimed at
        // any component.
        assertNull(browse.getComponent());
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(AppRunner.baseUrl() + "/download/erobot-1.0.6.apk", browse.getDataString());
    }

    @Test
    public void menuAndLogout() {
        Activity home = login(WANG);
        // WANG is given no sign-in button.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.qian_dao_btn).getVisibility());
        // entries and screens pair by index; each pass reopens the menu and checks it closes after
        // the choice.
        int[] entries = {R.id.static_lay, R.id.fallible_point_lay, R.id.wrong_question_lay, R.id.class_select, R.id.civa_view};
        Class<?>[] screens = {LearningStatisticsActivity.class, FalliblePointsActivity.class, WrongQuestionActivity.class,
                ClassSelectActivity.class, MyCivaActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Dialog menu = menu(home);
            assertEquals("260", ((TextView) menu.findViewById(R.id.power_text)).getText().toString());
            menu.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), screen(started()));
            assertFalse(menu.isShowing());
        }
        menu(home).findViewById(R.id.logout_select).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("确定要注销登录吗？"));
        // que_xiao closes the confirmation with home left open and nothing started.
        confirm.findViewById(R.id.que_xiao).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(home.isFinishing());
        menu(home).findViewById(R.id.logout_select).performClick();
        // que_ding opens login, finishes home and sets the logout flag the splash checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.que_ding).performClick();
        assertEquals(AuthActivity.class.getName(), screen(started()));
        assertTrue(home.isFinishing());
        assertTrue(new SPDBHelper().getBoolean("logout", false));
    }

    @Test
    public void webPages() {
        Activity home = login(WANG);
        Dialog menu = menu(home);
        // The power text and help entry each open a web page, and the menu stays open after them.
        menu.findViewById(R.id.power_text).performClick();
        assertPage("power.html");
        menu.findViewById(R.id.helP_view).performClick();
        assertPage("help.html");
        assertTrue(menu.isShowing());
        // type 2 is what the adoption dialog's introduction button sends
        home.startActivity(new Intent(home, WebViewActivity.class).putExtra("type", 2));
        assertPage("civa.html");
    }

    private static void assertPage(String page) {
        Activity web = AppRunner.next();
        // The page counts as shown when it is the last URL the shadow WebView was asked to load.
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(AppRunner.baseUrl() + "/webpage/" + page, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void weekUnitsAndUnitMenu() {
        Activity home = login(ZHANG);
        ShadowDialog.getLatestDialog().dismiss();
        View page = row(home.findViewById(R.id.id_viewpager), "本周");
        // The current week's date range is read from the page so the unit list can be expected to
        // show the same text.
        String dates = ((TextView) page.findViewById(R.id.time_text)).getText().toString();
        page.findViewById(R.id.center_img).performClick();
        Activity units = AppRunner.next();
        // All texts of the unit list screen in order: back, title, the week's dates, the unit
        // count and the unit.
        assertEquals(List.of("返回", "我的学习进度", dates, "1", UNIT), AppRunner.texts(units.getWindow().getDecorView()));
        ListView list = units.findViewById(R.id.progrss_list_child);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity three = AppRunner.next();
        assertEquals(UNIT, ((TextView) three.findViewById(R.id.child_title)).getText().toString());
        // entries and screens pair by index; every entry is expected to pass the same unitId
        // extra.
        int[] entries = {R.id.teaching_target, R.id.knowledge_analysis, R.id.exercise_training, R.id.lecture_video};
        Class<?>[] screens = {TeachingTargetActivity.class, KnowLedgeAnalysisActivity.class, QuestionActivity.class,
                LectureVideoActivity.class};
        for (int i = 0; i < entries.length; i++) {
            three.findViewById(entries[i]).performClick();
            Intent intent = started();
            assertEquals(screens[i].getName(), screen(intent));
            assertEquals("u3", intent.getStringExtra("unitId"));
        }
        // The title's back button finishes the unit menu.
        three.findViewById(R.id.title_left_btn).performClick();
        assertTrue(three.isFinishing());
    }

    @Test
    public void teachingContent() {
        unitMenu().findViewById(R.id.teaching_target).performClick();
        Intent intent = started();
        // Launching the intent the unit menu recorded keeps its unitId and startTime extras.
        Activity content = AppRunner.launch(intent);
        TextView result = content.findViewById(R.id.tv_result);
        AppRunner.waitFor(() -> result.getText().length() > 0);
        // The lesson date is expected one day after the week's startTime extra, in the month-day
        // form the screen uses.
        String day = LocalDate.parse(intent.getStringExtra("startTime")).plusDays(1)
                .format(DateTimeFormatter.ofPattern("MM月dd日"));
        int[] ids = {R.id.tv_schooltime, R.id.tv_teach_schedule, R.id.tv_teaching_content, R.id.tv_return_content,
                R.id.tv_writing_homework, R.id.tv_preview_homework, R.id.tv_prompt_content, R.id.tv_result, R.id.tv_remark};
        // values follow ids index by index.
        String[] values = {day + " 周二 16:00-17:30", "3/4", "名词复数与一般现在时", "复习数字", "完成练习册第5页",
                "预习方位介词", "第三人称单数动词加s", "尚未练习", "带上宠物照片"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], ((TextView) content.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void musicAndSounds() throws Exception {
        Map<Long, String> tracks = new HashMap<>();
        for (String name : app().getAssets().list("music")) {
            // Each music asset has its own start offset within the assets, so the offset tells
            // which track a file descriptor refers to.
            tracks.put(app().getAssets().openFd("music/" + name).getStartOffset(), name);
        }
        List<String> loaded = new ArrayList<>();
        // Called whenever the shadow player gets a file descriptor; records the track name in load
        // order and uses it as the data source key.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            loaded.add(tracks.get(offset));
            return tracks.get(offset);
        });
        // Every track lasts 600,000 ms, so idling that long later plays one track to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // The service is built directly rather than started by the system, so run is what delivers
        // the screens' commands to it.
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        ELBgPlayer player = ELBgPlayer.getInstance();
        Activity home = login(WANG);
        // A static field, so every screen shares this one SoundPool.
        SoundPool sounds = (SoundPool) field(BasicActivity.class, null, "soundPool");
        run(service);
        assertTrue(player.isPlaying());
        assertEquals(1, loaded.size());
        // Logging in starts exactly one track, one whose name starts with waiting.
        assertTrue(loaded.get(0).startsWith("waiting"));
        // Clears the played record so only the sounds of the actions below are checked.
        shadowOf(sounds).clearPlayed();
        ((ViewPager) home.findViewById(R.id.id_viewpager)).setCurrentItem(3);
        menu(home).dismiss();
        row(home.findViewById(R.id.id_viewpager), "本周").findViewById(R.id.center_img).performClick();
        Activity units = AppRunner.next();
        units.findViewById(R.id.title_left_btn).performClick();
        // The page change, menu, page click and back above are expected between them to have
        // played each of sound_2 to sound_6.
        for (int sound : new int[]{R.raw.sound_2, R.raw.sound_3, R.raw.sound_4, R.raw.sound_5, R.raw.sound_6}) {
            assertTrue(shadowOf(sounds).wasResourcePlayed(sound));
        }
        run(service);
        // Moving to the unit list and back loads no new track; the one already playing continues.
        assertEquals("the same tracks go on on the next screen", 1, loaded.size());

        View toggle = home.findViewById(R.id.btn_mSwitch);
        toggle.performClick();
        run(service);
        assertFalse(player.isPlaying());
        // Switching off stops the player and gives the toggle the close drawable.
        assertEquals(R.drawable.close, shadowOf(toggle.getBackground()).getCreatedFromResId());
        ListView list = units.findViewById(R.id.progrss_list_child);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity three = AppRunner.next();
        run(service);
        assertFalse("off stays off on other screens", player.isPlaying());
        toggle.performClick();
        run(service);
        assertTrue(player.isPlaying());
        // Switching on again plays music and stores musicOpened as true.
        assertTrue(new SPDBHelper().getBoolean("musicOpened", false));
        int before = loaded.size();
        // One full track length passes: exactly one more track loads, still from the waiting set
        // and different from the one before.
        AppRunner.idle(600_000);
        assertEquals(before + 1, loaded.size());
        assertTrue(player.isPlaying());
        assertTrue(loaded.get(before).startsWith("waiting"));
        assertFalse(loaded.get(before).equals(loaded.get(before - 1)));

        three.findViewById(R.id.exercise_training).performClick();
        AppRunner.next();
        run(service);
        // The question screen switches the music to a track whose name starts with question.
        assertTrue(loaded.get(loaded.size() - 1).startsWith("question"));
        assertTrue(player.isPlaying());
        menu(home).findViewById(R.id.logout_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.que_ding).performClick();
        AppRunner.next();
        run(service);
        // Logging out stops the background music.
        assertFalse(player.isPlaying());
    }

    /** Hands the service the commands the screens sent, as Android would. */
    private static void run(MediaService service) {
        // getNextStartedService removes each intent it returns, so the loop hands over every
        // queued command in order and stops at null.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            service.onStartCommand(i, 0, 0);
        }
    }
}
