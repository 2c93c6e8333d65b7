/*
 * Builds and sends HTTP requests to a web portal and to caller-supplied URLs, all through one
 * shared asynchronous client. Portal calls join the configured base address with a fixed script
 * path and query key, add form fields or extra query values, then POST or GET. Other calls take a
 * complete URL from the caller. No method returns data: each one sets the timeout on the shared
 * client and hands the reply to the caller's handler, so parsing and UI updates happen there.
 * Because the client is shared, the timeout set by the latest call is the one stored on it.
 */
package com.vallevan.network;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Holds only static members, so callers use it without an instance and every request goes through
 * the same client.
 */
public class HttpManager {

	private static final String TAG = "debug";
	/**
	 * Created once when the class loads and reused by every method. Its timeout is changed in
	 * place before each request, so the value one call sets stays until the next call sets
	 * another.
	 */
	protected static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Read once at class load from the system property vallevan.portal, falling back to the
	 * built-in default when the property is unset. Every api_url starts with '/', so this base is
	 * joined to it with no separator.
	 */
	public static final String VALLEVAN_VIEW_DOMAIN = System.getProperty("vallevan.portal", "https://www.camera-portal.example");
	/**
	 * Timeout in milliseconds for ordinary requests: 3000 ms is three seconds.
	 */
	public static final int REQUEST_TIMEOUT_MS = 3000;
	/**
	 * Longer ten-second timeout, used only by requestAlarm.
	 */
	public static final int REQUEST_SIREN_TIMEOUT_MS = 10000;
	
	
	/**************************************************************************************
	 * 회원 API
	**************************************************************************************/ 
	
	// 로그인
	public static void requestLogin(AsyncHttpResponseHandler handler, String user_id, String user_pw, String device_token, String device_id, String language) {
    	// The query key after '?' picks the action on the server script. The fields below go in
    	// the POST form body.
    	String api_url = "/iot/Registration_iot.php?login_android";
    	String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
    	Log.d(TAG, request_url);
    	
    	// These field names are the keys the server reads, so renaming one here changes the
    	// request even though the Java parameter names differ.
    	RequestParams params = new RequestParams();
    	params.put("user_name", user_id);
    	params.put("user_password", user_pw);
    	params.put("token", device_token);
    	params.put("device_id", device_id);
    	params.put("lang", language);
    	
    	// Set right before the post because the shared client keeps whatever timeout the previous
    	// call left, which may be the ten-second siren value.
    	client.setTimeout(REQUEST_TIMEOUT_MS);
    	client.post(request_url, params, handler);
    }
	
	// 아이디 찾기
	public static void requestFindId(AsyncHttpResponseHandler handler, String email, String language) {
    	String api_url = "/classes/account.php?find_id";
    	String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
    	Log.d(TAG, request_url);
    	
    	RequestParams params = new RequestParams();
    	params.put("user_email", email);
    	params.put("language", language);
    	
    	client.setTimeout(REQUEST_TIMEOUT_MS);
    	client.post(request_url, params, handler);
    }
	
	// 비밀번호 찾기
	public static void requestFindPw(AsyncHttpResponseHandler handler, String user_id, String email, String language) {
    	String api_url = "/classes/account.php?find_pw";
    	String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
    	Log.d(TAG, request_url);
    	
    	RequestParams params = new RequestParams();
    	params.put("user_id", user_id);
    	params.put("user_email", email);
    	params.put("language", language);
    	
    	client.setTimeout(REQUEST_TIMEOUT_MS);
    	client.post(request_url, params, handler);
    }
	
	// 푸시 설정
	public static void requestSetPush(AsyncHttpResponseHandler handler, String user_idx, int state_push, String token, String device_id) {
    	String api_url = "/classes/Registration_mobile.php?set_push";
    	String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
    	Log.d(TAG, request_url);
    	
    	RequestParams params = new RequestParams();
        // The int is sent as its decimal text, so 1 becomes "1". type is always the fixed "1".
        params.put("push", String.valueOf(state_push));
        params.put("useridx", user_idx);
        params.put("type", "1");
        params.put("token", token);
        params.put("device_id", device_id);
        
        client.setTimeout(REQUEST_TIMEOUT_MS);
        client.post(request_url, params, handler);
    }
	
	// 별명수정
	public static void requestModifyCamera(AsyncHttpResponseHandler handler, String userName, String userPassword, String camIp, String camName, String camIdx) {
		String api_url = "/classes/Registration_mobile.php?modifyCam";
		String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
		Log.d(TAG, request_url);
		
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("user_password", userPassword);
		params.put("ip", camIp);
		params.put("name", camName);
		params.put("no", camIdx);
		
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.post(request_url, params, handler);
	}
	
	// 램프설정
	public static void requestLampCamera(AsyncHttpResponseHandler handler, String serialNumber, String p2pKey, int lamp) {
		String api_url = "/classes/Registration_mobile.php?set_lamp";
		String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
		Log.d(TAG, request_url);
		
		RequestParams params = new RequestParams();
		params.put("sn", serialNumber);
		params.put("p2p_key", p2pKey);
		// RequestParams takes the int directly and sends it as text.
		params.put("lamp", lamp);
		
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.post(request_url, params, handler);
	}
	 
	// 카메라 등록
	public static void requestRegisterCamera(AsyncHttpResponseHandler handler, String userName, String userPassword, String camIp, String camName, String udid, String sn, String http, String mac, String model, String autostat) {
		String api_url = "/classes/Registration_mobile.php?registerCam";
		String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
		Log.d(TAG, request_url);
    	
    	RequestParams params = new RequestParams();
    	params.put("user_name", userName);
    	params.put("user_password", userPassword);
    	params.put("ip", camIp);
    	params.put("name", camName);
    	// The udid argument goes out under the key sn, and the sn argument goes out under pass.
    	// Callers must pass values in that order for each to reach its key.
    	params.put("sn", udid);
    	params.put("pass", sn);
    	params.put("http", http);
    	params.put("mac", mac);
    	params.put("mn", model);
        params.put("autoStat", autostat);
        
        client.setTimeout(REQUEST_TIMEOUT_MS);
        client.post(request_url, params, handler);
    }
	
	// 카메라 삭제
	public static void requestRemoveCamera(AsyncHttpResponseHandler handler, String camIdx) {
		String api_url = "/classes/Registration_mobile.php?removeCam";
		String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
		Log.d(TAG, request_url);
		
		RequestParams params = new RequestParams();
		// Only the camera index is sent, with no user credentials.
		params.put("no", camIdx);
		
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.post(request_url, params, handler);
	}
	
	// 패스워드 변경
	public static void requestPwRenewal(AsyncHttpResponseHandler handler, String user_id) {
    	String api_url = "/classes/account.php?renewal";
    	String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
    	Log.d(TAG, request_url);
    	
    	RequestParams params = new RequestParams();
    	params.put("user_name", user_id);
    	
    	client.setTimeout(REQUEST_TIMEOUT_MS);
    	client.post(request_url, params, handler);
    }
	
	// 카메라 알람 히스토리
	public static void requestCameraHistory(AsyncHttpResponseHandler handler, String userName, String userPassword, String history, String idx) {
		String api_url = "/classes/Registration_mobile.php?historyCam";
		String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
		Log.d(TAG, request_url);
		
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("user_password", userPassword);
		params.put("history", history);
		params.put("no", idx);
		
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.post(request_url, params, handler);
	}
	
	// 회원가입
	public static void requestSignup(AsyncHttpResponseHandler handler, String user_id, String user_pw, String user_nickname, String user_email) {
    	String api_url = "/classes/Registration_mobile.php?register";
    	String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
    	Log.d(TAG, request_url);
    	
    	RequestParams params = new RequestParams();
        params.put("user_name", user_id);
        // The one password fills both the new and repeat fields, so the two fields always carry
        // the same value.
        params.put("user_password_new", user_pw);
        params.put("user_password_repeat", user_pw);
        params.put("user_name2", user_nickname);
        params.put("user_email", user_email);
        
        client.setTimeout(REQUEST_TIMEOUT_MS);
        client.post(request_url, params, handler);
    }
	
	// 회원정보 확인
	public static void requestUserInfo(AsyncHttpResponseHandler handler, String user_id, String user_pw) {
    	String api_url = "/classes/account.php?info";
    	String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
    	Log.d(TAG, request_url);
    	
    	RequestParams params = new RequestParams();
    	params.put("user_id", user_id);
    	params.put("user_pw", user_pw);
    	
    	client.setTimeout(REQUEST_TIMEOUT_MS);
    	client.post(request_url, params, handler);
    }
    
	// 회원정보 수정
	public static void requestUpdateUserInfo(AsyncHttpResponseHandler handler, String user_id, String user_pw, String user_name, String user_email, String user_pw_new) {
    	String api_url = "/classes/account.php?modify";
    	String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
    	Log.d(TAG, request_url);
    	
    	RequestParams params = new RequestParams();
        params.put("user_id", user_id);
    	params.put("user_pw", user_pw);
    	params.put("user_name", user_name);
    	params.put("user_email", user_email);
    	params.put("user_pw_new", user_pw_new);
        
        client.setTimeout(REQUEST_TIMEOUT_MS);
        client.post(request_url, params, handler);
    }
    
	// 회원탈퇴
	public static void requestUserExit(AsyncHttpResponseHandler handler, String user_id, String user_pw) {
    	String api_url = "/classes/account.php?account_delete";
    	String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
    	Log.d(TAG, request_url);
    	
    	RequestParams params = new RequestParams();
    	params.put("user_id", user_id);
    	params.put("user_pw", user_pw);
   	
        client.setTimeout(REQUEST_TIMEOUT_MS);
        client.post(request_url, params, handler);
    }

	// camera 패스워드 변경
	public static void requestSetCameraPassword(AsyncHttpResponseHandler handler, String request_url, String camPw) {
		// Unlike the portal calls, the full target URL comes from the caller, and only the pw
		// field is added here.
		Log.d(TAG, request_url);
		
		RequestParams params = new RequestParams();
		params.put("pw", camPw);
		
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.post(request_url, params, handler);
	}
	
	// 카메라 알람
	public static void requestAlarm(AsyncHttpResponseHandler handler, String cmd) {
		Log.d(TAG, cmd);
		
		// Uses the ten-second timeout and leaves it set on the shared client until the next call
		// overrides it.
		client.setTimeout(REQUEST_SIREN_TIMEOUT_MS);
		// A plain GET with no params, so cmd must already be a complete URL including any query.
		client.get(cmd, handler);
	}
	// 실시간 녹화
	public static void requestRecord(AsyncHttpResponseHandler handler, String cmd) {
		Log.d(TAG, cmd);
		
		client.setTimeout(REQUEST_TIMEOUT_MS);
		// Same as requestAlarm but with the ordinary three-second timeout.
		client.get(cmd, handler);
	}
	
	// 카메라 정보
	public static void requestCamInfo(AsyncHttpResponseHandler handler, String userName, String userPassword, String udid) {
		String api_url = "/classes/Login_mobile.php?camInfo";
		String request_url = String.format("%s%s", VALLEVAN_VIEW_DOMAIN, api_url);
		Log.d(TAG, request_url);
		
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("user_password", userPassword);
		params.put("cam_sn", udid);
		
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.post(request_url, params, handler);
	}
	
	// 기존 디바이스 등록자 유무 확인
	public static void requestRegistrationMobile(AsyncHttpResponseHandler handler, String cam_udid, String userIdx) {
    	String api_url = "/classes/Registration_mobile.php?checkUdid";
    	// api_url already holds a '?' query, so the extra values are appended with '&' and
    	// inserted as given. For example, cam_udid "A1" and userIdx "7" produce
    	// ...checkUdid&cam_udid=A1&useridx=7.
    	String request_url = String.format("%s%s&cam_udid=%s&useridx=%s", VALLEVAN_VIEW_DOMAIN, api_url, cam_udid, userIdx);
    	client.setTimeout(REQUEST_TIMEOUT_MS);
    	client.get(request_url, handler);
    }

	/*
	 * IOT 
	 */
	// IOT의 udid 존재 유무 확인
	public static void requestRegistrationIOT(AsyncHttpResponseHandler handler, String udid, String mac) {
		String api_url = "/iot/Registration_iot.php?check_udid";
		String request_url = String.format("%s%s&udid=%s&mac=%s", VALLEVAN_VIEW_DOMAIN, api_url, udid, mac);
		
		Log.e("devlog", "requestRegistrationIOT ::: " + request_url);
		
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.get(request_url, handler);
	}

	// IOT 히스토리
	public static void requestIOTHistory(AsyncHttpResponseHandler handler, String mac) {
		String api_url = "/iot/Registration_iot.php?history";
		String request_url = String.format("%s%s&mac=%s", VALLEVAN_VIEW_DOMAIN, api_url, mac);
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.get(request_url, handler);
	}

	// IOT 수정
	public static void requestIOTModify(AsyncHttpResponseHandler handler, String mac, String camera_idx, String name) {
		String api_url = "/iot/Registration_iot.php?modify";
		String request_url = String.format("%s%s&mac=%s&camera_idx=%s", VALLEVAN_VIEW_DOMAIN, api_url, mac, camera_idx);
		RequestParams params = new RequestParams();
		params.put("name", name);
		client.setTimeout(REQUEST_TIMEOUT_MS);
		// name is passed as params to get, so the library appends it to the query string rather
		// than sending a body.
		client.get(request_url, params, handler);
	}

	// IOT 푸시 설정
	public static void requestIOTModifyPush(AsyncHttpResponseHandler handler, String mac, int state_push) {
		String api_url = "/iot/Registration_iot.php?modify";
		// Uses the same modify action as requestIOTModify but sends push instead of camera_idx and
		// name. %d formats the int, so 1 becomes push=1.
		String request_url = String.format("%s%s&mac=%s&push=%d", VALLEVAN_VIEW_DOMAIN, api_url, mac, state_push);
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.get(request_url, handler);
	}

	// IOT 삭제
	public static void requestIOTDelete(AsyncHttpResponseHandler handler, String useridx, String mac) {
		String api_url = "/iot/Registration_iot.php?delete";
		String request_url = String.format("%s%s&useridx=%s&mac=%s", VALLEVAN_VIEW_DOMAIN, api_url, useridx, mac);
		client.setTimeout(REQUEST_TIMEOUT_MS);
		client.get(request_url, handler);
	}

	/*
	 * 펌웨어 업데이트 버전 정보 확인
	 */
	public static void requestFirmwareVersion(AsyncHttpResponseHandler handler, String firmware_version) {
		String request_url;

		// firmware_version must not be null because equals is called on it. Only exact matches
		// pick a path: "N1-1.0.0" uses the root update script, and "210" uses the MNC-H210 one.
		if (firmware_version.equals("N1-1.0.0")) {
			request_url = VALLEVAN_VIEW_DOMAIN + "/firmware_update/update.php";
		} else if (firmware_version.equals("210")) {
			request_url = VALLEVAN_VIEW_DOMAIN + "/firmware_update/MNC-H210/update.php";
		} else {
			// Any other value, such as "200", falls through to the MNC-H200 script.
			request_url = VALLEVAN_VIEW_DOMAIN + "/firmware_update/MNC-H200/update.php";
		}

		Log.d(TAG, request_url);

		client.setTimeout(REQUEST_TIMEOUT_MS);
		// Sent as a plain GET. The version text is not sent; it only selects the URL.
		client.get(request_url, handler);
	}
	
	
}
