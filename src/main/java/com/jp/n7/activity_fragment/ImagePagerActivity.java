/*
 * Shows the image URLs passed in the launching intent as swipeable full-screen pages, with a
 * position counter. Each page is a plain ImageView created when the ViewPager asks for it and
 * removed when the pager destroys it. The page to open comes from the intent on first launch and
 * from saved state after recreation. onSaveInstanceState writes that saved state from the pager's
 * current item.
 */
package com.jp.n7.activity_fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jp.n7.R;

import java.util.ArrayList;

import zuo.biao.library.util.ImageLoaderUtil;

/**
 * Full-screen pager over the images in "image_urls", opened at "image_index".
 */
public class ImagePagerActivity extends Activity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String STATE_POSITION = "STATE_POSITION";

    private ViewPager pager;
    private TextView indicator;
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_activity);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        // A missing extra becomes an empty list, so getCount and the counter never see null.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        if (savedInstanceState != null) {
            // After recreation the saved page wins over the intent extra, so a rotation keeps the
            // page that was showing.
            index = savedInstanceState.getInt(STATE_POSITION);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.tv_indicator);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so comparing
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImagePagerActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The URL is looked up by position each time a page is created, so pages rebuilt
                // after being destroyed load their image again.
                ImageLoaderUtil.loadImage(iv, urls.get(position));
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        pager.setCurrentItem(index);
        // The ViewPager clamps an out-of-range index, so the counter reads the actual current
        // item. It is also set here because onPageSelected may not fire for the initial page.
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Positions are zero-based, so the third of five images reads "3/5".
        indicator.setText((position + 1) + "/" + urls.size());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }
}
