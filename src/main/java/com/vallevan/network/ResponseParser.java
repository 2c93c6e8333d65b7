/*
 * Turns server and camera responses into model objects, caller-supplied builders and lists, and
 * success flags. Most methods feed a byte array to an Android XmlPullParser, walk its START_TAG
 * and END_TAG events, and read element text with nextText. The walk stops at the closing root
 * element (the lamp reply ends on "xml" instead) or at end of document. Parse errors are printed,
 * and whatever was read before the error is kept. Camera settings, streaming info and recording
 * lists arrive as plain text and are split with StringTokenizer. Login parsing also links IOT
 * devices to cameras already parsed through checkIot.
 */
package com.vallevan.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.vallevan.player.R;
import com.vallevan.player.common.StringUtil;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.CameraSettingEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.models.IOTHistoryEntity;
import com.vallevan.player.models.LampEntity;
import com.vallevan.player.models.ModifyEntity;
import com.vallevan.player.models.RegisterCameraEntity;
import com.vallevan.player.models.RegisterEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.models.StreamingEntity;
import com.vallevan.player.models.UserInfoEntity;
import com.vallevan.utils.DateUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResponseParser {
	private static final String LOG_TAG = "debug";

	/**
	 * Every method is static and the class keeps no per-call state, so instances are not needed to
	 * use it.
	 */
	public ResponseParser() {
	}

	/**
	 * login parse
	 * 
	 * @param data
	 * @return
	 */
	public static boolean parseLoginResponse(byte[] data,
			ArrayList<CameraEntity> cameraList, StringBuilder useridx,
			StringBuilder push, StringBuilder notice, StringBuilder expires, ArrayList<IOTEntity> iotList) {
		// Results go back through the caller's builders and lists by appending, so a reused
		// StringBuilder concatenates old and new text. The return value depends only on the status
		// element. A null cameraList or iotList is swapped for a local list, so entries parsed
		// into it are not visible to the caller. A null builder throws NullPointerException at its
		// first append. The outer catch takes that exception and ends the parse.
		boolean ret = false;

		if (data == null) {
			return ret;
		}

		if (cameraList == null) {
			cameraList = new ArrayList<CameraEntity>();
		}
		
		if(iotList == null){
			iotList = new ArrayList<IOTEntity>();
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		XmlPullParser xpp = Xml.newPullParser();

		int status = 0;
		int event;
		boolean hasData = false;
		
		int iotCount = 0;

		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			CameraEntity camera = null;
			IOTEntity iot = null;

			// Ending on the closing root tag means any elements after root are never visited.
			while (event != XmlPullParser.END_DOCUMENT && !hasData) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						try {
							// A non-numeric status is logged and skipped here, so status stays 0
							// and the method returns false.
							status = Integer.parseInt(xpp.nextText());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase("useridx")) {
						useridx.append(xpp.nextText());
					} else if (name.equalsIgnoreCase("push")) {
						push.append(xpp.nextText());
					} else if (name.equalsIgnoreCase("notice")) {
						notice.append(xpp.nextText());
					} else if (name.equalsIgnoreCase("expires")) {
						expires.append(xpp.nextText());
					} else if (name.equalsIgnoreCase("item")) {
						// A fresh entity is started at each item. The camera_ tags that follow
						// fill it in until the matching end tag adds it to cameraList.
						camera = new CameraEntity();
					} 
					
					else if (name.equalsIgnoreCase("iot_door")){
						// Each iot_door opens a new IOTEntity. The child tags below fill it in
						// until the closing iot_door adds it.
						iot = new IOTEntity();
						
						Log.e(LOG_TAG, "iot create");
					}
					
					else if (camera != null || iot != null) {

						if (name.equalsIgnoreCase("camera_idx")) {
							camera.setIdx(xpp.nextText());
						} else if (name.equalsIgnoreCase("camera_url")) {
							camera.setUrl(xpp.nextText());
						} else if (name.equalsIgnoreCase("camera_name")) {
							camera.setName(xpp.nextText());
						} else if (name.equalsIgnoreCase("camera_model")) {
							camera.setModel(xpp.nextText());
						} else if (name.equalsIgnoreCase("camera_SN")) {
							camera.setSerialNumber(xpp.nextText());
						} else if (name.equalsIgnoreCase("camera_http")) {
							camera.setHttpPort(xpp.nextText());
						} else if (name.equalsIgnoreCase("camera_rtsp")) {
							camera.setRtspPort(xpp.nextText());
						} else if (name.equalsIgnoreCase("camera_history")) {
							camera.setHistory(xpp.nextText());
						} else if (name.equalsIgnoreCase("camera_PublicIP")) {
							camera.setPublicIP(xpp.nextText());
						} else if (name.equalsIgnoreCase("camera_PublicMAC")) {
							camera.setPublicMAC(xpp.nextText());
						} 
						else if (name.equalsIgnoreCase("camera_p2p_key")){
							camera.setDid(xpp.nextText());
						}
						else if (name.equalsIgnoreCase("camera_lamp")) {
							// Integer.valueOf on a non-numeric lamp value throws. Unlike status,
							// it has no local catch, so the outer catch ends the whole parse, and
							// later items and devices are not read.
							camera.setLamp(Integer.valueOf(xpp.nextText()));
						} 
						
						/**
						 * IOT Logic
						 */						
						if (name.equalsIgnoreCase("iot_link")){							
							iot.setIotLink(Integer.valueOf(xpp.nextText()));
							
							Log.e(LOG_TAG, "iot link : " + iot.getIotLink());
						}else if (name.equalsIgnoreCase("iot_name")){
							iot.setIotName(xpp.nextText());
							Log.e(LOG_TAG, "iot name : " + iot.getIotName());
						}else if (name.equalsIgnoreCase("iot_model")){
							iot.setIotModel(xpp.nextText());
							Log.e(LOG_TAG, "iot model : " + iot.getIotModel());
						}else if (name.equalsIgnoreCase("iot_mac")){
							iot.setIotMac(xpp.nextText());
							Log.e(LOG_TAG, "iot mac : " + iot.getIotMac());
						}else if (name.equalsIgnoreCase("iot_battery")){
							iot.setIotBattery(Integer.valueOf(xpp.nextText()));
							Log.e(LOG_TAG, "iot battery : " + iot.getIotBattery());
						}else if (name.equalsIgnoreCase("iot_value")){
							iot.setIotValue(Integer.valueOf(xpp.nextText()));
							Log.e(LOG_TAG, "iot value : " + iot.getIotValue());
						}else if (name.equalsIgnoreCase("iot_push")){
							iot.setIotPush(Integer.valueOf(xpp.nextText()));
						}else if (name.equalsIgnoreCase("iot_version")){
							iot.setIotVersion(xpp.nextText());
						}else if (name.equalsIgnoreCase("iot_PublicMAC")){
							iot.setIotPublicMAC(xpp.nextText());
							Log.e(LOG_TAG, "iot public mac : " + iot.getIotPublicMAC());
						}else if (name.equalsIgnoreCase("iot_last_update_time")){
							iot.setIotLastUpdateTime(xpp.nextText());	
							Log.e(LOG_TAG, "iot last update time : " + iot.getIotLastUpdateTime());
						}
						
					}
					
					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					// The camera reference stays set after it is added. A new item replaces it
					// with a fresh entity.
					if (tag.equalsIgnoreCase("item") && camera != null) {
						cameraList.add(camera);
					}
					
					else if (tag.equalsIgnoreCase("iot_door") && iot != null) {
						// checkIot only searches cameras already in cameraList. A device can be
						// linked only to an item that came before its iot_door in the document.
						iotList.add(iot);
						
						checkIot(cameraList, iot.getIotLink());
						// A link of 0 marks a device attached to no camera, and those devices are
						// counted here. Link 0 is still passed to checkIot first, so a listed
						// camera whose idx is "0" would also be marked.
						if(iot.getIotLink() == 0)iotCount++;
					}
					
					else if (tag.equalsIgnoreCase("root")) {
						hasData = true;
					}
					break;

				default:
					break;

				}
				event = xpp.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.e(LOG_TAG, "iot count : " + iotCount);
		// extra entry standing for IOT devices not linked to any camera
		if(iotCount > 0){
			// This runs after the try block, so the summary entry is added even when parsing
			// stopped early. For example, three iot_door elements with links 0, 5 and 0 give
			// iotCount 2. Camera "5" is set to iotType 1 and its count goes up by one. A last
			// CameraEntity with iotType 0 and iotCount 2 is appended.
			CameraEntity camera = new CameraEntity();
			camera.setIotType(0);
			camera.setIotCount(iotCount);
			cameraList.add(camera);
		}

		// Only a status of exactly 1 counts as success. Lists may be filled even when the result
		// is false.
		if (status == 1) {
			ret = true;
		}

		return ret;
	}
	
	/**
	 * Does a linear search for the first camera whose idx string equals the decimal text of
	 * iotLink. It sets that camera's iotType to 1 and adds one to its iotCount. For example, link
	 * 12 matches idx "12" but not "012". Only the first match is updated. A camera with a null idx
	 * throws NullPointerException, which reaches the caller's catch. The caller ignores the
	 * returned flag.
	 */
	private static boolean checkIot(ArrayList<CameraEntity> cameraList, int iotLink){
		
		if(cameraList == null || cameraList.size() <= 0) return false;
		
		for(int i = 0;i < cameraList.size(); i++){			
			if(cameraList.get(i).getIdx().equals(String.valueOf(iotLink))){
				cameraList.get(i).setIotType(1);
				cameraList.get(i).setIotCount(cameraList.get(i).getIotCount() + 1);
				
				return true;
			}
		}
		
		return false;
	}

	/**
	 * ID 찾기
	 * 
	 * @param data
	 * @return
	 */
	public static boolean parseFindIdResponse(byte[] data, StringBuilder statusText,
			StringBuilder id) {
		// Returns true only when status is 1. The found name and the status text are appended to
		// the caller's builders, so pass empty ones.
		boolean ret = false;

		if (data == null) {
			return ret;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		XmlPullParser xpp = Xml.newPullParser();

		int status = 0;
		int event;
		boolean hasData = false;
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && !hasData) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						try {
							String sta = xpp.nextText();
							status = Integer.parseInt(sta);
							// statusText receives the raw status text only after it parses as an
							// integer. A non-numeric status leaves statusText unchanged and the result
							// false.
							statusText.append(sta);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase("user_name")) {
						// Each user_name element is appended. Two such elements would be joined
						// into one string in id.
						id.append(xpp.nextText());
					}
					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("root")) {
						hasData = true;
					}
					break;

				default:
					break;

				}
				event = xpp.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status == 1) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 비밀번호 찾기
	 * 
	 * @param data
	 * @return
	 */
	public static boolean parseFindPwResponse(byte[] data, StringBuilder statusText,
			StringBuilder no) {
		// Works like the ID lookup, but collects the user_no element into no. Success again means
		// a status of 1.
		boolean ret = false;

		if (data == null) {
			return ret;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		XmlPullParser xpp = Xml.newPullParser();

		int status = 0;
		int event;
		boolean hasData = false;
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && !hasData) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						try {
							String sta = xpp.nextText();
							status = Integer.parseInt(sta);
							// As in the ID lookup, statusText is appended only when the status is
							// numeric.
							statusText.append(sta);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase("user_no")) {
						// Repeated user_no elements concatenate in the builder and are not
						// replaced.
						no.append(xpp.nextText());
					}
					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("root")) {
						hasData = true;
					}
					break;

				default:
					break;

				}
				event = xpp.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status == 1) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 비밀번호 변경
	 * 
	 * @param data
	 * @return
	 */
	public static boolean parsePwChangeResponse(byte[] data, StringBuilder sta) {
		// Reads only the status element. The caller gets the raw text in sta when it is numeric
		// and true when it equals 1.
		boolean ret = false;

		if (data == null) {
			return ret;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		XmlPullParser xpp = Xml.newPullParser();

		int status = 0;
		int event;
		boolean hasData = false;
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && !hasData) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						try {
							String s = xpp.nextText();
							status = Integer.parseInt(s);
							sta.append(s);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("root")) {
						hasData = true;
					}
					break;

				default:
					break;

				}
				event = xpp.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status == 1) {
			ret = true;
		}

		return ret;
	}

	/*
	 * XML Parse
	 */

	/**
	 * 장치 수정
	 * 
	 * @param bytes
	 * @return
	 */
	public static ModifyEntity parseModifyCamResponse(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		ModifyEntity modifyEntity = new ModifyEntity();

		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(bais, null);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 녹화파일 히스토리
	 * 
	 * @param bytes
	 * @return
	 */
	public static ModifyEntity parseCameraHistoryResponse(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		ModifyEntity modifyEntity = new ModifyEntity();

		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(bais, null);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Stores status as raw text without converting or checking it, so the caller decides what
	 * counts as success. The entity is returned even when the parse fails partway. Null is
	 * returned only for null input.
	 */
	public static RegisterEntity parseSignupResponse(byte[] bytes) {

		if (bytes == null) {
			return null;
		}

		RegisterEntity registerEntity = new RegisterEntity();

		boolean returnData = false;
		int event;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && returnData == false) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						registerEntity.setStatus(xpp.nextText());
					}

					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("item")) {

					} else if (tag.equalsIgnoreCase("root")) {
						returnData = true;
					}
					break;

				default:
					break;

				}

				event = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return registerEntity;
	}

	/**
	 * Uses the same steps as parseSignupResponse: a status string copied into a new
	 * RegisterEntity, with the entity returned unless the input is null.
	 */
	public static RegisterEntity parseRegisterResponse(byte[] bytes) {

		if (bytes == null) {
			return null;
		}

		RegisterEntity registerEntity = new RegisterEntity();

		boolean returnData = false;
		int event;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && returnData == false) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						registerEntity.setStatus(xpp.nextText());
					}

					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("item")) {

					} else if (tag.equalsIgnoreCase("root")) {
						returnData = true;
					}
					break;

				default:
					break;

				}

				event = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return registerEntity;
	}

	/**
	 * 램프
	 * 
	 * @param bytes
	 * @return
	 */
	public static LampEntity parseLampResponse(byte[] bytes) {
		// This reply is read until a closing xml tag instead of root. Both status and lamp are
		// kept as the strings sent by the server.
		if (bytes == null) {
			return null;
		}

		LampEntity lampEntity = new LampEntity();

		boolean returnData = false;
		int event;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && returnData == false) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						lampEntity.setStatus(xpp.nextText());
					} else if (name.equalsIgnoreCase("lamp")) {
						lampEntity.setLamp(xpp.nextText());
					}

					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("xml")) {
						returnData = true;
					}
					break;

				default:
					break;

				}

				event = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lampEntity;
	}

	/**
	 * 유저정보 입력
	 * 
	 * @param bytes
	 * @return
	 */
	public static UserInfoEntity parseUserInfoResponse(byte[] bytes) {
		// Copies status, name and email as text into a new UserInfoEntity. Missing elements leave
		// the entity's defaults in place.
		if (bytes == null) {
			return null;
		}

		UserInfoEntity userEntity = new UserInfoEntity();

		boolean returnData = false;
		int event;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && returnData == false) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						userEntity.setStatus(xpp.nextText());
					} else if (name.equalsIgnoreCase("name")) {
						userEntity.setName(xpp.nextText());
					} else if (name.equalsIgnoreCase("email")) {
						userEntity.setEmail(xpp.nextText());
					}

					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("root")) {
						returnData = true;
					}
					break;

				default:
					break;

				}

				event = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userEntity;
	}

	/**
	 * 장치등록
	 * 
	 * @param bytes
	 * @return
	 */
	public static RegisterCameraEntity parseRegisterCameraResponse(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		RegisterCameraEntity registerCameraEntity = new RegisterCameraEntity();

		boolean returnData = false;
		int event;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && returnData == false) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						// Strips only newline characters, so "\n1\n" becomes "1". Carriage returns
						// and spaces are kept. The camera_no element is stored as the entity's
						// idx.
						registerCameraEntity.setStatus(xpp.nextText().replace("\n", ""));
					} else if (name.equalsIgnoreCase("camera_no")) {
						registerCameraEntity.setIdx(xpp.nextText().replace("\n", ""));
					}

					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("root")) {
						returnData = true;
					}
					break;

				default:
					break;

				}

				event = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return registerCameraEntity;
	}

	/**
	 * 장치 정보 조회
	 * 
	 * @param bytes
	 * @return
	 */
	public static CameraEntity parseCameraInfoResponse(byte[] bytes) {
		// Fills one CameraEntity from camera_ elements wherever they appear, without waiting for
		// an item. If the reply holds several items, later values overwrite earlier ones. The
		// status is read but not stored, so the caller cannot tell a failed reply from a
		// successful one by the result.
		if (bytes == null) {
			return null;
		}

		CameraEntity camEntity = new CameraEntity();

		boolean returnData = false;
		int event;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && returnData == false) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						try {
							// The number is parsed only to check it. A non-numeric status is
							// printed and the parse goes on.
							Integer.parseInt(xpp.nextText());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase("item")) {
					} else if (name.equalsIgnoreCase("camera_idx")) {
						camEntity.setIdx(xpp.nextText());
					} else if (name.equalsIgnoreCase("camera_url")) {
						camEntity.setUrl(xpp.nextText());
					} else if (name.equalsIgnoreCase("camera_name")) {
						camEntity.setName(xpp.nextText());
					} else if (name.equalsIgnoreCase("camera_model")) {
						camEntity.setModel(xpp.nextText());
					} else if (name.equalsIgnoreCase("camera_SN")) {
						camEntity.setSerialNumber(xpp.nextText());
					} else if (name.equalsIgnoreCase("camera_http")) {
						camEntity.setHttpPort(xpp.nextText());
					} else if (name.equalsIgnoreCase("camera_rtsp")) {
						camEntity.setRtspPort(xpp.nextText());
					} else if (name.equalsIgnoreCase("camera_history")) {
						camEntity.setHistory(xpp.nextText());
					} else if (name.equalsIgnoreCase("camera_PublicIP")) {
						camEntity.setPublicIP(xpp.nextText());
					} else if (name.equalsIgnoreCase("camera_lamp")) {
						// A non-numeric lamp value throws into the outer catch. Fields after it in
						// the reply are left unset.
						camEntity.setLamp(Integer.valueOf(xpp.nextText()));
					}

					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("item")) {
					} else if (tag.equalsIgnoreCase("root")) {
						returnData = true;
					}
					break;

				default:
					break;

				}

				event = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return camEntity;
	}

	/**
	 * There is no try block here. NumberFormatException from the unguarded fps, sdcard and uptime
	 * parses goes back to the caller instead of being swallowed. Empty or null input returns null.
	 */
	public static CameraSettingEntity parseCameraSettingResponse(String value) {

		if (TextUtils.isEmpty(value)) {
			return null;
		}
		Log.e("==========setting========", value);

		// ver=1.3.7,2|daynight=off|flip=off|mirror=off|osd=on|audio_vol=3|live_pri=off|mic_vol=10|rec_quality=vga|timezone=603|privacy=off|stream0_fps=30|stream1_fps=30|alarm=off|scene=outdoor|rec_type=sch|sdcard=10137169920/196460544|uptime=3511281|led=on|live_conn=on|

		CameraSettingEntity setting = new CameraSettingEntity();

		// StringTokenizer skips empty tokens, so the trailing "|" in the sample adds no empty
		// pair.
		StringTokenizer st1 = new StringTokenizer(value, "|");

		if (st1.countTokens() > 0) {
			while (st1.hasMoreTokens()) {
				StringTokenizer st2 = new StringTokenizer(st1.nextToken(), "=");

				// Each pair needs at least two tokens. "led=" gives a single token and is skipped.
				// "a=b=c" reads key "a" and value "b", then the loop stops because only one token
				// is left.
				while (st2.hasMoreTokens() && st2.countTokens() >= 2) {
					String key = st2.nextToken();
					String data = st2.nextToken();

					if (key.equals("ver")) {
						setting.setVersion(data);
					} else if (key.equals("daynight")) {
						// Flags are only ever set to true. Values such as "off" leave the entity's
						// default, so a reused CameraSettingEntity would not be reset.
						if (data.equals("auto")) {
							setting.setDaynight(true);
						}
					} else if (key.equals("flip")) {
						if (data.equals("on")) {
							setting.setFlip(true);
						}
					} else if (key.equals("mirror")) {
						if (data.equals("on")) {
							setting.setMirror(true);
						}
					} else if (key.equals("osd")) {
						if (data.equals("on")) {
							setting.setOsd(true);
						}
					} else if (key.equals("audio_vol")) {
						// Bad volume numbers are dropped without a trace, and the volume keeps its
						// default.
						try {
							setting.setAudioVol(Integer.parseInt(data));
						} catch (NumberFormatException e) {
						}
					} else if (key.equals("mic_vol")) {
						try {
							setting.setMicVol(Integer.parseInt(data));
						} catch (NumberFormatException e) {
						}
					} else if (key.equals("rec_quality")) {
						// Only "vga" maps to a quality value, 1. Any other text leaves the default
						// in place.
						if (data.equals("vga")) {
							setting.setRecQuality(1);
						}
					} else if (key.equals("timezone")) {
						// The timezone text is converted by
						// CameraSettingEntity.getTimezoneToValueType, for example "603" in the
						// sample.
						setting.setTimezone(CameraSettingEntity
								.getTimezoneToValueType(data));
					} else if (key.equals("privacy")) {
						if (data.equals("on")) {
							setting.setPrivacy(true);
						}
					} else if (key.equals("stream0_fps")) {
						// The first stream goes in FPS slot 1 and the second in slot 2. A
						// non-numeric rate throws out of the method.
						setting.setFPS(1, Integer.parseInt(data));
					} else if (key.equals("stream1_fps")) {
						setting.setFPS(2, Integer.parseInt(data));
					} else if (key.equals("alarm")) {
						if (data.equals("on")) {
							setting.setAlarm(true);
						}
					} else if (key.equals("scene")) {
						if (data.equals("indoor")) {
							setting.setScene(0);
						} else if (data.equals("outdoor")) {
							setting.setScene(1);
						} else if (data.equals("wdr")) {
							setting.setScene(2);
						}
					} else if (key.equals("rec_type")) {
						if (data.equals("sch")) {
							setting.setRecType(0);
						} else if (data.equals("evt")) {
							setting.setRecType(1);
						}
					} else if (key.equals("sdcard")) {
						// "none" in either case gives 0 and 0, and "invalidsd" gives -1 and -1.
						// Other text is read as two numbers split by "/". The sample
						// "10137169920/196460544" sets sdcardSize to 10137169920 and
						// sdcardUsedSize to 196460544. Long is needed because the first value is
						// above the int range.
						if (data.equals("none") || data.equals("NONE")) {
							setting.setSdcardSize(0L);
							setting.setSdcardUsedSize(0L);
						} else if (data.equals("invalidsd")) {
							setting.setSdcardSize(-1L);
							setting.setSdcardUsedSize(-1L);
						} else {
							// CR-LF is removed before splitting. A value without "/" gives one
							// part, so both sizes keep their defaults.
							String tmp[] = data.replace("\r\n", "").split("/");
							if (tmp.length > 1) {
								setting.setSdcardSize(Long.parseLong(tmp[0]));
								setting.setSdcardUsedSize(Long
										.parseLong(tmp[1]));
							}
						}
					} else if (key.equals("uptime")) {
						// Only "\n" is stripped. A value ending in "\r" would make Long.parseLong
						// throw out of the method.
						setting.setUpTime(Long
								.parseLong(data.replace("\n", "")));
					} else if (key.equals("led")) {
						if (data.equals("on")) {
							setting.setStateLed(true);
						}
					} else if (key.equals("live_pri")) {
						if (data.equals("on")) {
							setting.setConnectionAlarm(true);
						}
					}
				}
			}
		}

		return setting;
	}

	/**
	 * Each newline-separated line is one recording file name. The name must start with a timestamp
	 * of eight digits, an underscore and six digits. Lines shorter than 20 characters are skipped.
	 * A line whose first 15 characters don't fit the pattern makes Joda's parseDateTime throw
	 * IllegalArgumentException, which is not caught here. Entries are appended, and the list is
	 * not cleared. The result is true for any non-empty input, even if nothing was added.
	 */
	public static boolean parseSearchResponse(String response,
			ArrayList<SearchEntity> list) {
		if (TextUtils.isEmpty(response)) {
			return false;
		}

		Log.d("ipcam",
				"parseSearchResponse --------------------------------------------");
		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd_HHmmss");

		StringTokenizer st1 = new StringTokenizer(response, "\n");

		if (st1.countTokens() > 0) {
			while (st1.hasMoreTokens()) {
				String fileName = st1.nextToken();

				if (fileName.length() < 20) {
					Log.d("ipcam", "error 1 " + fileName);
					continue;
				}

				SearchEntity entity = new SearchEntity();

				entity.setFileName(fileName);
				// Only the first 15 characters carry the time. The type is then decided from the
				// suffix before the extension.
				entity.setDate(fmt.parseDateTime(
						fileName.substring(0, 15)).toDate());

				// type by file name suffix: _A -> 1, _E -> 2, _D -> 3
				if (StringUtil.matched("\\w+_A\\.\\w+", fileName)) {
					entity.setType(SearchEntity.FILE_TYPE_SCH);
					list.add(entity);
				} else if (StringUtil.matched("\\w+_E\\.\\w+", fileName)) {
					entity.setType(SearchEntity.FILE_TYPE_EVT);
					list.add(entity);
				} else if (StringUtil.matched("\\w+_D\\.\\w+", fileName)) {
					entity.setType(SearchEntity.FILE_TYPE_SENSOR_DOOR);
					list.add(entity);
				} else {
					// Lines that match none of the three suffix patterns are logged and dropped.
					Log.d("ipcam", "error 2 " + fileName);
				}
			}

		}

		Log.d("ipcam", "searchentity count" + list.size());

		return true;
	}
	
	/**
	 * Works like parseSearchResponse, but with minute precision. Only the first 13 characters,
	 * eight digits, an underscore and four digits, are parsed. Each accepted entry gets a running
	 * index that starts at 0 on every call. The index counts only accepted lines and does not
	 * follow the list size, so appending to a non-empty list repeats earlier index values.
	 */
	public static boolean parseSearch24Response(String response,
			ArrayList<SearchEntity> list) {
		if (TextUtils.isEmpty(response)) {
			return false;
		}

		Log.d("1208",
				"parseSearchResponse --------------------------------------------");
		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd_HHmm");

		StringTokenizer st1 = new StringTokenizer(response, "\n");
		// For example, lines of type _A, a short line, then _E give indices 0 and 1. The skipped
		// line does not use up a number.
		int index = 0;

		if (st1.countTokens() > 0) {
			while (st1.hasMoreTokens()) {
				String fileName = st1.nextToken();

				if (fileName.length() < 20) {
					Log.d("ipcam", "error 1 " + fileName);
					continue;
				}

				SearchEntity entity = new SearchEntity();

				entity.setFileName(fileName);
				entity.setDate(fmt.parseDateTime(
						fileName.substring(0, 13)).toDate());

				if (StringUtil.matched("\\w+_A\\.\\w+", fileName)) {
					entity.setType(SearchEntity.FILE_TYPE_SCH);
					entity.setIndex(index);
					list.add(entity);
					index++;
				} else if (StringUtil.matched("\\w+_E\\.\\w+", fileName)) {
					entity.setType(SearchEntity.FILE_TYPE_EVT);
					entity.setIndex(index);
					list.add(entity);
					index++;
				} else if (StringUtil.matched("\\w+_D\\.\\w+", fileName)) {
					entity.setType(SearchEntity.FILE_TYPE_SENSOR_DOOR);
					entity.setIndex(index);
					list.add(entity);
					index++;
				} else {
					Log.d("1208", "error 2 " + fileName);
				}
			}

		}

		Log.d("1208", "searchentity count" + list.size());

		return true;
	}

	/**
	 * Sorts entries into two lists. Schedule files (_A) go to list, and event (_E) and door-sensor
	 * (_D) files go to listEVT. Short lines are skipped without logging. The timestamp rules match
	 * the single-list version, including the uncaught exception on a malformed prefix.
	 */
	public static boolean parseSearchResponse(String response,
			ArrayList<SearchEntity> list, ArrayList<SearchEntity> listEVT) {
		if (TextUtils.isEmpty(response)) {
			return false;
		}

		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd_HHmmss");

		StringTokenizer st1 = new StringTokenizer(response, "\n");

		if (st1.countTokens() > 0) {
			while (st1.hasMoreTokens()) {
				String fileName = st1.nextToken();

				if (fileName.length() < 20) {
					continue;
				}

				SearchEntity entity = new SearchEntity();

				entity.setFileName(fileName);
				entity.setDate(fmt.parseDateTime(
						fileName.substring(0, 15)).toDate());

				if (StringUtil.matched("\\w+_A\\.\\w+", fileName)) {
					entity.setType(SearchEntity.FILE_TYPE_SCH);
					list.add(entity);
				} else if (StringUtil.matched("\\w+_E\\.\\w+", fileName)) {
					entity.setType(SearchEntity.FILE_TYPE_EVT);
					listEVT.add(entity);
				} else if (StringUtil.matched("\\w+_D\\.\\w+", fileName)) {
					entity.setType(SearchEntity.FILE_TYPE_SENSOR_DOOR);
					listEVT.add(entity);
				} else {
					Log.d("ipcam", "error " + fileName);
				}
			}

		}

		return true;
	}

	/**
	 * Splits the reply on "&" and each pair on "=". Keys that are missing leave the entity's
	 * defaults. A value that itself contains "=" is cut short, so "filename=a=b" stores "a".
	 * Integer.valueOf on a non-numeric width, height, duration or fps throws out of the method,
	 * since nothing here catches it. Empty input returns null.
	 */
	public static StreamingEntity parseStreamingResponse(String response) {

		if (TextUtils.isEmpty(response))
			return null;
		/*
		 * key=value pairs separated by '&', e.g.
		 * ret=1&filename=...&codec=h264&width=1280&height=720&duration=5&fps=30&fileread=y
		 */

		StreamingEntity stream = new StreamingEntity();

		StringTokenizer st1 = new StringTokenizer(response, "&");

		if (st1.countTokens() > 0) {

			while (st1.hasMoreTokens()) {
				StringTokenizer st2 = new StringTokenizer(st1.nextToken(), "=");

				while (st2.hasMoreTokens() && st2.countTokens() >= 2) {

					String key = st2.nextToken();
					String data = st2.nextToken();

					if (key.equals("ret")) {
						stream.setRet(data);
					} else if (key.equals("filename")) {
						stream.setFileName(data);
					} else if (key.equals("codec")) {
						stream.setCodec(data);
					} else if (key.equals("width")) {
						stream.setWidth(Integer.valueOf(data));
					} else if (key.equals("height")) {
						stream.setHeight(Integer.valueOf(data));
					} else if (key.equals("duration")) {
						stream.setDuration(Integer.valueOf(data));
					} else if (key.equals("fps")) {
						stream.setFps(Integer.valueOf(data));
					} else if (key.equals("fileread")) {
						stream.setFileread(data);
					}
				}
			}
		}

		return stream;
	}

	/**
	 * Mobile Registration
	 * 
	 * @param data
	 * @return
	 */
	public static boolean parseRegistrationMobileResponse(byte[] data) {
		// Only the status matters. The result is true when it parses to 1, and false for null
		// input, bad XML or any other value.
		boolean ret = false;

		if (data == null) {
			return ret;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		XmlPullParser xpp = Xml.newPullParser();

		int status = 0;
		int event;
		boolean hasData = false;
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && !hasData) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						try {
							status = Integer.parseInt(xpp.nextText());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("item")) {

					} else if (tag.equalsIgnoreCase("root")) {
						hasData = true;
					}
					break;

				default:
					break;

				}
				event = xpp.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status == 1) {
			ret = true;
		}

		return ret;
	}

	public static boolean parseRegistrationIOTResponse(byte[] data) {
		// Follows the same status-only rule as the mobile registration reply.
		boolean ret = false;

		if (data == null) {
			return ret;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		XmlPullParser xpp = Xml.newPullParser();

		int status = 0;
		int event;
		boolean hasData = false;
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			while (event != XmlPullParser.END_DOCUMENT && !hasData) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						try {
							status = Integer.parseInt(xpp.nextText());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("item")) {

					} else if (tag.equalsIgnoreCase("root")) {
						hasData = true;
					}
					break;

				default:
					break;

				}
				event = xpp.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (status == 1) {
			ret = true;
		}

		return ret;
	}

	

	/**
	 * Fills the caller's list with the parsed history rows and clears it first, so earlier
	 * contents are lost even when the parse fails. A null list is swapped for a local one, so the
	 * rows are not visible to the caller. The result is true only for a status of 1. The Context
	 * must be non-null whenever an update_time element is present, because it supplies the output
	 * date formats.
	 */
	public static boolean parseIOTHistoryResponse(Context c, ArrayList<IOTHistoryEntity> iotHistoryEntities, byte[] data){
		boolean ret = false;

		if (data == null) {
			return ret;
		}
		
		if(iotHistoryEntities == null) iotHistoryEntities = new ArrayList<IOTHistoryEntity>();
		else iotHistoryEntities.clear();

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		XmlPullParser xpp = Xml.newPullParser();

		int status = 0;
		int event;
		boolean hasData = false;
		try {
			xpp.setInput(bais, null);

			event = xpp.getEventType();

			IOTHistoryEntity iotHistoryEntity = null;

			while (event != XmlPullParser.END_DOCUMENT && !hasData) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = xpp.getName();

					if (name.equalsIgnoreCase("status")) {
						try {
							status = Integer.parseInt(xpp.nextText());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase("item")) {
						// A new entity is made for each item. Its type, value and update_time
						// children are set until the closing item adds it.
						iotHistoryEntity = new IOTHistoryEntity();
					} else if(iotHistoryEntity != null){
						if(name.equalsIgnoreCase("type")){
							// Integer.parseInt has no local catch here. A non-numeric type or
							// value ends the parse through the outer catch, and only the rows
							// completed before it stay in the list.
							iotHistoryEntity.setType(Integer.parseInt(xpp.nextText()));
						} else if(name.equalsIgnoreCase("value")){
							iotHistoryEntity.setValue(Integer.parseInt(xpp.nextText()));
						} else if(name.equalsIgnoreCase("update_time")){
							String update_time = xpp.nextText();	
							
							// The server time is read with the pattern "yyyy-MM-dd HH:mm:ss". It
							// is passed to DateUtils.getUTCDateTime twice, each time with a
							// different output format from string resources: once for the list row
							// text and once for the date field.
							String reset_update_time = DateUtils.getUTCDateTime("yyyy-MM-dd HH:mm:ss", c.getString(R.string.date_format_iot_history_list), update_time);			
							String reset_update_date = DateUtils.getUTCDateTime("yyyy-MM-dd HH:mm:ss", c.getString(R.string.date_format_iot_history_date), update_time);

							iotHistoryEntity.setUpdatetime(reset_update_time);		
							iotHistoryEntity.setUpdatedate(reset_update_date);
						}
					}
					
					break;

				case XmlPullParser.END_TAG:
					String tag = xpp.getName();

					if (tag.equalsIgnoreCase("item")) {
						// A row is added only at its closing item tag, so a row cut off by a parse
						// error is never added.
						iotHistoryEntities.add(iotHistoryEntity);
					} else if (tag.equalsIgnoreCase("root")) {
						hasData = true;
					}
					break;

				default:
					break;

				}
				event = xpp.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status == 1) {
			ret = true;
		}

		return ret;
	}
}
