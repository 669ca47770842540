/*
 * Stand-in for the BottomBar library's view (com.roughike:bottombar), which no registry here serves.
 * Written from PrincipalActivity's calls alone: the tabs are the child views declared inside it in
 * the layout, and tapping one hands its id to the listener given to setOnTabSelectListener.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    if (listener != null) {
                        listener.onTabSelected(tab.getId());
                    }
                }
            });
        }
    }
}
