/*
 * Handles sign-in: the user enters a phone number, a name and a password, and UserLogic sends them
 * to the server. onCreate lays out the screen and fills the three fields from the SPDBHelper
 * store, and init creates the UserLogic that answers through onResponse. When login succeeds, the
 * spaceless number, the password and the name are saved and the learning-progress screen replaces
 * this one, unless the user info has a VIP status of 2. In that case only a hint dialog is shown.
 * The same store keys are read by WelcomeActivity for automatic login.
 */
package com.garrenex.erobot.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.logic.jpush.logic.JPushLogic;
import com.garrenex.erobot.logic.myprofile.logic.UserLogic;
import com.garrenex.erobot.ui.learning.LearningProgressActivity;
import com.garrenex.erobot.util.SPDBHelper;

/**
 * 用户登录的界面
 */
public class AuthActivity extends BasicActivity {

    @ViewInject(R.id.et_phone_txt)
    private EditText etPhone;
    @ViewInject(R.id.et_password_txt)
    private EditText etUserPassword;
    @ViewInject(R.id.ll_register)
    private Button llRegister;
    private UserLogic userLogic;
    private SPDBHelper spdbHelper;
    @ViewInject(R.id.et_user_name)
    private EditText etUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The register button is shown with a different background and opens ResetPasswordActivity
        // instead of a sign-up screen.
        llRegister.setVisibility(View.VISIBLE);
        llRegister.setBackgroundResource(R.drawable.zhaohui);
        llRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AuthActivity.this, ResetPasswordActivity.class));
            }
        });
        // Formats the phone number as 3-4-4 digits while typing: at length 3 "138" becomes "138 ",
        // and at length 8 "138 1234" becomes "138 1234 ". Spaces are stripped again before any
        // use.
        etPhone.addTextChangedListener(new TextWatcher() {
            boolean isSeparator;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                if ((temp.length() == 3 || temp.length() == 8) && !isSeparator) {
                    temp = temp + " ";
                    etPhone.setText(temp);
                    etPhone.setSelection(temp.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The change starts at a trailing space, so the user is deleting it; the flag
                // stops onTextChanged from adding the space back when the length drops to 3 or 8.
                if (s.toString().substring(start).equals(" ")) {
                    isSeparator = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared after every edit, including the nested edit made by setText, so only the
                // one deletion is exempt.
                isSeparator = false;
            }
        });
        spdbHelper = new SPDBHelper();
        // Empty strings when nothing was saved; the tel value was saved without spaces, so an
        // 11-digit number appears here unformatted.
        String tel = spdbHelper.getString("tel", "");
        String password = spdbHelper.getString("password", "");
        String username = spdbHelper.getString("username", "");
        etPhone.setText(tel);
        etUserName.setText(username);
        etUserPassword.setText(password);
    }

    @Override
    protected void init() {
        super.init();
        userLogic = new UserLogic(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this screen from UserLogic so that late responses are not delivered to a
        // destroyed activity.
        unregister(userLogic);
    }

    @OnClick({R.id.btn_login })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                SoundPoolPlay(2);
                // Checks run in order (phone, then name, then password), and only the first empty
                // field is reported.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showToast("\u8bf7\u8f93\u5165\u60a8\u7684\u624b\u673a\u53f7");
                } else if (TextUtils.isEmpty(etUserName.getText().toString().trim())) {
                    showToast("\u8bf7\u8f93\u5165\u60a8\u7684\u59d3\u540d");
                } else if (TextUtils.isEmpty(etUserPassword.getText().toString().trim())) {
                    showToast("\u8bf7\u8f93\u5165\u60a8\u7684\u5bc6\u7801");
                } else {
                    showProgress(getString(R.string.loading_text));
                    userLogic.userLogin(etUserName.getText().toString().trim(),
                            etUserPassword.getText().toString().trim(), etPhone.getText().toString().trim().replaceAll(" ", ""));
                }
                break;
        }
    }

    @Override
    public void onResponse(Message msg) {
        super.onResponse(msg);
        switch (msg.what) {
            case R.id.userlogin:
                if (checkResponse(msg)) {
                    // Credentials are saved only on the branch that moves on, so the store is left
                    // as it was for a VIP status of 2.
                    if (AppDroid.getInstance().getUserInfo().getVipStatus() == 2) {
                        createPromptDialogPlay();
                    } else {
                        spdbHelper.putString("tel", etPhone.getText().toString().trim().replaceAll(" ", ""));
                        spdbHelper.putString("password", etUserPassword.getText().toString().trim());
                        spdbHelper.putString("username", etUserName.getText().toString().trim());
                        // A false logout flag lets WelcomeActivity choose automatic login on the
                        // next start.
                        spdbHelper.putBoolean("logout", false);
                        JPushLogic.setAlias(AppDroid.getInstance().getUserInfo().getuId());
                        startActivity(new Intent(this, LearningProgressActivity.class));
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * 显示登录提示对话框
     */
    private void createPromptDialogPlay() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The dialog is 80% of the screen width, for example 864 px on a 1080 px display.
        wl.width = (int) (width * 0.8);
        window.setAttributes(wl);
        window.setContentView(R.layout.dialog_learning_hint);
        TextView textView = (TextView) window.findViewById(R.id.text_hint);
        textView.setText(R.string.hint_login);
        Button button = (Button) window.findViewById(R.id.submit_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

}
