/*
 * Shows a server HTML page in a WebView and keeps the last fetched copy for offline use. On create
 * it checks the network: when connected it requests the page URL through UtilVolley, and the
 * success listener first stores the body and then loads it; when offline, or when the request
 * fails, it loads whatever was saved before. The title, URL and saved-page read and write are
 * protected hooks, so a subclass can show another page the same way.
 */
package cn.com.valneren.tlab.menu.other;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用帮助（help.jsp）。取得的页面保存在用户表中，离线或取得失败时显示上次保存的页面。
 * AgreementActivity shows agreement.jsp the same way.
 */
public class HelpActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service);
        super.setTitleBar(getTitleResId(), R.drawable.back_btn);

        mWebView = (WebView) findViewById(R.id.webview);

        if (UtilCheck.networkIsOK(this)) {
            UtilVolley volley = new UtilVolley(getApplicationContext());
            // Saving before display means the next offline start can show this response.
            volley.requestWebView(getPageUrl(), webViewSuccessListener(), webViewErrorListener());
        } else {
            showSavedPage();
        }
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
        finish();
    }

    /**
     * onCreate reads the title and URL hooks once, while the listeners use the saved-page pair.
     */
    protected int getTitleResId() {
        return R.string.titlebar_help_title;
    }

    protected String getPageUrl() {
        return APIBase.URL_HELP;
    }

    protected String getSavedPage() {
        return new UserProvider(this).getHelp();
    }

    protected void savePage(String page) {
        new UserProvider(this).updateHelp(page);
    }

    // 显示上次保存的页面
    private void showSavedPage() {
        String strPage = getSavedPage();
        // A page never fetched gives null, and the WebView simply stays blank with no message.
        if (strPage != null) {
            // The HTML string is loaded directly rather than by URL, so no second network request
            // is made.
            mWebView.loadDataWithBaseURL("", strPage, "text/html", "UTF-8", "");
        }
    }

    private Response.Listener<String> webViewSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null body is neither saved nor followed by a fallback to the saved page; the
                // WebView keeps whatever it showed.
                if (response != null) {
                    savePage(response);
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
                // Any Volley failure, such as a timeout or an HTTP error status, falls back to the
                // last saved page.
                showSavedPage();
            }
        };
    }
}
