/*
 * Builds every welcome page up front into mPages and serves them from a ViewPager that is the
 * whole content view. Each page shows one picture from PICTURES; all but the last carry a row of
 * dots, and the last carries a button instead. Tapping the button clears the first-launch flag in
 * HouseSharedPreference, opens URSLoginActivity and finishes this activity.
 */
package com.netease.house.welcome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.house.BaseActivity;
import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.login.URSLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome pages shown on the first launch: one picture per page with dots marking the page; the
 * last page carries the button that clears the first-launch flag and opens the login screen.
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * One page is built per entry, so adding a drawable here adds a page, plus a dot on each page
     * but the last.
     */
    private static final int[] PICTURES = { R.drawable.wel_picture1, R.drawable.wel_picture2,
            R.drawable.wel_picture3 };

    private List<View> mPages = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The pages must exist before the adapter is attached, since getCount and instantiateItem
        // read mPages.
        initPages();
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new WelcomePagerAdapter());
        setContentView(viewPager);
    }

    /**
     * Builds one welpager_layout page per picture. The indicators row holds a dot per page (the
     * current one white) or, on the last page, the enter button.
     */
    @SuppressLint("InflateParams")
    private void initPages() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // This padding is applied on both sides of each dot, so neighbouring dots sit two gaps
        // apart.
        int gap = getResources().getDimensionPixelSize(R.dimen.ds5);
        for (int i = 0; i < PICTURES.length; i++) {
            // Inflated without a parent; the ViewPager becomes its parent when the page is
            // instantiated.
            View page = inflater.inflate(R.layout.welpager_layout, null);
            ImageView image = (ImageView) page.findViewById(R.id.welimage);
            image.setImageResource(PICTURES[i]);
            ViewGroup indicators = (ViewGroup) page.findViewById(R.id.indicators);
            // With three pictures, page 0 gets dots white, grey, grey; page 1 gets grey, white,
            // grey; page 2 gets the button instead.
            if (i < PICTURES.length - 1) {
                for (int j = 0; j < PICTURES.length; j++) {
                    ImageView dot = new ImageView(this);
                    dot.setImageResource(j == i ? R.drawable.wel_white_round : R.drawable.wel_grey_round);
                    dot.setPadding(gap, 0, gap, 0);
                    indicators.addView(dot);
                }
            } else {
                TextView enter = new TextView(this);
                enter.setBackgroundResource(R.drawable.wel_btn);
                enter.setText(R.string.cancel_wel);
                enter.setTextColor(getResources().getColor(R.color.white));
                enter.setGravity(Gravity.CENTER);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterLogin();
                    }
                });
                indicators.addView(enter);
            }
            mPages.add(page);
        }
    }

    /**
     * The welcome pages are shown once: the flag is cleared before moving on to the login screen.
     */
    private void enterLogin() {
        // Cleared before leaving, so the flag is already stored when login opens; finish then
        // removes this screen from the back stack.
        HouseSharedPreference.setIsFirstInsert(this, false);
        startActivity(new Intent(this, URSLoginActivity.class));
        finish();
    }

    private class WelcomePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same prebuilt View is reused each time; a View can have only one parent, so
            // destroyItem must remove it before the pager adds it again.
            View page = mPages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
