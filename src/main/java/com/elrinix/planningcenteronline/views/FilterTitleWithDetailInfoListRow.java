/*
 * Compound row that inflates a layout holding a title, a detail text and a clear button into
 * itself. It exposes setters for their text, hint and click listeners.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;

public class FilterTitleWithDetailInfoListRow extends FrameLayout {

    private TextView titleView;
    private TextView detailInfoView;
    private View clearDetailButton;

    public FilterTitleWithDetailInfoListRow(Context context) {
        super(context);
        initView(context);
    }

    public FilterTitleWithDetailInfoListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterTitleWithDetailInfoListRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's views as children, which the
        // lookups below rely on. Every constructor does this, so all three fields are set before
        // any setter runs.
        inflater.inflate(R.layout.filter_title_with_detail_info_list_row, this);
        titleView = (TextView) findViewById(R.id.title);
        detailInfoView = (TextView) findViewById(R.id.detail_info);
        clearDetailButton = findViewById(R.id.clear_detail_button);
    }

    /**
     * Returns the text itself, never the hint set through setDetailInfoHint.
     */
    public CharSequence getDetailInfo() {
        return detailInfoView.getText();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDetailInfo(String detail) {
        detailInfoView.setText(detail);
    }

    public void setDetailInfoHint(String hint) {
        detailInfoView.setHint(hint);
    }

    public void setDetailOnClickListener(View.OnClickListener detailOnClickListener) {
        // Listeners are attached to the child views, not the row, so a tap on the title triggers
        // neither the detail nor the clear listener.
        detailInfoView.setOnClickListener(detailOnClickListener);
    }

    public void setClearDetailButtonOnClickListener(View.OnClickListener onClickListener) {
        clearDetailButton.setOnClickListener(onClickListener);
    }
}
