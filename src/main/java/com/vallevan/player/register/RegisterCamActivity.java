/*
 * Lets the user pick one of three camera models and then start either a wireless or a cable
 * registration flow for it. The chosen model is held in cameraType. Both the gallery selection and
 * the ViewPager scroll callback overwrite it, and setIndicatorState mirrors it in the three
 * indicator dots, the model name and the cable button's visibility. Either button launches its
 * step-one activity with camera_type in the extras under request code 2001. A result other than
 * cancelled is passed up to this activity's caller and ends this screen, while a cancelled result
 * leaves it open.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.widget.CameraAdapter;
import com.vallevan.widget.OneFlingGallery;

public class RegisterCamActivity extends Activity {

    private OneFlingGallery gallery;

    private ImageView mImageViewIndicator01;
    private ImageView mImageViewIndicator02;
    private ImageView mImageViewIndicator03;
    private TextView txt_model_name;
    private ViewPager mViewPager;

    private Button btnWireless;
    private Button btnCable;
    private ImageButton btn_close;

    /**
     * Index of the chosen model, 0 to 2, sent as the camera_type extra; it stays 0 until a
     * selection or scroll callback changes it.
     */
    int cameraType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_cam);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();

        btnWireless = (Button) findViewById(R.id.btnWireless);
        btnWireless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterCamActivity.this, RegisterCamWirelessStep1Activity.class);
                intent.putExtra("camera_type", cameraType);
                // The step activity's result comes back to onActivityResult under request code
                // 2001.
                startActivityForResult(intent, 2001);
            }
        });

        btnCable = (Button) findViewById(R.id.btnCable);
        btnCable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterCamActivity.this, RegisterCamCableStep1Activity.class);
                intent.putExtra("camera_type", cameraType);
                startActivityForResult(intent, 2001);
            }
        });
    }

    private void initView() {
        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mViewPager = findViewById(R.id.home_pager);
        mViewPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
        // Scrolling the pager updates the same cameraType and indicators as the gallery does.
        mViewPager.setOnPageChangeListener(new PageListioner());

        gallery = (OneFlingGallery) findViewById(R.id.gallery);
        // The gallery position is taken directly as the camera type, so CameraAdapter's item order
        // must match model_0 to model_2 and the indicator order.
        gallery.setAdapter(new CameraAdapter(this));
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                cameraType = position;
                setIndicatorState(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mImageViewIndicator01 = (ImageView) findViewById(R.id.image_home_page_indicator_1);
        mImageViewIndicator02 = (ImageView) findViewById(R.id.image_home_page_indicator_2);
        mImageViewIndicator03 = (ImageView) findViewById(R.id.image_home_page_indicator_3);
        txt_model_name = findViewById(R.id.txt_model_name);
        txt_model_name.setTypeface(MCApplication.CustomFontBold(this));
    }

    private class PagerAdapterClass extends PagerAdapter {

        private LayoutInflater mInflater;

        public PagerAdapterClass(Context c) {
            super();
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {

            // The inflated view is returned as the page key, which is why isViewFromObject
            // compares by identity and destroyItem casts the key back to a View.
            View v = mInflater.inflate(R.layout.layout_viewpager_start_item, null);

            ImageView imageItem = (ImageView) v.findViewById(R.id.image_item);
            // Position 0 shows product_02, position 1 shows product_03, and any other position
            // (here only 2) shows product_01.
            if (position == 0) {
                imageItem.setImageDrawable(getResources().getDrawable(R.drawable.product_02));
            } else if (position == 1) {
                imageItem.setImageDrawable(getResources().getDrawable(R.drawable.product_03));
            } else {
                imageItem.setImageDrawable(getResources().getDrawable(R.drawable.product_01));
            }

            pager.addView(v, position);

            return v;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, one per model, matching the three indicators.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {

            return pager == obj;

        }

    }

    private class PageListioner extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

            // onPageScrolled fires repeatedly while dragging and reports the leftmost visible
            // page. Swiping from page 0 to page 1 therefore keeps cameraType at 0 until page 1 is
            // fully in place, while swiping back from 1 to 0 switches to 0 at once.
            cameraType = arg0;
            setIndicatorState(arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * Highlights the indicator and model name for the given camera type;
     * the cable button is only shown for types 1 and 2.
     *
     * @param state
     */
    private void setIndicatorState(int state) {
        // All three dots are reset to the inactive image first, so exactly one ends up
        // highlighted. A state outside 0 to 2 leaves all three inactive and leaves the name and
        // cable button as they were.
        mImageViewIndicator01.setImageDrawable(getResources().getDrawable(R.drawable.rolling_02));
        mImageViewIndicator02.setImageDrawable(getResources().getDrawable(R.drawable.rolling_02));
        mImageViewIndicator03.setImageDrawable(getResources().getDrawable(R.drawable.rolling_02));
        switch (state) {
            case 0:
                mImageViewIndicator01.setImageDrawable(getResources().getDrawable(R.drawable.rolling_01));
                txt_model_name.setText(R.string.model_0);
                // Model 0 offers only the wireless flow. The cable button is disabled and hidden,
                // but INVISIBLE rather than GONE keeps its layout space.
                btnCable.setEnabled(false);
                btnCable.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mImageViewIndicator02.setImageDrawable(getResources().getDrawable(R.drawable.rolling_01));
                txt_model_name.setText(R.string.model_1);
                btnCable.setEnabled(true);
                btnCable.setVisibility(View.VISIBLE);
                break;
            case 2:
                mImageViewIndicator03.setImageDrawable(getResources().getDrawable(R.drawable.rolling_01));
                txt_model_name.setText(R.string.model_2);
                btnCable.setEnabled(true);
                btnCable.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up item is handled like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the two registration flows are handled. A cancel keeps this picker
        // open so another model or mode can be tried. Any other code is forwarded unchanged and
        // ends this screen too, so a success unwinds the whole chain.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            } else {
                setResult(resultCode);
                finish();
            }
        }
    }

}
