/*
 * A settings-screen preference whose widget area holds a text view showing a stored string, by
 * default the app's version name. showAppVersion fills that string from the package manager, and
 * onBindView copies it into the widget each time the row is bound, so the call must come before
 * binding for the version to appear; otherwise the text stays empty.
 */
package com.vallevan.player.liveview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.vallevan.player.R;

public class PreferenceSetting extends Preference{

    
    String version = "";
    
    public PreferenceSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_setting);
    }

    TextView mView = null;
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        mView = (TextView)view.findViewById(R.id.preference_setting_widget);
        
        if(mView != null)
        {
            mView.setText(version);
        }
    }

    public void showAppVersion(){
        
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version="1.0.0";
        } 
    }
    
    /**
     * Writes only to the view from the last bind and leaves version unchanged, so the next bind
     * puts version back.
     */
    public void setValue(String value){
        if(mView != null){
            mView.setText(value);
        }
    }
    
    public void getValue(){
        if(mView != null){
            mView.getText().toString();
        }
    }
    
}
