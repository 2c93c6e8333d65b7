/*
 * Shows the first wireless-setup step, then moves on to step two. The step consists of an LED
 * blink animation, colour-highlighted guide text and a looping reset video, all chosen by the
 * camera type from the intent. onCreate picks the drawable and strings, starts the frame animation
 * and registers the activity as its SurfaceView's holder callback. The MediaPlayer mp is shared by
 * surfaceCreated, imgGuideHandler, onPause and onDestroy. playMp4 creates it once and later calls
 * restart it, onPause pauses it, and onDestroy releases it. Results from step two are relayed to
 * this activity's caller.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevan.player.R;
import com.vallevan.utils.Utility;

@SuppressWarnings("deprecation")
public class RegisterCamWirelessStep1Activity extends Activity  implements SurfaceHolder.Callback{
    private Button toolbarBottomBtnBack;
    private Button toolbarBottomBtnNext;
    private ImageButton btn_close;
    /**
     * Taken from ivCameraLed's background after onCreate sets it; it is started in onCreate and
     * stopped in onDestroy.
     */
    private AnimationDrawable frameAnimation;
    private ImageView ivCameraLed;
    private TextView txt_guide_1;
    private TextView txt_guide_3;
    private TextView txt_guide_2;

    private ImageView guide;
    /**
     * Read with a default of 0. 0 selects the h210 video and the third LED animation, 1 the second
     * animation, and 2 or any other value the first.
     */
    private int cameraType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_cam_wireless_step1);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initToolbar();

        txt_guide_1 = (TextView)findViewById(R.id.txt_guide_1);
        txt_guide_3 = (TextView)findViewById(R.id.txt_guide_3);
        txt_guide_2 = (TextView)findViewById(R.id.txt_guide_2);
        Intent intent = getIntent();
        final Utility util = Utility.getInstance(this);
        cameraType = intent.getIntExtra("camera_type",0);
        ivCameraLed = (ImageView) findViewById(R.id.ivCameraLed);

        // Each branch sets the LED animation and the second guide line, then colours a word inside
        // the first guide line: blue for type 0, orange-red otherwise. Korean has its own word,
        // and English and all other locales share the English one.
        if( cameraType == 0 ){
            ivCameraLed.setBackgroundResource(R.drawable.camera_led_anim_3);
            txt_guide_2.setText(R.string.register_cam_wireless1_view_item2_210);
            if( util.getLocaleLanguage().equals("ko") ){
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1_210), "파란색", Color.parseColor("#1072bd"));
            }  else if( util.getLocaleLanguage().equals("en") ){
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1_210), "blue", Color.parseColor("#1072bd"));
            } else {
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1_210), "blue", Color.parseColor("#1072bd"));
            }
        } else if( cameraType == 1) {
            ivCameraLed.setBackgroundResource(R.drawable.camera_led_anim_2);
            txt_guide_2.setText(R.string.register_cam_wireless1_view_item2);
            if( util.getLocaleLanguage().equals("ko") ){
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1), "빨간색", Color.parseColor("#f05830"));
            }  else if( util.getLocaleLanguage().equals("en") ){
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1), "red", Color.parseColor("#f05830"));
            } else {
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1), "red", Color.parseColor("#f05830"));
            }
        } else if(  cameraType == 2){
            ivCameraLed.setBackgroundResource(R.drawable.camera_led_anim_1);
            txt_guide_2.setText(R.string.register_cam_wireless1_view_item2);
            if( util.getLocaleLanguage().equals("ko") ){
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1), "빨간색", Color.parseColor("#f05830"));
            }  else if( util.getLocaleLanguage().equals("en") ){
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1), "red", Color.parseColor("#f05830"));
            } else {
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1), "red", Color.parseColor("#f05830"));
            }
        } else {
            ivCameraLed.setBackgroundResource(R.drawable.camera_led_anim_1);
            txt_guide_2.setText(R.string.register_cam_wireless1_view_item2);
            if( util.getLocaleLanguage().equals("ko") ){
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1), "빨간색", Color.parseColor("#f05830"));
            }  else if( util.getLocaleLanguage().equals("en") ){
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1), "red", Color.parseColor("#f05830"));
            } else {
                util.setTextViewColorPartial(txt_guide_1, getResources().getString(R.string.register_cam_wireless1_view_item1), "red", Color.parseColor("#f05830"));
            }
        }

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        // With this callback registered, surfaceCreated is called once the surface exists and
        // attaches the video to it.
        surfaceHolder.addCallback(this);

        // getBackground must follow setBackgroundResource above, and the cast needs the chosen
        // drawables to be AnimationDrawable resources.
        frameAnimation = (AnimationDrawable) ivCameraLed.getBackground();
        frameAnimation.start();


        guide = (ImageView)findViewById(R.id.ivGuide);

        // Starts the reset video through the handler; onResume posts the same message again.
        imgGuideHandler.sendEmptyMessage(0);
        // Moves txt_guide_1 to the top of its parent's drawing order so it draws over its
        // siblings.
        txt_guide_1.bringToFront();
    }

    /**
     * Null until playMp4 first creates it, and null again after onDestroy releases it.
     */
    MediaPlayer mp = null;

    @Override
    protected void onDestroy() {
        // The player is paused, then released, then the reference is cleared so no later call
        // reaches a released player.
        if ( mp != null && mp.isPlaying() ) {
            mp.pause();
        }

        if ( mp != null ) {
            mp.release();
        }

        mp = null;

        super.onDestroy();
        frameAnimation.stop();
    }

    /**
     * Creates a looping player only when none exists, so rawResId matters only on the first call.
     * MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
     * plays. start() resumes a paused player, and any exception it throws is only printed.
     */
    private void playMp4(int rawResId) {
        if (mp == null) {
            mp = MediaPlayer.create(this, rawResId);
            if (mp != null) {
                mp.setLooping(true);
            }
        }

        if( mp != null ){
            try {
                mp.start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        isMediaClose = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the prepared player, and onResume's message then calls playMp4, which
        // starts it again from where it stopped.
        if( mp != null && mp.isPlaying() ){
            mp.pause();
        }
    }
    @Override
    protected void onResume() {
        imgGuideHandler.sendEmptyMessage(0);
        super.onResume();
    }

    /**
     * Close returns to RegisterCamActivity, clearing activities above it in the task when present.
     * Back goes through onBackPressed. Next opens step two with the camera type under request code
     * 2001.
     */
    private void initToolbar() {
        btn_close = (ImageButton)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterCamWirelessStep1Activity.this, RegisterCamActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // toolbar Bottom button
        toolbarBottomBtnBack = (Button)findViewById(R.id.toolbarBottomBtnBack);
        toolbarBottomBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbarBottomBtnNext = (Button)findViewById(R.id.toolbarBottomBtnNext);
        toolbarBottomBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterCamWirelessStep1Activity.this, RegisterCamWirelessStep2Activity.class);
                intent.putExtra("camera_type",cameraType);
                startActivityForResult(intent, 2001);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED to the caller; the toolbar Back button and the action-bar home
        // item also end up here.
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2001:
                // Result from step two: a cancel with register_failed=true is relayed with the
                // flag and this step finishes, and any other cancel keeps it open. Every other
                // result code, not only RESULT_OK, is passed up unchanged and finishes this step.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (data == null) break;

                    boolean register_failed = data.getBooleanExtra("register_failed", false);

                    if (register_failed) {
                        Intent intent = new Intent();
                        intent.putExtra("register_failed", true);
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }

                } else {
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    boolean isMediaClose = false;
    boolean isDelayTimeClose = false;

    /**
     * Plays the reset clip for cameraType through playMp4, then attaches the player to the holder
     * so its frames draw on the SurfaceView.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if( cameraType == 0) {
            playMp4(R.raw.h210_reset);
        }else{
            playMp4(R.raw.h200_reset);
        }
        mp.setDisplay(holder);
    }

    /**
     * Handles every posted message the same way, whatever its what value. It plays the reset clip
     * for the camera type and shows the third guide line for any type other than 0.
     */
    Handler imgGuideHandler = new Handler(){
        public void handleMessage(Message msg) {

            final int handlerMsg =msg.what;

            if( cameraType == 0){
                playMp4(R.raw.h210_reset);
                txt_guide_3.setVisibility(View.GONE);
            }else {
                playMp4(R.raw.h200_reset);
                txt_guide_3.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Size changes and surface loss need no handling here; the player is paused and released only
     * by onPause and onDestroy.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
