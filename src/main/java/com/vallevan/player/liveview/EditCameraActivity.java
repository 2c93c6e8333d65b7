/*
 * Lets the user rename, browse files for, or delete one camera passed in through the
 * "camera_entity" extra. Tapping the name row swaps a label for an edit field and back. Leaving
 * the field that way, or with the keyboard's Done action, trims the text and sends a rename
 * request only when the result is non-empty and differs from the entity's name. A successful
 * rename or delete returns the entity as the activity result and finishes. Back navigation returns
 * the entity only when its name no longer matches the one captured at start. The folder screen's
 * result can replace the shared cameraEntity.
 */
package com.vallevan.player.liveview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.search.FileListViewActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class EditCameraActivity extends Activity {

    private RelativeLayout toolbar;
    private TextView toolbarTvTitle;
    private RelativeLayout searchFolderLayout;
    private TextView ibCameraDelete;
    private InputMethodManager imm;
    private TextView tvCameraName;
    private EditText etCameraName;
    private RelativeLayout cameraNameLayout;
    /**
     * The camera being edited. Both server requests read its idx, every result intent carries it,
     * and a non-null entity from the folder screen replaces it.
     */
    private CameraEntity cameraEntity;
    private ProgressBar pbLoading;
    private String cameraIDX;
    /**
     * Name captured in onCreate; onBackPressed compares against it to decide whether to report a
     * change.
     */
    private String oldCameraName;
    /**
     * Built lazily on the first delete tap and reused by every later tap.
     */
    Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_camera);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setCustomActionBar();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The caller must supply this extra; if it is absent, the next line dereferences null.
        cameraEntity = getIntent().getParcelableExtra("camera_entity");
        cameraIDX = cameraEntity.getIdx();
        tvCameraName = (TextView) findViewById(R.id.tvCameraName);
        tvCameraName.setText(cameraEntity.getName());
        oldCameraName = cameraEntity.getName();
        cameraNameLayout = (RelativeLayout) findViewById(R.id.cameraNameLayout);
        // Works as a toggle keyed on the label's visibility: a first tap opens the field with the
        // label's text, and a second tap writes the trimmed text back to the label, hides the
        // keyboard and attempts the rename.
        cameraNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvCameraName.getVisibility() == View.VISIBLE) {
                    etCameraName.setVisibility(View.VISIBLE);
                    tvCameraName.setVisibility(View.GONE);
                    etCameraName.setText(tvCameraName.getText().toString());
                    // Places the cursor after the last character; for "Front" the selection index
                    // is 5.
                    etCameraName.setSelection(etCameraName.getText().toString().length());
                    etCameraName.requestFocus();
                } else {
                    etCameraName.setVisibility(View.GONE);
                    tvCameraName.setVisibility(View.VISIBLE);
                    tvCameraName.setText(etCameraName.getText().toString().trim());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                    modifyCameraName();
                }
            }
        });
        tvCameraName = (TextView) findViewById(R.id.tvCameraName);
        etCameraName = (EditText) findViewById(R.id.etCameraName);
        // Uses the imm field set above, so the keyboard follows the field's focus: it is shown on
        // gain and hidden on loss.
        etCameraName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    imm.showSoftInput(etCameraName, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                }
            }
        });
        etCameraName.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only Done is consumed; returning false for any other action leaves it to the
                // default handling.
                if(actionId==EditorInfo.IME_ACTION_DONE) {

                    // The check runs before the views are swapped, so an empty or whitespace-only
                    // entry keeps the field visible with its error.
                    if (TextUtils.isEmpty(etCameraName.getText().toString().trim())) {
                        etCameraName.setError(getString(R.string.setting_name_select_view_error_camera_name));
                        return true;
                    }
                    etCameraName.setVisibility(View.GONE);
                    tvCameraName.setVisibility(View.VISIBLE);
                    tvCameraName.setText(etCameraName.getText().toString().trim());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                    String cameraName = etCameraName.getText().toString().trim();
                    if(TextUtils.isEmpty(cameraName)) {
                        etCameraName.setError(getString(R.string.setting_name_select_view_error_camera_name));
                        return true;
                    }
                    etCameraName.setError(null);
                    // An unchanged name sends no request, but the label view has already been
                    // restored.
                    if (cameraName.equals(cameraEntity.getName())) {
                        return true;
                    }
                    requestModifyCamera(cameraName);
                    return true;
                }
                return false;

            }
        });
        searchFolderLayout = (RelativeLayout) findViewById(R.id.searchFolderLayout);
        searchFolderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the permission has to be requested, this tap ends there without opening the
                // browser.
                if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)) {
                    return;
                }

                Intent intent = new Intent(EditCameraActivity.this, FileListViewActivity.class);
                intent.putExtra("camera_entity", cameraEntity);
                // 5003 is the request code that onActivityResult matches to take the returned
                // entity.
                startActivityForResult(intent, 5003);
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
            }
        });
        ibCameraDelete = (TextView) findViewById(R.id.ibCameraDelete);
        ibCameraDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCameraAlert();
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
            }
        });

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true. From 23 on it returns
     * true only when already granted; otherwise it asks for the permission under requestCode and
     * returns false.
     */
    private boolean checkPermission(String permission, final int requestCode) {

        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the shared toolbar layout and hides its settings button. The back button goes through
     * onBackPressed so the name-change result is still reported.
     */
    private void setCustomActionBar() {
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbarTvTitle = (TextView) findViewById(R.id.txt_title);
        ImageButton ibSetting = (ImageButton) findViewById(R.id.btn_setting);
        ImageButton ibBack = (ImageButton) findViewById(R.id.btn_back);
        toolbarTvTitle.setText(getString(R.string.edit_camera_view_title));
        ibSetting.setVisibility(View.GONE);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Like the Done path, this reads the field trimmed, so a whitespace-only name fails the
     * empty check and surrounding spaces do not make a name count as changed.
     */
    private void modifyCameraName() {
        final String cameraName = etCameraName.getText().toString().trim();
        if (TextUtils.isEmpty(cameraName)) {
            etCameraName.setError(getString(R.string.setting_name_select_view_error_camera_name));
            return;
        }
        if (cameraName.equals(cameraEntity.getName())) {
            return;
        }
        requestModifyCamera(cameraName);
    }

    /**
     * Shows the spinner, then sends the user's stored credentials, an empty string after the
     * password, the new name and the camera's idx. The entity's name changes only in onSuccess, so
     * a failure leaves it as before and the user can try again.
     */
    private void requestModifyCamera(final String name) {
        pbLoading.setVisibility(View.VISIBLE);

        MCApplication mcApplication = MCApplication.getInstance();
        final String id = mcApplication.getUserName();
        final String password = mcApplication.getUserPassword();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pbLoading.setVisibility(View.GONE);
                // Decoded with the platform default charset and only logged; success is judged by
                // the callback, not the body.
                String result = new String(responseBody);
                Log.d("debug", "modify cam : " + result);
                // The local entity takes the new name only after the server accepted it; the
                // caller then receives the updated copy and the screen closes.
                cameraEntity.setName(name);
                Intent intent = new Intent();
                intent.putExtra("camera_entity", cameraEntity);
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pbLoading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
            }
        };
        HttpManager.requestModifyCamera(handler, id, password, "", name, cameraEntity.getIdx());
    }

    /**
     * Because the dialog is cached, the inflate and listener setup below run only on the first
     * call.
     */
    public void deleteCameraAlert() {
        if (deleteDialog == null) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.w_popup,
                    null, false);

            TextView tvTitle = (TextView) layout.findViewById(R.id.txt_title);
            TextView tvMessage = (TextView) layout.findViewById(R.id.txt_message);
            Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
            ImageButton ibClose = (ImageButton) layout.findViewById(R.id.btn_close);

            tvTitle.setText(R.string.app_name);
            tvMessage.setText(getResources().getString(R.string.del_message));
            btnConfirm.setText(R.string.ok);

            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the request goes out, and no spinner is shown while
                    // the delete runs.
                    deleteDialog.dismiss();
                    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String result = new String(responseBody);
                            Log.d("debug", result);
                            Intent intent = new Intent();
                            intent.putExtra("camera_entity", cameraEntity);
                            // Marks the result as a deletion. A rename result sets no flag, and
                            // the back path sets it to false.
                            intent.putExtra("is_delete", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
                        }
                    };
                    HttpManager.requestRemoveCamera(handler, cameraEntity.getIdx());
                }
            });

            // Not cancelable, so back or an outside touch does not close it; only the close button
            // or confirm does.
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setView(layout);
            dlg.setCancelable(false);
            deleteDialog = dlg.create();
        }
        deleteDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code, or without RESULT_OK, are ignored.
        if (requestCode == 5003) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // This local shadows the field. A null extra keeps the current entity, but the label
            // is still refreshed from it.
            CameraEntity cameraEntity = data.getParcelableExtra("camera_entity");
            if (cameraEntity != null) {
                this.cameraEntity = cameraEntity;
            }
            tvCameraName.setText(this.cameraEntity.getName());
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
        // A rename that succeeds here finishes on its own, so this branch reports a name changed
        // through the folder screen's returned entity.
        if(!cameraEntity.getName().equals(oldCameraName)){
            Intent intent = new Intent();
            intent.putExtra("camera_entity", cameraEntity);
            intent.putExtra("is_delete", false);
            setResult(RESULT_OK, intent);
        }
        // When the name is unchanged no result is set, so the caller gets Android's default
        // RESULT_CANCELED with no data.
        EditCameraActivity.this.finish();
    }

}
