/*
 * Stores app settings in the default SharedPreferences file. These include login and alert flags,
 * a saved id and password, a notice version, string arrays spread across indexed keys, and an
 * emergency call list kept as a JSON array of per-entry JSON strings. getInstance hands out one
 * shared instance, and each write is committed synchronously before the method returns.
 */
package com.vallevan.player.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallevan.player.models.EmergencyCallEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MCPreferenceManager {
    private final String MC_PREFERENCE_NAME = getClass().getSimpleName();
    private Context context;

    private static final String CAM_DEVICE_LIST_KEY = "camera_list";
    private static final String EMERGENCY_CALL_LIST_KEY = "emergency_call_list";

    private SharedPreferences sp;
    private static MCPreferenceManager instance;

    public MCPreferenceManager(Context context) {
        // Keeps the application context instead of the one passed in. The preferences file itself
        // is looked up with the context passed in.
        this.context = context.getApplicationContext();
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Creates the shared instance lazily on the first call. Later calls ignore their context and
     * return that same object.
     */
    public static MCPreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new MCPreferenceManager(context);
        }
        return instance;
    }

    /**
     * Stores the length under key_size and each element under key_i. For example, key cams with
     * [a, b] writes cams_size=2, cams_0=a and cams_1=b. A later, shorter save leaves the old
     * higher-index entries in place, but loadArray reads only up to the stored size. Returns the
     * result of commit.
     */
    public boolean saveArray(String[] mArray, String key, Context mContext) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putInt(key + "_size", mArray.length);
        for (int i = 0; i < mArray.length; i++) {
            mEdit.putString(key + "_" + i, mArray[i]);
        }
        return mEdit.commit();
    }

    /**
     * A key that was never saved reads as size 0 and gives an empty array. A missing element reads
     * as null.
     */
    public String[] loadArray(String key, Context mContext) {
        int size = sp.getInt(key + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = sp.getString(key + "_" + i, null);
        }
        return array;
    }

    public void setStartupCheck(boolean value) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putBoolean("save_start_up", value);
        mEdit.commit();
    }

    /**
     * The startup and LTE flags default to true when never set. The other booleans below default
     * to false, the notice version to 0 and the strings to empty.
     */
    public boolean getStartupCheck() {

        return sp.getBoolean("save_start_up", true);

    }

    public void setLoginFailList(String value) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putString("save_fail_list", value);
        mEdit.commit();
    }

    public String getLoginFailList() {
        return sp.getString("save_fail_list","");
    }

    public void setLteCheck(boolean value) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putBoolean("save_lte_alert", value);
        mEdit.commit();
    }

    public boolean getLteCheck() {

        return sp.getBoolean("save_lte_alert", true);

    }

    public void setSaveIdCheck(boolean value) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putBoolean("save_id_check", value);
        mEdit.commit();
    }

    public boolean getSaveIdCheck() {

        return sp.getBoolean("save_id_check", false);

    }
    public void setAutoLoginCheck(boolean value) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putBoolean("auto_login_check", value);
        mEdit.commit();
    }

    public boolean getAutoLoginCheck() {

        return sp.getBoolean("auto_login_check", false);

    }


    public void setNoticeCheck(boolean value) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putBoolean("notice_check", value);
        mEdit.commit();
    }

    public boolean getNoticeCheck() {

        return sp.getBoolean("notice_check", false);

    }


    public void setSaveNoticeVer(int value) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putInt("save_notice_ver", value);
        mEdit.commit();
    }

    public int getSaveNoticeVer() {

        return sp.getInt("save_notice_ver", 0);

    }



    public void setSaveId(String value) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putString("save_id", value);
        mEdit.commit();
    }

    public String getSaveId() {

        return sp.getString("save_id","");

    }

    public void setSavePw(String value) {
        SharedPreferences.Editor mEdit = sp.edit();
        mEdit.putString("save_pw", value);
        mEdit.commit();
    }

    public String getSavePw() {

        return sp.getString("save_pw","");

    }

    /**
     * A null list returns without touching storage. An empty list removes the key, so the next
     * load falls back to the built-in defaults.
     */
    public void saveEmergencyCallList(ArrayList<EmergencyCallEntity> emergencyCallList) {
        if (emergencyCallList == null) {
            return;
        }

        List<String> saveList = new ArrayList<>();
        Gson gson = new Gson();

        for (EmergencyCallEntity entity : emergencyCallList) {
            // Each entity becomes its own JSON string, and the list of strings is then serialized
            // again. The load method parses the result in the same two steps.
            saveList.add(gson.toJson(entity));
        }

        SharedPreferences.Editor editor = sp.edit();

        if (saveList.size() > 0) {
            editor.putString(EMERGENCY_CALL_LIST_KEY, gson.toJson(saveList));
        } else {
            editor.remove(EMERGENCY_CALL_LIST_KEY);
        }

        editor.commit();
    }

    public ArrayList<EmergencyCallEntity> loadEmergencyCallList(String _Lang) {
        ArrayList<EmergencyCallEntity> saveList = new ArrayList<>();

        Log.e("hsj","lang : " + _Lang);
        String arrayString = sp.getString(EMERGENCY_CALL_LIST_KEY, "");

        // When nothing is stored, built-in defaults chosen by the language label are returned but
        // not saved. _Lang must be non-null because equals is called on it.
        if (TextUtils.isEmpty(arrayString)) {

            if(_Lang.equals("한국어")) {
                EmergencyCallEntity firstCall = new EmergencyCallEntity();
                firstCall.setName("경찰서");
                firstCall.setNumber("112");
                saveList.add(firstCall);

                EmergencyCallEntity secondCall = new EmergencyCallEntity();
                secondCall.setName("소방서");
                secondCall.setNumber("119");
                saveList.add(secondCall);
            } else {
                EmergencyCallEntity firstCall = new EmergencyCallEntity();
                firstCall.setName("Police");
                firstCall.setNumber("911");
                saveList.add(firstCall);
            }
            return saveList;
        } else {
            Gson gson = new Gson();
            String[] items = gson.fromJson(arrayString, String[].class);

            for (String item : items) {
                // A null entity serializes to the text null, so such entries are skipped instead
                // of becoming null elements in the list.
                if (item == null || item.equals("null")) {
                    continue;
                }
                EmergencyCallEntity entity = gson.fromJson(item, EmergencyCallEntity.class);
                saveList.add(entity);
            }
        }

        return saveList;
    }
}
