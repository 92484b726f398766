/*
 * Checks the My Civa screen reached through a real login: activating an inactive Civa with its
 * animation, sound and description, then sharing through the grid dialog. openCiva logs in through
 * AuthActivity, waits for it to finish and starts MyCivaActivity from the home screen that
 * follows. The share tests pick grid position 5 and read the chooser intent recorded by the shadow
 * application, whose wrapped ACTION_SEND carries subject, text and a screenshot. The last test
 * sets an expired user directly, without logging in, so no Civa state loads and the share text
 * falls back to the general site address.
 */
package com.garrenex.erobot.ui.civa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.AppRunner;
import com.garrenex.erobot.R;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.logic.question.ELPlayer;
import com.garrenex.erobot.ui.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CivaAndShareTest {

    @Before
    public void setUp() {
        AppRunner.startServer();
        // Every media source reports a 1000 ms length and no preparation delay, so the Civa sound
        // can prepare and play under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void inactiveCivaIsActivatedThenAnimatedWithSoundAndDescription() {
        // This account's Civa starts inactive, so the activate button appears once the screen has
        // loaded.
        Activity civa = openCiva("13800000000", "张三", "123456");
        View alive = civa.findViewById(R.id.btn_alive);
        AppRunner.waitFor(() -> alive.getVisibility() == View.VISIBLE);
        alive.performClick();
        TextView desc = civa.findViewById(R.id.tv_desc);
        // The description is filled only after activation has returned and the state is reloaded.
        AppRunner.waitFor(() -> desc.length() > 0);
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        // 120 power and the first login's 20: state 2 + 140 / 100
        assertEquals("Civa在努力学习", desc.getText().toString());
        // INVISIBLE rather than GONE: the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, alive.getVisibility());
        assertNotNull(((SimpleDraweeView) civa.findViewById(R.id.draweeview_myCiva)).getController());
        assertTrue(ELPlayer.getInstance().isPlaying());
    }

    @Test
    public void shareTargetPostsScreenshotTitleUrlAndTextThroughChooser() {
        // This account's Civa is already active, in state 4 going by the page asserted below.
        Activity civa = openCiva("13700000000", "王五", "111111");
        AppRunner.waitFor(() -> ((TextView) civa.findViewById(R.id.tv_desc)).length() > 0);
        civa.findViewById(R.id.title_left_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AdapterView<?> grid = dialog.findViewById(R.id.gv_sharing);
        // Lets the grid lay out its children so getChildAt returns the entries clicked below.
        AppRunner.idle(100);
        assertEquals(Arrays.asList("微信", "朋友圈", "新浪微博", "QQ好友", "QQ空间", "短信", "邮件"), AppRunner.texts(grid));
        // Position 5 is the SMS entry; it opens a system chooser around an ACTION_SEND intent
        // rather than a particular app.
        grid.performItemClick(grid.getChildAt(5), 5, 5);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("我在学习机器人学习", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins the title, the share page for the loaded state and the user name with
        // newlines.
        assertEquals("我在学习机器人学习\n" + AppRunner.baseUrl() + "/webpage/share/civa_state_4.html\n王五",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", send.getType());
        // The stream extra points to a screenshot file that must have been written with content.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);
    }

    @Test
    public void shareWithoutALoadedStateSharesTheGeneralPage() {
        UserInfo user = new UserInfo();
        // A token the server does not accept, set without logging in, so loading the Civa state
        // fails with a toast.
        user.setToken("expired");
        user.setuName("王五");
        AppDroid.getInstance().setUserInfo(user);
        MyCivaActivity civa = (MyCivaActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MyCivaActivity.class));
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Called directly as if a screen started with request code 1 had been cancelled; after it
        // the share still has no state to point at.
        civa.onActivityResult(1, Activity.RESULT_CANCELED, null);
        civa.findViewById(R.id.title_left_btn).performClick();
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_sharing);
        AppRunner.idle(100);
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With no loaded state the share link falls back to the um_share_website string.
        assertEquals("我在学习机器人学习\n" + civa.getString(R.string.um_share_website) + "\n王五", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Logs in through the login screen, then opens My Civa as the home menu does. */
    private static Activity openCiva(String tel, String name, String password) {
        Activity auth = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class));
        ((EditText) auth.findViewById(R.id.et_phone_txt)).setText(tel);
        ((EditText) auth.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) auth.findViewById(R.id.et_password_txt)).setText(password);
        auth.findViewById(R.id.btn_login).performClick();
        AppRunner.waitFor(auth::isFinishing);
        // The home screen that followed the login serves as the intent's context.
        return AppRunner.launch(new Intent(AppRunner.next(), MyCivaActivity.class));
    }
}
