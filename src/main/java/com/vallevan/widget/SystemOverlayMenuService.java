/*
 * Runs a floating circular menu as a system overlay window: a top button carrying a plus icon that
 * opens an arc of five or six round sub-buttons. Each sub-button forwards its tap to a method on
 * util.liveViewActivity, reached through the shared Utility singleton. That singleton also carries
 * the isPlusOff and isSpearkOn flags, which pick the starting icons. onCreate builds the whole
 * overlay and then registers a receiver for "plus" broadcasts, which can later swap icons, disable
 * the button or close the menu. onDestroy closes the menus, detaches the overlay buttons and
 * unregisters that receiver.
 */
package com.vallevan.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallevan.player.R;
import com.vallevan.utils.Utility;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

public class SystemOverlayMenuService extends Service {

    private boolean serviceWillBeDismissed;

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    private FloatingActionMenu rightLowerMenu;
    private FloatingActionButton rightLowerButton;

    private FloatingActionMenu topCenterMenu;
    private FloatingActionButton topCenterButton;

    ImageView tcIcon1, tcIcon4;
    ImageView fabIconPlus;
    Utility util;

    /**
     * Binder that lets clients get hold of this service instance.
     */
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only code in the same package can turn the binder back into the
         * service.
         */
        SystemOverlayMenuService getService() {
            return SystemOverlayMenuService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder object goes to every client that binds.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        serviceWillBeDismissed = false;

        // Utility is a shared singleton, so util.liveViewActivity must already be set before the
        // service is created; it is dereferenced below without a null check.
        util = Utility.getInstance(getApplicationContext());
        // ================================================== //
        // ===================== TopCenter ======================= //
        // ================================================== //

        int redActionButtonSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_size);
        int redActionButtonMargin = getResources().getDimensionPixelOffset(R.dimen.action_button_margin);
        int redActionButtonContentSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_size);
        int redActionButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_margin);
        int redActionMenuRadius = getResources().getDimensionPixelSize(R.dimen.red_action_menu_radius);
        int blueSubActionButtonSize = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int blueSubActionButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);

        fabIconPlus = new ImageView(this);
        // The plus icon's starting image follows util.isPlusOff as it stands at creation; later
        // changes arrive only through the receiver below.
        if (!util.isPlusOff) {
            fabIconPlus.setImageDrawable(getResources().getDrawable(R.drawable.plus_bt));
            fabIconPlus.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        } else {
            fabIconPlus.setImageDrawable(getResources().getDrawable(R.drawable.plus_bt_off));
            fabIconPlus.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }


        // The plus icon is sized to the content dimension, inset by the content margin on all four
        // sides and anchored bottom-centre inside the main button.
        FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(redActionButtonContentSize, redActionButtonContentSize);
        starParams.setMargins(redActionButtonContentMargin, redActionButtonContentMargin, redActionButtonContentMargin,
                redActionButtonContentMargin);
        starParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

        //Set custom layout params
        WindowManager.LayoutParams centerParams = FloatingActionButton.Builder.getDefaultSystemWindowParams(this);
        centerParams.width = redActionButtonSize;
        centerParams.height = redActionButtonSize;
        redActionButtonMargin = getResources().getDimensionPixelSize(R.dimen.red_action_button_margin);
        redActionButtonMargin = getResources().getDimensionPixelSize(R.dimen.action_button_margin);
        // This window position, with x at 0 and y offset by the button margin, is what the builder
        // actually receives through setLayoutParams.
        WindowManager.LayoutParams centerDeviceParams = FloatingActionButton.Builder.getDefaultSystemWindowParams(this);
        centerDeviceParams.x = 0;
        centerDeviceParams.y = redActionButtonMargin;
        topCenterButton = new FloatingActionButton.Builder(this)
                .setSystemOverlay(true)
                .setContentView(fabIconPlus, starParams)
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_selector))
                .setPosition(5)
                .setLayoutParams(centerDeviceParams)
                .build();
        SubActionButton.Builder topCenterSubBuilder1 = new SubActionButton.Builder(this);
        // A null background leaves only the icon image visible on each sub-button.
        topCenterSubBuilder1.setBackgroundDrawable(null);

        SubActionButton.Builder topCenterSubBuilder2 = new SubActionButton.Builder(this);
        topCenterSubBuilder2.setBackgroundDrawable(null);

        tcIcon1 = new ImageView(this);
        ImageView tci2 = new ImageView(this);
        ImageView tci3 = new ImageView(this);
        tcIcon4 = new ImageView(this);
        ImageView tci5 = new ImageView(this);
        ImageView tci6 = new ImageView(this);

        // Content fills the sub-button minus the content margin on each side, so the icon shrinks
        // as that margin grows.
        FrameLayout.LayoutParams blueContentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        blueContentParams.setMargins(blueSubActionButtonContentMargin, blueSubActionButtonContentMargin,
                blueSubActionButtonContentMargin, blueSubActionButtonContentMargin);

        // Both builders share one fixed square size, and addSubActionView later reads width and
        // height back from these params.
        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(blueSubActionButtonSize, blueSubActionButtonSize);
        topCenterSubBuilder1.setLayoutParams(blueParams);
        topCenterSubBuilder2.setLayoutParams(blueParams);

        // The volume icon starts from util.isSpearkOn and afterwards follows the "isSpeakerOn"
        // extra in the receiver.
        if (util.isSpearkOn) {
            tcIcon1.setImageDrawable(getResources().getDrawable(R.drawable.volume_bt));
        } else {
            tcIcon1.setImageDrawable(getResources().getDrawable(R.drawable.volume_bt_01));
        }

        tci2.setImageDrawable(getResources().getDrawable(R.drawable.mc_camera_live_folder_sel));

        tci3.setImageDrawable(getResources().getDrawable(R.drawable.mc_camera_live_memory_sel));

        tci6.setImageDrawable(getResources().getDrawable(R.drawable.mc_camera_live_lamp_sel));
        tcIcon4.setImageDrawable(getResources().getDrawable(R.drawable.mc_camera_live_sos_sel));

        tci5.setImageDrawable(getResources().getDrawable(R.drawable.mc_camera_live_emergency_sel));

        // One builder makes all six buttons; each build() uses the content view set just before
        // it, with the same layout params.
        SubActionButton topCenterSubButton1 = topCenterSubBuilder1.setContentView(tcIcon1, blueContentParams).build();
        SubActionButton topCenterSubButton2 = topCenterSubBuilder1.setContentView(tci2, blueContentParams).build();
        SubActionButton topCenterSubButton3 = topCenterSubBuilder1.setContentView(tci3, blueContentParams).build();
        SubActionButton topCenterSubButton4 = topCenterSubBuilder1.setContentView(tcIcon4, blueContentParams).build();
        SubActionButton topCenterSubButton5 = topCenterSubBuilder1.setContentView(tci5, blueContentParams).build();
        SubActionButton topCenterSubButton6 = topCenterSubBuilder1.setContentView(tci6, blueContentParams).build();

        // The sixth (lamp) button joins the menu only when lamp_status is exactly 1; otherwise the
        // menu holds five buttons. Either way the buttons spread over the 140-degree arc from -160
        // to -20 degrees around the top button.
        if (util.liveViewActivity.lamp_status == 1) {
            topCenterMenu = new FloatingActionMenu.Builder(this, true)
                    .addSubActionView(topCenterSubButton1, topCenterSubButton1.getLayoutParams().width, topCenterSubButton1.getLayoutParams().height)
                    .addSubActionView(topCenterSubButton2, topCenterSubButton2.getLayoutParams().width, topCenterSubButton2.getLayoutParams().height)
                    .addSubActionView(topCenterSubButton3, topCenterSubButton3.getLayoutParams().width, topCenterSubButton3.getLayoutParams().height)
                    .addSubActionView(topCenterSubButton4, topCenterSubButton4.getLayoutParams().width, topCenterSubButton4.getLayoutParams().height)
                    .addSubActionView(topCenterSubButton5, topCenterSubButton5.getLayoutParams().width, topCenterSubButton5.getLayoutParams().height)
                    .addSubActionView(topCenterSubButton6, topCenterSubButton6.getLayoutParams().width, topCenterSubButton6.getLayoutParams().height)
                    .setRadius(redActionMenuRadius)
                    .setStartAngle(-160)
                    .setEndAngle(-20)
                    .attachTo(topCenterButton)
                    .build();
        } else {
            topCenterMenu = new FloatingActionMenu.Builder(this, true)
                    .addSubActionView(topCenterSubButton1, topCenterSubButton1.getLayoutParams().width, topCenterSubButton1.getLayoutParams().height)
                    .addSubActionView(topCenterSubButton2, topCenterSubButton2.getLayoutParams().width, topCenterSubButton2.getLayoutParams().height)
                    .addSubActionView(topCenterSubButton3, topCenterSubButton3.getLayoutParams().width, topCenterSubButton3.getLayoutParams().height)
                    .addSubActionView(topCenterSubButton4, topCenterSubButton4.getLayoutParams().width, topCenterSubButton4.getLayoutParams().height)
                    .addSubActionView(topCenterSubButton5, topCenterSubButton5.getLayoutParams().width, topCenterSubButton5.getLayoutParams().height)
                    .setRadius(redActionMenuRadius)
                    .setStartAngle(-160)
                    .setEndAngle(-20)
                    .attachTo(topCenterButton)
                    .build();
        }

        // Rotate the plus icon when the menu opens or closes
        topCenterMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
                // Resetting rotation to 0 first makes the 0 to 45 degree turn start from a known
                // angle, even if a close animation had not finished.
                fabIconPlus.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconPlus, pvhR);
                animation.start();
                // Tells the activity the menu is open so it can show its background behind the
                // floating menu.
                util.liveViewActivity.show_float_bg(true);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
                // Mirror of the open case: snap to 45 degrees, then animate back to 0 and hide the
                // activity's background.
                fabIconPlus.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconPlus, pvhR);
                animation.start();
                util.liveViewActivity.show_float_bg(false);
            }
        });
        // Unlike the other sub-buttons, the speaker button leaves the menu open while the activity
        // toggles the speaker.
        topCenterSubButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceWillBeDismissed = true;
                util.liveViewActivity.setSpeaker();
            }
        });
        topCenterSubButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each remaining sub-button closes the menu with animation before handing control
                // to the activity.
                serviceWillBeDismissed = true;
                topCenterMenu.close(true);
                util.liveViewActivity.onSearchFolder();
            }
        });
        topCenterSubButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceWillBeDismissed = true;
                topCenterMenu.close(true);
                util.liveViewActivity.onSearch();
            }
        });
        // This listener is set even when lamp_status is not 1, although the lamp button is then
        // not in the menu.
        topCenterSubButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceWillBeDismissed = true;
                topCenterMenu.close(true);
                util.liveViewActivity.onLamp();
            }
        });
        topCenterSubButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceWillBeDismissed = true;
                topCenterMenu.close(true);
                util.liveViewActivity.onSos();
            }
        });
        topCenterSubButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceWillBeDismissed = true;
                topCenterMenu.close(true);
                util.liveViewActivity.onAlarm();
            }
        });
        // Registered last, once topCenterMenu, tcIcon1 and fabIconPlus all exist, because
        // onReceive dereferences them. Only intents whose action is exactly "plus" are delivered.
        registerReceiver(m_br, new IntentFilter("plus"));
    }

    @Override
    public void onDestroy() {
        // Open menus are closed without animation before their buttons are detached, so nothing is
        // left animating on a removed window.
        if (rightLowerMenu != null && rightLowerMenu.isOpen())
            rightLowerMenu.close(false);

        if (topCenterMenu != null && topCenterMenu.isOpen())
            topCenterMenu.close(false);

        if (rightLowerButton != null)
            rightLowerButton.detach();

        if (topCenterButton != null)
            topCenterButton.detach();
        // Any exception from unregistering, such as when the receiver was never registered, is
        // ignored so super.onDestroy still runs.
        try {
            if (m_br != null) {
                unregisterReceiver(m_br);
            }
        } catch (Exception e) {
            ;
        }
        super.onDestroy();
    }

    /**
     * Created along with the service instance, but it receives intents only after the
     * registerReceiver call at the end of onCreate.
     */
    BroadcastReceiver m_br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras are checked in a fixed order: a true "isClose2" only closes the menu and
            // ignores every other extra.
            if (intent.getBooleanExtra("isClose2", false)) {
                topCenterMenu.close(true);
            } else {
                boolean isPlusOff = intent.getBooleanExtra("isClose", false);
                // When "isSpeakerOn" is present, only the speaker icon changes and "isClose" is
                // ignored. For example, an intent with isSpeakerOn "N" and isClose true just shows
                // volume_bt_01.
                String isSpeakerOn = intent.getStringExtra("isSpeakerOn");
                if (isSpeakerOn != null) {
                    // Exactly "Y" selects volume_bt; any other non-null value selects
                    // volume_bt_01.
                    if (isSpeakerOn.equals("Y")) {
                        tcIcon1.setImageDrawable(getResources().getDrawable(R.drawable.volume_bt));
                    } else {
                        tcIcon1.setImageDrawable(getResources().getDrawable(R.drawable.volume_bt_01));
                    }
                } else {
                    // With no speaker extra, "isClose" (false when absent) is written into the
                    // shared util.isPlusOff flag, which onCreate reads for the initial icon.
                    util.isPlusOff = isPlusOff;
                    if (!util.isPlusOff) {
                        fabIconPlus.setImageDrawable(getResources().getDrawable(R.drawable.plus_bt));
                        fabIconPlus.setBackgroundColor(android.R.color.transparent);
                        // Turning the plus back on re-enables the icon view so it takes touches
                        // again.
                        fabIconPlus.setEnabled(true);
                    } else {
                        fabIconPlus.setImageDrawable(getResources().getDrawable(R.drawable.plus_bt_off));
                        fabIconPlus.setBackgroundColor(android.R.color.transparent);
                        fabIconPlus.setEnabled(false);
                        // Turning the plus off also closes any open menu at once, without
                        // animation.
                        topCenterMenu.close(false);
                    }
                    // Forces a redraw so the new image and enabled state show right away.
                    fabIconPlus.invalidate();
                }
            }
        }
    };
}
