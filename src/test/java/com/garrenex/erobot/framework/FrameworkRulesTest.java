/*
 * Pins down the framework's contracts under Robolectric. Replies are routed by request id to the
 * caller that registered. Parse, HTTP and stream failures arrive as failed InfoResults with
 * readable descriptions. The tests also cover activity-stack finishing, BasicActivity's start-up
 * order and progress, toast and sound handling, BasicAdapter view types, re-injection, Task's
 * main-thread delivery, URL coding and shared preferences. Each test gets a fresh server through
 * setUp, and Caller records what the bus delivers.
 */
package com.garrenex.erobot.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.AppRunner;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.asyncquery.Task;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.framework.logic.parser.SimpleJsonParser;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.ViewUtils;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.framework.volley.InfoResultRequest;
import com.garrenex.erobot.logic.learning.logic.LearningLogic;
import com.garrenex.erobot.logic.myprofile.logic.UserLogic;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.logic.question.parser.FileDownloadParser;
import com.garrenex.erobot.util.APKUtil;
import com.garrenex.erobot.util.Constants;
import com.garrenex.erobot.util.SPDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    /** A logic's caller: records what the bus hands it and on which thread. */
    public static class Caller {
        /**
         * Both lists are written together by onEventMainThread, so the same index gives a message
         * and the thread it arrived on.
         */
        final List<Message> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        public void onEventMainThread(Message msg) {
            got.add(msg);
            threads.add(Thread.currentThread());
        }

        /**
         * Waits up to ten seconds, running the main looper, for a message with this what, then
         * returns its InfoResult.
         */
        InfoResult await(int what) {
            AppRunner.waitFor(() -> find(what) != null);
            return find(what);
        }

        /**
         * The first match wins, and obj is cast to InfoResult, so this is only used for whats
         * whose payload is an InfoResult.
         */
        private InfoResult find(int what) {
            for (Message m : got) {
                if (m.what == what) {
                    return (InfoResult) m.obj;
                }
            }
            return null;
        }
    }

    /** The app's UserLogic, with its sendRequest open to hand-built requests. */
    static class Probe extends UserLogic {
        Probe(Object caller) {
            super(caller);
        }

        /**
         * Lets a test push a request with its own id, URL and parser through the logic's normal
         * send path.
         */
        void send(InfoResultRequest req) {
            sendRequest(req, 0);
        }
    }

    public static class Screen extends BasicActivity {
        @ViewInject(R.id.title_txt)
        private TextView title;
        final List<String> log = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_title_bar);
        }

        @Override
        protected void init() {
            super.init();
            log.add("init " + (title != null));
        }

        @Override
        public void onResponse(Message msg) {
            // The base handling runs first. The test expects the progress dialog to be gone after
            // any reply has passed through here.
            super.onResponse(msg);
            // Right after setup the screen receives one onLoading message with a null obj, logged
            // as "loading null".
            if (msg.what == R.id.onLoading) {
                log.add("loading " + msg.obj);
            } else if (!checkResponse(msg)) {
                // as MyCiva and ResetPassword do next to checkResponse
                showToast(((InfoResult) msg.obj).getDesc());
            }
        }

        void busy() {
            showProgress("请稍候");
        }
    }

    /**
     * A plain object, not a view, used as an injection target to show that ViewUtils fills fields
     * and binds clicks on any object.
     */
    public static class Target {
        @ViewInject(R.id.title_txt)
        View title;
        @ViewInject(R.id.title_left_btn)
        View left;
        int clicks;

        @OnClick({R.id.title_txt})
        public void onViewClick(View v) {
            clicks++;
        }
    }

    @Before
    public void setUp() {
        // Every test starts with a fresh server and with any requests left over from the last test
        // cancelled.
        AppRunner.startServer();
    }

    @Test
    public void repliesGoByTheRequestIdToTheOwnCallerOnly() throws Exception {
        // Caller b registers a logic that never sends, and c unregisters before its reply lands.
        // Only a may receive anything.
        Caller a = new Caller(), b = new Caller(), c = new Caller();
        new UserLogic(b);
        UserLogic la = new UserLogic(a), lc = new UserLogic(c);
        // built with R.id.sendmess, sent with R.id.userlogin
        la.sendMessageFunction("13800000000", "1");
        la.sendMessageFunction("123", "1");
        lc.sendMessageFunction("13800000000", "1");
        // Unregistering twice must not throw.
        lc.unregister();
        lc.unregister();
        AppRunner.waitFor(() -> a.got.size() == 2);
        // After a's two replies, the extra real sleep and looper time give any stray delivery to b
        // or c a chance to show up before the counts are checked.
        Thread.sleep(300);
        AppRunner.idle(100);
        assertEquals(2, a.got.size());
        for (Message m : a.got) {
            assertEquals(R.id.sendmess, m.what);
        }
        InfoResult ok = (InfoResult) a.got.get(0).obj, bad = (InfoResult) a.got.get(1).obj;
        // The two replies may arrive in either order, so they are swapped until ok holds the
        // successful one.
        if (!ok.isSuccess()) {
            InfoResult t = ok; ok = bad; bad = t;
        }
        assertTrue(ok.isSuccess());
        assertEquals("验证码已发送", ok.getDesc());
        assertEquals("0", ok.getErrorCode());
        assertEquals("", ok.getExtraObj()); // the code goes to the phone only
        assertFalse(bad.isSuccess());
        assertEquals("1", bad.getErrorCode());
        assertEquals("手机号格式不正确", bad.getDesc());
        assertTrue(b.got.isEmpty());
        assertTrue(c.got.isEmpty());
        // Even a direct deliver on the unregistered logic does not reach c.
        lc.deliver(R.id.sendmess, new InfoResult.Builder().success(true).build());
        assertTrue(c.got.isEmpty());

        UserInfo user = new UserInfo();
        // The replacement server treats this token as expired and answers with error code 2.
        user.setToken("tk_expired");
        AppDroid.getInstance().setUserInfo(user);
        new LearningLogic(a).getLearningProgress();
        InfoResult expired = a.await(R.id.learningprogress);
        assertFalse(expired.isSuccess());
        assertEquals("2", expired.getErrorCode());
        assertEquals("登录已失效，请重新登录", expired.getDesc());
    }

    @Test
    public void parseAndHttpErrorsArriveAsFailedResultsWithAReadableDesc() {
        Caller caller = new Caller();
        Probe probe = new Probe(caller);
        // fastjson's getJSONObject returns null for an absent key, so calling size() on "missing"
        // throws while parsing.
        JsonParser readsMissing = new JsonParser() {
            @Override
            protected void parseResponse(InfoResult infoResult, JSONObject json) {
                json.getJSONObject("data").getJSONObject("missing").size();
            }
        };
        // Request 1 fetches an HTML page, which is not JSON, so parsing fails.
        probe.send(new InfoResultRequest(1, AppRunner.baseUrl() + "/webpage/help.html", null, new SimpleJsonParser(), probe));
        // Request 2 logs in with the right password, but the throwing parser turns the success
        // into "数据解析失败".
        probe.send(new InfoResultRequest(2, Constants.USER_LOGIN, login("123456"), readsMissing, probe));
        // Request 3 uses a wrong password. The server's refusal and its code arrive unchanged, so
        // the parser's fault does not mask it.
        probe.send(new InfoResultRequest(3, Constants.USER_LOGIN, login("000000"), readsMissing, probe));
        // Request 4 calls an unknown method; the HTTP error comes out as "服务器异常".
        probe.send(new InfoResultRequest(4, Constants.BASE_URL + "/NoSuchMethod", null, new SimpleJsonParser(), probe));
        String audio = AppRunner.baseUrl() + "/media/audio/none.mp3";
        FileDownloadParser download = new FileDownloadParser();
        download.putExtra("url", audio);
        InfoResultRequest stream = new InfoResultRequest(5, audio, download, probe);
        // Request 5 is a streamed download of a file that does not exist; its failure desc carries
        // the URL itself.
        stream.setNeedStream(true);
        probe.send(stream);

        // Each await scans every message received so far, so the order in which the five replies
        // arrive does not matter.
        InfoResult html = caller.await(1), missing = caller.await(2), refused = caller.await(3),
                notFound = caller.await(4), lost = caller.await(5);
        assertFalse(html.isSuccess());
        assertEquals("数据解析失败", html.getDesc());
        assertFalse(missing.isSuccess());
        assertEquals("数据解析失败", missing.getDesc());
        // the name 张三 reached the server intact: it was the password that failed
        assertFalse(refused.isSuccess());
        assertEquals("密码错误", refused.getDesc());
        assertEquals("1", refused.getErrorCode());
        assertFalse(notFound.isSuccess());
        assertEquals("服务器异常", notFound.getDesc());
        assertFalse(lost.isSuccess());
        assertEquals(audio, lost.getDesc());
    }

    private static Map<String, Object> login(String password) {
        Map<String, Object> params = new HashMap<>();
        // A non-ASCII account name checks that request parameters reach the server correctly
        // encoded.
        params.put("account", "张三");
        params.put("tel", "13800000000");
        params.put("password", password);
        return params;
    }

    @Test
    public void finishActivityClosesTheCallerAndTheOffsetLiveOnesBelow() {
        Screen[] s = new Screen[5];
        for (int i = 0; i < s.length; i++) {
            // Each setup resumes a new Screen on top, so s[4] ends up as the top activity.
            s[i] = Robolectric.buildActivity(Screen.class).setup().get();
        }
        AppDroid app = AppDroid.getInstance();
        assertSame(s[4], app.getTopActivity());
        // finishActivity(1) closes the top live activity and one more below it: s[4] and s[3].
        app.finishActivity(1);
        assertTrue(s[4].isFinishing() && s[3].isFinishing());
        assertFalse(s[2].isFinishing());
        assertSame(s[2], app.getTopActivity());
        // activities already finishing are neither finished again nor counted
        app.finishActivity(1);
        assertTrue(s[2].isFinishing() && s[1].isFinishing());
        assertFalse(s[0].isFinishing());
        assertSame(s[0], app.getTopActivity());
        // finishAll closes what is left, after which there is no top activity.
        app.finishAll();
        assertTrue(s[0].isFinishing());
        assertNull(app.getTopActivity());
    }

    @Test
    public void basicActivityInjectsInitsLoadsAndHandlesResponses() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Injection happens before init, and a loading notice follows, during setup.
        assertEquals(Arrays.asList("init true", "loading null"), screen.log);

        screen.busy();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        UserLogic logic = new UserLogic(screen);
        // A failed result delivered to the screen closes the progress dialog and shows exactly one
        // toast with its desc.
        logic.deliver(R.id.userlogin, new InfoResult.Builder().success(false).desc("密码错误").build());
        assertFalse(progress.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        Field pool = BasicActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // The sound pool is a static field of BasicActivity, so it is shared by every screen; its
        // play record is cleared first.
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(null));
        sounds.clearPlayed();
        // the pool is app-wide: forget sound 9 in case an earlier screen prepared it
        Field ids = BasicActivity.class.getDeclaredField("soundIds");
        ids.setAccessible(true);
        ((SparseIntArray) ids.get(null)).delete(9);
        // Sound 9, with its id forgotten, is expected not to play, while sound 2 is.
        screen.SoundPoolPlay(9);
        assertFalse(sounds.wasResourcePlayed(R.raw.sound_9));
        screen.SoundPoolPlay(2);
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_2));
    }

    @Test
    public void basicAdapterCountsViewTypesByKeyAndToleratesNullData() {
        AppDroid app = AppDroid.getInstance();
        Map<Integer, Integer> layouts = new HashMap<>();
        layouts.put(1, R.layout.layout_item_index);
        layouts.put(3, R.layout.layout_title_bar);
        // A null data source must give a count of 0 rather than throw.
        BasicAdapter<String> adapter = new BasicAdapter<String>(app, null, layouts) {
            @Override
            public int getItemViewType(int position) {
                return 3;
            }

            @Override
            protected void getView(int position, View row) {
                this.<TextView>findViewById(row, R.id.title_txt).setText(getItem(position));
            }
        };
        // With the largest layout key being 3, types 0 to 3 must all be valid, so the count is at
        // least 4.
        assertTrue(adapter.getViewTypeCount() >= 4);
        assertEquals(0, adapter.getCount());
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // setDataSource notifies observers exactly once.
        adapter.setDataSource(Arrays.asList("第一行"));
        assertEquals(1, changes[0]);
        assertEquals(1, adapter.getCount());
        // A null convertView makes the adapter inflate the layout for type 3, the title bar, and
        // getView fills it in.
        View row = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("第一行", ((TextView) row.findViewById(R.id.title_txt)).getText().toString());
    }

    @Test
    public void reInjectionIntoASubContainerKeepsTheFieldsNotFoundThere() {
        AppDroid app = AppDroid.getInstance();
        View root = LayoutInflater.from(app).inflate(R.layout.layout_title_bar, null);
        Target target = new Target();
        // The first inject fills title and left from the full layout and binds the @OnClick on
        // title.
        ViewUtils.inject(target, root);
        View title = target.title;
        assertSame(root.findViewById(R.id.title_txt), title);
        FrameLayout sub = new FrameLayout(app);
        Button left = new Button(app);
        left.setId(R.id.title_left_btn);
        sub.addView(left);
        // The sub-container holds only the new button, so left is replaced while title keeps the
        // view from the first inject.
        ViewUtils.inject(target, sub);
        assertSame(left, target.left);
        assertSame(title, target.title);
        // The click handler bound by the first inject still fires on the kept title view.
        title.performClick();
        assertEquals(1, target.clicks);
    }

    @Test
    public void taskDeliversItsResultOnTheMainThread() {
        Caller subscriber = new Caller();
        Thread[] worker = new Thread[1];
        new Task(7, subscriber) {
            @Override
            public Object doInBackground() {
                worker[0] = Thread.currentThread();
                return "完成";
            }
        }.run();
        // The delivery is posted to the main looper, so waitFor must run it before anything
        // arrives.
        AppRunner.waitFor(() -> !subscriber.got.isEmpty());
        Message msg = subscriber.got.get(0);
        assertEquals(7, msg.what);
        assertEquals("完成", msg.obj);
        assertSame(Looper.getMainLooper().getThread(), subscriber.threads.get(0));
        assertNotSame(Looper.getMainLooper().getThread(), worker[0]);
    }

    @Test
    public void urlCodingRoundTripsAndPreferencesAreShared() {
        String url = AppRunner.baseUrl() + "/media/audio/听力 第1段.mp3";
        String encoded = APKUtil.UrlEncode(url);
        // The encoded form may contain only printable ASCII from '!' to '~', so both the space and
        // the Chinese characters must be escaped.
        assertTrue(encoded, encoded.matches("[\\x21-\\x7e]+"));
        assertEquals(url, APKUtil.decodeString(encoded));
        String ascii = "http://127.0.0.1:8080/media/pic/q1.png?a=1&b=%E4%B8%AD";
        // A URL that is already ASCII, including an existing %-escape, comes back unchanged rather
        // than double-encoded.
        assertEquals(ascii, APKUtil.UrlEncode(ascii));

        new SPDBHelper().putString("tel", "13800000000");
        // A second SPDBHelper sees the value written through the first, because both wrap the same
        // store.
        assertEquals("13800000000", new SPDBHelper().getString("tel", null));
    }
}
