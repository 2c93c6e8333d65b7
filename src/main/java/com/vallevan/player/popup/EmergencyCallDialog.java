/*
 * Shows the emergency call list in a dimmed dialog. Tapping an entry places a phone call to its
 * number, long-pressing asks for confirmation and then removes the entry, and the add button runs
 * a listener supplied by the caller. The list passed to the constructor is shared by reference
 * with the adapter, so removing from it and calling notifyDataSetChanged refreshes the rows. After
 * each deletion, that same list is written back through MCPreferenceManager. One confirmation
 * dialog is built lazily on the first long press and reused, and deletePosition tells its OK
 * handler which row to remove.
 */
package com.vallevan.player.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevan.player.R;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.EmergencyCallEntity;

import java.util.ArrayList;

public class EmergencyCallDialog extends Dialog {
    /**
     * Built on the first call to showDeleteAlert and kept for later calls; it is null until then.
     */
    Dialog showDeleteDialog;
    // Position of the item the reused delete dialog currently applies to
    private int deletePosition;

    /**
     * The confirmation dialog is created only once, so its listeners cannot capture pos and read
     * deletePosition instead, which is updated before every show. For example, long-press row 2
     * and close, then long-press row 0: OK removes index 0, because deletePosition was
     * overwritten.
     */
    private void showDeleteAlert(final int pos){
        if(showDeleteDialog == null){
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout view = (RelativeLayout) li.inflate(R.layout.w_popup, null, false);
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
            TextView txtMessage = (TextView) view.findViewById(R.id.txt_message);
            Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
            ImageButton btnPopupClose = (ImageButton) view.findViewById(R.id.btn_close);

            txtTitle.setText(R.string.app_name );
            txtMessage.setText(R.string.del_message);
            btnConfirm.setText(R.string.ok);


            btnPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog.dismiss();
                    // The adapter sees this removal because it holds the same list. The shortened
                    // list is persisted before the view refresh.
                    entities.remove(deletePosition);
                    MCPreferenceManager.getInstance(context).saveEmergencyCallList(entities);
                    listAdapter.notifyDataSetChanged();
                }
            });
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
            builder1.setView(view);
            // Not cancelable, so neither the back key nor an outside touch closes it; only its two
            // buttons do.
            builder1.setCancelable(false);
            showDeleteDialog = builder1.create();
        }

        deletePosition = pos;
        showDeleteDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.emergency_call_list_layout);

        btnAdd = (Button) findViewById(R.id.btnAdd);

        listView = (ListView) findViewById(R.id.listView);
        btnClose = (ImageButton) findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyCallDialog.this.dismiss();
            }
        });

        // A null add listener leaves the add button without any click handler.
        setClickListener(addClickListener);

        listAdapter = new DataAdapter(context, R.layout.emergency_call_list_item_layout, entities);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmergencyCallEntity entity = entities.get(position);
                // Builds a tel: URI from the stored number and starts ACTION_CALL, which dials
                // directly instead of opening the dialer. This needs the call-phone permission;
                // without it, startActivity throws a SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + entity.getNumber()));
                context.startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showDeleteAlert(position);
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                return true;
            }
        });
    }

    private void setClickListener(View.OnClickListener listener) {
        if(listener != null) {
            btnAdd.setOnClickListener(listener);
        }
    }

    private Context context;
    private ArrayList<EmergencyCallEntity> entities;
    private Button btnAdd;
    private ListView listView;
    private View.OnClickListener addClickListener;
    private DataAdapter listAdapter;
    private ImageButton btnClose;

    /**
     * entities must be non-null, because the adapter and the click handlers use it without checks.
     */
    public EmergencyCallDialog(Context context, ArrayList<EmergencyCallEntity> entities, View.OnClickListener addClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.entities = entities;
        this.addClickListener = addClickListener;
    }

    private class DataAdapter extends BaseAdapter {
        private Context context;
        private int layoutId;
        private ArrayList<EmergencyCallEntity> items;
        private LayoutInflater layoutInflater;
        /**
         * Holds the holder of the row bound last; getView reassigns it on every call before using
         * it, so it carries nothing between rows.
         */
        private ViewHolder viewHolder;

        public DataAdapter(Context context, int layoutId, ArrayList<EmergencyCallEntity> items) {
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public EmergencyCallEntity getItem(int position) {
            return this.items.get(position);
        }

        public ArrayList<EmergencyCallEntity> getObjects() {
            return this.items;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift after a deletion.
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag, which avoids a findViewById on
            // every bind.
            if(convertView == null) {
                convertView = layoutInflater.inflate(layoutId, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            EmergencyCallEntity entity = this.items.get(position);
            // Shows the name followed by the number in parentheses; for example, name Home and
            // number 112 give Home(112).
            String label = String.format("%s(%s)", entity.getName(), entity.getNumber());
            viewHolder.tvName.setText(label);

            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
        }
    }
}
