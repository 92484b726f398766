/*
 * Lets a user set a new password after confirming their phone with an SMS code. The send button
 * strips spaces from the number, starts a 60-second countdown on the button and asks UserLogic for
 * a code. The sendmess response stores the returned value in messCode. The reset button checks the
 * form and requires that a code has been requested. It then stops the countdown and opens a
 * confirmation dialog, and only that dialog's OK button calls findBackPassWord. The Timer, its
 * TimerTask and recLen form the shared countdown state, and every change to it goes through
 * initTimer and clearTimer.
 */
package com.garrenex.erobot.ui;

import android.app.AlertDialog;
import android.content.Context;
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

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.myprofile.logic.UserLogic;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置密码界面
 */
public class ResetPasswordActivity extends BasicActivity {
    @ViewInject(R.id.et_phone)
    private EditText etPhone;
    @ViewInject(R.id.again_new_password)
    private EditText againPassword;
    @ViewInject(R.id.et_username)
    private EditText etUserName;
    @ViewInject(R.id.new_password)
    private EditText newPassword;
    @ViewInject(R.id.btn_send_code)
    private Button btnCode;
    @ViewInject(R.id.btn_reset)
    private Button resetBtn;
    /**
     * Spaceless number taken when the send button was pressed.
     */
    private String phoneNum;
    /**
     * Null until a sendmess response succeeds; the reset button only checks that it is non-null,
     * not what it holds.
     */
    private String messCode;
    @ViewInject(R.id.et_code)
    private EditText etCode;

    private static String APPKEY = "YOUR_APP_KEY";
    private static String APPSECRET = "YOUR_APP_SECRET";
    private UserLogic userLogic;
    private Timer timer;
    TimerTask task;
    /**
     * Seconds left on the button, counted down by the timer task and put back to 60 whenever the
     * countdown ends or is stopped.
     */
    private int recLen = 60;//倒计时秒数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    protected void init() {
        super.init();
        setTitleBar(true, getString(R.string.password_reset), false);
        etPhone.setFocusable(true);
        etUserName.setFocusable(true);
        userLogic = new UserLogic(this);
        leftBtn.setBackgroundResource(R.drawable.back_bg);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Same 3-4-4 phone formatting as the login screen, for example "138 1234 5678", with the
        // flag that keeps a deleted space from being re-added.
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
                if (s.toString().substring(start).equals(" ")) {
                    isSeparator = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                isSeparator = false;
            }
        });
        // Checks run top to bottom and stop at the first failure, so the password rules are
        // reached only after name, phone and code pass.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etUserName.getText().toString())) {
                    showToast(getText(R.string.input_name).toString());
                } else if (etUserName.getText().toString().trim().length() > 20) {
                    showToast(getString(R.string.username_20));
                } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    showToast(getText(R.string.input_phone).toString());
                } else if (etPhone.getText().toString().replace(" ", "").length() != 11) {
                    showToast(getText(R.string.input_phone_right));
                } else if (TextUtils.isEmpty(etCode.getText())) {
                    showToast(getText(R.string.input_code));
                } else if (messCode == null) {
                    // No code has been sent yet; the server itself checks the code typed.
                    showToast(getText(R.string.send_code_error));
                } else {
                    if (TextUtils.isEmpty(newPassword.getText())) {
                        showToast(getString(R.string.put_password));
                    } else if (newPassword.getText().toString().length() > 20 || newPassword.getText().toString().length() < 6) {
                        showToast(getString(R.string.password_6_20));
                    } else if (!newPassword.getText().toString().equals(againPassword.getText().toString())) {
                        showToast(getString(R.string.mima_buyizhi));
                    } else {
                        // The form is valid, so the countdown is stopped and the send button is
                        // made usable again before the confirmation dialog opens.
                        clearTimer();
                        recLen = 60;
                        btnCode.setClickable(true);
                        btnCode.setEnabled(true);
                        btnCode.setText(R.string.send_againt);
                        btnCode.setBackgroundResource(R.drawable.question_button_bg);
                        createResetConfirmDialog();
                    }
                }
            }
        });
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field so the number used for the code is the same spaceless string
                // that was validated here.
                phoneNum = etPhone.getText().toString().replace(" ", "");
                if (phoneNum.length() != 11) {
                    showToast(getText(R.string.input_phone_right));
                } else {
                    // Locks the phone and name fields once a code is requested, so the number the
                    // code went to stays in the form.
                    etPhone.setFocusable(false);
                    etUserName.setFocusable(false);
                    btnCode.setBackgroundResource(R.drawable.code_bg);
                    btnCode.setClickable(false);
                    initTimer();
                    // The first tick comes one second after the press and the next ones follow
                    // every second; the button is also made not clickable above, so the countdown
                    // cannot be started twice.
                    timer.schedule(task, 1000, 1000);
                    userLogic.sendMessageFunction(phoneNum, "1");
                }
            }
        });
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped here and
     * initTimer builds new ones for the next countdown.
     */
    private void clearTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void initTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the button and recLen are changed
                // on the UI thread only.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnCode.setEnabled(false);
                        // Counts down from 60 and shows 59s on the first tick; the 60th tick
                        // reaches 0 and resets the button.
                        recLen--;
                        btnCode.setText(getString(R.string.back_time) + recLen + "s");
                        if (recLen <= 0) {
                            clearTimer();
                            btnCode.setClickable(true);
                            btnCode.setEnabled(true);
                            btnCode.setText(R.string.send_againt);
                            btnCode.setBackgroundResource(R.drawable.question_button_bg);
                            recLen = 60;
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onResponse(Message msg) {
        super.onResponse(msg);
        switch (msg.what) {
            case R.id.resetpassword:
                // The progress shown by the dialog's OK button is hidden whatever the result.
                hideProgress();
                if (checkResponse(msg)) {
                    showToast(getString(R.string.password_success));
                    finish();
                } else {
                    showToast(getString(R.string.password_feild));
                }
                break;
            case R.id.sendmess:
                hideProgress();
                // The cast is made before the status check, because the failure branch also needs
                // the server's description text.
                InfoResult infoResult = (InfoResult) msg.obj;
                if(checkResponse(msg)){
                    // The returned extra object, as text, marks that a code was sent and allows
                    // the reset button past its code check.
                    messCode = infoResult.getExtraObj().toString();
                }else{
                    showToast( infoResult.getDesc());
                }

                break;
        }

    }

    /**
     * Final step before the reset request; cancelling only closes the dialog and keeps the form as
     * entered.
     */
    private void createResetConfirmDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // 80% of the screen width, as in the login hint dialog.
        wl.width = (int) (width * 0.8);
        window.setAttributes(wl);
        window.setContentView(R.layout.dialog_reset_password);
        TextView textView = (TextView) window.findViewById(R.id.password_text);
        Button okBtn = (Button) window.findViewById(R.id.ok_btn);
        Button disBtn = (Button) window.findViewById(R.id.dismis_btn);
        textView.setText(R.string.password_tip_all);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(getString(R.string.loading_text));
                // The phone is sent without spaces, but the name, password and code are sent
                // exactly as typed, untrimmed.
                userLogic.findBackPassWord(etUserName.getText().toString(), etPhone.getText().toString().replace(" ", ""), newPassword.getText().toString(), etCode.getText().toString());
                alertDialog.dismiss();
            }
        });
        disBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the timer thread would keep posting updates to a destroyed screen.
        unregister(userLogic);
        // The countdown stops with the screen.
        clearTimer();
    }

}
