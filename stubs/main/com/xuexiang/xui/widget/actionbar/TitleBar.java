/*
 * Stand-in for XUI's TitleBar: a plain bar with a left image and its click, a title, and image
 * actions on the right, each added as the bar's last child.
 */
package com.xuexiang.xui.widget.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends LinearLayout {
    private final ImageView left;
    private final TextView title;

    public TitleBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // The colour and padding are fixed here, whereas XUI's TitleBar takes its styling from
        // attributes and theme.
        setBackgroundColor(Color.rgb(33, 97, 171));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        left = new ImageView(context);
        addView(left);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(padding, 0, padding, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public TitleBar setLeftImageResource(int resId) {
        left.setImageResource(resId);
        left.setVisibility(resId == 0 ? GONE : VISIBLE);
        return this;
    }

    public TitleBar setLeftClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
        return this;
    }

    public TitleBar setTitle(int resId) {
        title.setText(resId);
        return this;
    }

    public View addAction(ImageAction action) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(action.drawable);
        view.setOnClickListener(action::performAction);
        addView(view);
        return view;
    }

    public abstract static class ImageAction {
        private final int drawable;

        public ImageAction(int drawable) {
            this.drawable = drawable;
        }

        public abstract void performAction(View view);
    }
}
