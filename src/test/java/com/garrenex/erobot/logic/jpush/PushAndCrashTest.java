/*
 * Checks the push alias flow and the crash-mail handler. GreenMail runs as a local SMTP server on
 * a free port, and the mail System properties point CrashMailProvider at it. The alias tests read
 * results from the Robolectric logs of JPushLogic and JPushInterface. The crash tests save and
 * restore the default uncaught-exception handler around each test, because the app replaces it.
 */
package com.garrenex.erobot.logic.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.EditText;

import com.garrenex.erobot.AppRunner;
import com.garrenex.erobot.R;
import com.garrenex.erobot.logic.jpush.logic.JPushLogic;
import com.garrenex.erobot.ui.AuthActivity;
import com.garrenex.erobot.util.crash2email.GlobalExceptionHandler;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushAndCrashTest {
    private final GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    private Thread.UncaughtExceptionHandler appHandler;

    @Before
    public void setUp() {
        AppRunner.startServer();
        // The app installs its own default handler; it is saved here and restored in tearDown so
        // other test classes get it back.
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        mail.start();
        System.setProperty("erobot.mail.host", "127.0.0.1");
        // CrashMailProvider reads these properties on every crash, so setting them here takes
        // effect for the next mail.
        System.setProperty("erobot.mail.port", String.valueOf(mail.getSmtp().getPort()));
    }

    @After
    public void tearDown() {
        mail.stop();
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
    }

    @Test
    public void pushRegistersThenLoginSetsHashedUserIdAsAlias() throws Exception {
        // A registration id must exist before any alias can be set.
        assertFalse(JPushLogic.getRegistrationID().isEmpty());
        Activity auth = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class));
        ((EditText) auth.findViewById(R.id.et_phone_txt)).setText("13800000000");
        ((EditText) auth.findViewById(R.id.et_user_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_password_txt)).setText("123456");
        auth.findViewById(R.id.btn_login).performClick();
        // Logging in as 张三 sets the alias through JPushLogic, which logs response code 0 once the
        // alias is accepted.
        AppRunner.waitFor(() -> logs("JPushLogic").contains("setAliasAndTags >>> responseCode:0"));
        // The expected alias is the MD5 of the user id 1001 in lower-case hex. %032x restores the
        // leading zeros that BigInteger drops.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("1001".getBytes(StandardCharsets.UTF_8))));
        assertTrue(logs("JPushInterface").stream().anyMatch(m -> m.startsWith("alias: " + md5 + ",")));
    }

    @Test
    public void aliasIsRetriedAfterATimeoutAndAfterTooFrequentCalls() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the alias call fails with 6002, and it is expected to be retried
        // rather than dropped.
        shadowOf(cm).setActiveNetworkInfo(null);
        JPushLogic.setAlias("1001");
        await(() -> count(6002) > 0);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, the retry succeeds exactly once.
        await(() -> count(0) == 1);
        // nine more fill the ten calls a window allows; the tenth is refused and retried after 15 s
        for (int i = 0; i < 10; i++) {
            JPushLogic.setAlias("1001");
        }
        await(() -> count(0) == 11);
        // Eleven successes in all, with exactly one 6011, means the refused call was retried and
        // did not fail for good.
        assertEquals(1, count(6011));
    }

    private static long count(int code) {
        return logs("JPushLogic").stream().filter(m -> m.equals("setAliasAndTags >>> responseCode:" + code)).count();
    }

    /**
     * Polls for up to 25 s (250 times 100 ms) without running the main looper, so the awaited work
     * must happen on other threads.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void uncaughtExceptionIsMailedByTheAppsHandler() throws Exception {
        // A crash on a fresh thread reaches the default handler, which is the app's handler.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash on purpose");
        });
        crashing.start();
        crashing.join();
        assertTrue(mail.waitForIncomingEmail(15000, 1));
        String text = (String) mail.getReceivedMessages()[0].getContent();
        // The mail must carry both the exception line and a stack frame from this class, so the
        // whole trace was sent.
        assertTrue(text, text.contains("java.lang.IllegalStateException: crash on purpose")
                && text.contains("at " + PushAndCrashTest.class.getName()));
    }

    @Test
    public void previousHandlerRunsOnlyWhenTheMailFails() throws Exception {
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // The recording handler is installed before GlobalExceptionHandler is built, so it is the
        // previous handler the app's handler will fall back to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        GlobalExceptionHandler handler = new GlobalExceptionHandler();
        int smtpPort = mail.getSmtp().getPort();
        // The socket is closed at once, so nothing listens on that port and the mail fails with a
        // refused connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("erobot.mail.port", String.valueOf(closed.getLocalPort()));
        }
        Throwable unsent = new RuntimeException("not mailed");
        handler.uncaughtException(Thread.currentThread(), unsent);
        // Waits up to 15 s, because the failed send must finish before the crash is passed on.
        for (int i = 0; i < 150 && passedOn.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // After a failed mail the process is left alive, since the crash went to the previous
        // handler instead.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        System.setProperty("erobot.mail.port", String.valueOf(smtpPort));
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("mailed"));
        assertTrue(mail.waitForIncomingEmail(15000, 1));
        Thread.sleep(500);
        // Only the unmailed crash was passed on; the mailed one went no further and ended the
        // process.
        assertEquals(Collections.singletonList(unsent), passedOn);
        assertTrue("a mailed crash still ends the process", ShadowProcess.wasKilled(Process.myPid()));
    }

    private static List<String> logs(String tag) {
        // The log entries are copied into a thread-safe list, so a caller can scan them while
        // other threads keep logging.
        List<String> out = new CopyOnWriteArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(item -> out.add(item.msg));
        return out;
    }
}
