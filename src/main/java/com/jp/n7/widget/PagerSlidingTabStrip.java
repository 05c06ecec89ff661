/*
 * Keeps a tab row in step with a ViewPager. setViewPager makes the strip the pager's page listener
 * and builds one tab per adapter page. The page callbacks then update currentPosition and
 * currentPositionOffset, so onDraw can slide the underline between tabs while the row scrolls to
 * keep the current tab centred. The strip takes the pager's only listener slot, so other page
 * listeners must be registered through setOnPageChangeListener, which receives every event after
 * the strip. When an OnTabClickListener is set, taps go only to it and the caller must call
 * selectTab. The arrow state is kept in openToggle and applied by updateTabs.
 */
package com.jp.n7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs over a ViewPager with an underline under the current page. Each tab has
 * a drop-down arrow ("toggle"): it points up on the tab whose filter panel is open, otherwise it
 * points down on the selected tab only.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface OnTabClickListener {
        void onclick(int position);
    }

    /**
     * Holds one horizontal LinearLayout per tab, with the title as child 0 and the arrow as child
     * 1. updateTabs relies on that order.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabClickListener onTabClickListener;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;
    /**
     * currentPosition is the page the underline starts from, and currentPositionOffset is how far
     * it has moved toward the next page. The offset is 0 once settled.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Index of the tab whose arrow points up, or -1 when none is open.
     */
    private int openToggle = -1;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the full width when the tabs are narrower than the view.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the underline is drawn there, so drawing must
        // be turned on.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (12 * density);
        indicatorPaint.setColor(0xFFFF4444);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Replaces any listener the pager already had, which then stops receiving events.
        pager.setOnPageChangeListener(this);
        // Must come after pager is set, because notifyDataSetChanged reads its adapter.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * Rebuilds every tab from the adapter and closes any open arrow. Call it when pages or titles
     * change, and only after setViewPager, since it reads pager.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        openToggle = -1;
        updateTabs();
    }

    private void addTab(final int position, CharSequence title) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setSingleLine();
        TextView toggle = new TextView(getContext());
        toggle.setText("\u25BC");
        // The unit is sp, the default for setTextSize.
        toggle.setTextSize(8);
        toggle.setPadding(tabPadding / 4, 0, 0, 0);
        tab.addView(text);
        tab.addView(toggle);
        // position is captured for each tab when it is built, so tabs must be rebuilt if pages are
        // reordered.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the tap does not change the page.
                if (onTabClickListener != null) {
                    onTabClickListener.onclick(position);
                } else {
                    selectTab(position);
                }
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void updateTabs() {
        // The highlight follows the pager's current item. currentPosition can differ from it
        // during a drag, because it holds the page to the left of the offset.
        int selected = pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabsContainer.getChildAt(i);
            TextView text = (TextView) tab.getChildAt(0);
            TextView toggle = (TextView) tab.getChildAt(1);
            text.setTypeface(typeface, typefaceStyle);
            text.setTextColor(i == selected ? indicatorPaint.getColor() : 0xFF333333);
            // With selected 2 and openToggle -1, only tab 2 shows an arrow, pointing down. With
            // openToggle 4, only tab 4 shows one, turned 180 degrees to point up, even if tab 4 is
            // not selected.
            boolean shown = openToggle >= 0 ? i == openToggle : i == selected;
            // INVISIBLE, not GONE, keeps each tab's width the same as the arrow moves between
            // tabs.
            toggle.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            toggle.setRotation(i == openToggle ? 180 : 0);
            // The arrow copies the title's colour, so it is highlighted only on the selected tab.
            toggle.setTextColor(text.getCurrentTextColor());
        }
        invalidate();
    }

    /** Selects the tab and shows its page. */
    public void selectTab(int position) {
        // The pager may animate and report scroll events that move the underline again. The lines
        // below place it at the target straight away.
        pager.setCurrentItem(position);
        currentPosition = position;
        currentPositionOffset = 0f;
        scrollToChild(position, 0);
        updateTabs();
    }

    /** Shows the open (up) arrow on the given tab, or, when show is false, resets the arrows. */
    public void changeToggle(boolean show, int position) {
        // When show is false, any open arrow is cleared, whatever position is passed.
        openToggle = show ? position : -1;
        updateTabs();
    }

    /** Closes any open arrow; the selected tab shows its down arrow. */
    public void changeSelectedToggle() {
        changeToggle(false, -1);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        updateTabs();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabs();
    }

    private void scrollToChild(int position, int offset) {
        View child = tabsContainer.getChildAt(position);
        if (child != null) {
            // Centres the tab. A tab at left 300 and width 100 in a 400-wide strip gives
            // scrollTo(300 - 150) = 150. HorizontalScrollView clamps values outside its scroll
            // range.
            scrollTo(child.getLeft() + offset - (getWidth() - child.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If there is no tab at this position, for example before any tabs are built, no underline
        // is drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves each edge toward the next tab by the offset. At 0.5, between a tab spanning 0–100
        // and one spanning 100–250, the underline spans 50–175.
        if (currentPositionOffset > 0f && next != null) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // Drawn along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentPositionOffset = positionOffset;
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // The row scrolls along with the drag, by the same fraction of the current tab's
            // width.
            scrollToChild(position, (int) (positionOffset * tab.getWidth()));
        }
        invalidate();
        if (delegatePageListener != null) {
            delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only colours and arrows change here. The underline follows onPageScrolled and
        // onPageScrollStateChanged.
        updateTabs();
        if (delegatePageListener != null) {
            delegatePageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once the pager settles, the offset is cleared and the row is re-centred, so the
        // underline rests exactly under the current tab.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            currentPosition = pager.getCurrentItem();
            currentPositionOffset = 0f;
            scrollToChild(currentPosition, 0);
            invalidate();
        }
        if (delegatePageListener != null) {
            delegatePageListener.onPageScrollStateChanged(state);
        }
    }
}
