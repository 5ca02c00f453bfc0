/*
 * Runs a first-launch tutorial: a pager shows three inflated pages plus a blank fourth one, and
 * arriving on that blank page or pressing skip hands off to ScapyActivity with this activity's
 * intent extras. The next button advances one page with animation. A row of chips highlights the
 * current real page, and a page transformer scales and fades pages while swiping. onCreate marks
 * the tutorial as seen in preferences, so it counts as seen as soon as this screen is created,
 * whether or not it is finished.
 */
package com.dorvatia.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.core.Logif;

public class FirstLaunchActivity extends Activity {

    private static final String TAG = "TutorialActivity";

    /**
     * Number of real pages and of chips; the adapter reports one more for the exit page.
     */
    private static final int SCAPY_TUTORIAL_PAGE_COUNT = 3;

    private ViewPager mViewPager;
    private ScapyTutorialAdapter mViewPagerAdapter;
    private ScapyTutorialChipsManager mViewPagerChipsManager;
    private Button mButtonSkip, mButtonNext;
    private AppPreferences mAppPreferences;

    /* ---------------------------------------------------------------------------------------------
     * Instance internal methods
     */
    private void onLeaveTutorial() {
        Logif.d(TAG, "[onLeaveTutorial] Leaving tutorial activity...");
        // Forwards this activity's extras unchanged; this method itself does not finish the
        // tutorial activity.
        ScapyActivity.start(this, getIntent().getExtras());
    }


    /* ---------------------------------------------------------------------------------------------
     * Inherited methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scapy_tutorial);

        // Button events
        mButtonSkip = (Button) findViewById(R.id.tutorial_button_skip);
        mButtonSkip.setOnClickListener(mButtonClickListener);
        mButtonNext = (Button) findViewById(R.id.tutorial_button_next);
        mButtonNext.setOnClickListener(mButtonClickListener);

        // Tutorial pager adapter
        mViewPagerAdapter = new ScapyTutorialAdapter(this);
        mViewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        mViewPager.setAdapter(mViewPagerAdapter);
        // The listener is attached before the chips manager exists, which is why onPageSelected
        // checks it for null.
        mViewPager.setOnPageChangeListener(mViewPagerChangeListener);

        // Page view transformer
        mViewPager.setPageTransformer(false, mViewPagerTransformer);

        // Chips manager
        LinearLayout chipsContainerView = (LinearLayout) findViewById(R.id.tutorial_chips_container);
        mViewPagerChipsManager = new ScapyTutorialChipsManager(this, chipsContainerView);

        mAppPreferences = AppPreferences.getInstance(this);
        // Set on creation, before the user has gone through any page.
        mAppPreferences.setHasSeenTutorialScapy(true);
    }


    /* ---------------------------------------------------------------------------------------------
     * VIEWPAGER Adapter
     */
    private class ScapyTutorialAdapter extends PagerAdapter {
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;

        private ScapyTutorialAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With 3 pages the count is 4: positions 0 to 2 are tutorial pages and position 3 is
            // the blank exit page.
            return SCAPY_TUTORIAL_PAGE_COUNT + 1; // One extra for the last "fake" page to leave tutorial
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView;

            if (position == 0) {
                // Inflated without a parent; it is attached to the container just below.
                pageView = mLayoutInflater.inflate(R.layout.view_tutorial_scapy1, null);
            }
            else if (position == 1) {
                pageView = mLayoutInflater.inflate(R.layout.view_tutorial_scapy2, null);
            }
            else if (position == 2) {
                pageView = mLayoutInflater.inflate(R.layout.view_tutorial_scapy3, null);
            }
            else
            {
                // The blank exit page is a plain white layout, shown only briefly before
                // onLeaveTutorial runs.
                pageView = new RelativeLayout(mContext);
                pageView.setBackgroundColor(mContext.getResources().getColor(R.color.base_white));
            }

            // Add the view to the container
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so the cast holds.
            container.removeView((View) object);
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Event listeners
     */

    private ViewPager.OnPageChangeListener mViewPagerChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            // If we have reach the last "fake" page, leave the tutorial
            if (position == mViewPagerAdapter.getCount() - 1) {
                // With a count of 4 this fires at position 3, the blank page reached by swiping or
                // by the next button.
                onLeaveTutorial();
            }
            // Update the chips
            else
            {
                // Reached only for positions 0 to 2, one per chip.
                if (mViewPagerChipsManager != null) {
                    mViewPagerChipsManager.update(position);
                }
            }
        }
    };

    private ViewPager.PageTransformer mViewPagerTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position)
        {
            // Scale example: position 0 gives |0 - 1| = 1 and full size; position ±0.5 gives 0.5
            // and scale 0.75; position ±1 gives 0 and scale 0.5.
            float normalizedposition = Math.abs(Math.abs(position) - 1);

            page.setScaleX(normalizedposition / 2 + 0.5f);
            page.setScaleY(normalizedposition / 2 + 0.5f);

            // Pages more than one width away are transparent. Within -1 to 1 the next branch fades
            // linearly: -0.25 and 0.25 both give alpha 0.75, and 0 gives 1.
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            }
            else if (position <= 0 || position <= 1)
            {
                // 1 = opaque, -1 or 1 = transparent
                page.setAlpha(position <= 0 ? position + 1 : 1 - position);
            }
            else if (position == 0)
            {
                page.setAlpha(1);
            }
        }
    };

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.tutorial_button_skip:
                    onLeaveTutorial();
                    break;
                case R.id.tutorial_button_next:
                    // From page 2 this moves to the blank page 3, and onPageSelected then leaves
                    // the tutorial.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    break;
            }
        }
    };


    /* ---------------------------------------------------------------------------------------------
     * Chips
     */
    private class ScapyTutorialChipsManager
    {
        /**
         * Alpha of the chip for the current page versus the others.
         */
        private static final float ACTIVE_CHIP_ALPHA = 0.87f;
        private static final float INACTIVE_CHIP_ALPHA = 0.26f;

        private final LayoutInflater mLayoutInflater;
        private LinearLayout mChipsContainer;

        public ScapyTutorialChipsManager(Context context, LinearLayout container) {
            mLayoutInflater = LayoutInflater.from(context);
            mChipsContainer = container;

            // On génère les ronds
            int chipDipDimension = 8;
            int chipDipMargin = 4;

            // Converts 8dp to pixels for the current density; at density 2.0 the chip is 16px and
            // the margin below is 8px.
            int chipSizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    chipDipDimension, getResources().getDisplayMetrics()));

            int chipMarginPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    chipDipMargin, getResources().getDisplayMetrics()));

            // One params object is shared by every chip, so all chips get the same size and
            // margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(chipSizePx,
                    chipSizePx);
            layoutParams.setMargins(chipMarginPx, chipMarginPx, chipMarginPx, chipMarginPx);

            // One chip per real page; the blank exit page has none.
            for (int i = 0; i < SCAPY_TUTORIAL_PAGE_COUNT; ++i) {
                View chipView = mLayoutInflater.inflate(R.layout.view_white_chip, null);
                container.addView(chipView, layoutParams);
            }

            // On met à jour (par rapport à la page active)
            update(0);
        }

        /**
         * Highlights the child whose index equals page; a page outside 0 to chipCount - 1 leaves
         * every chip dimmed.
         */
        public void update(int page)
        {
            int chipCount = mChipsContainer.getChildCount();

            // Mise à jour de leur couleur
            for (int i = 0; i < chipCount; ++i)
            {
                View chipView = mChipsContainer.getChildAt(i);
                chipView.setAlpha(page == i ? ACTIVE_CHIP_ALPHA : INACTIVE_CHIP_ALPHA);
            }
        }
    }
}
