/*
 * Provides a search box built from an inflated layout that holds a text field and a close control.
 * The constructor inflates and attaches the layout. Pressing close finishes the hosting Activity.
 * Each edit to the field is passed to a registered TextChangeListener after the text has changed.
 */
package com.quateza.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

/**
 * 搜索框
 */
@SuppressWarnings("unused")
public class SearchEditText extends FrameLayout {
    private EditText etSearch;
    private TextChangeListener textChangeListener;
    private TextView tvClose;

    /**
     * This is the only constructor, the one used for XML inflation, and it builds the children
     * straight away.
     */
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditText getEtSearch() {
        return etSearch;
    }

    public TextView getTvClose() {
        return tvClose;
    }

    /**
     * Replacing the field swaps only this reference; the text watcher stays on the field inflated
     * in initView.
     */
    public void setEtSearch(EditText etSearch) {
        this.etSearch = etSearch;
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void setTvClose(TextView tvClose) {
        this.tvClose = tvClose;
    }

    private void initView(Context context) {
        // The layout is inflated without a parent, so its root layout parameters are dropped; the
        // params passed to addView make it fill this frame.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_edittext, null);
        etSearch = view.findViewById(R.id.et_search);
        tvClose = view.findViewById(R.id.tv_close);
        addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The context is cast to Activity, so the view must be created with an Activity context,
        // or a click throws ClassCastException.
        tvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyTextChanged(s);
            }
        });

    }

    /**
     * Edits made before a listener is registered are dropped rather than queued.
     */
    private void notifyTextChanged(Editable s) {
        if (textChangeListener != null) {
            textChangeListener.onSearchTextChanged(s);
        }
    }

    /**
     * Receives the editable text after each change to the search field.
     */
    public interface TextChangeListener {
        void onSearchTextChanged(Editable s);
    }

}
