/*
 * A search box: an EditText whose Enter or search key sends the typed text to an OnSearchListener,
 * plus a clear button shown only while the text has non-blank content. A second button forwards
 * its clicks to an OnShopcartClickListener. init inflates the layout, binds the views and attaches
 * the key and text listeners; the setters only store listeners or replace the text.
 */
package cn.com.valneren.tlab.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.valneren.tlab.R;

/**
 * 搜索框控件
 */
public class SearchableView extends LinearLayout {

    @Bind(R.id.searchable_input)
    EditText inputView;

    @Bind(R.id.searchable_clear)
    View clearInputView;

    private OnSearchListener onSearchListener;
    private OnShopcartClickListener onShopcartClickListener;

    public SearchableView(Context context) {
        super(context);
        init();
    }

    public SearchableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_searchable, this);
        ButterKnife.bind(this, view);
        inputView.clearFocus();
        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                // Only key-up triggers a search, so one press reports once; key-down and other
                // keys return false and keep their default handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            if (onSearchListener != null) {
                                // Sends the raw text, untrimmed and possibly empty.
                                onSearchListener.onSearch(SearchableView.this.getInputString());
                            }
                            isConsume = true;
                            break;
                        default:
                            break;
                    }
                }
                return isConsume;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or whitespace-only text hides the clear button with INVISIBLE, which keeps
                // its layout space; e.g. "  " hides it and "a" shows it.
                if (s == null || s.toString().trim().length() == 0) {
                    clearInputView.setVisibility(View.INVISIBLE);
                } else {
                    if (!clearInputView.isShown()) {
                        clearInputView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private String getInputString() {
        return inputView.getText().toString();
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void setSearchText(String text) {
        // The change goes through the text watcher, so the clear button updates to match.
        inputView.setText(text);
    }

    @OnClick(R.id.searchable_clear)
    public void onClearBtnClick(View v) {
        // Empties the input, and the text watcher then hides the clear button.
        inputView.setText(null);
    }

    @OnClick(R.id.searchable_shopcart)
    public void onSearchBtnClick(View v) {
        // Nothing happens when no listener has been set.
        if (onShopcartClickListener != null) {
            onShopcartClickListener.onClick(v);
        }
    }

    public void setOnShopcartClickListener(OnShopcartClickListener onShopcartClickListener) {
        this.onShopcartClickListener = onShopcartClickListener;
    }

    public interface OnSearchListener {
        void onSearch(String searchString);
    }

    public interface OnShopcartClickListener {
        void onClick(View view);
    }
}
