/*
 * Shows the shared list of picture URIs full screen in a ViewPager, one ImageView per page, with
 * each picture filled in when its download finishes. The page listener pairs two callbacks: the
 * start of a drag resets mMoved, and any scroll with a nonzero pixel offset sets it. A return to
 * idle with mMoved still false means the drag could not move the pages, so a toast says which end
 * was reached.
 */
package com.netease.house.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.house.BaseActivity;
import com.netease.house.R;
import com.netease.house.config.Constant;
import com.netease.house.util.AsyncDownloadPic;

/**
 * Full-screen pager over the pictures in Constant.imageUris, opened at the extra "index".
 * Pushing past either end toasts that it is the first, last or only picture.
 */
public class PhotoViewActivity extends BaseActivity {

    private ViewPager mViewPager;
    private AsyncDownloadPic mDownload;
    /** Whether the current drag has moved the pages; a drag that has not is a push against an end. */
    private boolean mMoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imagephoto_view);
        mDownload = AsyncDownloadPic.getInstance(this);

        mViewPager = (ViewPager) findViewById(R.id.photo_viewpager);
        mViewPager.setAdapter(new PhotoAdapter());
        // The listener is attached after the starting page is set, so that initial positioning is
        // not seen as a drag.
        mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // At either end the pager cannot move, so the offset stays 0 for the whole drag
                // and mMoved stays false.
                if (positionOffsetPixels != 0) {
                    mMoved = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a drag scrolls the pages here, so each return to idle ends one.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mMoved = false;
                } else if (state == ViewPager.SCROLL_STATE_IDLE && !mMoved) {
                    showEdgeToast();
                }
            }
        });
    }

    /**
     * Example with five pictures: a failed push on page 0 shows first_page, and on page 4 it shows
     * end_page. With one picture, only_page shows whatever the page. On a middle page nothing is
     * shown.
     */
    private void showEdgeToast() {
        int count = Constant.imageUris.size();
        int current = mViewPager.getCurrentItem();
        if (count == 1) {
            Toast.makeText(this, R.string.only_page, Toast.LENGTH_SHORT).show();
        } else if (current == 0) {
            Toast.makeText(this, R.string.first_page, Toast.LENGTH_SHORT).show();
        } else if (current == count - 1) {
            Toast.makeText(this, R.string.end_page, Toast.LENGTH_SHORT).show();
        }
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Constant.imageUris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh ImageView; destroyItem drops it, so a page that comes back is
            // loaded through mDownload again.
            final ImageView image = new ImageView(PhotoViewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(image);
            mDownload.loadDrawable(Constant.imageUris.get(position), new AsyncDownloadPic.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    // The callback keeps a reference to its own page's view, so a late load still
                    // lands on the right picture.
                    image.setImageBitmap(bitmap);
                }
            });
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
