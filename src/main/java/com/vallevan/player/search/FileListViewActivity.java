/*
 * Shows the stored snapshot and video files of one camera in a grid, and lets the user open them
 * in another app, delete them, or share a selection of them. onCreate reads the camera from the
 * intent, refresh fills arrayList with one MCFileEntity per stored path, and DataAdapter binds
 * that same list to the grid. Tapping the toolbar's choice label turns on isCheckable, which makes
 * cells show checkboxes and makes taps toggle selection instead of opening or deleting. Cancel
 * ends selection mode, and so does a share whose chooser returns RESULT_OK. Image thumbnails are
 * built on ThumbsThread workers and handed back through handler on the main thread, while video
 * thumbnails are made inline during binding.
 */
package com.vallevan.player.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.managers.MCFileManager;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.MCFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileListViewActivity extends Activity {
    private boolean isBusy;
    private String strDID;

    private TextView toolbarTvTitle;
    private ImageButton btn_back;

    /**
     * Single list behind the grid: DataAdapter is built with this same object as its fileList, so
     * adding, removing or toggling entries here is what the grid shows after notifyDataSetChanged.
     */
    private ArrayList<MCFileEntity> arrayList;
    private GridView gridView;
    private DataAdapter listAdapter;
    private TextView tvEmpty;
    private ProgressBar pbLoading;

    private CameraEntity cameraEntity;

    /**
     * Target size in pixels for image thumbnails cut by ThumbsThread; extractThumbnail scales and
     * center-crops the source into this box.
     */
    private final int THUMBNAIL_WIDTH = 227;
    private final int THUMBNAIL_HEIGHT = 70;

    private TextView txt_choice;
    private RelativeLayout toolbar_bottom;

    private TextView txt_share;
    private TextView txt_cancel;

    /**
     * When true, cells show checkboxes, and taps or long presses on a thumbnail toggle selection
     * rather than opening the file or asking to delete it.
     */
    private boolean isCheckable = false;
    private boolean isSelectedImage = false, isSelectedVideo = false;

    /**
     * Kept in a field because the close and confirm listeners built in DeleteDialogShow dismiss
     * the dialog by reading this field after it is shown.
     */
    Dialog deleteDialog;
    boolean isPrivacyModeEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filelist_view);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initToolbar();

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        // The caller must pass a CameraEntity under camera_entity, since getDid is called on it at
        // once; its id picks which camera's files refresh lists.
        cameraEntity = getIntent().getParcelableExtra("camera_entity");
        strDID = cameraEntity.getDid();

        gridView = (GridView) findViewById(R.id.gridView);

        // initList must run before refresh, since refresh fills arrayList and notifies
        // listAdapter, both created there.
        initList();
        refresh();
    }

    private void initList() {
        arrayList = new ArrayList<>();

        listAdapter = new DataAdapter(this, R.layout.album_cell, arrayList);
        gridView.setAdapter(listAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MCFileEntity item = (MCFileEntity) parent.getAdapter().getItem(position);

                moveMediaView(position);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MCFileEntity entity = arrayList.get(position);
                DeleteDialogShow(entity);
                return true;
            }
        });

    }

    private void moveMediaView(int pos) {
        MCFileEntity item = arrayList.get(pos);
        // Files are handed out through the app's FileProvider authority as a content URI, so the
        // viewer app reads them through the read grant added below rather than by raw path.
        Uri targetUri = FileProvider.getUriForFile(getApplicationContext(), "com.vallevan.player.fileprovider", new File(item.getFilePath()));

        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        // Only image and AVI entries get data and a MIME type; any other file type leaves the
        // intent without data.
        if (item.getFileType() == MCFileEntity.FILE_TYPE_IMAGE) {
            intent.setDataAndType(targetUri, "image/*");
        } else if (item.getFileType() == MCFileEntity.FILE_TYPE_AVI) {
            intent.setDataAndType(targetUri, "video/*");
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Querying for a matching activity first means startActivity is reached only when some app
        // can handle the type; otherwise a toast naming the file is shown.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);
        if (resInfo.size() == 0) {
            Toast.makeText(this, "\"" + item.getFileName() + "\" 을 확인할 수 있는 앱이 설치되지 않았습니다.", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(intent);
        }
    }

    private void DeleteDialogShow(MCFileEntity entity) {
        if (deleteDialog != null) {
            deleteDialog = null;
        }


        // The message is the bare file name in quotes followed by the localized delete question,
        // e.g. a path /x/y/a.jpg gives "a.jpg" plus that text.
        String strMsg = "\"" + FilenameUtils.getName(entity.getFilePath()) + "\"" + getString(R.string.live_view_search_view_message_delete_question);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.w_popup, null, false);
        final TextView txtTitle = (TextView) layout.findViewById(R.id.txt_title);
        TextView txtMessage = (TextView) layout.findViewById(R.id.txt_message);
        Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
        ImageButton btn_x = (ImageButton) layout.findViewById(R.id.btn_close);

        txtTitle.setText(R.string.app_name);
        txtMessage.setText(strMsg);
        btn_confirm.setText(R.string.ok);

        btn_x.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog closes before the delete runs; on success this entity is dropped from
                // arrayList and the empty label updated, on failure the list stays as it was and a
                // toast reports it.
                deleteDialog.dismiss();

                if (MCFileManager.removeSnapshotFile(entity.getFilePath())) {
                    arrayList.remove(entity);

                    listAdapter.notifyDataSetChanged();
                    tvEmpty.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    CommonUtils.showToastMessage(FileListViewActivity.this, getString(R.string.live_view_search_view_message_delete_failed));
                }
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        // Assigning deleteDialog before show makes it available to both button listeners, which
        // can only fire once the dialog is visible.
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    private void refresh() {
        // Removing every element of the list from itself empties it while keeping the same object
        // the adapter holds.
        arrayList.removeAll(arrayList);

        ArrayList<String> list = new ArrayList<>();
        // MCFileManager fills the path list for this camera id; each path becomes an unchecked
        // entity, so a refresh always discards any selection.
        MCFileManager.getSnapshotFiles(getApplicationContext(), strDID, list);

        for (String path : list) {

            MCFileEntity entity = new MCFileEntity(path);
            entity.setFileChecked(false);
            arrayList.add(entity);

        }

        listAdapter.notifyDataSetChanged();

        tvEmpty.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void initToolbar() {
        toolbarTvTitle = (TextView) findViewById(R.id.txt_title);
        btn_back = (ImageButton) findViewById(R.id.btn_back);

        txt_choice = (TextView)findViewById(R.id.txt_choice);
        txt_choice.setVisibility(View.VISIBLE);

        toolbarTvTitle.setText(getString(R.string.filelist_view_title));

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Entering selection mode hides the choice label, shows the bottom share/cancel bar and
        // rebinds all cells so their checkboxes appear; toolbar_bottom is assigned further down in
        // this method, before any click can arrive.
        txt_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txt_choice.setVisibility(View.GONE);
                toolbar_bottom.setVisibility(View.VISIBLE);

                isCheckable = true;

                listAdapter.notifyDataSetChanged();
            }
        });

        toolbar_bottom = (RelativeLayout)findViewById(R.id.toolbar_bottom);

        txt_share = (TextView)findViewById(R.id.txt_share);
        txt_cancel = (TextView)findViewById(R.id.txt_cancel);

        // The bottom bar stays hidden until selection mode is entered.
        toolbar_bottom.setVisibility(View.GONE);

        txt_share.setOnClickListener(new View.OnClickListener() { // share
            @Override
            public void onClick(View v) {

                // Nothing is shared when the list is null or empty.
                if(arrayList == null || arrayList != null  && arrayList.size() == 0) return;

                ArrayList<MCFileEntity> shareFilesList = new ArrayList<>();

                // 선택된 파일 추출
                for(int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).getFileChecked()) {
                        shareFilesList.add(arrayList.get(i));
                    }
                }

                if(shareFilesList.size() == 0){
                    Toast.makeText(FileListViewActivity.this, "No Data", Toast.LENGTH_SHORT).show();
                    return;
                }

                // checkFiles shows its own toast when it rejects the set, so this only returns.
                if (!checkFiles(shareFilesList)) return;

                // The bars switch back at once, but isCheckable and the checks stay until
                // onActivityResult sees RESULT_OK from the chooser.
                toolbar_bottom.setVisibility(View.GONE);
                txt_choice.setVisibility(View.VISIBLE);

                // One file goes out through ACTION_SEND with request 112, several through
                // ACTION_SEND_MULTIPLE with request 111.
                if(shareFilesList.size() == 1) {
                    share(shareFilesList);
                } else {
                    // 멀티파일 전송
                    shareMulti(shareFilesList);
                }
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel leaves selection mode, clears every check and rebinds the cells so the
                // checkboxes disappear.
                toolbar_bottom.setVisibility(View.GONE);
                txt_choice.setVisibility(View.VISIBLE);
                checkedCancel();
                isCheckable = false;

                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Decides whether a selection can be shared: images in any number, a video only alone, and
     * never images and videos together. For example two images pass, one video passes, two videos
     * fail with file_list_error_2, and one image plus one video fails with file_list_error_1
     * because the mixed check runs first. A null or empty list returns false without a toast.
     */
    private boolean checkFiles(ArrayList<MCFileEntity> tmpArrayList) {
        boolean bImage = false, bVideo = false;

        if (tmpArrayList == null || tmpArrayList != null && tmpArrayList.size() == 0) return false;

        for (int i = 0; i < tmpArrayList.size(); i++) {
            if (tmpArrayList.get(i).getFileType() == MCFileEntity.FILE_TYPE_IMAGE)
                bImage = true;
            if (tmpArrayList.get(i).getFileType() == MCFileEntity.FILE_TYPE_AVI)
                bVideo = true;
        }

        if (bImage && bVideo) {
            Toast.makeText(this, R.string.file_list_error_1, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (bVideo && tmpArrayList.size() > 1) {
            Toast.makeText(this, R.string.file_list_error_2, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Unchecks every entry in place and resets the two selection-kind flags; callers still clear
     * isCheckable and notify the adapter themselves.
     */
    private void checkedCancel(){
        if(arrayList == null || arrayList != null  && arrayList.size() == 0) return;

        // 선택된 파일 취소
        for(int i = 0; i < arrayList.size(); i++){
            MCFileEntity item = arrayList.get(i);
            item.setFileChecked(false);
            arrayList.set(i, item);
        }

        isSelectedImage = false;
        isSelectedVideo = false;

    }

    /**
     * Reached only with two or more files that passed checkFiles, which rules out any video in
     * that case, so the MIME type is taken from the first item alone.
     */
    private void shareMulti(ArrayList<MCFileEntity> fileList) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        MCFileEntity item = fileList.get(0);
        if (item.getFileType() == MCFileEntity.FILE_TYPE_IMAGE)
            shareIntent.setType("image/*");
        else {
            shareIntent.setType("video/*");
        }

        ArrayList<Uri> files = new ArrayList<>();

        // Each path becomes a FileProvider content URI, and the whole list is sent as the
        // EXTRA_STREAM array.
        for(int i = 0; i < fileList.size(); i++){
            String realPath = fileList.get(i).getFilePath();
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.vallevan.player.fileprovider", new File(realPath));
            files.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Request code 111 lets onActivityResult recognize this chooser when it returns.
        startActivityForResult(Intent.createChooser(shareIntent, "Share Image!"), 111);
    }

    private void share(ArrayList<MCFileEntity> fileList) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // The type comes from the single selected item, which may be an image or a video.
        MCFileEntity item = fileList.get(0);
        if(item.getFileType() == MCFileEntity.FILE_TYPE_IMAGE)
            shareIntent.setType("image/*");
        else {
            shareIntent.setType("video/*");
        }

        String realPath = fileList.get(0).getFilePath();
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.vallevan.player.fileprovider", new File(realPath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivityForResult(Intent.createChooser(shareIntent, "Share Image!"), 112);
    }

    /**
     * Puts item back at position and redraws the grid 350 ms later through a Handler on the
     * calling thread; removing then re-adding keeps the list's size and order.
     */
    private void updateCheckedChange(int position, MCFileEntity item) {
        arrayList.remove(position);
        arrayList.add(position, item);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
            }
        }, 350);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds all cells on return so they show the current check state and any thumbnails
        // finished meanwhile.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void PPPPMsgNotify(String did, int type, int param) {
        Log.d("ipcam", "PPPPMsgNotify  did:" + did + " type:" + type + " param:" + param);
    }

    public void showToast(String strMessage) {
        Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int strID) {
        Toast.makeText(this, getResources().getString(strID), Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int strID) {
        Toast.makeText(this, getResources().getString(strID), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either share chooser coming back with RESULT_OK ends selection mode and clears every
        // check; any other result keeps the current selection.
        if (requestCode == 111 || requestCode == 112) {
            if (resultCode == RESULT_OK) {

                checkedCancel();
                isCheckable = false;
                listAdapter.notifyDataSetChanged();

            }
        }
    }

    private void AudioData(byte[] pcm, int len) {
    }

    private void CallBack_H264Data(String did, byte[] h264Buff, int type, int h264Len) {
    }

    private void VideoData(String did, byte[] buf, int h264Data, int len, int width, int height, int timestamp, int videoSec, int index) {
    }

    /**
     * Returns RESULT_OK to the caller with is_privacy set to true, then closes the activity.
     */
    private void finishByPrivacyMode() {
        Intent intent = new Intent();
        intent.putExtra("is_privacy", true);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }


    /**
     * Binds arrayList entries to album_cell views, reusing inflated cells through a ViewHolder
     * kept in each cell's tag.
     */
    public class DataAdapter extends BaseAdapter {
        private Context context;
        private int layoutId;
        private ArrayList<MCFileEntity> fileList;
        private LayoutInflater layoutInflater;
        private ViewHolder viewHolder;

        public DataAdapter(Context context, int resource, ArrayList<MCFileEntity> fileList) {
            this.context = context;
            this.layoutId = resource;
            this.fileList = fileList;

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public MCFileEntity getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            View cell = convertView;

            // A new cell is inflated and its views looked up once; a recycled cell gets them back
            // from its tag. The viewHolder field is overwritten on every call and is read only
            // within that call.
            if (cell == null) {
                cell = layoutInflater.inflate(layoutId, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.ivSnapshot = (ImageView) cell.findViewById(R.id.ivSnapshot);
                viewHolder.ivPlay = (ImageView) cell.findViewById(R.id.ivPlay);
                viewHolder.tvName = (TextView) cell.findViewById(R.id.tvName);
                viewHolder.check_sel = (CheckBox) cell.findViewById(R.id.check_sel);

                cell.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) cell.getTag();
            }


            MCFileEntity entity = arrayList.get(pos);
            // The checkbox is visible only in selection mode, and then mirrors the entity's
            // checked flag.
            if (isCheckable) {
                viewHolder.check_sel.setVisibility(View.VISIBLE);
                if (entity.getFileChecked()) {
                    viewHolder.check_sel.setChecked(true);
                } else {
                    viewHolder.check_sel.setChecked(false);
                }
            } else {
                viewHolder.check_sel.setVisibility(View.GONE);
            }


            if (entity.getFileType() == MCFileEntity.FILE_TYPE_IMAGE) {
                viewHolder.ivPlay.setVisibility(View.GONE);
                // The entity remembers this ImageView so the handler can put the finished
                // thumbnail into it later.
                entity.setImageView(viewHolder.ivSnapshot);

                // A cached thumbnail is shown at once; otherwise a daemon ThumbsThread builds one,
                // and once it is stored on the entity later binds take this first branch.
                if (entity.getBmp() != null) {
                    viewHolder.ivSnapshot.setImageBitmap(entity.getBmp());
                } else {
                    ThumbsThread t = new ThumbsThread(FileListViewActivity.this, entity);
                    t.setDaemon(true);
                    t.start();
                }
            } else if (entity.getFileType() == MCFileEntity.FILE_TYPE_AVI) {
                viewHolder.ivPlay.setVisibility(View.VISIBLE);

                Log.e("", "entity.pos() : " + pos + ", entity.check" + entity.getFileChecked());

                // Video thumbnails are decoded here on the binding thread each time the cell is
                // bound, with bg_box as the fallback when none can be made.
                Bitmap bitmap = getVidioThumbnail(entity.getFilePath());
                if (bitmap != null) {
                    viewHolder.ivSnapshot.setImageBitmap(bitmap);
                } else {
                    viewHolder.ivSnapshot.setImageResource(R.drawable.bg_box);
                }

                viewHolder.ivPlay.setVisibility(View.VISIBLE);
            }

            // Hyphens in the file name show as dots, e.g. a-b-c displays as a.b.c.
            viewHolder.tvName.setText(entity.getFileName().replace("-", "."));

            // Each bind installs fresh listeners that capture this pos, so a recycled cell acts on
            // the position it was last bound to.
            viewHolder.check_sel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MCFileEntity item = arrayList.get(pos);
                    if (item.getFileChecked()) {
                        item.setFileChecked(false);
                    } else {
                        item.setFileChecked(true);
                    }

                    // fileList and arrayList are the same list, so both calls write the same slot;
                    // the redraw comes through updateCheckedChange.
                    arrayList.set(pos, item);
                    fileList.set(pos, item);

                    updateCheckedChange(pos, item);
                }
            });

            viewHolder.ivSnapshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In selection mode a tap toggles the entry; otherwise it opens the file in a
                    // viewer app.
                    if (isCheckable) { //  CheckBox 클릭
                        MCFileEntity item = arrayList.get(pos);
                        item.setFileChecked(!item.getFileChecked());

                        arrayList.set(pos, item);
                        fileList.set(pos, item);

                        updateCheckedChange(pos, item);

                    } else {
                        moveMediaView(pos);
                    }
                }
            });

            // Delete
            viewHolder.ivSnapshot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // In selection mode a long press also toggles the entry; otherwise it asks to
                    // delete the file.
                    if (isCheckable) {
                        MCFileEntity item = arrayList.get(pos);
                        item.setFileChecked(!item.getFileChecked());

                        arrayList.set(pos, item);
                        fileList.set(pos, item);

                        updateCheckedChange(pos, item);
                    } else {
                        MCFileEntity item = arrayList.get(pos);
                        DeleteDialogShow(item);
                    }
                    return true;
                }
            });

            return cell;
        }

        /**
         * Asks ThumbnailUtils for a micro-sized frame of the video; the result is null when no
         * frame can be produced, and the call is skipped below FROYO, leaving null.
         */
        public Bitmap getVidioThumbnail(String sourceFilePath) {
            Bitmap bitmap = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                bitmap = ThumbnailUtils.createVideoThumbnail(sourceFilePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                if (bitmap != null) {
                    return bitmap;
                }
            }

            return bitmap;
        }


        /**
         * Looks up the MediaStore thumbnail path for the video whose MediaStore id is fileId,
         * returning the DATA column of the first matching row, or null when no row matches.
         */
        private String getThumbnailPath(String fileId) {
            Uri thumbUri;

            thumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Video.Thumbnails.DATA};
            String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
            String[] selectionArgs = new String[]{fileId};
            //Here fileId is the id of the video file.
            Cursor thumbCursor = getContentResolver().query(thumbUri, projection, selection, selectionArgs, null);
            if (!thumbCursor.moveToFirst()) {
                if (thumbCursor != null) {
                    thumbCursor.close();
                }
                return null;
            }
            String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            Log.e("TTTT", "Step3");
            if (thumbCursor != null) {
                thumbCursor.close();
            }
            return thumbPath;
        }

        private class ViewHolder {

            ImageView ivSnapshot;
            ImageView ivPlay;
            TextView tvName;
            CheckBox check_sel;
        }

    }

    /**
     * Loads one image file and shrinks it to THUMBNAIL_WIDTH by THUMBNAIL_HEIGHT off the main
     * thread; it only stores the result on the entity and posts the entity to handler, leaving all
     * view changes to the main thread.
     */
    class ThumbsThread extends Thread {
        Context context;
        MCFileEntity entity;

        public ThumbsThread(Context context, MCFileEntity entity) {
            this.context = context;
            this.entity = entity;
        }

        @Override
        public void run() {
            Bitmap bitmap = MCFileManager.loadBitmapFromFile(context, entity.getFilePath());
            Bitmap bmp_thumbs = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
            entity.setBmp(bmp_thumbs);

            Message msg = new Message();
            msg.obj = entity;
            // The message carries the entity itself as obj, and handleMessage reads the bitmap and
            // target view from it.
            handler.sendMessage(msg);

        }

    }

    // 썸네일과 리스트 어댑터 리로드를 위하여..
    Handler handler = new Handler() {
        // Runs on the main thread, as handler is created along with the activity; a non-null
        // thumbnail goes into the ImageView saved by getView and the grid rebinds, while a null
        // one leaves bg_box in that view.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MCFileEntity item = (MCFileEntity) msg.obj;
            ImageView imageView = item.getImageView();
            Bitmap bitmap = item.getBmp();

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                listAdapter.notifyDataSetChanged();
            } else {
                imageView.setImageResource(R.drawable.bg_box);
            }

        }
    };

    public void startFileMediaScan(Context context, final File file) {

        // Requests a media scan of the one file; the completion callback only logs the scanned
        // path and the resulting URI.
        MediaScannerConnection.scanFile(
                FileListViewActivity.this
                , new String[]{file.getAbsolutePath()}
                , null
                , new
                        MediaScannerConnection
                                .OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.e("", "startFileMediaScan result path ::: " + path);
                                Log.e("", "startFileMediaScan result uri ::: " + uri);
                            }
                        });
    }

    public void CallBack_RecvFromCamera(String did, byte[] buf, int len, int count) {

    }

    public void CallBack_Snapshot(String did, byte[] buff, int length) {

    }

    public void CallBack_PlayBackEvent(String cameraId, String dates, String filename, String reserved, int fileCount) {

    }

    public void CallBack_PlayFileInfo(String cameraId, String fileName, String filePath, String fileUrl, int fileSize, int height, int isDownload, int playTime, int totalTime) {

    }
}
