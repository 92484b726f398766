/*
 * Shows a civa image and description for the state CivaLogic reports, and lets the user activate
 * or share it. State arrives through onResponse: an onLoading message asks CivaLogic for the
 * state, and a successful civastate reply stores it in info and draws it. The activate button
 * requests activation, and a successful civalive reply fetches the state again so the screen
 * refreshes. Sharing builds a link from the stored state and hands it to ShareUtil, which needs
 * onActivityResult to reach it for platform logins.
 */
package com.garrenex.erobot.ui.civa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.logic.civa.logic.CivaLogic;
import com.garrenex.erobot.logic.civa.model.CivaState;
import com.garrenex.erobot.logic.question.ELPlayer;
import com.garrenex.erobot.ui.ShareUtil.ShareUtil;
import com.garrenex.erobot.util.Constants;

public class MyCivaActivity extends BasicActivity implements View.OnClickListener {

    @ViewInject(R.id.draweeview_myCiva)
    private SimpleDraweeView myciva;
    @ViewInject(R.id.tv_desc)
    private TextView tv_desc;
    @ViewInject(R.id.btn_alive)
    private Button btn_alive;
    @ViewInject(R.id.home_lay)
    private LinearLayout home_lay;
    private DraweeController draweeController;

    private ShareUtil shareUtil;
    private CivaState info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_civa);
    }

    @Override
    protected void init() {
        super.init();
        // Its replies come back to onResponse under the civastate and civalive ids.
        civaLogic = new CivaLogic(this);
    }

    private CivaLogic civaLogic;

    /**
     * The annotation binds this one handler to the close, share and activate buttons.
     */
    @OnClick({R.id.title_left_btn, R.id.title_right_btn, R.id.btn_alive})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                SoundPoolPlay(2);
                this.finish();
                break;
            case R.id.title_left_btn:
                //点击分享后
                shareCiva();
                break;
            case R.id.btn_alive:
                // This progress is hidden on a failed activation, or by the successful state reply
                // that a successful activation leads to.
                showProgress(getString(R.string.requesting));
                SoundPoolPlay(2);
                civaLogic.setCivaLive();

                break;
        }
    }


    /**
     * 精灵分享
     */
    private void shareCiva() {
        // The default site link is kept when the state is outside 1 to 8; each of those eight
        // states gives the share base URL plus that state's string and ".html".
        String url = getString(R.string.um_share_website);
        // info is set only by a successful civastate response.
        if (info == null) {
            // Not loaded yet, or the load failed: the URL above is shared.
        } else if (info.getState() == 1) {
            url = Constants.Civa_share_url + getString(R.string.civa_state_1) + ".html";
        } else if (info.getState() == 2) {
            url = Constants.Civa_share_url + getString(R.string.civa_state_2) + ".html";
        } else if (info.getState() == 3) {
            url = Constants.Civa_share_url + getString(R.string.civa_state_3) + ".html";
        } else if (info.getState() == 4) {
            url = Constants.Civa_share_url + getString(R.string.civa_state_4) + ".html";
        } else if (info.getState() == 5) {
            url = Constants.Civa_share_url + getString(R.string.civa_state_5) + ".html";
        } else if (info.getState() == 6) {
            url = Constants.Civa_share_url + getString(R.string.civa_state_6) + ".html";
        } else if (info.getState() == 7) {
            url = Constants.Civa_share_url + getString(R.string.civa_state_7) + ".html";
        } else if (info.getState() == 8) {
            url = Constants.Civa_share_url + getString(R.string.civa_state_8) + ".html";
        }
        SoundPoolPlay(3);
        // A new ShareUtil per tap, kept so onActivityResult can forward login results; the shared
        // text is the user's name and the screenshot is taken of home_lay.
        shareUtil = new ShareUtil(MyCivaActivity.this)
                .onShareClick(getString(R.string.um_share_title),
                        url,
                        AppDroid.getInstance().getUserInfo().getuName(),
                        home_lay);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here stops the state sound once the screen is no longer in view.
        ELPlayer.getInstance().pause();
    }

    @Override
    public void onResponse(Message msg) {
        super.onResponse(msg);
        switch (msg.what) {
            case R.id.civastate://状态
                InfoResult infoResult = (InfoResult) msg.obj;
                if (checkResponse(msg)) {
                    onSuccess();
                    hideProgress();
                    // info changes only on success, so a failed reload keeps the last state for
                    // sharing.
                    info = (CivaState) infoResult.getExtraObj();
                    showCivaAndPlay();
                } else {
                    onFailure();
                    showToast(infoResult.getDesc());
                }
                break;
            case R.id.civalive://激活
                infoResult = (InfoResult) msg.obj;
                this.showToast(infoResult.getDesc());
                if (checkResponse(msg)) {
                    // The progress shown on activation stays up through this reload.
                    civaLogic.getCivaState();
                } else {
                    hideProgress();
                }
                break;
            case R.id.onLoading:
                // An onLoading message makes the state request here.
                civaLogic.getCivaState();
                break;
            default:
                break;
        }

    }

    private void showCivaAndPlay() {
        // State 1 shows the activate button over a static image; states 2 to 8 hide the button,
        // set the description and play that state's GIF and sound.
        if (info.getState() == 1) {
            btn_alive.setVisibility(View.VISIBLE);
            myciva.setBackgroundResource(R.drawable.civa_state_1);
        } else {
            int gifResId=0;
            int mp3resId=0;
            if (info.getState() == 2) {
                gifResId =R.drawable.civa_state_2;
                mp3resId=R.raw.civa_state_2;
            } else if (info.getState() == 3) {
                gifResId =R.drawable.civa_state_3;
                mp3resId=R.raw.civa_state_3;
            } else if (info.getState() == 4) {
                gifResId =R.drawable.civa_state_4;
                mp3resId=R.raw.civa_state_4;
            } else if (info.getState() == 5) {
                gifResId =R.drawable.civa_state_5;
                mp3resId=R.raw.civa_state_5;
            } else if (info.getState() == 6) {
                gifResId =R.drawable.civa_state_6;
                mp3resId=R.raw.civa_state_6;
            } else if (info.getState() == 7) {
                gifResId =R.drawable.civa_state_7;
                mp3resId=R.raw.civa_state_7;
            } else if (info.getState() == 8) {
                gifResId =R.drawable.civa_state_8;
                mp3resId=R.raw.civa_state_8;
            }
            // INVISIBLE still keeps the button's space in the layout.
            btn_alive.setVisibility(View.INVISIBLE);
            tv_desc.setText(info.getStateDesc());

            // Autoplay makes the GIF animate without a separate start call.
            draweeController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(gifResId).build())
                    .build();

            myciva.setController(draweeController);
            // The state sound starts together with the animation; onStop pauses it.
            ELPlayer.getInstance().play(mp3resId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shareUtil is null until shareCiva has run on this screen; then nothing is passed on.
        if (shareUtil != null) {
            shareUtil.authorizeCallBack(requestCode, resultCode, data);
        }
    }


}
