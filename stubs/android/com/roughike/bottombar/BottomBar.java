/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), which no registry here serves.
 * A horizontal bar whose tabs are the child views declared in the layout. The first tab starts
 * selected; a click on a tab selects it (the selected one is shown in colour) and reports its id.
 * Nothing is reported before a click.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    select(tab);
                    if (listener != null) {
                        listener.onTabSelected(tab.getId());
                    }
                }
            });
        }
        select(getChildAt(0));
    }

    private void select(View selected) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean on = tab == selected;
            tab.setSelected(on);
            tab.setBackgroundColor(on ? 0xFF1565C0 : 0xFFECEFF1);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(on ? Color.WHITE : 0xFF37474F);
            }
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public View getTabAtPosition(int position) {
        return getChildAt(position);
    }
}
