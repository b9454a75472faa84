/*
 * Shows a service page fetched over the network. onCreate sets up the title bar and WebView, then
 * asks UtilVolley for APIBase.URL_SERVICE with two listeners. On success the returned string is
 * rendered as HTML in the WebView; on failure only a log line is written, so the page stays empty.
 * onResume and onPause report the screen to MobclickAgent as a pair.
 */
package cn.com.valneren.tlab.ui.service;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

public class ServiceActivity extends BaseActivity {
    private WebView mWebView;  
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service);
        super.setTitleBar(R.string.titlebar_service_title, R.drawable.back_btn);
        
        mWebView=(WebView)findViewById(R.id.webview);

       	UtilVolley volley = new UtilVolley(getApplicationContext());
       	volley.requestWebView(APIBase.URL_SERVICE, webViewSuccessListener(), webViewErrorListener());
    }
    
	@Override
    public void onResume() {    
       super.onResume();
       MobclickAgent.onResume(this);      
    }
	
	@Override
    public void onPause() {    
       super.onPause();   
       MobclickAgent.onPause(this);
    }    
    
    @Override
	public void titleBarButtonClick(final View view) {
    	// Every title bar click closes the screen, which matches the back icon set in onCreate.
    	finish();
	}
    
	private Response.Listener<String> webViewSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A null response is ignored and the WebView keeps whatever it showed before.
				if (response != null) {
					mWebView.loadDataWithBaseURL("", response, "text/html", "UTF-8", "");  
				}
			}
		};
	}

	private Response.ErrorListener webViewErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("webViewErrorListener: " + error.getMessage());
			}
		};
	}
}
