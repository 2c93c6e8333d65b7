package com.vallevan.player.liveview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.utils.DateUtils;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;
import java.util.ArrayList;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.CustomAudioRecorder;
import org.joda.time.DateTime;

/**
 * This is the live view screen. It switches between the live stream, recorded-file playback and a
 * stopped state, driven by two alternative timeline views.
 */
public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult,  View.OnTouchListener {
    private RelativeLayout toolbar;
    private TextView toolbarTvTitle;
    private ImageButton btn_setting;
    private TextView txt_cameraTitle;
    private boolean isPlaying; //재생 유무
    private String strDID = null;
    private boolean isPlaybackStopMode = false;
    private CameraEntity cameraEntity;
    private CameraHistoryView cameraHistoryView ;
    private ArrayList<SearchEntity> searchEntities = new ArrayList<>();
    private SearchEntity currentSearchEntity;
    private int currentItemPosition = 0;
    private boolean isNewModel = false;
    private TextView tvSelectedSearchTime;
    private String strTimelineCenterFileName = "";
    private String strTimelineLeft1FileName = "";
    private String strTimelineLeft2FileName = "";
    private String strTimelineRight1FileName = "";
    private String strTimelineRight2FileName = "";

    private CameraHistoryView2 cameraHistoryView2;

    private boolean prevClick = false;
    private boolean thumbnailBreakStatus = true;

    private boolean isView = false;

    boolean isTimelineTouch = false;

    DateTime currentDateTime = null;

    /**
     * This requires cameraEntity to be set already, since its name fills the title.
     */
    private void setCustomActionBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTvTitle = findViewById(R.id.txt_title);
        btn_setting = findViewById(R.id.btn_setting);
        ImageButton btn_Back = findViewById(R.id.btn_back);

        toolbarTvTitle.setText("LIVE");
        txt_cameraTitle = findViewById(R.id.txt_cameraTitle);
        txt_cameraTitle.setText(cameraEntity.getName());

        btn_setting.setOnClickListener(controlButtonClickListener);
        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /// 카메라명 추출
        int padding = getResources().getDimensionPixelOffset(R.dimen.edittext_padding);
        txt_cameraTitle = findViewById(R.id.txt_cameraTitle);

        // The title icon depends on isNewModel, and the padding is the same for both icons.
        if(isNewModel){
            txt_cameraTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera2, 0, 0, 0);
            txt_cameraTitle.setCompoundDrawablePadding(padding);
        }
        else {
            txt_cameraTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera, 0, 0, 0);
            txt_cameraTitle.setCompoundDrawablePadding(padding);
        }
        txt_cameraTitle.setText(cameraEntity.getName());
    }




    /**
     * This fills the five thumbnail slots around the entity whose normalized time equals the given
     * one. Slots without a neighbour are hidden. If the list is empty or nothing matches, the
     * slots keep whatever they last showed.
     */
    private void showTimelineThumbnails(DateTime currentDateTime) {

        DateTime dateTime = DateUtils.getFormatSearchDateTime(currentDateTime);

        // dateTime is computed before this check, but nothing is changed when the list is empty.
        if (searchEntities == null || searchEntities.size() == 0) {
            return;
        }

        // Thumbnail request ids: 400 center, 401/402 left, 403/404 right
        for (int i = 0; i < searchEntities.size(); i++) {
            SearchEntity searchEntity = searchEntities.get(i);

            if (dateTime.isEqual(searchEntity.getDate().getTime())) {
                // Each slot's file name field is assigned before getThumbs runs, because getThumbs
                // chooses the slot for a cached bitmap by comparing against these fields.
                strTimelineCenterFileName = searchEntity.getFileName();
                Log.e("historyview", "LiveViewActivity onItemSelected " + dateTime + ", strTimelineCenterFileName : " + strTimelineCenterFileName);

                getThumbs(strTimelineCenterFileName, 400);
                ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setTag(searchEntity.getDate().getTime());
                ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setVisibility(View.VISIBLE);

                // Neighbour slots appear only when the index exists. For example, with three
                // entities and a match at index 0, both left slots are hidden, and right 1 and
                // right 2 take indices 1 and 2. With a match at index 2, both right slots are
                // hidden.
                if (i > 0) {
                    strTimelineLeft1FileName = searchEntities.get(i - 1).getFileName();
                    getThumbs(strTimelineLeft1FileName, 401);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setTag(searchEntities.get(i - 1).getDate().getTime());
                } else
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setVisibility(View.GONE);

                if (i > 1) {
                    strTimelineLeft2FileName = searchEntities.get(i - 2).getFileName();
                    getThumbs(strTimelineLeft2FileName, 402);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setTag(searchEntities.get(i - 2).getDate().getTime());
                } else
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setVisibility(View.GONE);

                if (i < searchEntities.size() - 1) {
                    strTimelineRight1FileName = searchEntities.get(i + 1).getFileName();
                    getThumbs(strTimelineRight1FileName, 403);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setTag(searchEntities.get(i + 1).getDate().getTime());
                } else
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setVisibility(View.GONE);

                if (i < searchEntities.size() - 2) {
                    strTimelineRight2FileName = searchEntities.get(i + 2).getFileName();
                    getThumbs(strTimelineRight2FileName, 404);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setTag(searchEntities.get(i + 2).getDate().getTime());
                } else
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setVisibility(View.GONE);

                // With thumbnailBreakStatus true (its default), the scan stops at the first entity
                // matching the time. When it is false, the flag is reset to true and the scan goes
                // on, so a later entity at the same time overwrites the slots. The next call then
                // stops at the first match again.
                if (thumbnailBreakStatus)
                    return;
                else thumbnailBreakStatus = true;
            }
        }
    }

    /**
     * This looks up every entity with the given file name. An entity without a cached bitmap sends
     * a thumbnail request and gets a placeholder. An entity with a cached bitmap is shown
     * directly. Duplicate file names in the list send one request each.
     */
    private void getThumbs(String fileName, int callback) {
        for (int i = 0; i < searchEntities.size(); i++) {
            SearchEntity se = searchEntities.get(i);

            if (se.getFileName().equals(fileName)) {
                Bitmap bmp = se.getBmp();

                if (bmp == null) {
                    // The id passed with the request is the slot number, from 400 to 404.
                    String strMessage = String.format("p2p_msg.cgi?thumbnail=%s", se.getFileName());
                    Log.e("1208", "PPPPSendToCamera strDid : " + strDID + ", cmd " + strMessage);

                    NativeCaller.PPPPSendToCamera(strDID, strMessage.getBytes(), callback);

                    // The placeholder slot is chosen by the request id, not by file name. This
                    // differs from the cached branch below.
                    if(callback == 400)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setVisibility(View.VISIBLE);
                    }
                    else if(callback == 401)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setVisibility(View.VISIBLE);
                    }
                    else if(callback == 402)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setVisibility(View.VISIBLE);
                    }
                    else if(callback == 403)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setVisibility(View.VISIBLE);
                    }
                    else if(callback == 404)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Slot matching goes by file name in the order center, left 1, left 2, right
                    // 1, right 2. If two slots hold the same name, only the first of them receives
                    // the bitmap.
                    if (fileName.equals(strTimelineCenterFileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).invalidate();
                    } else if (fileName.equals(strTimelineLeft1FileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).invalidate();
                    } else if (fileName.equals(strTimelineLeft2FileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).invalidate();
                    } else if (fileName.equals(strTimelineRight1FileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).invalidate();
                    } else if (fileName.equals(strTimelineRight2FileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).invalidate();
                    }
                }
            }
        }
    }

    /**
     * This wires both timeline views with the same behaviour: selection, touch tracking,
     * over-scroll and first-item handling. Whichever view is visible acts, and the other ignores
     * its callbacks.
     */
    private void initCameraHistoryView() {

        cameraHistoryView.setOnItemSelectedListener(new CameraHistoryView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(DateTime lastDateTime) {

                // Both timelines carry the same handlers. Only the visible one may drive
                // thumbnails and playback.
                if( cameraHistoryView.getVisibility() != View.VISIBLE ) {
                    Log.e("1208", "cameraHistoryView2 mode");
                    return ;
                }

                // Selections are ignored until the timeline reports a time and has finished
                // initialising.
                if (lastDateTime == null) {
                    return;
                }
                if(!cameraHistoryView.isInit())
                    return;


                String dateTimeText = DateUtils.getFormatDateTime(lastDateTime.toDate());
                Log.e("historyview", "LiveViewActivity onItemSelected " + dateTimeText + ", isTouchDown : " + isTimelineTouch);

                showTimelineThumbnails(lastDateTime);

                // While a finger is on the timeline, only the thumbnails follow the scroll. The
                // time is parked in currentDateTime and applied on ACTION_UP, so playback is not
                // restarted for every intermediate position.
                if(isTimelineTouch)
                {
                    currentDateTime = lastDateTime;
                    return;
                }

                tvSelectedSearchTime.setText(dateTimeText);

                // Reaching the scroll end shows a dialog instead of starting playback.
                if (cameraHistoryView.isScrollToEnd()) {
                    Log.d("historyview","LiveViewActivity onItemSelected scrollToEnd 체크");
                    showScrollEndDialog();
                    return;
                }

                // With no recordings found, any playback is stopped and the live stream is started
                // instead.
                if (searchEntities == null || searchEntities.isEmpty()) {
                    if (isPlaying)
                        PlaybackStop();
                    Log.e("hsj test", "2");
                    StartLivestream(2, 1);
                    return;
                }

                // Refresh is locked before the search, so the list is not replaced while a
                // matching entity is being chosen.
                cameraHistoryView.setRefreshLock(true);
                DateTime tmp = DateUtils.getFormatSearchDateTime(lastDateTime);

                // find search time
                ArrayList<SearchEntity> searchEntities1 = new ArrayList<>();
                // All entities at the normalized time are collected. currentItemPosition ends on
                // the last matching index.
                for (int i = 0; i < searchEntities.size(); i++) {
                    SearchEntity se = searchEntities.get(i);
                    if (tmp.isEqual(se.getDate().getTime())) {
                        searchEntities1.add(se);
                        currentItemPosition = i;
                    }
                }

                // There is no recording at this time. If playback is already stopped or the live
                // view is showing, nothing changes. Otherwise playback stops and the stop view
                // replaces the live view.
                if (searchEntities1.isEmpty()) {
                    if(isPlaybackStopMode)
                    {
                        return;
                    }
                    else {
                        if(isLiveViewMode())
                            return;
                    }


                    PlaybackStop();
                    showLiveView(false);
                    showPlaybackStopView(true);
                } else {
                    showSearchView();
                    if (searchEntities1.size() > 0) {
                        SearchEntity searchEntity;
                        // Suppose two entities share the time at indices 4 and 5. The loop leaves
                        // currentItemPosition at 5. With prevClick set, the second entity is
                        // played and 5 is kept. Otherwise the first is played and the position
                        // drops to 4.
                        if (searchEntities1.size() == 2 && prevClick) {
                            searchEntity = searchEntities1.get(1);
                        } else {
                            currentItemPosition--;
                            searchEntity = searchEntities1.get(0);
                        }
                        // prevClick only affects the one selection that follows it.
                        prevClick = false;
                        currentSearchEntity = searchEntity;
                        setSearchButtons();
                        onSearchPlay();
                    }
                }
            }


        });

        cameraHistoryView.setOnRefreshListener(new CameraHistoryView.OnRefreshListener() {
            @Override
            public void onRequestRefresh() {
                Log.d("historyview", "LiveViewActivity onRequestRefresh()");
            }
        });





        cameraHistoryView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("historyview2", "onTouch");

                if( event.getPointerCount() == 1 ) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTimelineTouch = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isTimelineTouch = false;
                        if (currentDateTime != null) {
                            // This applies the last time selected during the drag, once the finger
                            // lifts.
                            cameraHistoryView.setScrollPositionWithDate(currentDateTime);
                            currentDateTime = null;
                        }
                    }
                    LiveViewActivity.this.isView = false;
                    // Returning true consumes the event, so the timeline does not scroll while
                    // isBusy() holds. Only single-pointer events toggle isTimelineTouch.
                    return isBusy();
                }
                return isBusy();
            }

        });

        cameraHistoryView.setOnOverScrollListener(cameraHistoryOverScrollListener);

        // In portrait the timeline starts at today. In landscape it keeps its current position.
        if(!isLandscape())
            cameraHistoryView.setCurrentDateTime(DateUtils.getTodayDateTime());

        cameraHistoryView.setOnScrollToFirstListener(new CameraHistoryView.OnScrollToFirstListener() {
            @Override
            public void onScrollToFirst() {
                showScrollEndDialog();
            }
        });

        // This mirrors the cameraHistoryView handler above. Changes to one should be made to both,
        // since they share searchEntities, currentItemPosition, prevClick and the touch state.
        cameraHistoryView2.setOnItemSelectedListener(new CameraHistoryView2.OnItemSelectedListener() {
            @Override
            public void onItemSelected(DateTime lastDateTime) {

                if( cameraHistoryView2.getVisibility() != View.VISIBLE ) {
                    Log.e("1208", "cameraHistoryView1 mode");
                    return ;
                }

                if( lastDateTime == null ) {
                    return;
                }

                if(!cameraHistoryView2.isInit())
                    return;


                String dateTimeText = DateUtils.getFormatDateTime(lastDateTime.toDate());
                Log.d("historyview","LiveViewActivity onItemSelected " + dateTimeText);

                showTimelineThumbnails(lastDateTime);

                if(isTimelineTouch)
                {
                    currentDateTime = lastDateTime;
                    return;
                }

                tvSelectedSearchTime.setText(dateTimeText);

                if (cameraHistoryView2.isScrollToEnd()) {
                    Log.d("historyview","LiveViewActivity onItemSelected scrollToEnd 체크");
                    showScrollEndDialog();
                    return;
                }

                if (searchEntities == null || searchEntities.isEmpty()) {
                    if (isPlaying)
                        PlaybackStop();
                    Log.e("hsj test", "2");
                    StartLivestream(2, 1);
                    return;
                }

                cameraHistoryView2.setRefreshLock(true);
                DateTime tmp = DateUtils.getFormatSearchDateTime(lastDateTime);

                // find search time
                ArrayList<SearchEntity> searchEntities1 = new ArrayList<>();
                for (int i = 0; i < searchEntities.size(); i++) {
                    SearchEntity se = searchEntities.get(i);
                    if (tmp.isEqual(se.getDate().getTime())) {
                        searchEntities1.add(se);
                        currentItemPosition = i;
                    }
                }

                if (searchEntities1.isEmpty()) {
                    if(isPlaybackStopMode)
                    {
                        return;
                    }
                    else {
                        if(isLiveViewMode())
                            return;
                    }

                    PlaybackStop();
                    showLiveView(false);
                    showPlaybackStopView(true);
                } else {
                    showSearchView();
                    if (searchEntities1.size() > 0) {
                        SearchEntity searchEntity;
                        if (searchEntities1.size() == 2 && prevClick) {
                            searchEntity = searchEntities1.get(1);
                        } else {
                            currentItemPosition--;
                            searchEntity = searchEntities1.get(0);
                        }
                        prevClick = false;
                        currentSearchEntity = searchEntity;
                        setSearchButtons();
                        onSearchPlay();
                    }
                }
            }


        });

        cameraHistoryView2.setOnRefreshListener(new CameraHistoryView2.OnRefreshListener() {
            @Override
            public void onRequestRefresh() {
                Log.d("historyview","LiveViewActivity onRequestRefresh()");
            }
        });

        // This shares isTimelineTouch and currentDateTime with the first timeline's touch handler.
        cameraHistoryView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("historyview2","onTouch");

                if( event.getPointerCount() == 1 ) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTimelineTouch = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isTimelineTouch = false;
                        if (currentDateTime != null) {
                            cameraHistoryView2.setScrollPositionWithDate(currentDateTime);
                            currentDateTime = null;
                        }
                    }
                    LiveViewActivity.this.isView = false;
                    return isBusy();
                }
                return isBusy();
            }

        });

        cameraHistoryView2.setOnOverScrollListener(cameraHistoryOverScrollListener2);

        if(!isLandscape())
            cameraHistoryView2.setCurrentDateTime(DateUtils.getTodayDateTime());

        cameraHistoryView2.setOnScrollToFirstListener(new CameraHistoryView2.OnScrollToFirstListener() {
            @Override
            public void onScrollToFirst() {
                showScrollEndDialog();
            }
        });
    }
}
