/*
 * Runs a single-page browser: a WebView opened at the web_url resource, with a progress bar and
 * back, forward, home and refresh buttons. SiteWebViewClient routes link clicks back into the same
 * WebView and flags a fixed redirect host so the back button skips two history entries.
 * SiteWebChromeClient drives the progress bar. resetToolbar runs after every navigation and
 * progress tick to keep the arrow icons in step with the history. Analytics pause and resume are
 * reported only when the umeng_flag resource equals "open".
 */
package com.talrezo.site1253722322;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class WebActivity extends Activity {

	private ProgressBar pb;
	private WebView web;
	private ImageView iBack;
	private ImageView iForward;
	private ImageView iFresh;
	private ImageView iHome;

	private Context context;
	/**
	 * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
	 * press always show it.
	 */
	private long exitTime;
	
	private Handler handle = new Handler();
	/**
	 * Set when a redirect link is loaded, and cleared by the back and home buttons.
	 */
	private boolean taobaoMode = false;
	private String tempUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initView looks up views, so it must run after the layout is set.
		setContentView(R.layout.activity_web);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both callbacks test the same resource, so pause and resume reports stay paired.
		if(CommonConstants.UMENG_OPEN.equals(getResources().getString(R.string.umeng_flag))){
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(CommonConstants.UMENG_OPEN.equals(getResources().getString(R.string.umeng_flag))){
			MobclickAgent.onResume(this);
		}
	}
	
	/**
	 * 初始化控件及数据
	 */
	private void initView() {
		pb = findViewById(R.id.pb);
		// The chrome client reports progress from 0 to 100, matching this maximum.
		pb.setMax(100);
		web = findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new SiteWebViewClient());
		web.setWebChromeClient(new SiteWebChromeClient());
		web.loadUrl(getResources().getString(R.string.web_url));
		String userAgent = web.getSettings().getUserAgentString();
		// Appends the app version to the default user agent, e.g. the suffix "; jianzhanApp/1.2"
		// for version 1.2.
		web.getSettings().setUserAgentString(userAgent + "; jianzhanApp/"+NetManager.getVersionName(this));
		iBack = findViewById(R.id.iback);
		iForward = findViewById(R.id.iforward);
		iHome = findViewById(R.id.ihome);
		iFresh = findViewById(R.id.ifresh);

		iBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a redirect link this steps back two entries at once: with history home,
				// redirect, target, it lands on home rather than the redirect page. The flag is
				// then cleared so later presses step one entry.
				if(taobaoMode){
					web.goBackOrForward(-2);
					taobaoMode = false; //reset taobaoMode
				}else{
					web.goBack();
				}
				if (web.canGoBack()) {
					iBack.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ic_toolbar_back));
				} else {
					iBack.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ic_toolbar_back_disable));
				}
				resetToolbar();
			}
		});
		iForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon is updated before navigating, and resetToolbar then reads the history
				// again.
				if (web.canGoForward()) {
					iForward.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_toolbar_forward));
					web.goForward();
				} else {
					iForward.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_toolbar_forward_disable));
				}
				resetToolbar();
			}
		});
		iHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetToolbar();
				web.loadUrl(getResources().getString(R.string.web_url));
				// Home also clears the redirect flag, so a later back press steps just one entry.
				tempUrl = getResources().getString(R.string.web_url);
				taobaoMode = false; //reset taobaoMode
			}
		});
		iFresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetToolbar();
				web.reload();
			}
		});
		resetToolbar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the page history first; once none is left, two presses within 2000 ms
		// finish the activity. For example, presses at 10000 and 11500 ms exit, while presses at
		// 10000 and 12500 ms show the toast again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.exit_info_message),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * @Description 重置toolbar图片；
	 *
	 */
	private void resetToolbar() {
		// Each arrow shows its enabled or disabled drawable according to whether the WebView can
		// move that way.
		if (web.canGoBack()) {
			iBack.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_toolbar_back));
		} else {
			iBack.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_toolbar_back_disable));
		}
		iBack.invalidate();
		if (web.canGoForward()) {
			iForward.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_toolbar_forward));
		} else {
			iForward.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_toolbar_forward_disable));
		}
		iForward.invalidate();
	}

	private class SiteWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Handles every link itself and returns true so navigation stays inside this WebView;
			// the progress bar is shown again here and hidden when progress reaches 100.
			pb.setVisibility(View.VISIBLE);
			resetToolbar();
			view.loadUrl(url);
			tempUrl = url;
			
			// A URL containing the fixed redirect host arms the two-step back behaviour.
			if(tempUrl.indexOf("i.click.taobao.com") != -1){
				//淘宝跳转链接特殊处理，返回时后退两步
				taobaoMode = true;
			}
			return true;
		}
	}

	private class SiteWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			Log.d("site", "" + newProgress);
			// The bar hides at 100, and the toolbar is resynced on every tick because history
			// changes while a page loads.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			resetToolbar();
			super.onProgressChanged(view, newProgress);
		}
	}

}
