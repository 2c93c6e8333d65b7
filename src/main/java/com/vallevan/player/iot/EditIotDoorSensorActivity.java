/*
 * Screen for editing one door sensor record: renaming it, switching its push flag, linking it to a
 * camera or unlinking it, and deleting it. onCreate reads the sensor and the camera list from the
 * launching intent, builds the list of cameras that can be linked, and wires the listeners. Each
 * change is sent through HttpManager. Success handlers update iotEntity and then call updateInfo,
 * which redraws the push label, switch, linked-camera name and the four disable views from that
 * entity. The caller receives the entity as a result on a successful delete (is_delete true), or
 * on back when the name differs from the one loaded at start.
 */
package com.vallevan.player.iot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * The activity keeps iotEntity as its only record of server state. Every view refresh reads from
 * it, so a handler must update the entity before it calls updateInfo.
 */
public class EditIotDoorSensorActivity extends Activity {

    private RelativeLayout toolbar;
    private TextView toolbarTvTitle;

    private RelativeLayout iotCameraNameLayout;
    private TextView ibIotConnectDelete;
    private RelativeLayout cameraNameLayout;
    private TextView tvCameraName;
    private RelativeLayout disable1;
    private View disable2;
    private RelativeLayout disable3;
    private View disable4;
    private EditText etCameraName;
    private TextView ibCameraDelete;
    private TextView tvIotCameraName;
    private TextView tvPush;
    private Switch ibPush;
    /**
     * Holds the sensor being edited. onCreate reads it from the "entity_iot" extra and
     * dereferences it at once, so that extra must be present.
     */
    private IOTEntity iotEntity;
    private ProgressBar pbLoading;
    /**
     * The initial empty list is replaced by the "camera_list" extra in onCreate. It is used both
     * to build the link candidates and to look up the linked camera's name in updateInfo.
     */
    private ArrayList<CameraEntity> cameraEntities = new ArrayList<>();
    /**
     * Holds the name at launch. onBackPressed compares the current name against it to decide
     * whether to return a result.
     */
    private String oldCameraName;
    /**
     * Holds the sensor MAC captured once in onCreate. It is sent with every modify and push
     * request.
     */
    private String iot_mac;

    /**
     * Holds the link candidates built in onCreate. Each map stores the camera name under ITEM_KEY
     * and its idx string under ITEM_IDX.
     */
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
    IotCameraListAdapter adapter;
    Dialog alertDialog;
    Dialog alertDialogFinish;
    /**
     * Holds the name of the camera picked in the selection dialog. The adapter compares each row's
     * name with it to mark the row as selected.
     */
    String select_soft_camera_name = "";
    String ITEM_KEY = "key";
    /**
     * Holds the idx of the camera picked in the selection dialog. The value "0" is sent when
     * nothing is picked, and requestModifyIot then stores link 0.
     */
    String select_soft_camera = "0";
    String ITEM_IDX = "idx";

    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_iot_door);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setCustomActionBar();

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        // iotEntity must be assigned before the views are filled in, because the code below reads
        // its name, MAC and push flag.
        iotEntity = intent.getParcelableExtra("entity_iot");
        cameraEntities = intent.getParcelableArrayListExtra("camera_list");
        iot_mac = iotEntity.getIotMac();

        tvCameraName = (TextView) findViewById(R.id.tvCameraName);
        tvIotCameraName = (TextView) findViewById(R.id.tvIotCameraName);

        disable1 = (RelativeLayout)findViewById(R.id.disable1);
        disable2 = findViewById(R.id.disable2);
        disable3 = (RelativeLayout) findViewById(R.id.disable3);
        disable4 = findViewById(R.id.disable4);

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        tvCameraName.setText(iotEntity.getIotName());
        oldCameraName = iotEntity.getIotName();

        tvPush = (TextView) findViewById(R.id.tvPush);
        ibPush = (Switch) findViewById(R.id.ibPush);
        // The listener is registered before updateInfo runs. The first setChecked call inside
        // updateInfo therefore reaches requestSetPush, whose guard ignores it.
        ibPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                requestSetPush(checked);
            }
        });

        updateInfo();

        // Collect the cameras sharing the sensor's public MAC prefix
        for (int idx = 0; idx < cameraEntities.size(); idx++) {
            // Cameras are skipped unless both MACs have at least 14 characters, because substring
            // throws otherwise.
            if (cameraEntities.get(idx).getPublicMAC().length() >= 14
                    && iotEntity.getIotPublicMAC().length() >= 14) {
                String cameraMacPrefix = cameraEntities.get(idx).getPublicMAC().substring(0, 14);
                if (iotEntity.getIotPublicMAC().substring(0, 14).equals(cameraMacPrefix)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(ITEM_KEY, cameraEntities.get(idx).getName());
                    map.put(ITEM_IDX, cameraEntities.get(idx).getIdx());
                    arraylist.add(map);
                }
            }
        }

        iotCameraNameLayout = (RelativeLayout) findViewById(R.id.iotCameraNameLayout);
        iotCameraNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no camera sharing the MAC prefix, only an informational popup is shown, so
                // no link request can be made.
                if (arraylist.size() == 0) {
                    alertShow("알림", getResources().getString(R.string.iot_non_link_camera));

                } else {
                    alertCreate(arraylist);
                    alertDialog.show();
                }
            }
        });

        cameraNameLayout = (RelativeLayout) findViewById(R.id.cameraNameLayout);
        cameraNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row toggles between showing the name and editing it. Leaving edit
                // mode this way copies the trimmed text back and submits it through
                // modifyCameraName.
                if (tvCameraName.getVisibility() == View.VISIBLE) {
                    etCameraName.setVisibility(View.VISIBLE);
                    tvCameraName.setVisibility(View.GONE);
                    etCameraName.setText(tvCameraName.getText().toString());
                    etCameraName.setSelection(etCameraName.getText().toString().length());
                    etCameraName.requestFocus();

                } else {
                    etCameraName.setVisibility(View.GONE);
                    tvCameraName.setVisibility(View.VISIBLE);
                    tvCameraName.setText(etCameraName.getText().toString().trim());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);

                    modifyCameraName();
                }
            }
        });

        etCameraName = (EditText) findViewById(R.id.etCameraName);
        // The keyboard follows the focus of the edit field, so it is shown on entering edit mode
        // and hidden when focus leaves.
        etCameraName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(etCameraName, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                }
            }
        });

        etCameraName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {


                    // An empty or whitespace-only name keeps the field in edit mode and shows an
                    // error. A non-empty name switches back to the label view.
                    if (!TextUtils.isEmpty(etCameraName.getText().toString().trim())) {

                        etCameraName.setVisibility(View.GONE);
                        tvCameraName.setVisibility(View.VISIBLE);
                        tvCameraName.setText(etCameraName.getText().toString().trim());

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);

                        String tempCamName = etCameraName.getText().toString().trim();

                        if (TextUtils.isEmpty(tempCamName)) {
                            etCameraName.setError(getString(R.string.setting_name_select_view_error_camera_name));
                            return true;
                        }

                        etCameraName.setError(null);

                        // An unchanged name is accepted without a network call. For example,
                        // renaming "Door" to " Door " trims to "Door" and stops here.
                        if(tempCamName.equals(iotEntity.getIotName()))
                            return true;

                        modifyCameraName();
                        return true;
                    } else {
                        etCameraName.setError(getString(R.string.setting_name_select_view_error_camera_name));
                        return true;
                    }
                }
                return false;
            }
        });

        ibCameraDelete = (TextView) findViewById(R.id.ibCameraDelete);
        ibCameraDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The delete dialog is shown first and the keyboard is hidden afterwards, so an
                // open edit field does not keep the keyboard over the popup.
                deleteCameraAlert();
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);

            }
        });
        ibIotConnectDelete = (TextView) findViewById(R.id.iotConnectdisable);
        ibIotConnectDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraUnConnectAlert();
            }
        });
    }

    /**
     * Fills the shared toolbar layout with this screen's title and hides its settings button. The
     * back button goes through onBackPressed, so toolbar back and system back return the same
     * result.
     */
    private void setCustomActionBar() {
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbarTvTitle = (TextView) findViewById(R.id.txt_title);

        ImageButton setting = (ImageButton) findViewById(R.id.btn_setting);
        ImageButton back = (ImageButton) findViewById(R.id.btn_back);

        toolbarTvTitle.setText(getString(R.string.edit_iot_door_sensor_title));

        setting.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
    }

    /**
     * Validates the edit field before sending. Empty input sets an error, an unchanged name
     * returns silently, and any other name goes to requestModifyIot with an empty idx, so the link
     * is left as it is.
     */
    private void modifyCameraName() {
        String cameraName = etCameraName.getText().toString().trim();
        if (TextUtils.isEmpty(cameraName)) {
            etCameraName.setError(getString(R.string.setting_name_select_view_error_camera_name));
            return;
        }

        if (cameraName.equals(iotEntity.getIotName()))
            return;

        requestModifyIot(cameraName, "");
    }

    /**
     * Sends one modify request for the sensor. An empty string for name or idx means that field is
     * not applied locally on success. Callers use (name, "") to rename, ("", "0") to unlink and
     * ("", idx) to link.
     */
    private void requestModifyIot(final String name, final String idx) {
        pbLoading.setVisibility(View.VISIBLE);
        HttpManager.requestIOTModify(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("debug", "modify cam : " + new String(responseBody));

                if (!name.equals(""))
                    iotEntity.setIotName(name);

                // idx comes from a camera's idx string or the literal "0". It is parsed as an int
                // here, so a non-numeric idx would throw inside the success callback.
                if (!idx.equals(""))
                    iotEntity.setIotLink(Integer.parseInt(idx));

                // Redraws from the updated entity. After an unlink, link 0 hides the disable views
                // and clears the camera name.
                updateInfo();
                pbLoading.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure iotEntity is left untouched, so the screen keeps showing the previous
                // state apart from the toast.
                pbLoading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
            }
        }, iot_mac, idx, name);
    }



    /**
     * Builds the confirmation popup on first use and reuses it afterwards. Confirming sends the
     * delete request using the user idx from MCApplication and the sensor MAC.
     */
    public void deleteCameraAlert() {

        if (null == deleteDialog) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.w_popup, null, false);

            TextView title = (TextView) layout.findViewById(R.id.txt_title);
            TextView message = (TextView) layout.findViewById(R.id.txt_message);
            Button confirm = (Button) layout.findViewById(R.id.btn_confirm);
            ImageButton close = (ImageButton) layout.findViewById(R.id.btn_close);

            title.setText(R.string.app_name);
            message.setText(getResources().getString(R.string.del_message));
            confirm.setText(R.string.ok);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();

                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the request completes. On failure the user
                    // stays on this screen with only a toast.
                    deleteDialog.dismiss();
                    String userIDX = MCApplication.getInstance().getUserIDX();

                    HttpManager.requestIOTDelete(new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            Log.d("debug", new String(responseBody));

                            // A successful delete returns the entity with is_delete true and
                            // finishes, so the caller can remove the sensor from its list.
                            Intent intent = new Intent();
                            intent.putExtra("iot_entity", iotEntity);
                            intent.putExtra("is_delete", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
                        }
                    },userIDX, iotEntity.getIotMac());
                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            // With setCancelable(false), the popup can only be closed through its close or confirm
            // buttons.
            builder.setCancelable(false);

            deleteDialog = builder.create();
        }
        deleteDialog.show();
    }

    /**
     * Both dialogs are created lazily by their alert methods and kept for the life of the
     * activity.
     */
    Dialog deleteDialog, unConnectDialog;
    /**
     * Asks for confirmation and then sends idx "0", which requestModifyIot stores as link 0 on
     * success, removing the camera link.
     */
    public void cameraUnConnectAlert() {
        if (null == unConnectDialog) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.w_popup, null, false);

            TextView title = (TextView) layout.findViewById(R.id.txt_title);
            TextView message = (TextView) layout.findViewById(R.id.txt_message);
            Button confirm = (Button) layout.findViewById(R.id.btn_confirm);
            ImageButton close = (ImageButton) layout.findViewById(R.id.btn_close);

            title.setText(R.string.app_name);
            message.setText(getResources().getString(R.string.unconnect_message));
            confirm.setText(R.string.ok);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unConnectDialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unConnectDialog.dismiss();
                    requestModifyIot("", "0");
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            unConnectDialog = builder.create();
        }
        unConnectDialog.show();
    }

    /**
     * Hides the keyboard, then returns a result only if the name differs from oldCameraName. A
     * changed link or push flag alone leaves the result unset before finish.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);

        if (!iotEntity.getIotName().equals(oldCameraName)) {

            Intent intent = new Intent();
            intent.putExtra("iot_entity", iotEntity);
            intent.putExtra("is_delete", false);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Sends the new push state and updates the stored flag only after the server responds.
     */
    private void requestSetPush(final boolean isPush) {
        // These two guards drop calls where the requested state equals the stored one. That
        // happens each time updateInfo syncs the switch, at start and after every response.
        if (isPush && iotEntity.getIotPush())
            return;
        if (!isPush && !iotEntity.getIotPush())
            return;

        pbLoading.setVisibility(View.VISIBLE);
        // The value sent is read from the switch's current state rather than from isPush.
        int iotPush = 0;
        if (ibPush.isChecked())
            iotPush = 1;
        else
            iotPush = 0;

        HttpManager.requestIOTModifyPush(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The stored flag is set from the state this request sent. updateInfo then calls
                // setChecked with the value the switch already holds, so the listener stops at the
                // guard.
                Log.d("ipcam", new String(responseBody));
                iotEntity.setIotPush(isPush ? 1 : 0);
                updateInfo();
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the stored flag is unchanged, so updateInfo sets the switch back to
                // it. For example, turning the switch on with the stored flag off sets it off
                // again, and the listener's call then stops at the guard.
                updateInfo();
                pbLoading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.network_check_login, Toast.LENGTH_SHORT).show();
            }
        }, iot_mac, iotPush);
    }

    /**
     * Rebuilds the push label, the switch and the linked-camera section from iotEntity. Every
     * successful or failed request calls it.
     */
    private void updateInfo() {
        if (iotEntity.getIotPush())
            tvPush.setText(getString(R.string.app_setting_view_item_push_1));
        else
            tvPush.setText(getString(R.string.app_setting_view_item_push_2));

        ibPush.setChecked(iotEntity.getIotPush());

        // The camera name is cleared and the disable views hidden first, so they only appear again
        // when the link matches a camera below.
        tvIotCameraName.setText("");

        disable_content_gone();

        // Link 0 means no camera. A non-zero link whose idx is missing from cameraEntities leaves
        // the name blank and the views hidden.
        if (iotEntity.getIotLink() != 0) {
            for (int idx = 0; idx < cameraEntities.size(); idx++) {
                CameraEntity entity = cameraEntities.get(idx);
                // The match is by string. For example, link 7 matches a camera idx of "7" but not
                // "07".
                if (entity.getIdx().equals(String.valueOf(iotEntity.getIotLink()))) {
                    tvIotCameraName.setText(entity.getName());

                    disable_content_visible();
                    break;
                }
            }
        }
    }

    /**
     * Builds a fresh selection dialog on each open, with the selection reset so a previous choice
     * never carries over. Confirming sends the chosen idx, or "0" if no row was tapped.
     */
    private void alertCreate(final ArrayList<HashMap<String, String>> array) {
        if (alertDialog != null) {
            alertDialog = null;
        }

        select_soft_camera_name = "";
        select_soft_camera = "0";

        LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.w_popup_iot_select, null, false);

        TextView title = (TextView) layout.findViewById(R.id.txt_title);
        ListView cameraList = (ListView) layout.findViewById(R.id.list_iot_door_camera);
        Button confirm = (Button) layout.findViewById(R.id.btn_confirm);
        ImageButton close = (ImageButton) layout.findViewById(R.id.btn_close);

        title.setText(R.string.iot_alert_select_camera);

        adapter = new IotCameraListAdapter(this, R.layout.iot_door_list_item, array);
        cameraList.setAdapter(adapter);
        cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the tapped row's name and idx. The list is then redrawn so that getView
                // marks the row whose name matches.
                select_soft_camera_name = array.get(i).get(ITEM_KEY);
                select_soft_camera = array.get(i).get(ITEM_IDX);
                adapter.notifyDataSetChanged();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is started before the dialog closes, and the result is shown through
                // updateInfo when the response arrives.
                requestModifyIot("", select_soft_camera);
                alertDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing resets only the idx. The name is reset on the next alertCreate.
                select_soft_camera = "0";
                alertDialog.dismiss();
            }
        });

        // Unlike the other popups, this builder does not call setCancelable(false).
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        alertDialog = builder.create();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private class IotCameraListAdapter extends BaseAdapter {
        private Context context;
        private int layoutId;
        private ArrayList<HashMap<String, String>> arrayList;
        private ViewHolder viewHolder;
        private LayoutInflater layoutInflater;

        public IotCameraListAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> array) {
            this.context = context;
            this.layoutId = layoutId;
            arrayList = array;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and sets the row text to the camera name under ITEM_KEY.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            viewHolder = new ViewHolder();

            if (convertView == null) {
                convertView = layoutInflater.inflate(layoutId, parent, false);
            }
            viewHolder.list_value = (TextView) convertView.findViewById(R.id.list_value);
            String key_value = arrayList.get(position).get(ITEM_KEY);
            viewHolder.list_value.setText(key_value);

            // Selection is decided by name, so two candidates with the same name are both marked
            // when either one is tapped.
            if(key_value.equals(select_soft_camera_name))
                viewHolder.list_value.setSelected(true);
            else viewHolder.list_value.setSelected(false);

            Log.e("tester", "key_value : " + key_value);
            Log.e("tester", "select_soft_camera_name : " + select_soft_camera_name );

            return convertView;
        }
        private class ViewHolder {
            TextView list_value;
        }
    }

    /**
     * Builds and shows a new single-message popup each call. Both of its buttons only dismiss it.
     */
    private void alertShow(String titleString, String message) {
        if (alertDialogFinish != null) {
            alertDialogFinish = null;
        }

        LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.w_popup, null, false);

        TextView title = (TextView) layout.findViewById(R.id.txt_title);
        TextView messageTextView = (TextView) layout.findViewById(R.id.txt_message);
        Button confirm = (Button) layout.findViewById(R.id.btn_confirm);
        ImageButton close = (ImageButton) layout.findViewById(R.id.btn_close);

        title.setText(R.string.app_name);
        messageTextView.setText(message);
        confirm.setText(R.string.ok);
        close.setVisibility(View.VISIBLE);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogFinish.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogFinish.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setCancelable(false);
        alertDialogFinish = builder.create();
        alertDialogFinish.show();
    }

    /**
     * Hides the four views. updateInfo calls this before deciding whether a linked camera was
     * found.
     */
    private void disable_content_gone(){
        disable1.setVisibility(View.GONE);
        disable2.setVisibility(View.GONE);
        disable3.setVisibility(View.GONE);
        disable4.setVisibility(View.GONE);

    }
    /**
     * Shows the four views. updateInfo calls this only when the link matches a camera in
     * cameraEntities.
     */
    private void disable_content_visible(){
        disable1.setVisibility(View.VISIBLE);
        disable2.setVisibility(View.VISIBLE);
        disable3.setVisibility(View.VISIBLE);
        disable4.setVisibility(View.VISIBLE);

    }
}
