/*
 * Shows the first cable-registration step: an LED blink animation chosen from the camera_type
 * extra, a looping guide video drawn on a SurfaceView, and guide text with one phrase recoloured.
 * The single MediaPlayer mp is created lazily by playMp4 and shared by the surface callback, the
 * handler and the lifecycle methods. onPause pauses it, onResume restarts it through the handler,
 * and onDestroy releases and clears it. Next opens step two under request code 2001, and
 * onActivityResult passes a success, or a cancel carrying register_failed, back to the previous
 * screen.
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

public class RegisterCamCableStep1Activity extends Activity implements SurfaceHolder.Callback {

    private ImageButton btn_close;
    private Button toolbarBottomBtnBack;
    private Button toolbarBottomBtnNext;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    private ImageView ivCameraLed;
    private AnimationDrawable frameAnimation;
    private ImageView guide;
    private TextView txt_guide_1;


    /**
     * Any message, whatever its what value, starts the reset video. onCreate and onResume each
     * post one, so playback begins on the main looper after the current callback returns.
     */
    Handler imgGuideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            playMp4(R.raw.h200_reset_line);
        }
    };

    MediaPlayer mp = null;

    /**
     * Creates the player only on the first call, so later calls resume the same player and ignore
     * a different rawResId. MediaPlayer.create returns null when the resource cannot be prepared,
     * and then nothing plays.
     */
    private void playMp4(int rawResId) { // mp4 파일 실행 소스
        if (mp == null) {
            mp = MediaPlayer.create(this, rawResId);
            if (mp != null) {
                mp.setLooping(true);
            }
        }

        if (mp != null) {
            try {
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared on every call, whether or not a player exists.
        isMediaClose = false;
    }

    boolean isMediaClose = false;
    boolean isDelayTimeClose = false;


    @Override
    protected void onPause() {
        super.onPause();

        // Only pauses, so the player stays allocated and a later start continues from the same
        // position.
        if (mp != null && mp.isPlaying()) {
            mp.pause();
        }
    }

    @Override
    protected void onResume() {
        // Posting the message instead of calling playMp4 directly defers the start until onResume
        // has finished.
        imgGuideHandler.sendEmptyMessage(0);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pauses and releases the player, then nulls mp, so a later playMp4 would build a new
        // player instead of touching the released one.
        if (mp != null && mp.isPlaying()) {
            mp.pause();
        }

        if (mp != null) {
            mp.release();
        }

        mp = null;
        super.onDestroy();
        frameAnimation.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_cam_cable_step1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();

        int cameraType = getIntent().getIntExtra("camera_type", 0);
        ivCameraLed = (ImageView) findViewById(R.id.ivCameraLed);
        // Type 0 uses camera_led_anim_3 and type 1 uses camera_led_anim_2; type 2 and any other
        // value use camera_led_anim_1. A missing extra counts as 0.
        if (cameraType == 0) {
            ivCameraLed.setBackgroundResource(R.drawable.camera_led_anim_3);
        } else if (cameraType == 1) {
            ivCameraLed.setBackgroundResource(R.drawable.camera_led_anim_2);
        } else if (cameraType == 2) {
            ivCameraLed.setBackgroundResource(R.drawable.camera_led_anim_1);
        } else {
            ivCameraLed.setBackgroundResource(R.drawable.camera_led_anim_1);
        }
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        // surfaceCreated will later attach the player's output to this surface.
        surfaceHolder.addCallback(this);

        // The background resource must be an AnimationDrawable for this cast to work. It is
        // started here and stopped in onDestroy.
        frameAnimation = (AnimationDrawable) ivCameraLed.getBackground();
        frameAnimation.start();

        guide = (ImageView) findViewById(R.id.ivGuide);
        imgGuideHandler.sendEmptyMessage(0);
        txt_guide_1 = (TextView) findViewById(R.id.txt_guide_1);
        // Raising the text within its parent makes it draw above the video surface.
        txt_guide_1.bringToFront();

        Utility utility = Utility.getInstance(this);

        // Chooses the phrase to colour by locale: Korean uses the escaped phrase, while English
        // and every other language use the English phrase. All three use the same colour.
        if (utility.getLocaleLanguage().equals("ko")) {
            utility.setTextViewColorPartial(txt_guide_1,
                    getResources().getString(R.string.register_cam_cable1_view_item1),
                    "\uBE68\uAC04\uC0C9", Color.parseColor("#f05830"));
        } else if (utility.getLocaleLanguage().equals("en")) {
            utility.setTextViewColorPartial(txt_guide_1,
                    getResources().getString(R.string.register_cam_cable1_view_item1),
                    "LED light is red and blinking", Color.parseColor("#f05830"));
        } else {
            utility.setTextViewColorPartial(txt_guide_1,
                    getResources().getString(R.string.register_cam_cable1_view_item1),
                    "LED light is red and blinking", Color.parseColor("#f05830"));
        }
    }

    private void initToolbar() {
        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the model picker; CLEAR_TOP finishes the activities above an existing
                // RegisterCamActivity instead of stacking a new one.
                Intent intent = new Intent(RegisterCamCableStep1Activity.this, RegisterCamActivity.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        toolbarBottomBtnBack = findViewById(R.id.toolbarBottomBtnBack);
        toolbarBottomBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbarBottomBtnNext = findViewById(R.id.toolbarBottomBtnNext);
        toolbarBottomBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterCamCableStep1Activity.this, RegisterCamCableStep2Activity.class);
                // Step two's result arrives in onActivityResult under request code 2001.
                startActivityForResult(intent, 2001);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel without data keeps this step open. A cancel with register_failed true
                // is re-sent upward as a new cancelled result with the same flag;
                // RegisterCamActivity treats that like any other cancel and stays open. A
                // non-cancel result is forwarded and ends this step.
                if(data == null) return;
                if(data.getBooleanExtra("register_failed", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("register_failed", true);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
                return;
            } else {
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Playback starts once the surface exists, and the player's display is set to this holder.
        // If the handler already created the player, that same player is reused.
        playMp4(R.raw.h200_reset_line);
        mp.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
