/*
 * Loads one of three fixed pages from the signed-in user's htmlUrl into a WebView, chosen by the
 * int "type" extra. The title bar starts blank and takes the page's own title once it arrives, and
 * the left button closes the screen.
 */
package com.garrenex.erobot.ui.learning;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;

/**
 * Shows a web page from the server: power rules, help or the Civa introduction.
 */
public class WebViewActivity extends BasicActivity {

	/**
	 * Pages under the user's htmlUrl, indexed by the "type" extra: 0 power, 1 help, 2 Civa
	 * introduction.
	 */
	private static final String[] PAGES = { "power.html", "help.html", "civa.html" };

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	@ViewInject(R.id.title_txt)
	private TextView titleText;
	@ViewInject(R.id.web_view)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
	}

	@Override
	protected void init() {
		super.init();
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		rightBtn.setVisibility(View.GONE);

		// Links stay in this view, and the page's own title fills the title bar.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleText.setText(title);
			}
		});
		// A missing extra gives 0, which is the power page.
		int type = getIntent().getIntExtra("type", 0);
		UserInfo userInfo = AppDroid.getInstance().getUserInfo();
		// With no user, no htmlUrl, or a type outside 0 to 2, nothing is loaded and the view stays
		// blank.
		if (userInfo != null && userInfo.getHtmlUrl() != null && type >= 0 && type < PAGES.length) {
			// The page name is appended with no separator, so htmlUrl must end in "/". For
			// example, a base ending ".../h5/" with type 1 gives ".../h5/help.html".
			webView.loadUrl(userInfo.getHtmlUrl() + PAGES[type]);
		}
	}
}
