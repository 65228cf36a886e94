/*
 * Pages through tutorial fragments with one button and a row of stripe views that marks the
 * current page. The button's tag holds its mode: NEXT moves one page forward, and OK records that
 * the tutorial is complete, copies a banner image into app storage and opens the main screen. The
 * page-change listener switches the tag to OK on the last page and back to NEXT elsewhere.
 */
package com.dalvivia.elvavan.controller.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvavan.R;
import com.dalvivia.elvavan.controller.adapters.TutorialFragmentPagerAdapter;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.Helpers;

import java.io.InputStream;
import java.io.OutputStream;

public class TutorialActivity extends FragmentActivity {
    /**
     * Button modes stored in the button's tag; the button starts as NEXT.
     */
    private static final int ACTION_BUTTON_TAG_OK = 0;
    private static final int ACTION_BUTTON_TAG_NEXT = 1;

    private LinearLayout mPagerStripesLayout;
    private ViewPager mViewPager;
    private Button mTutorialActionButton;

    /**
     * Copies the raw banner resource into a file in app storage. Any exception is printed, and the
     * caller goes on to the main screen either way.
     */
    private void saveShareAppImage() {
        try {
            InputStream inputStream = getResources().openRawResource(R.drawable.img_banner_sharing);

            OutputStream outputStream = openFileOutput("img_banner_sharing.png", Context.MODE_WORLD_READABLE);

            byte[] inputBuffer = new byte[1024];
            int count;

            // read returns -1 at the end, and only count bytes are written each time, so a
            // 2500-byte image is written as 1024, 1024 and 452 bytes.
            while ((count = inputStream.read(inputBuffer)) != -1) {
                outputStream.write(inputBuffer, 0, count);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        try {
            // If the layout has no divider view, the resulting exception is caught and ignored.
            View listDivider = findViewById(R.id.divider);
            listDivider.setBackgroundResource(R.drawable.img_divider_list);
        } catch (Exception ex) {

        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mPagerStripesLayout = (LinearLayout) findViewById(R.id.view_pager_stripes);

        mTutorialActionButton = (Button) findViewById(R.id.btn_tutorial);
        mViewPager = (ViewPager) findViewById(R.id.pager_tutorial);

        // Only onPageSelected changes the tag, so the button stays NEXT until a page change
        // reaches the last page.
        mTutorialActionButton.setTag(ACTION_BUTTON_TAG_NEXT);

        mTutorialActionButton.setOnClickListener(v -> {
            try {
                final int currentPageNumber = mViewPager.getCurrentItem();
                int actionButtonTag = (Integer) mTutorialActionButton.getTag();

                switch (actionButtonTag) {
                    case ACTION_BUTTON_TAG_OK:
                        // The flag is stored before navigating; SplashActivity reads it to skip
                        // the tutorial next time.
                        Helpers.spWrite(ApplicationConstants.IS_TUTORIAL_COMPLETED, true);
                        Log.e("DEBUG", "saving");
                        saveShareAppImage();
                        Log.e("DEBUG", "starting");
                        Intent mainActivityIntent = new Intent(TutorialActivity.this, MainActivity.class);
                        startActivity(mainActivityIntent);
                        finish();
                        break;
                    case ACTION_BUTTON_TAG_NEXT:
                        int nextPageNumber = currentPageNumber + 1;
                        // Keeps the move within the adapter: with 3 pages, pressing NEXT on page 2
                        // gives 3, which is not below 3, so nothing happens.
                        if (nextPageNumber < mViewPager.getAdapter().getCount()) {
                            mViewPager.setCurrentItem(nextPageNumber, true);
                        }
                        break;
                }
            } catch (Exception ex) {

            }
        });

        mViewPager.setAdapter(new TutorialFragmentPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPagerStripesLayout != null) {
                    View child;
                    // The stripe at index position is coloured as selected and every other stripe
                    // as plain; stripes beyond the page count always stay plain.
                    for (int childIndex = 0; childIndex < mPagerStripesLayout.getChildCount(); childIndex++) {
                        child = mPagerStripesLayout.getChildAt(childIndex);

                        if (position == childIndex) {
                            child.setBackgroundResource(R.color.pager_strip_selected);
                        } else {
                            child.setBackgroundResource(R.color.pager_strip);
                        }
                    }
                }

                // Index count - 1 is the last page, for example position 3 of 4 pages, where the
                // button becomes OK.
                if ((mViewPager.getAdapter().getCount() - 1) == position) {
                    mTutorialActionButton.setText(getString(R.string.ok));
                    mTutorialActionButton.setTag(ACTION_BUTTON_TAG_OK);
                } else {
                    mTutorialActionButton.setText(getString(R.string.next));
                    mTutorialActionButton.setTag(ACTION_BUTTON_TAG_NEXT);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
}
