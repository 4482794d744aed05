/*
 * Shows a swipeable gallery of the image URLs passed in the ImageList extra, one zoomable page per
 * URL. initView attaches PhotoPagerAdapter to the ViewPager. For each page the adapter inflates
 * its own layout, loads the URL with Glide and wraps the image in a PhotoViewAttacher for touch
 * handling.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity
{
    private ArrayList<String> imageUrls;
    /**
     * Written only by instantiateItem, so it starts at 0 and setCurrentItem in initView opens the
     * first image. After that it holds the last page the pager created, which may be a neighbour
     * of the visible page.
     */
    private int position;

    @Override protected int getLayoutRes()
    {
        return R.layout.activity_photo_view;
    }

    @Override protected int getMenuRes()
    {
        return R.menu.activity_class_info_list_class;
    }

    @Override protected void initData(Bundle savedInstanceState)
    {
        imageUrls = getIntent().getExtras().getStringArrayList("ImageList");
    }

    @Override protected void initView()
    {
        enableHomeButton();
        applyTitle(getResources().getString(R.string.picture_preview));
        TextView tv = (TextView) findViewById(R.id.tv);
        ViewPager viewPager = (ViewPager) findViewById(R.id.photoview_viewppager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.setCurrentItem(position);
    }

    @Override protected void initMenu(Menu menu)
    {

    }

    @Override protected void onViewClick(View view)
    {

    }

    @Override protected void onNavigateBack()
    {
        finish();
    }

    @Override protected void onRequestSuccess(int requestCode)
    {

    }

    @Override protected void onRequestCancel(int requestCode)
    {

    }

    class PhotoPagerAdapter extends PagerAdapter
    {
        /**
         * These fields hold only the most recently instantiated page; each call to instantiateItem
         * overwrites them.
         */
        private PhotoViewAttacher photoViewAttacher;
        private PhotoView photoView;
        private View pageView;

        @Override public int getCount()
        {
            return imageUrls.size();
        }

        @Override public boolean isViewFromObject(View view, Object o)
        {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override public Object instantiateItem(ViewGroup container, int position)
        {
            // The pager also creates neighbouring pages ahead of time, so this value follows page
            // creation, not the page on screen.
            PhotoViewActivity.this.position = position;
            pageView = ViewGroup.inflate(activity, R.layout.item_photo_view, null);
            photoView = (PhotoView) pageView.findViewById(R.id.photo);
            Glide.with(activity)
                    .load(imageUrls.get(position))
                    .into(photoView);

            photoViewAttacher = new PhotoViewAttacher(photoView);
            photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
            {
                @Override public void onViewTap(View view, float x, float y)
                {

                }
            });
            container.addView(pageView);
            return pageView;
        }

        /**
         * Pages are removed from the container when the pager no longer needs them.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }

}
