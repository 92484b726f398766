/*
 * Drives the app's entry screens under Robolectric: splash routing, the guide pager, the login
 * screen and the SMS-code password reset, each against the server AppRunner starts before every
 * test. Saved login state is written straight into the preferences through saveLogin, then a
 * screen is launched and the activity it starts next is read from the shadow application. Fields
 * are filled one character at a time so the phone formatting applies, and smsCode polls the reset
 * screen's private messCode by reflection before asking AppRunner for the texted code. started()
 * consumes one recorded start per call, so every call has to match exactly one activity start.
 */
package com.garrenex.erobot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrenex.erobot.AppRunner;
import com.garrenex.erobot.R;
import com.garrenex.erobot.ViewPagerActivity;
import com.garrenex.erobot.ui.learning.LearningProgressActivity;
import com.garrenex.erobot.util.SPDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {
    /**
     * Class names are compared with what started() returns; HOME is the screen a successful login,
     * manual or automatic, leads to.
     */
    private static final String HOME = LearningProgressActivity.class.getName();
    private static final String AUTH = AuthActivity.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write through this helper and the app's routing changes accordingly, so it reaches the
     * same stored values the screens read.
     */
    private final SPDBHelper sp = new SPDBHelper();

    @Before
    public void setUp() {
        // Runs before every test, so each test begins against a freshly started server rather than
        // one holding an earlier test's logins or changes.
        AppRunner.startServer();
    }

    @Test
    public void splashAutoLoginOpensHome() {
        // 6 is the value the guide's begin button stores (see
        // guideShowsFourPagesThenBeginAutoLogsIn); with it saved, the splash skips the guide.
        sp.putInteger("VerCode", 6);
        saveLogin("13800000000", "张三", "123456", false);
        assertEquals(HOME, splash());
        // Auto-login is expected to write exactly one entry under the JPushLogic log tag; the wait
        // fails if none ever appears.
        AppRunner.waitFor(() -> ShadowLog.getLogsForTag("JPushLogic").size() == 1);
    }

    @Test
    public void splashRoutesByStoredState() {
        assertEquals(ViewPagerActivity.class.getName(), splash());
        sp.putInteger("VerCode", 6);
        assertEquals(AUTH, splash());
        saveLogin("13800000000", "张三", "123456", true);
        assertEquals(AUTH, splash());
        // The wrong saved password is still sent, so the route to login comes only after the
        // server refuses it, which is why the toast is present.
        saveLogin("13800000000", "张三", "000000", false);
        assertEquals(AUTH, splash());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideShowsFourPagesThenBeginAutoLogsIn() {
        // A working saved login alone does not skip the guide; the guide is shown as long as
        // VerCode is not stored.
        saveLogin("13800000000", "张三", "123456", false);
        assertEquals(ViewPagerActivity.class.getName(), splash());
        Activity guide = AppRunner.launch(new Intent(app, ViewPagerActivity.class));
        ViewPager pager = guide.findViewById(R.id.viewpager);
        View begin = guide.findViewById(R.id.begin_user);
        assertEquals(4, pager.getAdapter().getCount());
        List<Integer> shown = new ArrayList<>();
        // Page 3 is the last of the four, so begin shows only there and hides again when going
        // back to page 2.
        for (int page : new int[]{1, 2, 3, 2, 3}) {
            pager.setCurrentItem(page);
            shown.add(begin.getVisibility());
        }
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), shown);
        begin.performClick();
        // Read straight after the click with no wait, so VerCode is written at once, before the
        // asynchronous login finishes.
        assertEquals(6, sp.getInteger("VerCode", 0));
        AppRunner.waitFor(guide::isFinishing);
        assertEquals(HOME, started());
        // Because the click stored VerCode, a later cold start now goes straight home through
        // auto-login.
        assertEquals(HOME, splash());
    }

    @Test
    public void guideRoutesToLoginWithoutWorkingSavedLogin() {
        // Both an empty and a wrong saved password end on the login screen; each pass overwrites
        // the saved values and launches a fresh guide.
        for (String password : new String[]{"", "000000"}) {
            saveLogin("13800000000", "张三", password, false);
            Activity guide = AppRunner.launch(new Intent(app, ViewPagerActivity.class));
            guide.findViewById(R.id.begin_user).performClick();
            AppRunner.waitFor(guide::isFinishing);
            assertEquals(AUTH, started());
        }
        // With the logout flag set, login is expected to open with no wait after the click, since
        // no saved credentials are tried.
        saveLogin("13800000000", "张三", "123456", true);
        Activity guide = AppRunner.launch(new Intent(app, ViewPagerActivity.class));
        guide.findViewById(R.id.begin_user).performClick();
        assertEquals(AUTH, started());
    }

    @Test
    public void loginSavesCredentialsAndOpensHome() {
        Activity auth = AppRunner.launch(new Intent(app, AuthActivity.class));
        EditText phone = auth.findViewById(R.id.et_phone_txt);
        // The field shows the phone grouped 3-4-4 with spaces once typed key by key.
        type(phone, "13800000000");
        assertEquals("138 0000 0000", phone.getText().toString());
        // Passing null for the phone keeps the formatted text typed above; the saved tel asserted
        // below has the spaces removed.
        login(auth, null, "张三", "123456");
        AppRunner.waitFor(auth::isFinishing);
        assertEquals(HOME, started());
        assertEquals("13800000000", sp.getString("tel", ""));
        assertEquals("张三", sp.getString("username", ""));
        assertEquals("123456", sp.getString("password", ""));
    }

    @Test
    public void loginRejectsMissingFieldsWrongPasswordAndVipStatus2() {
        Activity auth = AppRunner.launch(new Intent(app, AuthActivity.class));
        List<String> toasts = new ArrayList<>();
        // Each attempt fills one more field, so the toasts show the checks run in the order phone,
        // name, password.
        login(auth, "", "", "");
        toasts.add(ShadowToast.getTextOfLatestToast());
        login(auth, "13800000000", "", "");
        toasts.add(ShadowToast.getTextOfLatestToast());
        login(auth, "13800000000", "张三", "");
        toasts.add(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("请输入您的手机号", "请输入您的姓名", "请输入您的密码"), toasts);
        // Unlike the empty-field checks, the password check needs the server's reply, so the toast
        // is waited for.
        login(auth, "13800000000", "张三", "000000");
        AppRunner.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // This second account passes the password check but gets the hint dialog; closing it
        // leaves login open, starts nothing and saves no phone.
        login(auth, "13900000000", "李四", "654321");
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_hint) != null);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(auth.getString(R.string.hint_login),
                ((TextView) hint.findViewById(R.id.text_hint)).getText().toString());
        hint.findViewById(R.id.submit_btn).performClick();
        assertFalse(hint.isShowing());
        assertFalse(auth.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // tel is still empty, so credentials are saved only when a login actually reaches home.
        assertEquals("", sp.getString("tel", ""));
    }

    @Test
    public void resetPasswordBySmsCodeThenNewPasswordLogsIn() throws Exception {
        Activity auth = AppRunner.launch(new Intent(app, AuthActivity.class));
        // ll_register opens the reset screen, which AppRunner.next() hands back.
        auth.findViewById(R.id.ll_register).performClick();
        Activity reset = AppRunner.next();
        Button send = reset.findViewById(R.id.btn_send_code);
        fill(reset, "张三", "13800000000", null, null, null);
        send.performClick();
        // The send button is disabled straight away, before the server answers.
        assertFalse(send.isClickable());
        String code = smsCode(reset);
        // The pattern matches a countdown reading 50 to 59 seconds, so the countdown has begun.
        AppRunner.waitFor(() -> send.getText().toString().matches("剩余5\\ds"));
        // the server checks the code: a wrong one changes nothing
        fill(reset, null, null, code.equals("000000") ? "111111" : "000000", "abcdef", "abcdef");
        reset.findViewById(R.id.btn_reset).performClick();
        // The reset button first asks for confirmation; ok_btn sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        AppRunner.waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed attempt the screen stays open with every field kept, so the retry only
        // replaces the code.
        assertFalse(reset.isFinishing());
        fill(reset, null, null, code, "abcdef", "abcdef");
        reset.findViewById(R.id.btn_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        AppRunner.waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The same login screen launched earlier logs in with the new password, which shows the
        // server kept it.
        login(auth, "13800000000", "张三", "abcdef");
        AppRunner.waitFor(auth::isFinishing);
        assertEquals(HOME, started());
    }

    @Test
    public void resetPasswordValidatesEachField() throws Exception {
        Activity reset = AppRunner.launch(new Intent(app, ResetPasswordActivity.class));
        List<String> toasts = new ArrayList<>();
        // Null cells keep what the earlier step typed, so each row cures the previous message and
        // reaches the next check: empty name, a 21-character name over the 20 limit, missing
        // phone, a 3-digit phone, missing code, then a code typed before any was sent.
        String[][] steps = {
                {"", "", "", "", ""},
                {"一二三四五六七八九十一二三四五六七八九十一", null, null, null, null},
                {"张三", null, null, null, null},
                {null, "138", null, null, null},
                {null, "13800000000", null, null, null},
                {null, null, "123456", null, null},
        };
        for (String[] s : steps) {
            fill(reset, s[0], s[1], s[2], s[3], s[4]);
            reset.findViewById(R.id.btn_reset).performClick();
            // Toasts are read with no wait, so all these checks run on the screen without the
            // server.
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        // The phone typed in the steps is still there, so this sends a real code to it.
        reset.findViewById(R.id.btn_send_code).performClick();
        String code = smsCode(reset);
        // With the right code, the password checks follow: empty, 5 characters (under the 6
        // minimum), then two entries that differ.
        for (String[] s : new String[][]{{"", ""}, {"abcde", "abcde"}, {"abcdef", "abcdeg"}}) {
            fill(reset, null, null, code, s[0], s[1]);
            reset.findViewById(R.id.btn_reset).performClick();
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("请输入用户名", "用户名不能超过20个字符", "请输入手机号", "请输入正确的11位手机号",
                "请输入验证码", "验证码不正确", "请输入新密码", "密码长度为6到20位", "两次输入的密码不一致"), toasts);

        // A fresh screen, so nothing typed above carries over into these send-code checks.
        Activity other = AppRunner.launch(new Intent(app, ResetPasswordActivity.class));
        fill(other, null, "1380000", null, null, null);
        other.findViewById(R.id.btn_send_code).performClick();
        // A 7-digit phone is refused before any request; the unregistered phone below is refused
        // only after the server answers, hence the wait.
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
        fill(other, null, "13600000000", null, null, null);
        other.findViewById(R.id.btn_send_code).performClick();
        AppRunner.waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Launches the app from its launcher entry and returns the screen the splash routed to. */
    private String splash() {
        // The launcher entry is resolved from the manifest, so the test follows whichever activity
        // is declared as the app's entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = AppRunner.launch(launcher);
        AppRunner.waitFor(welcome::isFinishing);
        return started();
    }

    private String started() {
        // getNextStartedActivity removes the start it returns and gives null when nothing was
        // started, which makes this call throw.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Writes the four values the splash and guide read; logout true stands for a user who logged
     * out, whose saved password is then not used.
     */
    private void saveLogin(String tel, String name, String password, boolean logout) {
        sp.putString("tel", tel);
        sp.putString("username", name);
        sp.putString("password", password);
        sp.putBoolean("logout", logout);
    }

    /**
     * A null tel leaves the phone field as it is; name and password are always overwritten, so ""
     * clears them.
     */
    private static void login(Activity auth, String tel, String name, String password) {
        if (tel != null) {
            ((EditText) auth.findViewById(R.id.et_phone_txt)).setText(tel);
        }
        ((EditText) auth.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) auth.findViewById(R.id.et_password_txt)).setText(password);
        auth.findViewById(R.id.btn_login).performClick();
    }

    private static void fill(Activity reset, String name, String tel, String code, String pw, String again) {
        int[] ids = {R.id.et_username, R.id.et_phone, R.id.et_code, R.id.new_password, R.id.again_new_password};
        String[] values = {name, tel, code, pw, again};
        for (int i = 0; i < ids.length; i++) {
            // Null leaves a field untouched; other values clear the field first so the new text is
            // typed onto an empty field.
            if (values[i] != null) {
                EditText field = reset.findViewById(ids[i]);
                field.setText("");
                type(field, values[i]);
            }
        }
    }

    /** Types key by key, as the phone fields format while typing. */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Appending one character at a time fires the field's text listeners once per
            // character, as real keystrokes would.
            field.append(String.valueOf(c));
        }
    }

    /** The code the server texted to the phone typed, once the screen learnt that it went out. */
    private static String smsCode(Activity reset) throws Exception {
        // The private messCode field stays null until the screen has heard that the code was sent.
        Field f = ResetPasswordActivity.class.getDeclaredField("messCode");
        f.setAccessible(true);
        AppRunner.waitFor(() -> {
            try {
                return f.get(reset) != null;
            } catch (IllegalAccessException e) {
                // The wait lambda cannot throw checked exceptions, so a reflection failure fails
                // the test this way.
                throw new AssertionError(e);
            }
        });
        // Spaces from the phone formatting are stripped so AppRunner.smsCode is looked up by the
        // bare digits.
        return AppRunner.smsCode(((EditText) reset.findViewById(R.id.et_phone)).getText().toString().replace(" ", ""));
    }
}
