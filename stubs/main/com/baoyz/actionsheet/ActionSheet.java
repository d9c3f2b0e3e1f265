/*
 * Stand-in for baoyz's ActionSheet: a headless support Fragment added to the given FragmentManager
 * that shows a column of buttons over the activity's content. A button calls
 * onOtherButtonClick(sheet, index) and closes the sheet; cancel, or a tap outside when allowed,
 * calls onDismiss(sheet, true).
 */
package com.baoyz.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ActionSheet extends Fragment {
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private String cancelTitle;
    private String[] otherTitles;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private View sheet;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout shade = new FrameLayout(context);
        shade.setBackgroundColor(Color.argb(136, 0, 0, 0));
        shade.setOnClickListener(v -> {
            if (cancelableOnTouchOutside) {
                dismiss(true);
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setBackgroundColor(Color.WHITE);
        // otherTitles must be set before the view is made; baoyz's sheet allows no other buttons.
        for (int i = 0; i < otherTitles.length; i++) {
            final int index = i;
            buttons.addView(button(context, otherTitles[i], v -> {
                // Neither call checks for a missing listener, and no onDismiss(sheet, false)
                // follows, though baoyz's sheet skips a null listener and reports every dismissal
                // to onDismiss.
                dismiss(false);
                listener.onOtherButtonClick(this, index);
            }));
        }
        buttons.addView(button(context, cancelTitle, v -> dismiss(true)));
        shade.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        sheet = shade;
        ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(shade);
        return null;
    }

    private static Button button(Context context, String title, View.OnClickListener click) {
        Button button = new Button(context);
        button.setText(title);
        button.setOnClickListener(click);
        return button;
    }

    /**
     * Nothing guards a second call; baoyz's dismiss returns at once when the sheet is already
     * dismissed.
     */
    private void dismiss(boolean isCancel) {
        ((ViewGroup) sheet.getParent()).removeView(sheet);
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (isCancel) {
            listener.onDismiss(this, true);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            fragmentManager.beginTransaction().add(sheet, "actionSheet").commitAllowingStateLoss();
            return sheet;
        }
    }
}
