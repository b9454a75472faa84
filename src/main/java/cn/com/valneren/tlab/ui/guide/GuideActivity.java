/*
 * Shows the first-run guide and hands off to login. On create it reads an optional int extra
 * "View"; the start button's click clears the show-guide flag through SystemProvider, starts
 * LoginActivity with the same value and finishes itself, so Back does not return to the guide.
 */
package cn.com.valneren.tlab.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.SystemProvider;
import cn.com.valneren.tlab.ui.login.LoginActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 首次启动的引导页面。点击开始按钮后不再显示引导，进入登录页面。
 */
public class GuideActivity extends BaseActivity {
    /**
     * 启动时指定打开的页面，原样传给登录页面。没有参数时为-1。
     */
    private int mOpenView = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt returns 0, not -1, when the bundle exists but has no "View" key, so any
                // extras at all turn the default into 0.
                mOpenView = bundle.getInt("View");
            }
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

    // 点击开始按钮
    public void guideStartClick(View v) {
        // 以后不再显示引导页面
        new SystemProvider(this).updateShowGuideFlag(false);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("View", mOpenView);
        startActivity(intent);
        finish();
    }
}
