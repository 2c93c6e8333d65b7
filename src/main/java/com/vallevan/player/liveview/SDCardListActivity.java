/*
 * Lists the recordings on a camera's SD card, grouped into collapsible groups, and opens playback
 * for a tapped row. On create it asks the camera for its file list through NativeCaller; the reply
 * arrives on a native callback, is forwarded to msgHandler, and ParseSearchDataTask parses it into
 * the entity list held by MCApplication. sortCategory then groups that flat list by the first 11
 * characters of each file name into header rows, and addCategoryItem inserts one group's other
 * files under its header when it is expanded. Thumbnails are requested only for rows near the
 * visible range once scrolling stops, and each reply is matched to its entity and drawn through
 * the handler. A 45-second timer, connection notifications and privacy-mode messages can each
 * close the screen, returning a flag to the caller.
 */
package com.vallevan.player.liveview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.search.SearchPlayViewActivity;
import com.vallevan.utils.Utility;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import object.p2pipcam.nativecaller.NativeCaller;

import org.apache.http.util.EncodingUtils;

/**
 * The callback methods pass their results to msgHandler instead of touching views, so UI work runs
 * on the main thread whatever thread the native layer calls from; isBusy is shared between those
 * threads under synchronized(this).
 */
public class SDCardListActivity extends Activity {

    public static final String SEARCH_LIST_NAME = "search_list";

    private TextView toolbarTvTitle;
    private TextView toolbarTvTitle2;
    private Button toolbarBtnRight;
    private Button toolbarBtnBack;
    private ImageView toolbarIvTitleIcon;
    private TextView tvEmpty;
    /**
     * Thumbnail requests go out only when scrolling comes to rest (SCROLL_STATE_IDLE), so dragging
     * or settling through the list sends nothing.
     */
    RecyclerView.OnScrollListener listScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.e("", "newState ::: " + newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:

                    callListImages();
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Log.e("", "dx ::: " + dx + ", dy ::: " + dy);
        }
    };
    private String selectedItemDate = "";

    @SuppressLint("HandlerLeak")
    Handler msgHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case 2008:
                    String response = msg.getData().getString("msg_from_camera");

                    Log.e("","response : "+response);
                    // An empty reply or the literal nodata, compared case-insensitively, means
                    // there is nothing to show: the shared entity list, both local lists and the
                    // adapter are cleared and the empty-state text shown, and the parser never
                    // runs.
                    if (TextUtils.isEmpty(response) || response.toLowerCase(Locale.getDefault()).equals("nodata")) {
                        hideProgressDlg();
                        CommonUtils.showToastMessage(getApplicationContext(), "목록을 가져오지 못했습니다.");
                        MCApplication.getInstance().removeAllSearchEntities();
                        if (arrayList != null) {
                            arrayList.clear();
                        }
                        categoryList.clear();
                        selectionList.clear();
                        listAdapter.notifyDataSetChanged();
                        tvEmpty.setVisibility(View.VISIBLE);
                        hideProgressDlg();
                        // A privacy change that arrived while the request was in flight was only
                        // recorded in isPrivacyModeEvent; now that loading has ended, the screen
                        // closes for it.
                        if (isPrivacyModeEvent) {
                            showToast("사생활보호모드가 변경되었습니다.");
                            finishByPrivacyMode();
                        }
                        return;
                    }

                    // Parsing runs on a background thread; the field keeps the task so onDestroy
                    // can cancel it.
                    parseSearchDataTask = new ParseSearchDataTask();
                    parseSearchDataTask.execute(response);

                    break;

                case 264:
                    //보안모드 메시지 수신시 처리
                    Bundle data = msg.getData();
                    int msgType = msg.what;
                    String did = data.getString("did");
                    Log.d("ipcam", "did==" + did + "  msgType=" + msgType);
                    // Any non-empty payload closes the screen; the on or off value was already
                    // stored in MCApplication by CallBack_RecvFromCamera.
                    if (!TextUtils.isEmpty(data.getString("msg_from_camera"))) {
                        showToast("사생활보호모드가 변경되었습니다.");
                        finishByPrivacyMode();
                    }
                    break;

                // Sent by PPPPMsgNotify for this camera and by the 45-second request timer; closes
                // the screen with network_error so the caller learns why.
                case 2006:
                    showToast(getString(R.string.live_view_network_error_message));
                    finishByNetworkError();
                    break;

                case 12345:

                    // Posted by UpdateCameraImage with the matched entity. A header row draws into
                    // the thumb view it was bound to (getImageView), a file row into thumb_2
                    // (getImageView2); a failed decode leaves a null bitmap and shows the bg_box_s
                    // placeholder. Both views are null when the entity has not been bound since
                    // the last list rebuild, and then nothing is drawn.
                    SearchEntity entity = (SearchEntity) msg.obj;

                    ImageView imageView = entity.getImageView();
                    ImageView imageView2 = entity.getImageView2();

                    if (entity.IsRepresent()) {
                        if (imageView != null) {
                            if (entity.getBmp() == null) {
                                imageView.setImageResource(R.drawable.bg_box_s);
                            } else {
                                imageView.setImageBitmap(entity.getBmp());
                            }
                        }
                    } else {
                        if (imageView2 != null) {
                            if (entity.getBmp() == null) {
                                imageView2.setImageResource(R.drawable.bg_box_s);
                            } else {
                                imageView2.setImageBitmap(entity.getBmp());
                            }
                        }
                    }

                    listAdapter.notifyDataSetChanged();

                    break;

                // Only refreshes the adapter; thumbnail replies with this id are decoded in
                // CallBack_RecvFromCamera and reach the handler as 12345.
                case 2009:
                listAdapter.notifyDataSetChanged();
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Device id of the camera from the intent; every request goes to it, and PPPPMsgNotify reacts
     * only to notifications for it.
     */
    private String strDID;
    private CameraEntity cameraEntity;
    private ParseSearchDataTask parseSearchDataTask;
    /**
     * True from showProgressDlg until hideProgressDlg, that is while the file list loads;
     * CallBack_RecvFromCamera reads it under the lock to decide whether a privacy message is
     * handled now or deferred.
     */
    private boolean isBusy;
    @SuppressWarnings("unused")
    private String modelName;
    /**
     * Flat list of every file in parsed order, taken from MCApplication after parsing; each file
     * name needs at least 11 characters, because grouping takes substring(0, 11) of it.
     */
    private ArrayList<SearchEntity> arrayList;

    private ProgressBar pbLoading;

    private Timer requestTimeOutTimer;
    /**
     * Set when a privacy-mode message arrives while isBusy is true; the end of the list load
     * checks it and closes the screen.
     */
    boolean isPrivacyModeEvent;
    private SearchListAdapter listAdapter;

    private LinearLayoutManager lManager;
    /**
     * One header entity per file-name group, in display order once reversed.
     */
    private ArrayList<SearchEntity> categoryList;
    /**
     * Rows actually shown: the headers, plus the files of at most one expanded group placed after
     * its header. The adapter holds this same list object, so it is cleared and refilled, never
     * replaced.
     */
    private ArrayList<SearchEntity> selectionList;

    private RecyclerView recyclerView;

    /**
     * Every row inflates one layout holding both a group header section (layout_search_item,
     * thumb, date, count, kind circles) and a single-file section (layout_search_item_2, thumb_2,
     * tvType); onBindViewHolder shows one section and hides the other.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        //categoryItem
        public RelativeLayout layout_outline;
        public RelativeLayout layout_search_item;
        public RelativeLayout layout_flip;
        public ImageButton btn_flip;
        public ImageView line_up;
        public ImageView thumb;
        public ImageView circle_right_top;
        public ImageView circle_right_top2;
        public ImageView circle_right_top3;
        public TextView tvDate;
        public TextView tvCount;


        //listItem
        public RelativeLayout layout_search_item_2;
        public RelativeLayout layout_flip_2;
        public RelativeLayout layout_type_2;
        public ImageButton btn_flip_2;
        public ImageView line_up_2;
        public ImageView line_down_2;
        public ImageView thumb_2;
        public TextView tvType;

        public ViewHolder(View view) {
            super(view);

            layout_outline = (RelativeLayout) view.findViewById(R.id.layout_outline);
            layout_search_item = (RelativeLayout) view.findViewById(R.id.layout_search_item);
            layout_flip = (RelativeLayout) view.findViewById(R.id.layout_flip);
            btn_flip = (ImageButton) view.findViewById(R.id.btn_flip);
            line_up = (ImageView) view.findViewById(R.id.line_up);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvCount = (TextView) view.findViewById(R.id.tvCount);
            circle_right_top = (ImageView) view.findViewById(R.id.circle_right_top);
            circle_right_top2 = (ImageView) view.findViewById(R.id.circle_right_top2);
            circle_right_top3 = (ImageView) view.findViewById(R.id.circle_right_top3);
            layout_search_item_2 = (RelativeLayout) view.findViewById(R.id.layout_search_item_2);
            layout_flip_2 = (RelativeLayout) view.findViewById(R.id.layout_flip_2);
            layout_type_2 = (RelativeLayout) view.findViewById(R.id.layout_type_2);
            btn_flip_2 = (ImageButton) view.findViewById(R.id.btn_flip_2);
            line_up_2 = (ImageView) view.findViewById(R.id.line_up_2);
            line_down_2 = (ImageView) view.findViewById(R.id.line_down_2);
            thumb_2 = (ImageView) view.findViewById(R.id.thumb_2);
            tvType = (TextView) view.findViewById(R.id.tvType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard_list);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initToolbar();

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        // The launching intent must carry a camera_entity parcelable, since strDID is read from it
        // at once.
        cameraEntity = getIntent().getParcelableExtra("camera_entity");

        strDID = cameraEntity.getDid();
        modelName = cameraEntity.getModel();
        // Makes this activity the native callback context for channels 0, 1 and 2, so replies and
        // notifications arrive in the callback methods below.
        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);

        // The list is built before the request goes out, because the 2008 reply handler uses
        // listAdapter and both lists.
        initList();
        requestSearchList();
    }

    private void initList() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setOnScrollListener(listScrollListener);

        lManager = new LinearLayoutManager(this);
        lManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lManager);

        categoryList = new ArrayList<SearchEntity>();
        selectionList = new ArrayList<SearchEntity>();

        // The adapter keeps a reference to selectionList itself; later code refills that list in
        // place and calls notifyDataSetChanged.
        listAdapter = new SearchListAdapter(selectionList);

        recyclerView.setAdapter(listAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Rebuilds categoryList and selectionList from arrayList, one header per run of files sharing
     * their first 11 characters. The first file of a run becomes the representative, gets the
     * group's count and collection type from getCategoryCount, and is added to both lists. Every
     * file has hourSelected reset, so any expanded group collapses. Example: prefixes A, A, B give
     * headers at index 0 and 2 with counts 2 and 1.
     */
    private void sortCategory() {
        // Clearing instead of reassigning keeps the adapter's reference to selectionList valid.
        if (categoryList == null) {
            categoryList = new ArrayList<SearchEntity>();
        } else {
            categoryList.clear();
        }

        if (selectionList == null) {
            selectionList = new ArrayList<SearchEntity>();
        } else {
            selectionList.clear();
        }

        String fileCompareData = "";
        int fileIdx = 0;
        for (int i = 0; i < arrayList.size(); i++) {

            // Only the preceding file's prefix is compared, so a prefix that reappears after a
            // different one opens a second header.
            if (!fileCompareData.equals(arrayList.get(i).getFileName().substring(0, 11))) {

                fileCompareData = arrayList.get(i).getFileName().substring(0, 11);
                fileIdx = i;

                Log.e("", fileCompareData);

                arrayList.get(i).setCollectionCount(getCategoryCount(fileCompareData, fileIdx));
                arrayList.get(i).setRepresent(true);
                arrayList.get(i).setHourSelected(false);

                // Stored view references are dropped so a thumbnail arriving before the row is
                // bound again does not draw into a view now showing another row.
                SearchEntity entity = arrayList.get(i);
                entity.setImageView(null);
                entity.setImageView2(null);

                categoryList.add(entity);
                selectionList.add(entity);
            } else {
                arrayList.get(i).setRepresent(false);
                arrayList.get(i).setHourSelected(false);
            }
        }

    }

    /**
     * Counts every file in arrayList whose first 11 characters equal fileData and, as a side
     * effect, sets the collection type of the header at fileIdx from the kinds present. Each file
     * is classed as event if isEvent, else continuous if isContinuous, else door. Example: two
     * event files and one continuous file return 3 and set COLLECTION_C_E; only door files set
     * COLLECTION_SENSOR_EVENT.
     */
    private int getCategoryCount(String fileData, int fileIdx) {
        if (arrayList == null || arrayList.size() == 0) {
            return 0;
        }

        int categoryContinuous = 0;
        int categoryEvent = 0;
        int categorayDoor = 0;
        int count = 0;

        for (int i = 0; i < arrayList.size(); i++) {
            if (fileData.equals(arrayList.get(i).getFileName().substring(0, 11))) {
                count++;

                if (arrayList.get(i).isEvent()) {
                    categoryEvent = 1;
                } else if (arrayList.get(i).isContinuous()) {
                    categoryContinuous = 1;
                } else {
                    categorayDoor = 1;
                }

            }
        }

        if (categoryContinuous != 0 && categoryEvent != 0 && categorayDoor != 0) {
            arrayList.get(fileIdx).setCollectionType(SearchEntity.COLLECTION_ALL);

        } else if (categoryContinuous != 0 && categoryEvent != 0) {
            arrayList.get(fileIdx).setCollectionType(SearchEntity.COLLECTION_C_E);

        } else if (categoryContinuous != 0 && categorayDoor != 0) {
            arrayList.get(fileIdx).setCollectionType(SearchEntity.COLLECTION_C_D);

        } else if (categoryEvent != 0 && categorayDoor != 0) {
            arrayList.get(fileIdx).setCollectionType(SearchEntity.COLLECTION_E_D);

        } else {
            if (categoryContinuous != 0) {
                arrayList.get(fileIdx).setCollectionType(SearchEntity.COLLECTION_CONTINUE);

            } else if (categoryEvent != 0) {
                arrayList.get(fileIdx).setCollectionType(SearchEntity.COLLECTION_EVENT);

            } else if (categorayDoor != 0) {
                arrayList.get(fileIdx).setCollectionType(SearchEntity.COLLECTION_SENSOR_EVENT);
            }
        }

        return count;
    }

    /**
     * Finds the header whose prefix equals fileName in the reversed categoryList, marks it
     * expanded in both lists and returns its index, or -1 when none matches. Right after
     * sortCategory and reversal both lists hold the same headers in the same order, which is why
     * index i also addresses selectionList.
     */
    private int getStartIndex(String fileName) {

        for (int i = 0; i < categoryList.size(); i++) {

            if (fileName.equals(categoryList.get(i).getFileName().substring(0, 11))) {

                //이시간대 선택처리 해주기..
                categoryList.get(i).setHourSelected(true);
                selectionList.get(i).setHourSelected(true);

                return i;
            }
        }

        return -1;
    }

    /**
     * Expands one group: rebuilds and reverses the header lists, which collapses any other group,
     * marks the chosen header expanded, and inserts the group's non-header files right after it in
     * arrayList order. Example: a header at index 2 of a three-file group puts the other two files
     * at 3 and 4, moving later headers down by two.
     */
    private void addCategoryItem(int positionIdx, final String fileName) {
        if (arrayList == null || arrayList.size() == 0) {
            return;
        }

        if (selectionList != null)
            selectionList.clear();

        // sortCategory resets hourSelected on every file, including the header the flip button
        // just set; getStartIndex sets it again.
        sortCategory();

        Collections.reverse(categoryList);
        Collections.reverse(selectionList);

        final int offsetPos = getStartIndex(fileName);
        int selectionIdx = offsetPos;

        if (offsetPos < 0) return;

        for (int i = 0; i < arrayList.size(); i++) {
            if (fileName.equals(arrayList.get(i).getFileName().substring(0, 11))) {
                if (!arrayList.get(i).IsRepresent()) {
                    // selectionIdx moves before each insert, so the files stack one after another
                    // below the header instead of all at the slot just after it.
                    selectionIdx++;

                    SearchEntity entity = arrayList.get(i);
                    entity.setImageView(null);
                    entity.setImageView2(null);

                    selectionList.add(selectionIdx, entity);
                }
            }
        }

        // NumberFormat groups digits for the default locale, so 1234 files show as 1,234 in an
        // English locale; the count is the total of all files, not of the expanded group.
        NumberFormat nf = NumberFormat.getInstance();
        toolbarTvTitle.setText(getString(R.string.live_view_search_view_title)
            + "(" + nf.format(arrayList.size()) + ")");

        listAdapter.notifyDataSetChanged();

        // After 350 ms the header is scrolled to the top of the screen with offset 0; at 1000 ms
        // thumbnails are requested for the rows laid out around that position.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                listAdapter.notifyDataSetChanged();
                lManager.scrollToPositionWithOffset(offsetPos, 0);
            }
        }, 350);

        handler.postDelayed(new Runnable() {
            public void run() {

                callListImages();
            }
        }, 1000);
    }

    /**
     * Hides the settings button and the second title, sets the base title, and routes the back
     * button to onBackPressed.
     */
    private void initToolbar() {
        toolbarTvTitle = (TextView) findViewById(R.id.txt_title);
        toolbarTvTitle2 = (TextView) findViewById(R.id.toolbarTvTitle2);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        ImageButton btnRight = (ImageButton) findViewById(R.id.btn_setting);
        btnRight.setVisibility(View.GONE);

        toolbarTvTitle.setText(getString(R.string.live_view_search_view_title));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbarTvTitle2.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the spinner, marks the screen busy and starts the 45-second timeout before asking the
     * camera for its list; the reply returns to CallBack_RecvFromCamera with the id 2008 passed
     * here.
     */
    private void requestSearchList() {
        showProgressDlg();
        String cmd = "p2p_msg.cgi?filelist=1";

        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(), 2008);
    }

    /**
     * Parses the raw list reply off the main thread into the entity list held by MCApplication,
     * then on the main thread builds the grouped rows from it.
     */
    public class ParseSearchDataTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("searchlistview", "ParseSearchDataTask doInBackground...");
            // The shared list is emptied first so entries from an earlier load are not kept beside
            // the new ones.
            MCApplication.getInstance().removeAllSearchEntities();


            // The parser fills the list passed to it, and its boolean result becomes the task
            // result.
            if (ResponseParser.parseSearchResponse(params[0], MCApplication.getInstance().getSearchEntities())) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                Log.d("searchlistview", "ParseSearchDataTask success!!!");
                // arrayList now refers to whatever list MCApplication returns, the one the parser
                // just filled.
                arrayList = MCApplication.getInstance().getSearchEntities();

                sortCategory();
                // Headers appear in the reverse of the parsed order.
                Collections.reverse(categoryList);
                Collections.reverse(selectionList);

                listAdapter.notifyDataSetChanged();

                if (MCApplication.getInstance().getSearchEntities().size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }

                hideProgressDlg();

                NumberFormat nf = NumberFormat.getInstance();

                toolbarTvTitle2.setVisibility(View.GONE);
                toolbarTvTitle.setText(getString(R.string.live_view_search_view_title)
                    + "(" + nf.format(arrayList.size()) + ")");

                if (isPrivacyModeEvent) {
                    showToast("사생활보호모드가 변경되었습니다.");
                    finishByPrivacyMode();
                }

                // The one-second delay lets the RecyclerView lay out the new rows, so the visible
                // positions callListImages reads are current.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callListImages();
                    }
                }, 1000);

            } else {
                // On failure the lists stay as they were; only the spinner is hidden and the
                // failure toast shown.
                Log.d("searchlistview", "ParseSearchDataTask failed!!!");

                listAdapter.notifyDataSetChanged();

                hideProgressDlg();

                CommonUtils.showToastMessage(getApplicationContext(), "목록을 가져오지 못했습니다.");

                if (isPrivacyModeEvent) {
                    showToast("사생활보호모드가 변경되었습니다.");
                    finishByPrivacyMode();
                }
            }
        }

    }

    /**
     * Opens playback for the tapped row, passing the camera, the tapped entity, its position and
     * the whole row list, headers and expanded files alike; request code 4000 is matched in
     * onActivityResult.
     */
    private void requestSelect(int position) {

        SearchEntity entity = selectionList.get(position);

        Intent intent = new Intent(this, SearchPlayViewActivity.class);

        intent.putExtra("camera_entity", cameraEntity);
        intent.putExtra("search_entity", entity);
        intent.putExtra("current_position", position);

        intent.putParcelableArrayListExtra("search_entities", selectionList);

        startActivityForResult(intent, 4000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is repeated on every return to the foreground, so callbacks are directed
        // here again after another screen has been in front.
        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);
    }

    @Override
    protected void onDestroy() {
        // Stops the timeout so it cannot post a network error after the screen is gone, cancels an
        // unfinished parse, and empties the shared entity list so no old files remain in it.
        super.onDestroy();
        stopRequestTimeOutTimer();

        if (parseSearchDataTask != null) {
            parseSearchDataTask.cancel(true);
        }

        MCApplication.getInstance().removeAllSearchEntities();
        toolbarTvTitle2.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Matches a received thumbnail to the first entity in arrayList whose file name equals
     * fileName exactly, stores the bitmap when decoding worked, and posts 12345 so the view
     * updates on the main thread. Returns true on a match, false otherwise; a null bmp still posts
     * the message, which then shows the placeholder.
     */
    public boolean UpdateCameraImage(String fileName, Bitmap bmp) {
        // Locks on the activity, the same monitor guarding isBusy.
        synchronized (this) {
            Log.e("", fileName + "UpdateCameraImage");

            int len = arrayList.size();

            for (int i = 0; i < len; i++) {
                SearchEntity entity = arrayList.get(i);

                if (entity.getFileName().equals(fileName)) {

                    if (bmp != null) {
                        entity.setBmp(bmp);
                    }

                    Message msg = new Message();
                    msg.obj = entity;
                    msg.what = 12345;
                    msgHandler.sendMessage(msg);

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * These callbacks are empty or only log: this screen uses no playback events, video, audio or
     * snapshots.
     */
    public void CallBack_PlayBackEvent(String did, String time, String timeStamp, String openKey, int result) {
    }

    public void CallBack_PlayFileInfo(String did, String time, String timeStamp, String openKey, int result,
                                       int videoFps, int videoWidth, int videoHeight, int audiobps) {
    }

    /**
     * Receives camera replies and dispatches by msg_id: 2009 is a thumbnail, 264 a privacy-mode
     * change, 2008 the file list; other ids are ignored. Nothing here touches views; results go to
     * msgHandler or UpdateCameraImage.
     */
    public void CallBack_RecvFromCamera(String did, byte[] buf, int len, int msg_id) {

        Log.e("ipcam", "did: " + did + " len:" + len + " msg_id:" + msg_id);
        Log.e("ipcam", "CallBack_RecvFromCamera len:" + len + " msg_id:" + msg_id);

        if (buf == null)
            return;

        if (msg_id == 2009) {
            // the first 21 bytes carry the file name, the rest is the thumbnail image
            if (len < 21 || len > buf.length) {
                Log.e("ipcam", "CallBack_RecvFromCamera invalid thumbnail length:" + len);
                return;
            }
            // Decoded as UTF-8; UpdateCameraImage needs this string to equal an entity's file name
            // exactly.
            String fileName = EncodingUtils.getString(buf, 0, 21, "utf-8");
            Log.e("ipcam", "CallBack_RecvFromCamera did: " + did + " fileName:" + fileName + " len:" + len + " msg_id:" + msg_id);

            // decodeByteArray returns null for bytes it cannot decode, and the handler then shows
            // the placeholder.
            UpdateCameraImage(fileName, BitmapFactory.decodeByteArray(buf, 21, len - 21));
        } else {
            // Converts the whole buffer with the platform default charset, not only the first len
            // bytes.
            String response = new String(buf);

            if (msg_id == 264) {
                // Privacy counts as on only for the exact text privacy=on; anything else is stored
                // as off.
                boolean isPrivacy = response.equals("privacy=on");
                // A repeated on for a camera already in privacy mode is dropped; this check uses
                // strDID while the store below uses the callback's did.
                if (MCApplication.getInstance().isPrivacyMode(strDID) && isPrivacy) {
                    return;
                }

                MCApplication.getInstance().addPrivacyMode(did, isPrivacy);

                // Under the lock shared with hideProgressDlg: while the list loads the event is
                // only recorded and the load's end closes the screen; otherwise it goes to
                // msgHandler now.
                synchronized (this) {
                    if (isBusy) {
                        isPrivacyModeEvent = true;
                    } else {
                        Bundle bundle = new Bundle();
                        Message msg = msgHandler.obtainMessage();
                        msg.what = msg_id;
                        bundle.putString("did", did);
                        bundle.putString("msg_from_camera", response);
                        msg.setData(bundle);
                        msgHandler.sendMessage(msg);
                    }
                }
            } else if (msg_id == 2008) {
                // The list reply is always forwarded; the handler decides between the empty case
                // and parsing.
                Bundle bundle = new Bundle();
                Message msg = msgHandler.obtainMessage();
                msg.what = msg_id;
                bundle.putString("did", did);
                bundle.putString("msg_from_camera", response);
                msg.setData(bundle);
                msgHandler.sendMessage(msg);
            }
        }
    }

    /**
     * A notification for this camera with param 0 posts 2006, which closes the screen with
     * network_error; other devices or params are only logged.
     */
    private void PPPPMsgNotify(String did, int msgType, int param) {
        Log.d("ipcam", "PPPPMsgNotify  did:" + did + " type:" + msgType + " param:" + param);

        if (!TextUtils.isEmpty(did) && did.equals(strDID) && param == 0) {
            msgHandler.sendEmptyMessage(2006);
        }
    }

    /**
     * Logging only; no video or audio is shown on this screen.
     */
    private void CallBack_H264Data(String did, byte[] h264Data, int len,
                                   int type) {
        Log.e("ipcam", "did: " + did + " type:" + type + " size:" + len);
    }


    @SuppressWarnings("unused")
    private void VideoData(String did, byte[] video, int type, int Framerate, int Width, int Height, int timestamp1, int timestamp2, int timestamp3) {
        Log.e("ipcam", "did: " + did + " width:" + Width + " height:" + Height);
    }

    private void AudioData(byte[] pcm, int len) {
        Log.e("ipcam", "AudioData len: " + len);

    }

    @SuppressWarnings("unused")
    public void CallBack_Snapshot(String did, byte[] buf, int len) {
        Log.d("ipcam", "CallBack_Snapshot\t did "+did+" msg_len "+len);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msgId) {
        Toast.makeText(this, getResources().getString(msgId), Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int msgId) {
        Toast.makeText(this, getResources().getString(msgId), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A playback result flagged privacy or network error is passed up: this screen finishes
        // with the same flag, so its own caller sees it too. Results other than RESULT_OK, or
        // without data, leave this screen open.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 4000:
                if (resultCode != RESULT_OK) {
                    return;
                }

                if (data != null) {
                    if (data.getBooleanExtra("is_privacy", false)) {
                        finishByPrivacyMode();
                    }
                    if (data.getBooleanExtra("network_error", false)) {
                        finishByNetworkError();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns RESULT_OK with is_privacy set, the same key onActivityResult reads from the playback
     * screen.
     */
    private void finishByPrivacyMode() {
        Intent intent = new Intent();
        intent.putExtra("is_privacy", true);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Returns RESULT_OK with network_error set, the key onActivityResult also reads.
     */
    private void finishByNetworkError() {
        Intent intent = new Intent();
        intent.putExtra("network_error", true);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Marks the screen busy, shows the spinner and restarts the 45-second timeout; hideProgressDlg
     * undoes all three.
     */
    public void showProgressDlg() {
        isBusy = true;

        pbLoading.setVisibility(View.VISIBLE);

        startRequestTimeOutTimer();
    }

    public void hideProgressDlg() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }

        // Cleared under the lock CallBack_RecvFromCamera holds when reading it, so a privacy
        // message is either deferred before this point or handled directly after it.
        synchronized (this) {
            isBusy = false;
        }

        stopRequestTimeOutTimer();
    }

    /**
     * Cancelling first leaves at most one pending timeout; if nothing stops it within 45000 ms its
     * task posts 2006 and the screen closes as a network error.
     */
    private void startRequestTimeOutTimer() {
        stopRequestTimeOutTimer();
        requestTimeOutTimer = new Timer();
        requestTimeOutTimer.schedule(new RequestTimeOutTimerTask(), 45000L);
    }

    /**
     * With no timer this does nothing, and nulling the field makes later calls no-ops too.
     */
    private void stopRequestTimeOutTimer() {
        try {
            if (requestTimeOutTimer != null) {
                requestTimeOutTimer.cancel();
                requestTimeOutTimer = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the default display's size in pixels; onCreateViewHolder sizes thumbnails from its
     * width.
     */
    private Point getDisplaySize() {
        Point screenSize = null;

        Display display = getWindowManager().getDefaultDisplay();

        {
            screenSize = new Point();
            display.getSize(screenSize);
        }

        return screenSize;
    }

    /**
     * Requests thumbnails from one row above the first visible row to 17 below the last, clamped
     * to the list. Rows still without a bitmap get a request with id 2009, again on each idle
     * scroll until one arrives; rows with one have it redrawn into their bound view. Example: rows
     * 3 to 8 visible in a 20-row list cover indices 2 to 19.
     */
    private void callListImages() {
        int visilbeCompFirstPosition = lManager.findFirstVisibleItemPosition();
        int visiblieCompLastPosition = lManager.findLastVisibleItemPosition();

        Log.e("", "visilbeCompFirstPosition ::: " + visilbeCompFirstPosition);
        Log.e("", "visiblieCompLastPosition ::: " + visiblieCompLastPosition);

        int startIdx = visilbeCompFirstPosition - 1;
        int endIdx = visiblieCompLastPosition + 17;

        // With nothing laid out both positions are RecyclerView.NO_POSITION, -1, giving start 0
        // and end 16, so the first 16 rows are requested.
        if (startIdx < 0) {
            startIdx = 0;
        }

        if (endIdx > selectionList.size()) {
            endIdx = selectionList.size();
        }

        for (int i = startIdx; i < endIdx; i++) {
            final SearchEntity entity = selectionList.get(i);

            Bitmap bitmap = entity.getBmp();
            if (bitmap == null) {
                // The reply is matched back to this entity by the name in its first 21 bytes.
                String cmd = String.format("p2p_msg.cgi?thumbnail=%s", entity.getFileName());

                Log.e("1208", "PPPPSendToCamera strDid : " + strDID + ", cmd " + cmd);

                NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(), 2009);
            } else {
                if(entity.IsRepresent()) {
                    if(entity.getImageView() != null) {
                        entity.getImageView().setImageBitmap(bitmap);
                    }
                } else {
                    if(entity.getImageView2() != null) {
                        entity.getImageView2().setImageBitmap(bitmap);
                    }
                }
            }
        }

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the Timer's own thread, so it only posts 2006 to msgHandler instead of touching
     * views.
     */
    private class RequestTimeOutTimerTask extends TimerTask {
        @Override
        public void run() {
            msgHandler.sendEmptyMessage(2006);
        }
    }

    /**
     * Binds selectionList rows; aList is that same list object and is used only for the item
     * count, while onBindViewHolder reads selectionList directly.
     */
    public class SearchListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<SearchEntity> aList;

        private RecyclerView recyclerView;
        /**
         * margin, lh1 and lh2 are computed in onCreateViewHolder from the screen width and reused
         * by every bind; lh1 and lh2 are the header and file thumbnail heights.
         */
        private int margin = 0;
        private int lh1 = 0;
        private int lh2 = 0;

        public SearchListAdapter(ArrayList<SearchEntity> myDataset) {
            aList = myDataset;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;

            super.onAttachedToRecyclerView(recyclerView);
        }

        @SuppressLint("InflateParams")
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdcard_item_row_, null);
            // create a new view
            ViewHolder vh = new ViewHolder(v);

            Point size = getDisplaySize();

            margin = getResources().getDimensionPixelOffset(R.dimen.sdcard_thumb_margin);
            int bulletWidth = getResources().getDimensionPixelOffset(R.dimen.sdcard_thumb_bullet_width);
            int typeWidth = getResources().getDimensionPixelOffset(R.dimen.sdcard_thumb_type_width);

            lh1 = 0;
            lh2 = 0;

            int tlw1 = (size.x - (margin * 2) - bulletWidth);
            int tlw2 = (size.x - (margin * 4) - bulletWidth - typeWidth);

            RelativeLayout.LayoutParams plh1 = (RelativeLayout.LayoutParams) vh.thumb.getLayoutParams();
            plh1.width = tlw1;
            plh1.height = tlw1 * 9 / 16;
            lh1 = plh1.height;
            vh.thumb.setLayoutParams(plh1);

            RelativeLayout.LayoutParams plh2 = (RelativeLayout.LayoutParams) vh.thumb_2.getLayoutParams();
            plh2.width = tlw2;
            plh2.height = tlw2 * 9 / 16;
            lh2 = plh2.height;
            vh.thumb_2.setLayoutParams(plh2);

            // These two heights are overwritten a few steps below and again on every bind.
            vh.layout_search_item.getLayoutParams().height = plh1.height + margin;
            vh.layout_search_item_2.getLayoutParams().height = plh1.height + margin;
            vh.layout_flip.getLayoutParams().height = plh1.width * 9 / 16 + margin;
            // Connector line height is half the thumbnail height plus 100 px.
            vh.line_up.getLayoutParams().height = plh1.width * 9 / 16 / 2 + 100;


            int tvCountPos = getResources().getDimensionPixelOffset(R.dimen.sdcard_count_pos);
            int tvDatePos = getResources().getDimensionPixelOffset(R.dimen.sdcard_date_pos);

            RelativeLayout.LayoutParams layoutParamCoungtTextView = (RelativeLayout.LayoutParams) vh.tvCount.getLayoutParams();
            // Count and date text sit inside the thumbnail, a fixed dimension above its bottom
            // edge.
            layoutParamCoungtTextView.topMargin = plh1.height - tvCountPos;
            vh.tvCount.setLayoutParams(layoutParamCoungtTextView);
            vh.tvCount.setPadding(margin, 0, margin, 0);

            RelativeLayout.LayoutParams layoutParamDateTextView = (RelativeLayout.LayoutParams) vh.tvDate.getLayoutParams();
            layoutParamDateTextView.topMargin = plh1.height - tvDatePos;
            vh.tvDate.setLayoutParams(layoutParamDateTextView);

            vh.layout_search_item.getLayoutParams().height = plh2.height + margin;
            vh.layout_search_item_2.getLayoutParams().height = plh2.height + margin;
            vh.layout_flip_2.getLayoutParams().height = plh2.width * 9 / 16 + margin;
            vh.layout_type_2.getLayoutParams().height = plh2.width * 9 / 16 + margin;
            vh.line_up_2.getLayoutParams().height = plh2.width * 9 / 16 / 2 + 100;
            vh.line_down_2.getLayoutParams().height = plh2.width * 9 / 16 / 2 + 100;

            return vh;
        }


        @SuppressLint("SimpleDateFormat")
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final SearchEntity entity = selectionList.get(position);

            //categoryItem
            if (entity.IsRepresent()) {
                holder.layout_search_item.setVisibility(View.VISIBLE);
                holder.layout_search_item_2.setVisibility(View.GONE);

                // An expanded header shows one circle; a collapsed one shows a circle per file
                // kind in the group, three for COLLECTION_ALL.
                if (entity.getCollectionType() == SearchEntity.COLLECTION_ALL) {
                    if (entity.IsHourSelected()) {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.GONE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        // On the lowercased file name, any e selects the event circle, else any d
                        // the door circle, else continuous, so e wins when both occur; the same
                        // test repeats in the branches below.
                        if (entity.getFileName().toLowerCase(Locale.getDefault()).indexOf("e") > -1) {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_event);
                        } else if (entity.getFileName().toLowerCase(Locale.getDefault()).indexOf("d") > -1) {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_door);
                        } else {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_continue);
                        }
                    } else {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.VISIBLE);
                        holder.circle_right_top3.setVisibility(View.VISIBLE);

                        holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_door);
                        holder.circle_right_top2.setImageResource(R.drawable.circle_sdcard_event);
                        holder.circle_right_top3.setImageResource(R.drawable.circle_sdcard_continue);
                    }


                } else if (entity.getCollectionType() == SearchEntity.COLLECTION_C_E) {
                    //continue 또는 event

                    if (entity.IsHourSelected()) {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.GONE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        if (entity.getFileName().toLowerCase(Locale.getDefault()).indexOf("e") > -1) {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_event);
                        } else if (entity.getFileName().toLowerCase(Locale.getDefault()).indexOf("d") > -1) {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_door);
                        } else {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_continue);
                        }
                    } else {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.VISIBLE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_event);
                        holder.circle_right_top2.setImageResource(R.drawable.circle_sdcard_continue);
                    }

                } else if (entity.getCollectionType() == SearchEntity.COLLECTION_C_D) {
                    //continue 또는 door

                    if (entity.IsHourSelected()) {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.GONE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        if (entity.getFileName().toLowerCase(Locale.getDefault()).indexOf("e") > -1) {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_event);
                        } else if (entity.getFileName().toLowerCase(Locale.getDefault()).indexOf("d") > -1) {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_door);
                        } else {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_continue);
                        }
                    } else {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.VISIBLE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_door);
                        holder.circle_right_top2.setImageResource(R.drawable.circle_sdcard_continue);
                    }

                } else if (entity.getCollectionType() == SearchEntity.COLLECTION_E_D) {
                    //event 또는 door

                    if (entity.IsHourSelected()) {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.GONE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        if (entity.getFileName().toLowerCase(Locale.getDefault()).indexOf("e") > -1) {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_event);
                        } else if (entity.getFileName().toLowerCase(Locale.getDefault()).indexOf("d") > -1) {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_door);
                        } else {
                            holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_continue);
                        }
                    } else {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.VISIBLE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_door);
                        holder.circle_right_top2.setImageResource(R.drawable.circle_sdcard_event);
                    }
                } else {
                    // Single-kind groups show one circle whether expanded or not; anything other
                    // than continuous or event falls to the door circle.
                    if (entity.getCollectionType() == SearchEntity.COLLECTION_CONTINUE) {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.GONE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_continue);
                    } else if (entity.getCollectionType() == SearchEntity.COLLECTION_EVENT) {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.GONE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_event);
                    } else {
                        holder.circle_right_top.setVisibility(View.VISIBLE);
                        holder.circle_right_top2.setVisibility(View.GONE);
                        holder.circle_right_top3.setVisibility(View.GONE);

                        holder.circle_right_top.setImageResource(R.drawable.circle_sdcard_door);
                    }
                }


                // Number of files sharing this header's prefix, the header included.
                holder.tvCount.setText(Integer.toString(entity.getCollectionCount()));

                Utility utility = Utility.getInstance(SDCardListActivity.this);
                // The string getDateDBtype builds from the file name is parsed as yyyyMMddHHmmss;
                // if parsing fails the raw file name is shown instead.
                DateFormat fileDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                DateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format_long));

                Date fileDate = null;
                try {
                    fileDate = fileDateFormat.parse(utility.getDateDBtype(entity.getFileName()));
                    holder.tvDate.setText(dateFormat.format(fileDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.tvDate.setText(entity.getFileName());
                }

                // Minus icon and upper connector mark an expanded header, plus icon a collapsed
                // one.
                if (entity.IsHourSelected()) {
                    holder.btn_flip.setImageResource(R.drawable.mc_camera_sdcard_minus_sel);
                    holder.line_up.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_flip.setImageResource(R.drawable.mc_camera_sdcard_plus_sel);
                    holder.line_up.setVisibility(View.GONE);
                }

            } else { //listItem
                holder.layout_search_item.setVisibility(View.GONE);
                holder.layout_search_item_2.setVisibility(View.VISIBLE);

                if (entity.getType() == SearchEntity.FILE_TYPE_EVT) {
                    holder.btn_flip_2.setImageResource(R.drawable.img_sdcard_event);
                } else if (entity.getType() == SearchEntity.FILE_TYPE_SCH) {
                    holder.btn_flip_2.setImageResource(R.drawable.img_sdcard_continue);
                } else if (entity.getType() == SearchEntity.FILE_TYPE_SENSOR_DOOR) {
                    holder.btn_flip_2.setImageResource(R.drawable.img_sdcard_door);
                }

                Utility utility = Utility.getInstance(SDCardListActivity.this);
                DateFormat fileDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // File rows show their time in the date_format_apm pattern, headers in
                // date_format_long.
                DateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format_apm));

                Date fileDate = null;
                try {
                    fileDate = fileDateFormat.parse(utility.getDateDBtype(entity.getFileName()));
                    holder.tvType.setText(dateFormat.format(fileDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.tvType.setText(entity.getFileName());
                }

                // The lower connector continues only when the next row is another file; it is
                // hidden before a header and on the last row.
                if (selectionList.size() > position + 1) {
                    if (selectionList.get(position + 1).IsRepresent()) {
                        holder.line_up_2.setVisibility(View.GONE);
                    } else {
                        holder.line_up_2.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.line_up_2.setVisibility(View.GONE);
                }

            }

            // Heights are reapplied on every bind because a recycled view may last have shown the
            // other section.
            holder.layout_search_item.getLayoutParams().height = lh1 + (margin / 2);
            holder.layout_search_item_2.getLayoutParams().height = lh2 + (margin / 2);

            holder.layout_search_item.invalidate();
            holder.layout_search_item_2.invalidate();


            // The loading placeholder goes in first and is replaced only if the entity already has
            // a bitmap; otherwise callListImages or a later reply fills it.
            holder.thumb.setImageResource(R.drawable.bg_box_loading);
            holder.thumb_2.setImageResource(R.drawable.bg_box_loading);

            // The entity keeps both views; message 12345 and callListImages draw into the one
            // matching its header flag.
            entity.setImageView(holder.thumb);
            entity.setImageView2(holder.thumb_2);

            Bitmap bmp = entity.getBmp();

            if (bmp != null) {
                if (entity.IsRepresent()) {
                    holder.thumb.setImageBitmap(bmp);
                } else {
                    holder.thumb_2.setImageBitmap(bmp);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is captured at bind time, so the click opens the entity that held
                    // this index when the row was bound.
                    requestSelect(position);
                }
            });

            holder.itemView.invalidate();
            Log.e("", "entity.getCollectionCount() ::: " + entity.getCollectionCount());
            holder.btn_flip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A group of one file has nothing to expand, so the button does nothing.
                    if (entity.getCollectionCount() < 2) {
                        return;
                    }

                    // Collapsing rebuilds the rows from MCApplication's list; sortCategory clears
                    // every expanded flag, so no group stays open.
                    if (entity.IsHourSelected()) {

                        entity.setHourSelected(false);
                        arrayList = MCApplication.getInstance().getSearchEntities();

                        sortCategory();

                        Collections.reverse(categoryList);
                        Collections.reverse(selectionList);

                        listAdapter.notifyDataSetChanged();

                        NumberFormat nf = NumberFormat.getInstance();
                        toolbarTvTitle.setText(getString(R.string.live_view_search_view_title)
                            + "(" + nf.format(arrayList.size()) + ")");

                    } else {
                        entity.setHourSelected(true);
                        // Expanding passes the 11-character prefix, which addCategoryItem uses to
                        // find the header and its files.
                        addCategoryItem(position, entity.getFileName().substring(0, 11));
                    }

                }
            });

            selectionList.set(position, entity);
        }


        @Override
        public int getItemCount() {
            if (aList == null)
                return 0;
            return aList.size();
        }
    }


}
