/*
 * Shows one string resource in a title-less dialog whose OK button dismisses it; both
 * constructors, with or without a theme, run the same setup.
 */
package cn.com.valneren.tlab.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.valneren.tlab.R;

/**
 * 提示对话框：显示一段提示文字，点击确定按钮关闭。
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context, int textRes) {
        super(context);
        init(textRes);
    }

    public TipDialog(Context context, int theme, int textRes) {
        super(context, theme);
        init(textRes);
    }

    private void init(int textRes) {
        // Must precede setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_tip_dialog);
        TextView textView = (TextView) findViewById(R.id.tip_text);
        // setText(int) resolves the id as a string resource, so textRes must name one.
        textView.setText(textRes);
        findViewById(R.id.tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
