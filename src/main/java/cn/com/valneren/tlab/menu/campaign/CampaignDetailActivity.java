/*
 * Opens the page whose address arrives in the "URL" extra inside a WebView with JavaScript
 * enabled, under the shared title bar. Page resume and pause are reported to MobclickAgent for
 * analytics.
 */
package cn.com.valneren.tlab.menu.campaign;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.common.BaseActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 活动详情：在WebView中显示活动一览传来的页面（"URL"）。
 */
public class CampaignDetailActivity extends BaseActivity {
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the title bar comes from the layout through setTitleBar
		// instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service);
		super.setTitleBar(R.string.titlebar_campaign_title, R.drawable.back_btn);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {});
		// 页面内的链接也在本画面中打开
		mWebView.setWebViewClient(new WebViewClient());

		String strURL = getIntent().getStringExtra("URL");
		// Without the extra nothing is loaded and the WebView stays blank.
		if (strURL != null) {
			mWebView.loadUrl(strURL);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers only the time this screen is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
