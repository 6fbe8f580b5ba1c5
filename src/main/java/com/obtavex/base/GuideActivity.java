/*
 * Shows a full-screen, four-page onboarding guide in a ViewPager with one indicator dot per page.
 * Drawables, the layout and view ids are all looked up by name at runtime through getIdentifier,
 * which yields 0 when a name is missing. setPager keeps the dots and the start button in step with
 * the current page. The start button clears the show-guide flag through Tools before closing, so
 * Tools.startGuide does not open the guide again.
 */
package com.obtavex.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class GuideActivity extends Activity {

    private ViewPager mViewPager;
    private GuideAdapter guideAdapter;
    private ImageView imgOne, imgTwo, imgThree, imgFour;

    private ArrayList<Integer> mImages = new ArrayList<>();

    private LinearLayout lnl_indicator;
    private Button btnStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or the framework throws, so
        // these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mImages.clear();
        mImages.add(getResources().getIdentifier("bg_guide_one", "drawable", getPackageName()));
        mImages.add(getResources().getIdentifier("bg_guide_two", "drawable", getPackageName()));
        mImages.add(getResources().getIdentifier("bg_guide_three", "drawable", getPackageName()));
        mImages.add(getResources().getIdentifier("bg_guide_four", "drawable", getPackageName()));

        setContentView(getResources().getIdentifier("activity_guide", "layout", getPackageName()));

        mViewPager = findViewById(getResources().getIdentifier("vpg_guide_app", "id", getPackageName()));

        guideAdapter = new GuideAdapter(this, mImages);
        mViewPager.setAdapter(guideAdapter);

        imgOne = findViewById(getResources().getIdentifier("img_one", "id", getPackageName()));
        imgTwo = findViewById(getResources().getIdentifier("img_two", "id", getPackageName()));
        imgThree = findViewById(getResources().getIdentifier("img_three", "id", getPackageName()));
        imgFour = findViewById(getResources().getIdentifier("img_four", "id", getPackageName()));
        lnl_indicator = findViewById(getResources().getIdentifier("lnl_indicator", "id", getPackageName()));
        btnStarted = findViewById(getResources().getIdentifier("btn_get_started", "id", getPackageName()));

        // Runs only after all views are found, because setPager uses them; it highlights the first
        // dot before any page change fires.
        setPager(0);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setPager(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the cleared flag is stored before the activity
                // finishes.
                Tools.setShowGuide(GuideActivity.this, false);
                finish();
            }
        });

    }


    public void setPager(int position) {

        // The dots are listed in page order so index j matches page j; the selected page gets
        // bg_guide_select and the rest bg_guide_unselect.
        ArrayList<ImageView> arrImage = new ArrayList<>();
        arrImage.add(imgOne);
        arrImage.add(imgTwo);
        arrImage.add(imgThree);
        arrImage.add(imgFour);

        // Page 3 is the last of the four images: there the dots give way to the start button,
        // while every other page shows the dots.
        if (position == 3) {
            lnl_indicator.setVisibility(View.GONE);
            btnStarted.setVisibility(View.VISIBLE);
        } else {
            lnl_indicator.setVisibility(View.VISIBLE);
            btnStarted.setVisibility(View.GONE);
        }

        for (int j = 0; j < arrImage.size(); j++) {
            if (j == position) {
                arrImage.get(j).setImageResource(getResources().getIdentifier("bg_guide_select", "drawable", getPackageName()));
            } else {
                arrImage.get(j).setImageResource(getResources().getIdentifier("bg_guide_unselect", "drawable", getPackageName()));
            }
        }

    }

}
