/*
 * Builds a QR code holding camera registration data, shows it for a camera to read, then hands off
 * to the completion screen. onCreate takes the camera name, Wi-Fi ssid, password and encryption
 * hint from the launching intent, the user index from the application, an 8-byte UDID, and the
 * device time zone's position in the timezone string array, then passes all of it to createQRCode.
 * That method renders one bitmap into two image views. contentLayout2 acts as an overlay: tapping
 * contentLayout opens it, and the back key, close buttons and Next check it first, so closing it
 * takes priority over navigation. A Handler loops a frame-by-frame guide image until onDestroy
 * clears its queue, and results from the completion screen are passed up to the caller.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.utils.Utility;
import com.vallevan.utils.qrcode.QRCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.TimeZone;

public class RegisterCamQRcodeActivity extends Activity {
    private LinearLayout contentLayout;
    private RelativeLayout contentLayout2;

    private ImageView ivQrcode;
    private ImageView ivQrcode2;
    private Button btnBottomClose;
    private Button toolbarBottomBtnBack;
    private Button toolbarBottomBtnNext;

    /**
     * These are filled from intent extras and the application in onCreate, before createQRCode
     * reads them.
     */
    private String cameraName = "";
    private String ssid = "";
    private String password = "";
    private String userIDX = "";
    private String udid = "";

    /**
     * Short encryption label written into the QR text for wireless setup: "aes", "wep", "open", or
     * "" when no enc extra was given.
     */
    private String enc = "";
    /**
     * Index of the device time zone ID within R.array.timezone; it stays 0 when no entry matches.
     */
    private int timezoneIndex = 0;

    /**
     * Chooses the guide frame set in imgGuideHandler: 0 uses the h210 frames and any other value
     * the h200 frames; it defaults to 1 when the extra is absent.
     */
    private int cameraType;
    private ImageView guide;

    private boolean isSsidUserSpecify;
    /**
     * When true, the QR text also carries ssid, password and enc.
     */
    private boolean isWirelessSetup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_cam_qrcode);

        // Keeps the display on while the code is shown, so the screen does not dim or lock during
        // scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        Intent intent = getIntent();
        cameraName = intent.getStringExtra("cameraName");
        ssid = intent.getStringExtra("ssid");
        password = intent.getStringExtra("password");
        userIDX = MCApplication.getInstance().getUserIDX();
        // The same udid is both encoded in the QR and passed to the completion screen by Next.
        udid = CommonUtils.getUDID8Byte();
        cameraType = intent.getIntExtra("camera_type",1);

        String enc_type = intent.getStringExtra("enc");

        // Matching is by substring after upper-casing, e.g. "WPA2-PSK" gives "aes", "WEP" gives
        // "wep" and any other non-empty text gives "open". PSK is tested first, so a string
        // holding both tokens maps to "aes".
        if (!TextUtils.isEmpty(enc_type)) {
            if (enc_type.toUpperCase().contains("PSK")) {
                enc = "aes";
            } else if (enc_type.toUpperCase().contains("WEP")) {
                enc = "wep";
            } else {
                enc = "open";
            }
        }

        isSsidUserSpecify = intent.getBooleanExtra("ssid_user_specify", false);
        isWirelessSetup = intent.getBooleanExtra("is_wireless_setup", false);

        initToolbar();

        ivQrcode = (ImageView)findViewById(R.id.ivQrcode);
        ivQrcode2 = (ImageView)findViewById(R.id.ivQrcode2);

        contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        contentLayout2 = (RelativeLayout)findViewById(R.id.contentLayout2);

        // A tap on the content area opens the overlay; a tap while it is already visible does
        // nothing.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( contentLayout2.getVisibility() == View.VISIBLE ){
                    return;
                }
                contentLayout2.setVisibility(View.VISIBLE);

            }
        });

        // default TimeZone
        String[] timezoneArray = getResources().getStringArray(R.array.timezone);
        // Linear search of the array for the default zone's ID, keeping the first match. For
        // example, if the ID is "Europe/Paris" and that string sits at index 5, timezoneIndex
        // becomes 5.
        for (int i=0; i<timezoneArray.length; i++) {
            String s = timezoneArray[i];
            if (getTimezoneID().equals(s)) {
                Log.d("qrcode", s);
                timezoneIndex = i;
                break;
            }
        }

        // This must run after timezoneIndex and the fields above are set, because createQRCode
        // reads all of them.
        createQRCode();

        // userIDX is read again; if it is empty the activity ends at once with RESULT_OK, even
        // though the QR code has already been built.
        userIDX = MCApplication.getInstance().getUserIDX();

        if (TextUtils.isEmpty(userIDX)){
            setResult(Activity.RESULT_OK);
            finish();
        }

        final TextView tvClock = (TextView) findViewById(R.id.tvABASDFASDFA);
        tvClock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock, 0, 0, 0);
        tvClock.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.edittext_padding));

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // 1F is the top of the 0..1 brightness range and applies only while this window is shown.
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);

        guide = (ImageView)findViewById(R.id.ivNetworkSetupStep3_2);
        // Starts the guide loop at message 0; from then on the handler reschedules itself.
        imgGuideHandler.sendEmptyMessage(0);

        TextView tvStep3Text = (TextView)findViewById(R.id.tvNetworkSetupStep3Text);
        Utility util = Utility.getInstance(this);

        // Colours a key phrase inside the step-3 text orange-red. Korean has its own phrase, and
        // English and every other locale share the same English phrase.
        if(util.getLocaleLanguage().equals("ko")) {
            util.setTextViewColorPartial(tvStep3Text, getResources().getString(R.string.register_cam_qrcode_view_item1_new), "차임벨(띵동)소리", Color.parseColor("#f05830"));
        }else if(util.getLocaleLanguage().equals("en")) {
            util.setTextViewColorPartial(tvStep3Text, getResources().getString(R.string.register_cam_qrcode_view_item1_new), "LED light is red and blinking", Color.parseColor("#f05830"));
        }else{
            util.setTextViewColorPartial(tvStep3Text, getResources().getString(R.string.register_cam_qrcode_view_item1_new), "LED light is red and blinking", Color.parseColor("#f05830"));
        }
    }

    @Override
    public void onBackPressed() {
        // While the overlay is open, Back only closes it, and a second press leaves the activity.
        if( contentLayout2.getVisibility() == View.VISIBLE ){
            contentLayout2.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Wires the top close button and the bottom Back, Next and Close buttons. Back goes through
     * onBackPressed, and the others test the overlay themselves.
     */
    private void initToolbar() {
        ImageButton btn_close = (ImageButton)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( contentLayout2.getVisibility() == View.VISIBLE ){
                    contentLayout2.setVisibility(View.GONE);
                    return;
                }
                // Returns to RegisterCamActivity, and CLEAR_TOP removes activities stacked above
                // it when it is already in the task.
                Intent intent = new Intent(RegisterCamQRcodeActivity.this, RegisterCamActivity.class);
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
                // Next is ignored while the overlay is open. Otherwise it opens the completion
                // screen under request code 2001, which onActivityResult handles.
                if( contentLayout2.getVisibility() == View.VISIBLE ){
                    return;
                }
                Intent intent = new Intent(RegisterCamQRcodeActivity.this, RegisterCamCompletionActivity.class);
                intent.putExtra("udid", udid);
                startActivityForResult(intent, 2001);
            }
        });

        btnBottomClose = (Button)findViewById(R.id.btnBottomClose);
        btnBottomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only hides the overlay and does nothing when the overlay is already
                // hidden.
                if( contentLayout2.getVisibility() == View.VISIBLE ){
                    contentLayout2.setVisibility(View.GONE);
                    return;
                }
            }
        });
    }

    /**
     * Joins the values with newlines and renders them as a square QR bitmap. Wireless setup gives
     * seven lines: name, user index, udid, ssid, password, enc and timezone index. Otherwise it
     * gives four: name, user index, udid and timezone index.
     */
    private void createQRCode() {
        String qrString = "";

        if (isWirelessSetup) {
            qrString = String.format("%s\n%s\n%s\n%s\n%s\n%s\n%d",
                    cameraName,
                    userIDX,
                    udid,
                    ssid,
                    password,
                    enc,
                    timezoneIndex);
        } else {
            qrString = String.format("%s\n%s\n%s\n%d",
                    cameraName,
                    userIDX,
                    udid,
                    timezoneIndex);
        }

        WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // For example, a 1080x1920 display gives 1080, so the square code fits the screen in
        // either orientation.
        int smallerDimension = width < height ? width : height;

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(
                qrString,
                null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                smallerDimension);
        // If encoding throws, the stack trace is printed and both image views keep what they
        // showed before.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();

            ivQrcode.setImageBitmap(bitmap);
            ivQrcode2.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // From the completion screen: a cancel carrying register_failed=true is passed up with the
        // same flag and this screen finishes. A cancel with no data or no flag keeps this screen
        // open. RESULT_OK is passed up and finishes, and other result codes are ignored.
        switch (requestCode) {
            case 2001:
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (data == null) break;

                    boolean register_failed = data.getBooleanExtra("register_failed", false);

                    if (register_failed) {
                        Intent intent = new Intent();
                        intent.putExtra("register_failed", true);
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }

                } else if( resultCode == Activity.RESULT_OK ) {
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending frame messages so the self-rescheduling handler stops touching views once
        // the activity is gone.
        imgGuideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns the ID of TimeZone.getDefault(); onCreate compares it with each R.array.timezone
     * entry.
     */
    public String getTimezoneID() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getID();
    }

    /**
     * Frame loop that runs on the thread that created it: message what=n shows frame n+1, named by
     * a prefix plus a four-digit number. For example, what=6 with cameraType 0 loads "h2100007".
     * It then schedules what=n+1 after 50 ms. Once frame 60 is shown it schedules what=0 two
     * seconds later, so frames 1 to 60 repeat with a pause between rounds.
     */
    Handler imgGuideHandler = new Handler(){
        public void handleMessage(Message msg) {

            final int handlerMsg =msg.what;
            final int handlerNextMsg = handlerMsg + 1;

            if( cameraType == 0){

                String strGuide = "@drawable/h210" + String.format("%04d", handlerNextMsg);

                // getIdentifier resolves the frame name at run time, so the frames need no
                // compile-time R references.
                int resId = getResources().getIdentifier(strGuide, "drawable", getPackageName());

                guide.setImageResource(resId);
                if(handlerNextMsg > 60-1){
                    imgGuideHandler.sendEmptyMessageDelayed(0, 1000*2);
                }else {

                    imgGuideHandler.sendEmptyMessageDelayed(handlerNextMsg, 50);
                }

            }else {

                String strGuide = "@drawable/h200" + String.format("%04d", handlerNextMsg);

                int resId = getResources().getIdentifier(strGuide, "drawable", getPackageName());

                guide.setImageResource(resId);

                if (handlerNextMsg > 60 - 1) {
                    imgGuideHandler.sendEmptyMessageDelayed(0, 1000 * 2);
                } else {

                    imgGuideHandler.sendEmptyMessageDelayed(handlerNextMsg, 50);
                }
            }
        }
    };
}
