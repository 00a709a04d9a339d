/*
 * Starts WebActivity through the launcher intent with Robolectric and checks its WebView settings,
 * toolbar icons, link handling, back-key exit and analytics calls. The WebView shadow fetches
 * nothing, so tests build the history by hand with pushEntryToHistory and call the activity's
 * WebViewClient and WebChromeClient directly, as the WebView would. RecordingMobclickAgent takes
 * over the MobclickAgent calls, and launch() clears its static list because that list outlives
 * each test.
 */
package com.talrezo.site1253722322;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.umeng.analytics.MobclickAgent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.RecordingMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class WebActivityTest {

	/**
	 * homeLoadsSiteAndClearsTaobaoStepAndRefreshReloads expects the home button to load exactly
	 * this address.
	 */
	private static final String HOME = "http://localhost:8080/";
	private static final String TAOBAO = "http://i.click.taobao.com/t?e=1";

	/** Records the analytics calls instead of sending them. */
	@Implements(MobclickAgent.class)
	public static class RecordingMobclickAgent {
		/**
		 * Static and shared by every test in the class; launch() clears it before each one.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void onResume(Context context) {
			calls.add("resume " + context.getClass().getSimpleName());
		}

		@Implementation
		protected static void onPause(Context context) {
			calls.add("pause " + context.getClass().getSimpleName());
		}
	}

	private ActivityController<WebActivity> controller;
	private WebActivity activity;
	private WebView web;
	private ShadowWebView shadowWeb;

	@Before
	public void launch() {
		RecordingMobclickAgent.calls.clear();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails fast if the manifest's launcher is some other activity, so every test below checks
		// the screen that users actually open.
		assertEquals(WebActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() runs through resume, so the resume call is already recorded when a test starts.
		controller = Robolectric.buildActivity(WebActivity.class, launcher).setup();
		activity = controller.get();
		web = activity.findViewById(R.id.web);
		shadowWeb = shadowOf(web);
	}

	private int imageOf(int viewId) {
		ImageView view = activity.findViewById(viewId);
		// getCreatedFromResId gives the drawable's resource id, which lets the tests tell the
		// enabled arrow icons from the disabled ones.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private void click(int viewId) {
		activity.findViewById(viewId).performClick();
	}

	private boolean pressBack() {
		// Calls onKeyDown directly rather than through key dispatch, so the return value is the
		// activity's own answer.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Home, then a list page, as the WebView's history holds them after two loads. */
	private void openListPage() {
		// After these two entries the current index is 1, so back is possible and forward is not.
		shadowWeb.pushEntryToHistory(HOME);
		shadowWeb.pushEntryToHistory(HOME + "list");
	}

	/** From a list page, a link to the redirect host, which the WebView then adds to its history. */
	private void followTaobaoLink() {
		openListPage();
		// The link is offered to shouldOverrideUrlLoading first and only then added to history, in
		// the order the WebView uses.
		shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, TAOBAO);
		shadowWeb.pushEntryToHistory(TAOBAO);
	}

	private int historyIndex() {
		return web.copyBackForwardList().getCurrentIndex();
	}

	@Test
	public void opensSiteWithoutTitleBar() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(activity.getString(R.string.web_url), shadowWeb.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The activity is expected to append "; jianzhanApp/1.0" to the user agent string.
		assertTrue(web.getSettings().getUserAgentString().endsWith("; jianzhanApp/1.0"));
		// The history is still empty after launch, so both arrows start disabled.
		assertEquals(R.drawable.ic_toolbar_back_disable, imageOf(R.id.iback));
		assertEquals(R.drawable.ic_toolbar_forward_disable, imageOf(R.id.iforward));
	}

	@Test
	public void linkLoadsInSameWebViewAndShowsBar() {
		ProgressBar pb = activity.findViewById(R.id.pb);
		// Hiding the bar first makes the VISIBLE check below prove that the override call showed
		// it.
		pb.setVisibility(View.GONE);
		// true: the page is loaded here already, so the WebView must not load it a second time.
		assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, HOME + "news"));
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(HOME + "news", shadowWeb.getLastLoadedUrl());
	}

	@Test
	public void backStepsTwiceAfterTaobaoLinkOnlyOnce() {
		followTaobaoLink();
		// History is now HOME (0), list (1), TAOBAO (2), item (3). The first back goes from 3 to
		// 1, passing over the redirect entry at 2; the second back goes from 1 to 0.
		shadowWeb.pushEntryToHistory("http://item.taobao.com/item?id=2");
		click(R.id.iback);
		assertEquals(1, historyIndex());
		click(R.id.iback);
		assertEquals(0, historyIndex());
	}

	@Test
	public void progressSetsBarHidesItAtHundredAndRefreshesToolbar() {
		ProgressBar pb = activity.findViewById(R.id.pb);
		openListPage();
		// At 99 the bar stays visible, and the toolbar is refreshed: with the current index at 1,
		// back is enabled.
		shadowWeb.getWebChromeClient().onProgressChanged(web, 99);
		assertEquals(99, pb.getProgress());
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(R.drawable.ic_toolbar_back, imageOf(R.id.iback));
		// The bar hides only once progress reaches 100.
		shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, pb.getVisibility());
	}

	@Test
	public void toolbarBackAndForwardFollowHistory() {
		openListPage();
		// Back moves from index 1 to 0, which disables back and enables forward; the forward click
		// then reverses both.
		click(R.id.iback);
		assertEquals(0, historyIndex());
		assertEquals(R.drawable.ic_toolbar_back_disable, imageOf(R.id.iback));
		assertEquals(R.drawable.ic_toolbar_forward, imageOf(R.id.iforward));
		click(R.id.iforward);
		assertEquals(1, historyIndex());
		assertEquals(R.drawable.ic_toolbar_back, imageOf(R.id.iback));
		assertEquals(R.drawable.ic_toolbar_forward_disable, imageOf(R.id.iforward));
	}

	@Test
	public void homeLoadsSiteAndClearsTaobaoStepAndRefreshReloads() {
		followTaobaoLink();
		// History is HOME, list, TAOBAO; after home loads and HOME is pushed at index 3, one back
		// lands on 2. Back takes a single step, so the home click ended the two-step back that the
		// redirect link set up.
		click(R.id.ihome);
		assertEquals(HOME, shadowWeb.getLastLoadedUrl());
		shadowWeb.pushEntryToHistory(HOME);
		click(R.id.iback);
		assertEquals(2, historyIndex());
		click(R.id.ifresh);
		// The shadow counts reload() calls, so a result of 1 shows that the refresh button reloads
		// the page rather than loading a URL.
		assertEquals(1, shadowWeb.getReloadInvocations());
	}

	@Test
	public void backKeyWalksHistoryThenToastsThenFinishes() {
		openListPage();
		// With history to go back to, the back key steps back and returns true, and no toast is
		// shown.
		assertTrue(pressBack());
		assertEquals(0, historyIndex());
		assertEquals(0, ShadowToast.shownToastCount());
		// At index 0 the first press only shows the exit toast; the second press finishes the
		// activity.
		pressBack();
		assertEquals(activity.getString(R.string.exit_info_message), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void analyticsFollowResumeAndPauseWhenFlagIsOpen() {
		// Analytics runs only when umeng_flag equals UMENG_OPEN. The expected list then holds the
		// resume from setup() and the pause from controller.pause(), in that order.
		assertEquals(CommonConstants.UMENG_OPEN, activity.getString(R.string.umeng_flag));
		controller.pause();
		assertEquals(List.of("resume WebActivity", "pause WebActivity"), RecordingMobclickAgent.calls);
	}
}
