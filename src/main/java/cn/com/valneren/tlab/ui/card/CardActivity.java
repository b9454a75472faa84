/*
 * Shows a static sample of a membership card under a title bar with a back icon, with no logic
 * beyond setup and MobclickAgent session calls.
 */
package cn.com.valneren.tlab.ui.card;

import android.os.Bundle;
import android.view.Window;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.common.BaseActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 会员卡示例：标出会员卡背面卡号和有效期的位置。
 */
public class CardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_card);
        super.setTitleBar(R.string.binding_card_sample, R.drawable.back_btn);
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
}
