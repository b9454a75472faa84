/*
 * Shows the campaign list as a web page in a WebView and covers it with a loading layout until the
 * page finishes. initData picks the cache mode from the network state and loads the list URL,
 * built from the application's root URL. ConnectCheckClick reloads the same URL after a retry.
 * Link taps never navigate inside the WebView: campaign detail links open CampaignDetailActivity
 * with the link in the "URL" extra, and all other links go to an outside app. onResume and onPause
 * report the page to the analytics agent.
 */
package cn.com.valneren.tlab.menu.campaign;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.common.BaseFragment;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.utils.UtilCheck;

import com.umeng.analytics.MobclickAgent;

// *****************************************************************
// Campaign list fragment
// *****************************************************************
public class CampaignListFragment extends BaseFragment {

	// Layout
	private RelativeLayout mConnErrorRL;

	// WebView 
	private WebView mWebView;
	private RelativeLayout mLoadingLayout;

	// Define Cache Path
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu_campaign, container, false);
		// mView is set first because the error layout lookup below goes through it.
		mView = v;

		// Set Title Bar
		super.setTitleBar(R.string.titlebar_campaign_title);
		super.showNotify();

		// Initialize Layout Widget
		mConnErrorRL = (RelativeLayout) mView
				.findViewById(R.id.conn_error_rl);
		mWebView  = (WebView) v.findViewById(R.id.webview);
		mLoadingLayout = (RelativeLayout) v.findViewById(R.id.listview_loading_ll);
		
		// Set WebChromeClient
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {});

		// Set WebViewClient
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // Stops the WebView's own navigation; together with returning true below, the
				 // list page stays loaded whatever link was tapped.
				 view.stopLoading();
				// Any URL that contains the detail path as a substring counts as a campaign
				// detail.
				if (url.contains(APIBase.URL_CAMPAIGN_DETAIL)) {
					Intent openCampaignIntent = new Intent(
							getActivity(), CampaignDetailActivity.class);
					openCampaignIntent.putExtra("URL",url);
					startActivity(openCampaignIntent);
				} else {
					// Open in the browser
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app opens this link; the list stays as it is.
					}
				}
				// True tells the WebView the app has handled this URL itself.
				return true; 
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
				// The WebView is shown only here; initData hides it again before each load.
				mLoadingLayout.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}
		});

		this.initData();
		return mView;
	}

	@Override
	public void initData() {
		// Start Loading 
		mLoadingLayout.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.INVISIBLE);
		
		// Connect Data
		if (UtilCheck.networkIsOK(getActivity())) {
			
			// Online, normal cache rules apply; DOM storage, the database and the application
			// cache all share one directory, the app's files dir plus /webcache.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

			mWebView.getSettings().setDomStorageEnabled(true);   
			mWebView.getSettings().setDatabaseEnabled(true);   
			String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;   
			 
			mWebView.getSettings().setDatabasePath(cacheDirPath);
			mWebView.getSettings().setAppCachePath(cacheDirPath);     
			mWebView.getSettings().setAppCacheEnabled(true);   
				   			
		} else {
			// Offline, cached copies are used even when expired, and the network only for what is
			// not cached.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// Init WebView 
		AeonApplication global = (AeonApplication) (getActivity().getApplicationContext());
		// Example: root URL + API version + "/" + list path gives the page to load.
		mWebView.loadUrl(global.getHTTPRootURL() + APIBase.API_VERSION + "/" + APIBase.URL_CAMPAIGN_LIST);

	}

	// *****************************************************************
	// Retry Button OnClick Event
	// *****************************************************************
	public void ConnectCheckClick(View v) {
		// Check Network
		if (UtilCheck.networkIsOK(getActivity())) {

			// Hides the error layout and reloads with whatever cache settings the WebView already
			// has; the loading layout is not shown again here.
			mConnErrorRL.setVisibility(View.GONE);

			// Init WebView 
			AeonApplication global = (AeonApplication) (getActivity().getApplicationContext());
			mWebView.loadUrl(global.getHTTPRootURL() + APIBase.API_VERSION + "/" + APIBase.URL_CAMPAIGN_LIST);

		} else {
			Toast toast = Toast.makeText(getActivity(),
					R.string.connect_error_text, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same name, so each visible stretch of the
		// fragment is timed.
		MobclickAgent.onPageEnd("CampaignListFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CampaignListFragment");
	}
	
}
