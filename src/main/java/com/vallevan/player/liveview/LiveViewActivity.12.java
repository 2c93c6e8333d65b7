package com.vallevan.player.liveview;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevan.network.ResponseParser;
import com.vallevan.player.R;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.utils.DateUtils;
import com.vallevan.widget.camerahistory.CameraHistoryDecorationView;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;
import java.util.ArrayList;
import java.util.TimerTask;
import object.p2pipcam.utils.CustomAudioRecorder;
import org.joda.time.DateTime;

/*
 * This file shows one part of the LiveViewActivity class. This part handles touch input
 * on the live view (taps, pinch zoom and pan), the zoom state, the live view timeout task,
 * the camera history search results, the surface callbacks, and the control pager adapters.
 *
 * Members used here but declared in other parts of the class:
 *   private Handler PPPPMsgHandler
 *   boolean isLandscape()
 *   private void showAnimLayout()
 *   private void hideAnimLayout()
 *   private void updateSpeakerButtons()
 */
public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult, View.OnTouchListener {

    private Button btnLiveViewSwitch3;
    private Button btnLiveViewSwitch4;
    private Button btnLiveViewSwitch5;
    private RelativeLayout landscapeStatusbarLayout;
    private LinearLayout layout_liveswithes;

    private CameraHistoryView cameraHistoryView;
    private CameraHistoryView2 cameraHistoryView2;
    private TextView tvSelectedSearchTime;
    private ImageView ivCameraHistoryLoading;

    private CameraHistoryDecorationView cameraHistoryCenterLineView;
    private AnimationDrawable cameraHistoryLoadingAnimation;
    private SearchEntity currentSearchEntity;
    private int screenWidth;
    private SurfaceHolder playHolder = null;
    private MyRender myRender = null;
    private boolean isOneShow = false;
    private String strDID = null;
    private ArrayList<SearchEntity> searchEntities = new ArrayList<>();
    private boolean isNewModel = false;

    /**
     * Returns true only when more than skipTime (250 ms) has passed since saveTime. ACTION_DOWN
     * resets saveTime to 0.
     */
    public boolean checkTime(long time) {
        long capture = time - this.saveTime;
        if (capture > this.skipTime) {
            return true;
        } else {
            return false;
        }
    }

    public long ffmpeg_downcick_time = 0;
    public float dx = 0;
    public boolean pinchOn = false;
    /**
     * * 첫번째 먼저 눌렸는지 유무 *
     */
    public boolean pointer1 = false;
    /**
     * * 두번째 눌렸는지 유무 *
     */
    public boolean pointer2 = false;
    /**
     * * 두 손가락 터치 중 유무 *
     */
    public boolean doubleTapStat = false;

    public boolean oneTouch = false;
    public boolean moving = false;
    /**
     * * 화면 maximize 상태 (최대 화면 크기 : true, 원 사이즈 : false) *
     */
    public boolean maximizeStat = true;
    public boolean zoom = false;
    public boolean move = false;
    public float oldDist = 1f;
    public float newDist = 1f;
    /**
     * One zoom step is 128 by 72, which keeps a 16:9 ratio. Pan steps are half of these values.
     */
    public float zoomLevel_x = 128;
    public float zoomLevel_y = 72;
    public int zoomStatNum = 0;
    /**
     * Every change to these counters comes in pairs, with one going up as its opposite goes down.
     * So moveleftStatNum equals -moveRightStatNum and moveTopStatNum equals -moveBottomStatNum,
     * and each stays within plus or minus zoomStatNum.
     */
    public int moveleftStatNum = 0;
    public int moveRightStatNum = 0;
    public int moveTopStatNum = 0;
    public int moveBottomStatNum = 0;
    public long diff_time = 0;
    public ViewSizes mSurfaceSizes = new ViewSizes();
    long saveTime = 0;
    long skipTime = 250;
    /**
     * Puts the renderer values and the zoom and pan counters back to zero together. The zoom-in,
     * zoom-out and pan limits only hold while both stay in step.
     */
    private void defaultZoom(){
        myRender.defaultZoomCall = true;
        myRender.testWidth = 0;
        myRender.testHeight = 0;
        myRender.testLeft = 0;
        myRender.testUp = 0;
        zoom = false;
        zoomStatNum = 0;
        moveTopStatNum = 0;
        moveleftStatNum = 0;
        moveBottomStatNum = 0;
        moveRightStatNum = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                Log.e("tap", "ACTION_DOWN");
                saveTime = 0;
                // Touches are only handled in the maximized state. Returning true here claims the
                // gesture so that its MOVE and UP events follow.
                if (this.maximizeStat) {
                    if (zoom) {
                        mSurfaceSizes.dx = event.getX();
                        mSurfaceSizes.dy = event.getY();
                        move = true;
                    }
                    pointer1 = true;
                    dx = event.getX();
                    diff_time = System.currentTimeMillis() - ffmpeg_downcick_time;
                    if (moving) {
                        moving = false;
                    } else {
                        // A second ACTION_DOWN within 500 ms of the last tap's ACTION_UP counts as
                        // a double tap, which resets any zoom. For example, an up at t=1000 and a
                        // down at t=1300 give diff_time 300. A first down after a pan only clears
                        // moving and is never counted as a second tap.
                        if (500 > diff_time) {
                            if (zoom) {
                                defaultZoom();
                            }
                            oneTouch = true;
                        }
                    }
                    return true;
                }
                break;
            // The switch uses getAction() rather than the masked action, so the pointer index
            // stays in the value. Only pointers at index 0 and 1 reach these cases, and a third
            // finger matches none of them.
            case MotionEvent.ACTION_POINTER_1_DOWN:
                if (this.maximizeStat) {
                    pointer1 = true;
                    if (pointer1 && pointer2) {
                        doubleTapStat = true;
                        pinchOn = true;
                        move = false;
                        // Both distances start from the same spacing, so a pinch begins with zero
                        // spread and only later movement changes the zoom.
                        newDist = spacing(event);
                        oldDist = spacing(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_1_UP:
                Log.e("tap", "ACTION_POINTER_1_UP");
                if (this.maximizeStat) {
                    pointer1 = false;
                    pinchOn = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (this.maximizeStat) {
                    pointer2 = true;
                    if (pointer1 && pointer2) {
                        doubleTapStat = true;
                        pinchOn = true;
                        move = false;
                        newDist = spacing(event);
                        oldDist = spacing(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                Log.e("tap", "ACTION_POINTER_2_UP");
                if (this.maximizeStat) {
                    pointer2 = false;
                    pinchOn = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.maximizeStat) {
                    if (pinchOn) {
                        hideAnimLayout();
                        try {
                            // If spacing throws, newDist keeps its last value and this MOVE event
                            // changes nothing.
                            newDist = spacing(event);
                        } catch (IllegalArgumentException i) {
                            i.printStackTrace();
                        }
                        // Each spread of more than 20 px adds one zoom step of zoomLevel_x by
                        // zoomLevel_y. The view also shifts left and up by half a step so the zoom
                        // stays centred.
                        if ((newDist - oldDist) > 20) {
                            float calcV = zoomStatNum * zoomLevel_y;
                            if (myRender.ORIENTATION_PORTRAIT) {
                                // In portrait only three quarters of the height growth counts
                                // against the cap. With screenWidth 1080 the limit is 540, so 54 *
                                // zoomStatNum must stay under it, which allows at most 10 steps.
                                if (calcV * 3 / 4 < (screenWidth * .5)) {
                                    // oldDist moves only when a step is applied. While the cap
                                    // blocks zooming in, the spread keeps adding up against the
                                    // old distance.
                                    oldDist = newDist;
                                    myRender.testWidth = (int) (myRender.testWidth + zoomLevel_x);
                                    myRender.testHeight = (int) (myRender.testHeight + zoomLevel_y);
                                    myRender.testLeft = (int) (myRender.testLeft - zoomLevel_x / 2);
                                    myRender.testUp = (int) (myRender.testUp - zoomLevel_y / 2);
                                    zoomStatNum++;
                                    zoom = true;
                                }
                            } else {
                                // In landscape, 72 * zoomStatNum must stay under half the screen
                                // width. With screenWidth 1080, a step is still allowed at 7 (504)
                                // but not at 8 (576), so the zoom stops at 8 steps.
                                if (calcV < (screenWidth * .5)) {
                                    oldDist = newDist;
                                    myRender.testWidth = (int) (myRender.testWidth + zoomLevel_x);
                                    myRender.testHeight = (int) (myRender.testHeight + zoomLevel_y);
                                    myRender.testLeft = (int) (myRender.testLeft - zoomLevel_x / 2);
                                    myRender.testUp = (int) (myRender.testUp - zoomLevel_y / 2);
                                    zoomStatNum++;
                                    zoom = true;
                                }
                            }
                        } else if ((oldDist - newDist) > 20) {
                            // Pinching in at zero steps puts the offsets and all counters back to
                            // their unzoomed values.
                            if (zoomStatNum <= 0) {
                                myRender.testWidth = 0;
                                myRender.testHeight = 0;
                                myRender.testLeft = 0;
                                myRender.testUp = 0;
                                zoomStatNum = 0;
                                moveTopStatNum = 0;
                                moveleftStatNum = 0;
                                moveBottomStatNum = 0;
                                moveRightStatNum = 0;
                                zoom = false;
                            } else {
                                // The pan counters must stay within plus or minus zoomStatNum.
                                // Before that number drops, an offset sitting at the edge is
                                // pulled one half step back toward the centre.
                                if (moveleftStatNum == zoomStatNum) {
                                    myRender.testLeft = (int) (myRender.testLeft - zoomLevel_x / 2);
                                    moveRightStatNum++;
                                    moveleftStatNum--;
                                }
                                if (moveRightStatNum == zoomStatNum) {
                                    myRender.testLeft = (int) (myRender.testLeft + zoomLevel_x / 2);
                                    moveRightStatNum--;
                                    moveleftStatNum++;
                                }
                                if (moveTopStatNum == zoomStatNum) {
                                    myRender.testUp = (int) (myRender.testUp + zoomLevel_y / 2);
                                    moveBottomStatNum++;
                                    moveTopStatNum--;
                                }
                                if (moveBottomStatNum == zoomStatNum) {
                                    myRender.testUp = (int) (myRender.testUp - zoomLevel_y / 2);
                                    moveBottomStatNum--;
                                    moveTopStatNum++;
                                }
                                myRender.testWidth = (int) (myRender.testWidth - zoomLevel_x);
                                myRender.testHeight = (int) (myRender.testHeight - zoomLevel_y);
                                myRender.testLeft = (int) (myRender.testLeft + zoomLevel_x / 2);
                                myRender.testUp = (int) (myRender.testUp + zoomLevel_y / 2);
                                zoomStatNum--;
                            }
                            // Unlike zooming in, zooming out always moves oldDist, so each further
                            // 20 px of pinch takes off one more step.
                            oldDist = newDist;
                        }
                        myRender.changeMoveStatus();
                    } else {
                        if (this.maximizeStat) {
                            if (move) {
                                if (zoom) {
                                    float x = event.getX();
                                    float y = event.getY();
                                    // A pan step needs the finger to be more than two zoom steps
                                    // from where it went down: 256 px horizontally or 144 px
                                    // vertically. mSurfaceSizes.dx and dy stay fixed during the
                                    // drag, so each MOVE past the threshold adds another half step
                                    // until the counter reaches zoomStatNum.
                                    if ((mSurfaceSizes.dx - x) > zoomLevel_x * 2) {
                                        if (moveRightStatNum != zoomStatNum) {
                                            myRender.testLeft = (int) (myRender.testLeft - zoomLevel_x / 2);
                                            moveRightStatNum++;
                                            moveleftStatNum--;
                                        }
                                        moving = true;
                                        hideAnimLayout();
                                    }
                                    if ((x - mSurfaceSizes.dx) > zoomLevel_x * 2) {
                                        if (moveleftStatNum != zoomStatNum) {
                                            myRender.testLeft = (int) (myRender.testLeft + zoomLevel_x / 2);
                                            moveRightStatNum--;
                                            moveleftStatNum++;
                                        }
                                        moving = true;
                                        hideAnimLayout();
                                    }
                                    if ((mSurfaceSizes.dy - y) > zoomLevel_y * 2) {
                                        if (moveBottomStatNum != zoomStatNum) {
                                            myRender.testUp = (int) (myRender.testUp + zoomLevel_y / 2);
                                            moveBottomStatNum++;
                                            moveTopStatNum--;
                                        }
                                        moving = true;
                                        hideAnimLayout();
                                    }
                                    if ((y - mSurfaceSizes.dy) > zoomLevel_y * 2) {
                                        if (moveTopStatNum != zoomStatNum) {
                                            myRender.testUp = (int) (myRender.testUp - zoomLevel_y / 2);
                                            moveBottomStatNum--;
                                            moveTopStatNum++;
                                        }
                                        moving = true;
                                        hideAnimLayout();
                                    }
                                    myRender.changeMoveStatus();
                                }
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.e("tap", "ACTION_UP");
                // Any lift closes the open profile switch buttons and resets their arrow icon.
                if (profileOpenStatus) {
                    btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
                    profileOpenStatus = false;
                    btnLiveViewSwitch4.setVisibility(View.GONE);
                    btnLiveViewSwitch5.setVisibility(View.GONE);
                    layout_liveswithes.setVisibility(View.GONE);
                }
                pointer1 = false;
                // Ending a pinch skips the status bar toggle and the tap timing, so a pinch is
                // never taken as the first tap of a double tap.
                if (doubleTapStat) {
                    doubleTapStat = false;
                    break;
                }
                if (!moving) {
                    // In landscape, a tap that did not pan shows the status bar overlay when it is
                    // hidden and hides it when it is shown.
                    if (isLandscape()) {
                        if (landscapeStatusbarLayout.getVisibility() == View.GONE) {
                            showAnimLayout();
                        } else {
                            hideAnimLayout();
                        }
                    }
                }
                if (this.maximizeStat) {
                    if (oneTouch) {
                        oneTouch = false;
                        // After a double tap the stored time becomes -500, so the next diff_time
                        // is the current time plus 500 and can never fall under 500. This stops a
                        // third tap from starting another double tap.
                        ffmpeg_downcick_time = -500;
                    } else {
                        ffmpeg_downcick_time = System.currentTimeMillis();
                    }
                } else {
                    if (oneTouch) {
                        oneTouch = false;
                        ffmpeg_downcick_time = -500;
                    } else {
                        ffmpeg_downcick_time = System.currentTimeMillis();
                    }
                }
                break;
        }
        // All other events are left unconsumed.
        return false;
    }

    /**
     * This is the distance between pointers 0 and 1, so the event must carry two pointers. For
     * example, (0,0) and (300,400) give 500.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    private void updatePrivacyMode() {
    }

    private void updatePrivacyMode2() {
    }

    public void CallBack_Snapshot(String did, byte[] bImage, int length) {
    }
    private boolean profileOpenStatus = false;

    private class ControlPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public ControlPagerAdapter(Context context){
            layoutInflater = LayoutInflater.from(context);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creating a page sends message 12345 to PPPPMsgHandler and refreshes the speaker
            // buttons. No view is added to the container.
            PPPPMsgHandler.sendEmptyMessage(12345 );
            updateSpeakerButtons();

            return null;

        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * The pager always has exactly two pages.
         */
        @Override
        public int getCount() { return 2; }

    }

    private class ControlLandscapePagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public ControlLandscapePagerAdapter(Context context){
            layoutInflater = LayoutInflater.from(context);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PPPPMsgHandler.sendEmptyMessage(12345 );
            updateSpeakerButtons();
            return null;


        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() { return 2; }


    }

    public void CallBack_PlayBackEvent(String did, String callId, String type, String status, int state) {

    }


    public void CallBack_PlayFileInfo(String did, String callId, String fileName, String inf, int param1, int param,int param3,int param2, int param4) {

    }

    // Notifies the handler when no live frame has been shown yet.
    private class LiveViewTimeOutTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.d("liveview", "LiveViewTimeOutTimerTask!!!");
            // run() executes on the Timer thread, so the timeout reaches the UI only as message
            // 2006 through the handler. Once a frame has been shown, nothing is sent.
            if (!isOneShow) {
                PPPPMsgHandler.sendEmptyMessage(2006);
            }
        }
    }

    public class ParseSearchDataTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("historyview", "ParseSearchDataTask onPreExecute.");
            cameraHistoryCenterLineView.setVisibility(View.INVISIBLE);
            ivCameraHistoryLoading.setVisibility(View.VISIBLE);
            cameraHistoryLoadingAnimation.start();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("historyview", "ParseSearchDataTask doInBackground...");
            ArrayList<SearchEntity> list = new ArrayList<>();
            // The response is parsed into a new list, so a failed parse leaves the earlier entries
            // in place until the failure branch below.
            if (ResponseParser.parseSearch24Response(params[0], list)) {
                synchronized (searchEntities) {
                    // The old list is emptied before it is replaced, so any holder of the old list
                    // sees it as empty.
                    searchEntities.removeAll(searchEntities);
                    searchEntities = list;
                    // Only the new model passes strDID to the history views. Otherwise they get
                    // null.
                    if (isNewModel) {
                        cameraHistoryView.setDataBinding(searchEntities, strDID);
                        cameraHistoryView2.setDataBinding(searchEntities, strDID);
                    } else {
                        cameraHistoryView.setDataBinding(searchEntities, null);
                        cameraHistoryView2.setDataBinding(searchEntities, null);
                    }
                }
                return true;
            }
            // If parsing fails, both views are bound to an empty list.
            searchEntities = new ArrayList<>();
            cameraHistoryView.setDataBinding(searchEntities, null);
            cameraHistoryView2.setDataBinding(searchEntities, null);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Log.d("historyview", "ParseSearchDataTask success!!!");
            } else {
                Log.d("historyview", "ParseSearchDataTask failed!!!");
            }
            cameraHistoryLoadingAnimation.stop();
            ivCameraHistoryLoading.setVisibility(View.GONE);
            cameraHistoryCenterLineView.setVisibility(View.VISIBLE);
            Log.d("historyview", "ParseSearchDataTask setRefresh() \ud638\ucd9c\ud568");
            cameraHistoryView.setRefresh();
            cameraHistoryView2.setRefresh();
            // The time label follows whichever history view is visible, and cameraHistoryView2 is
            // checked first.
            if (cameraHistoryView2.getVisibility() == View.VISIBLE) {
                String formatDateTime = DateUtils.getFormatDateTime(cameraHistoryView2.getCurrentDateTime().toDate());
                tvSelectedSearchTime.setText(formatDateTime);
            } else {
                String formatDateTime = DateUtils.getFormatDateTime(cameraHistoryView.getCurrentDateTime().toDate());
                tvSelectedSearchTime.setText(formatDateTime);
            }
            // Scroll to the current entry, or else near the latest one, once the views are refreshed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentSearchEntity != null) {
                        cameraHistoryView.setScrollPositionWithDate(new DateTime(currentSearchEntity.getDate()));
                        cameraHistoryView2.setScrollPositionWithDate(new DateTime(currentSearchEntity.getDate()));
                    } else if (searchEntities != null && searchEntities.size() > 0) {
                        Log.e("searchEntities", "searchEntities size : " + searchEntities.size());
                        SearchEntity entity;
                        // With fewer than three entries the first one is used. Otherwise the third
                        // from the end is used, so with 10 entries that is index 7.
                        if (searchEntities.size() < 3) {
                            entity = searchEntities.get(0);
                        } else {
                            entity = searchEntities.get(searchEntities.size() - 3);
                        }
                        cameraHistoryView.setScrollPositionWithDate(new DateTime(entity.getDate()));
                        cameraHistoryView2.setScrollPositionWithDate(new DateTime(entity.getDate()));
                    }
                }
            }, 500L);
        }
    }

        private class surfaceCallback implements SurfaceHolder.Callback {



        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            SurfaceHolder currentHolder = playHolder;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

}
