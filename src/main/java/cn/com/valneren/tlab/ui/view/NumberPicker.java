/*
 * Shows an integer with minus and plus buttons that step it by one, between a lower bound of 1 and
 * a maxValue set by the caller. Each step updates the text and tells an optional listener the new
 * value and the delta. setCurrentValue sets the value directly, with no bounds check and no
 * listener call. The value and the maximum survive state saving because the parent's state is
 * wrapped in a Bundle together with them.
 */
package cn.com.valneren.tlab.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.valneren.tlab.R;

/**
 * 数量加减控件
 */
public class NumberPicker extends LinearLayout {

    private static final String EXTRA_DEFAULT = "defaultStatus";
    private static final String EXTRA_CURRENT_VALUE = "currentValue";
    private static final String EXTRA_MAX_VALUE = "maxValue";

    @Bind(R.id.number_container)
    TextView numberContainerView;

    private int minValue = 1;
    /**
     * Defaults to 0, so plus does nothing until setMaxValue is called with a value above the
     * current one.
     */
    private int maxValue;
    /**
     * Starts at 0, below minValue, so minus does nothing until a value is set.
     */
    private int currentValue;
    private OnValueChangedListener onValueChangedListener;

    public NumberPicker(Context context) {
        super(context);
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // The parent's state is stored too, so onRestoreInstanceState can hand it back to super.
        bundle.putParcelable(EXTRA_DEFAULT, parcelable);
        bundle.putInt(EXTRA_CURRENT_VALUE, currentValue);
        bundle.putInt(EXTRA_MAX_VALUE, maxValue);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable parcelable = bundle.getParcelable(EXTRA_DEFAULT);
            super.onRestoreInstanceState(parcelable);
            maxValue = bundle.getInt(EXTRA_MAX_VALUE);
            currentValue = bundle.getInt(EXTRA_CURRENT_VALUE);
            // Restoring updates the text but does not notify the listener.
            numberContainerView.setText(String.valueOf(currentValue));
        } else {
            super.onRestoreInstanceState(state);
        }
    }


    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_number_picker, this);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.number_minus)
    public void onMinusClick(View v) {
        // Example: at 1 with minValue 1, nothing happens; at 3, the value becomes 2 and the
        // listener gets (2, -1).
        if (currentValue > minValue) {
            currentValue--;
            numberContainerView.setText(String.valueOf(currentValue));
            if (onValueChangedListener != null) {
                onValueChangedListener.onChange(currentValue, -1);
            }
        }
    }

    @OnClick(R.id.number_add)
    public void onAddClick(View v) {
        // The check is strictly below maxValue, so this button never passes the maximum: with max
        // 5, the value stops at 5.
        if (currentValue < maxValue) {
            currentValue++;
            numberContainerView.setText(String.valueOf(currentValue));
            if (onValueChangedListener != null) {
                onValueChangedListener.onChange(currentValue, 1);
            }
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    public void setMaxValue(int maxValue) {
        // Does not lower currentValue if it is already above the new maximum.
        this.maxValue = maxValue;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        numberContainerView.setText(String.valueOf(currentValue));
    }

    public interface OnValueChangedListener {
        void onChange(int value, int delta);
    }
}
