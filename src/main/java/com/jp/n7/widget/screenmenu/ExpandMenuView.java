package com.jp.n7.widget.screenmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Hosts one filter panel at a time as its own child, over a dimmed backdrop; tapping the backdrop
 * closes it. The view is GONE while no panel is shown.
 */
public class ExpandMenuView extends FrameLayout {

    public interface OnMenuChangeListener {
        void showMenu();

        void hideMenu();
    }

    /** Implemented by the panels, told when they are shown or hidden. */
    public interface ViewBaseAction {
        void showMenu();

        void hideMenu();
    }

    /**
     * Index matches the tab position passed to showPanel.
     */
    private ArrayList<View> panels = new ArrayList<>();
    private int shownPosition = -1;
    private OnMenuChangeListener onMenuChangeListener;

    public ExpandMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view itself is the half-transparent backdrop. A tap on it that reaches this view
        // closes the panel.
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });
    }

    /** The titles name the panels; the tabs show them, so only the panels are kept here. */
    public void setValue(ArrayList<String> titles, ArrayList<View> panels) {
        this.panels = panels;
    }

    public void setOnMenuChangeListener(OnMenuChangeListener listener) {
        this.onMenuChangeListener = listener;
    }

    /** Shows the panel at position, or closes it if it is the one shown; returns whether it is shown now. */
    public boolean showPanel(int position) {
        // Checked first, so tapping the open panel's tab again closes it. With nothing shown, -1
        // goes here and is a no-op.
        if (position == shownPosition) {
            closeView();
            return false;
        }
        if (position < 0 || position >= panels.size()) {
            return false;
        }
        if (shownPosition >= 0) {
            hidePanel();
        }
        View panel = panels.get(position);
        // A view may have only one parent, so a panel still attached elsewhere is detached before
        // being added.
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        // Keeps taps on the panel from falling through to the backdrop's close listener.
        panel.setClickable(true);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        shownPosition = position;
        setVisibility(VISIBLE);
        if (panel instanceof ViewBaseAction) {
            ((ViewBaseAction) panel).showMenu();
        }
        if (onMenuChangeListener != null) {
            onMenuChangeListener.showMenu();
        }
        return true;
    }

    public void closeView() {
        // Does nothing and sends no hideMenu when no panel is shown.
        if (shownPosition < 0) {
            return;
        }
        hidePanel();
        setVisibility(GONE);
        if (onMenuChangeListener != null) {
            onMenuChangeListener.hideMenu();
        }
    }

    private void hidePanel() {
        removeAllViews();
        // The bounds check covers a panel list replaced by a shorter one while a panel was shown.
        View panel = shownPosition < panels.size() ? panels.get(shownPosition) : null;
        // Cleared before the panel is told, so a hideMenu that calls back in sees nothing shown.
        shownPosition = -1;
        if (panel instanceof ViewBaseAction) {
            ((ViewBaseAction) panel).hideMenu();
        }
    }
}
