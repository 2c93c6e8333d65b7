/*
 * Collects a name and a phone number in a dimmed dialog and keeps them as an EmergencyCallEntity,
 * which a caller reads through getEntity once the dialog has been dismissed. The OK handler builds
 * the entity only when both fields are non-empty. The close button dismisses without touching the
 * entity, so getEntity then returns what was there before: null, unless setEntity was called.
 */
package com.vallevan.player.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.vallevan.player.R;
import com.vallevan.player.models.EmergencyCallEntity;

public class EmergencyCallAddDialog extends Dialog {
    /**
     * Replaces the window attributes with a fresh LayoutParams that carries only the dim flag at
     * 0.8, then inflates the layout and wires the two buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.emergency_call_add_layout);

        etName = findViewById(R.id.etName);
        etNumber = findViewById(R.id.etNumber);

        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                // An empty name or number leaves the dialog open and the entity unchanged.
                // TextUtils.isEmpty only rejects zero length, so a string of spaces passes.
                if(TextUtils.isEmpty(name)) return;

                String number = etNumber.getText().toString();
                if(TextUtils.isEmpty(number)) return;

                entity = new EmergencyCallEntity();
                entity.setName(name);
                entity.setNumber(number);

                // The entity is assigned before dismiss, so anything reacting to the dismissal can
                // already read it.
                dismiss();
            }
        });

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private EditText etName;
    private EditText etNumber;
    private Button btnOk;
    private ImageButton btnClose;

    private EmergencyCallEntity entity;
    private Context context;

    public EmergencyCallAddDialog(Context context) {
        // The translucent no-title platform theme gives the dialog no title bar and a see-through
        // background behind the layout.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
    }

    public EmergencyCallEntity getEntity() {
        return entity;
    }

    public void setEntity(EmergencyCallEntity entity) {
        this.entity = entity;
    }
}
