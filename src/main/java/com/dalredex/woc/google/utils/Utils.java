/*
 * Static helpers for an Android game client: device identity, app version strings, a Base64 byte
 * store in shared preferences, string and Unicode conversion, file writes, an HTTP POST and a
 * background download, JSON-to-plist conversion, locale selection, wake lock control and time
 * conversion. Most methods are independent, but many read or cache values on the Datamanager
 * singleton (context, activity, MAC address, package name, expansion path, wake lock), so that
 * singleton must hold a context, and an activity for getDisplaySize, before those methods run.
 * Persistent values go through saveDataPrefer and readDataPrefer, which share one preferences file
 * keyed by name. The download reports to a Handler from a worker thread, sending progress messages
 * and then exactly one finish or error message.
 */
package com.dalredex.woc.google.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalredex.woc.google.datamanager.DataConstants;
import com.dalredex.woc.google.datamanager.Datamanager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils 
{
	static String TAG                       = "cocos2d-x debug info"; 
	
	/**
	 * Alignment codes matched in getStringWidth; any other value falls through to left alignment.
	 */
	private static final int ALIGNLEFT      = 49;
	private static final int ALIGNRIGHT     = 50;
	private static final int ALIGNCENTER    = 51;
	
	/**
	 * Created lazily by getRandom under the class lock, then shared by all callers.
	 */
	static Random m_aRandom   = null;		                // Random object
	
	/**
	 * Lookup goes from the singleton cache to the "MAC_ADD" preference to a live query, and a
	 * found value is written back to both caches. Once stored, the value is kept even if the Wi-Fi
	 * state later changes.
	 */
	public static String getMacAddress(Context context){
		String tmDeviceValue = Datamanager.getInstance().getMacAddress();
		if (tmDeviceValue == null || tmDeviceValue == "") {
			// Reads through the singleton's context, not the one passed in; the bytes were stored
			// Base64-encoded by saveDataPrefer below.
			byte tmpByte[] = readDataPrefer(Datamanager.getInstance().getContext(), "MAC_ADD");
			if (tmpByte != null && tmDeviceValue != "") {
				tmDeviceValue = new String(tmpByte);
				Datamanager.getInstance().setMacAddress(tmDeviceValue);
				return tmDeviceValue;
			}
			
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			boolean prevWifiState = wm.isWifiEnabled();
			if( !prevWifiState )
			{
				// Wi-Fi off: fall back to the Android ID
				ContentResolver cor = context.getContentResolver();
				// The empty-string prefix makes this value non-null, so this branch always reaches
				// the caching step below.
				tmDeviceValue = "" + 
						Settings.Secure.getString(cor, android.provider.Settings.Secure.ANDROID_ID);
				
			}
			else
			{
				WifiInfo wi = wm.getConnectionInfo();
				if( wi != null )
				{
					tmDeviceValue = wi.getMacAddress();
				}
			}
			// Only the Wi-Fi branch can leave null here (no connection info or no MAC); an empty
			// result is not cached, so the next call tries again.
			if( tmDeviceValue == null )
			{
				tmDeviceValue = "";
			}
			else
			{
				Datamanager.getInstance().setMacAddress(tmDeviceValue);
				tmpByte = tmDeviceValue.getBytes();
				saveDataPrefer(Datamanager.getInstance().getContext(), "MAC_ADD", tmpByte, tmpByte.length);
				
			}
		}
		
		return tmDeviceValue;
	}

	/**
	 * Returns "" when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		String version = "";
		try {
		    PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    version = i.versionName;
		} catch(PackageManager.NameNotFoundException e) {    }
		return version;
	}
	
	/**
	 * Drops every dot and keeps at most the first four characters: "1.2.3" becomes "123", and
	 * "10.20.3" becomes "10203" and then "1020".
	 */
	public static String getAppVersionServerCode(Context context) {
		String version = "";
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = i.versionName;
			version = version.replace(".","");
			version = version.substring(0, Math.min(4, version.length()));
		} catch(PackageManager.NameNotFoundException e) {    }
		return version;
	}
	
	/**
	 * Falls back to 100 when the package lookup fails.
	 */
	public static int getAppVersionCode(Context context) {
		int version = 100;
		try {
		    PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    version = i.versionCode;
		} catch(PackageManager.NameNotFoundException e) {    }
		return version;
	}	
	
	
	/**
	 * Pads to at least three digits: versionCode 7 gives "007", 1234 gives "1234", and the
	 * fallback gives "100".
	 */
	public static String getAppVersionCodeString(Context context) {
		int version = 100;
		try {
		    PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    version = i.versionCode;
		} catch(PackageManager.NameNotFoundException e) { }

		
		DecimalFormat myFormat = new DecimalFormat("000");
		String  rtnString = myFormat.format(version);

		
		return rtnString;
	}		
	
	/**
	 * The platform API level as a decimal string.
	 */
	public static String getSystemVersion() {
		int version = Build.VERSION.SDK_INT;
		return String.valueOf(version);
	}
	
	/**
	 * Keeps only characters that Character.isDigit accepts, so "a1b2-3" becomes "123"; null is
	 * returned unchanged.
	 */
	public static String getNumberString(String str) {
		if (str != null) {
			StringBuffer sb = new StringBuffer();
			int length = str.length();
			for (int i = 0; i < length; i++) {
				char curChar = str.charAt(i);
				if (Character.isDigit(curChar)) {
					sb.append(curChar);
				}
			}
			str = sb.toString();
		}
		return str;
	}

	public static String uinicodeDecode(String unicode) {
		StringBuffer str = new StringBuffer();
		int index = unicode.indexOf("\\u");
		while ( index > -1 ) {
			char ch = (char) Integer.parseInt(unicode.substring(index+2, index+6), 16);
			str.append(unicode.substring(0,index));
			str.append(String.valueOf(ch));
			unicode = unicode.substring(index+6);
			index =  unicode.indexOf("\\u");
		}
		
		str.append(unicode);
    return str.toString();
	}

	public static String unicodeEncode (String unicode) {
		StringBuffer str = new StringBuffer();
		for(int i=0; i<unicode.length(); i++){
			if (unicode.charAt(i) == ' ') {
				str.append(" ");
			}
			else {
				str.append("\\u");
				str.append(Integer.toHexString(unicode.charAt(i)));
			}
		}
		return str.toString();
	}
	
	/**
	 * The empty-string prefix turns a null lookup result into the text "null".
	 */
	public static String getAndroidID(ContentResolver contentResolver) {
		return "" + Settings.Secure.getString(contentResolver, android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * "hELLO" becomes "Hello"; an empty string throws StringIndexOutOfBoundsException.
	 */
	public static String capitalizedString(String str) {
		String transString = str.substring(0, 1);
		String subString = str.substring(1);
		transString = transString.toUpperCase();
		subString = subString.toLowerCase();
		return transString + subString;
	}
	
	/**
	 * Returns 0 when no value was stored; otherwise decodes the two big-endian bytes written by
	 * setBaseInfoVersion.
	 */
	public static short getBaseInfoVersion(Context context) {
		short rtnValue = 0;
		byte[] baseInfoVersion = readDataPrefer(context, DataConstants.SHARED_DATA_BASE_INFO_VERSION);
		if ( baseInfoVersion != null) {
			rtnValue = byteArrayToShort(baseInfoVersion);
		}
		return rtnValue;
	}
	
	/**
	 * Stores the two bytes from shortToByteArray under the base-info key.
	 */
	public static void setBaseInfoVersion(Context context, short baseInfoVersion) {
		byte[] value = shortToByteArray(baseInfoVersion);
		saveDataPrefer(context, DataConstants.SHARED_DATA_BASE_INFO_VERSION, value, value.length);
	}
	
	/**
	 * Same scheme as getBaseInfoVersion under the text-info key, again 0 when absent.
	 */
	public static short getTextInfoVersion(Context context) {
		short rtnValue = 0;
		byte[] textInfoVersion = readDataPrefer(context, DataConstants.SHARED_DATA_TEXT_INFO_VERSION);
		if ( textInfoVersion != null) {
			rtnValue = byteArrayToShort(textInfoVersion);
		}
		return rtnValue;
	}	
	
	public static void setTextInfoVersion(Context context, short textInfoVersion) {
		byte[] value = shortToByteArray(textInfoVersion);
		saveDataPrefer(context, DataConstants.SHARED_DATA_TEXT_INFO_VERSION, value, value.length);
	}	
	
	/**
	 * Every key lives in one private preferences file; commit() writes synchronously before
	 * returning.
	 */
	public static void saveDataPrefer (Context context, String fileName, byte[] buffer, int size) {
		String jniToString = Base64.encodeToString(buffer, Base64.DEFAULT);
		SharedPreferences mPrefs = context.getSharedPreferences(DataConstants.SHARED_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(fileName, jniToString); 
		ed.commit();		
	}
	
	/**
	 * A missing key yields the "empty" default and so null. A value that is not valid Base64 makes
	 * Base64.decode throw IllegalArgumentException.
	 */
	public static byte[] readDataPrefer(Context context, String fileName ) {
		byte[] rtnValue = null;
		
		SharedPreferences mPrefs = context.getSharedPreferences(DataConstants.SHARED_DATA_FILE_NAME, Context.MODE_PRIVATE);
		String savedData = mPrefs.getString(fileName, "empty");
			
		if (!savedData.equalsIgnoreCase("empty")) {
			rtnValue = Base64.decode(savedData, Base64.DEFAULT);				
		}	
		return rtnValue;
	}
	
	/**
	 * After removal, readDataPrefer returns null for this key.
	 */
	public static void deleteDataPrefer (Context context, String fileName ) {
		SharedPreferences mPrefs = context.getSharedPreferences(DataConstants.SHARED_DATA_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.remove(fileName); 
		ed.commit();		
	}

	
	/**
	 * Big-endian: 0x1234 becomes {0x12, 0x34}, and -1 becomes {0xFF, 0xFF}.
	 */
	public static byte[] shortToByteArray(short value) {
		byte[] rtn = new byte[2];
		rtn[0] = (byte)((( value & 0xff00 ) >> 8 ) ); 
		rtn[1] = (byte)(value & 0xff); 
		return rtn;
	}
	
	public static short byteArrayToShort(byte[] value) {
        // Inverse of shortToByteArray: {0x12, 0x34} gives 0x1234. The high byte is sign-extended,
        // but its low eight bits are zero, so XOR with the masked low byte acts as OR. Fewer than
        // two bytes throw ArrayIndexOutOfBoundsException, and extra bytes are ignored.
        return (short)((value[0]<<8) ^ (value[1]&0xff));
    }
	
	public static String getDeviceModel() {
		return "" + Build.MODEL;
	}
	
	/**
	 * Toast.makeText needs a thread with a Looper, normally the main thread.
	 */
	public static void showToast(Context context, String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * The font family is looked up by name in normal style. Alignment changes only where text
	 * would be drawn, not the width measured here.
	 */
	public static int getStringWidth(String string, String fontName, int fontSize, int alignment) {
    	Paint paint = new Paint();
    	
        paint.setColor(android.graphics.Color.WHITE);
    	
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(fontName, 0));

        switch (alignment) {
		case ALIGNLEFT:
			paint.setTextAlign(Paint.Align.LEFT);
			break;
		case ALIGNRIGHT:
			paint.setTextAlign(Paint.Align.RIGHT);
			break;
		case ALIGNCENTER:
			paint.setTextAlign(Paint.Align.CENTER);
			break;
		default:
			paint.setTextAlign(Paint.Align.LEFT);
			break;
        }
        
        // round the measured width up to the next whole pixel
        int rtn;
        // A measured width of 12.3 gives 13, and 12.0 stays 12.
        if (paint.measureText(string) % 1.0f > 0) {
        	rtn = (int)(paint.measureText(string) + 1);
        }
        else {
        	rtn = (int)(paint.measureText(string));
        }
        
    	return rtn;
	}
	
	/**
	 * Writes into a "projectD" folder under the external storage root and replaces any existing
	 * file. Every exception is swallowed, so a failed write returns silently.
	 */
	public static void saveFileToSDCard(String fileName, byte[] byteBuffs) {
		String sdCardPath;
		
		Environment.getExternalStorageState();
		sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		String packagePath = sdCardPath +"/projectD";
		File packageFile = new File(packagePath);
		if (packageFile.exists() == false) {
			packageFile.mkdirs();
		} 
		
		String file_path = packagePath+"/"+fileName;
        File file = new File(file_path);
        
        try {
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(byteBuffs);
            } finally {
                fos.close();
            }
        } catch (Exception e) { }
	}

	public static void saveFileToPackage(String packageName, String fileName, byte[] byteBuffs) {
		
		// Builds the private data path from the package name directly; errors are swallowed as in
		// saveFileToSDCard.
		String file_path = "/data/data/"+packageName+"/" + fileName;
        File file = new File(file_path);
        
        try {
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(byteBuffs);
            } finally {
                fos.close();
            }
        } catch (Exception e) { }
	}	
	
	/**
	 * Needs the singleton's context to be set, or this throws NullPointerException.
	 */
	public static String getAppFileDir() {
		Context context = Datamanager.getInstance().getContext();
		File tmpFile = context.getFilesDir();
		return tmpFile.getPath();
	}
	
	/**
	 * Synchronized so concurrent first calls still create only one Random.
	 */
	protected static synchronized Random getRandom() {
		if( m_aRandom == null )	{m_aRandom = new Random();}
		return m_aRandom;
	}
	
	// 0-9 -> '0'-'9', 10-35 -> 'A'-'Z', anything else -> '0'
	public static char numberToChar( int nNum )
	{
		char cResult='0';
		char cNum   ='0';
		
		if( nNum >= 0 && nNum <= 9 )
		{
			cResult = '0';
			cNum    = (char)nNum;
			cResult = (char)(cResult + cNum);
		}
		else
		{
			// For 12, nNum becomes 2 and the result is 'A' + 2 = 'C'; for 36 it becomes 26, fails
			// the range test, and '0' is kept.
			nNum = nNum - 10;
			
			if( nNum >= 0 && nNum <= 25 )
			{
				cResult = 'A';
				cNum    = (char)nNum;
				cResult = (char)(cResult + cNum);				
			}
		}
		return(cResult);
	}		
	
	/**
	 * Each call returns a fresh random UUID in its 36-character text form.
	 */
	public static synchronized String createNewTID() {
		return  UUID.randomUUID().toString(); 
	}
	public static String getDevicesUUID( Context mContext ){
	    // Reading the device ID and SIM serial requires the phone-state permission; without it
	    // these calls throw SecurityException.
	    final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    final String tmDevice = "" + tm.getDeviceId();
	    final String tmSerial = "" + tm.getSimSerialNumber();
	    final String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),    Settings.Secure.ANDROID_ID);               
	    // Deterministic: the same three device values always give the same UUID, and a null value
	    // enters as the text "null".
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    return deviceUuid.toString();
	}
	
	public static void hideIME (Context context,View v) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard attached to the window that holds v.
		imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	}
	
	/**
	 * Posts postPara as a form body and returns the whole response. Content-Length counts
	 * characters while the body is sent as UTF-8 bytes, so postPara is expected to be ASCII, for
	 * example URL-encoded.
	 */
	public static String getJson(String serverUrl, String postPara) throws Exception {
		URL url = new URL(serverUrl);
		HttpURLConnection conn = null;
		String result = null;
		StringBuilder json = new StringBuilder();
		conn = (HttpURLConnection)url.openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(true);
		
		try {
		    conn.setRequestMethod("POST");
		    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    conn.setRequestProperty("Content-Length", Integer.toString(postPara.length()));
		    // Only the connect timeout is set here, at 5 seconds.
		    conn.setConnectTimeout(5000);
		    conn.setDoInput(true);
		    
		    
		    PrintWriter postReq = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
		    postReq.write(postPara);
		    postReq.flush();
		    
		    
			// For an HTTP error status, getInputStream throws instead of returning the error body.
			BufferedReader postRes = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			
			for (;;) {
				String line = postRes.readLine();
				if (line == null) break;
				json.append(line); 
			}
			postReq.close();
			postRes.close();
		}
		finally {
			// Runs even when writing or reading throws, so the connection is always released.
			conn.disconnect();
		}
		
		// A protocol or I/O error reaches the caller. Lines are joined without their newline
		// characters.
		result = json.toString();
		return result;
	}	
	
	/**
	 * Uses the platform default charset; DEFAULT inserts a line break every 76 output characters
	 * and a trailing newline, unlike the NO_WRAP variant below; null input returns null.
	 */
	public static String getBase64Encode(String data) {
		if (data == null) return null;
		return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
	}
	
	public static String getBase64EncodeNoWrap(String data) {
		if (data == null) return null;
		return Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
	}
	
	public static String getBase64Decode(String data) {
		// Decodes with the platform default charset; invalid Base64 throws
		// IllegalArgumentException.
		return new String(Base64.decode(data, Base64.DEFAULT));
	}
	
	// Converts the chat JSON response into a plist XML string
    public static String xmlParsingChat(String json) {
    	// Output is empty for a response that is not JSON. A missing or non-numeric "NoticeCount"
    	// or "count" makes Integer.valueOf throw NumberFormatException, which the JSONException
    	// handler does not catch, so it reaches the caller.
    	String xmlString = "";
    	String recName = "";
    	int noticeCount=0;
    	int count=0;
    	
        try {
        	JSONObject jObj = new JSONObject(json);
	        	xmlString = "";
	        	
	        xmlString += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	        xmlString += "<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n";
	        xmlString += "<plist version=\"1.0\">\n";
	        xmlString += "<dict>\n";
	        
	        // Every value is written as a plist string, numbers included, after entity escaping.
	        xmlString += "<key>error</key><string>" + plistText(jObj.optString("error")) + "</string>" + "\n";
	        xmlString += "<key>TrnID</key><string>" + plistText(jObj.optString("TrnID")) + "</string>" + "\n";
	        xmlString += "<key>NoticeCount</key><string>" + plistText(jObj.optString("NoticeCount")) + "</string>" + "\n";
	    	noticeCount = Integer.valueOf(jObj.optString("NoticeCount"));
	        // Notice keys run from 1: a NoticeCount of 2 emits NoticeID1 and NoticeID2.
	        for (int i=0;i<noticeCount;i++) {
	        	xmlString += "<key>NoticeID" + (i+1) + "</key><string>" + plistText(jObj.optString("NoticeID" + (i+1))) + "</string>" + "\n";
	        }
	        
	        xmlString += "<key>count</key><string>" + plistText(jObj.optString("count")) + "</string>" + "\n";
        	count = Integer.valueOf(jObj.optString("count"));
	        for (int i=0;i<count;i++) {
	        	recName = "r" + (i+1);
	        	// Each record "rN" is read as a string and parsed again. When a record is missing,
	        	// the JSONException returns "", as for a response that is not JSON.
	        	JSONObject jObjRec = new JSONObject(jObj.optString(recName));
	        	// Each record becomes a nested dict under its own rN key, so count 3 yields r1, r2
	        	// and r3.
	        	xmlString += "<key>" + recName +"</key>" + "\n";
	        	xmlString += "<dict>\n";
	        	xmlString += "<key>ChatID</key><string>" + plistText(jObjRec.optString("ChatID")) + "</string>" + "\n";
	        	xmlString += "<key>CountryID</key><string>" + plistText(jObjRec.optString("CountryID")) + "</string>" + "\n";
	        	xmlString += "<key>CapitalID</key><string>" + plistText(jObjRec.optString("CapitalID")) + "</string>" + "\n";
	        	xmlString += "<key>CountryType</key><string>" + plistText(jObjRec.optString("CountryType")) + "</string>" + "\n";
	        	xmlString += "<key>CountryName</key><string>" + plistText(jObjRec.optString("CountryName")) + "</string>" + "\n";
	        	xmlString += "<key>ChatMsg</key><string>" + plistText(jObjRec.optString("ChatMsg")) + "</string>" + "\n";
	        	xmlString += "<key>NoticeFlag</key><string>" + plistText(jObjRec.optString("NoticeFlag")) + "</string>" + "\n";
	        	xmlString += "<key>Date</key><string>" + plistText(jObjRec.optString("Date")) + "</string>" + "\n";
	        	xmlString += "</dict>\n";
	        }
	        
	        xmlString += "</dict>\n";
	        xmlString += "</plist>\n";

        } catch (JSONException e) { xmlString = ""; }
        
        return xmlString;
 
	}

	private static String plistText(String value) {
		// htmlEncode escapes markup characters such as <, > and & so values cannot break the XML.
		return value == null ? "" : TextUtils.htmlEncode(value);
	}
	
	public static void downloadFileFromHttp(final Handler activityHandler, final String httpUrl, final String savePath, final String fileName) {
		// The body runs on a new thread, so the caller returns at once and learns the outcome only
		// through Handler messages.
		Thread thread=new Thread(new Runnable(){		
	        @Override
	        public void run() {
	        	try {
		        	  URL url = new URL(httpUrl);
			          HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			          // A connect or read stall longer than 10 seconds throws and is reported as
			          // an error message.
			          urlConnection.setConnectTimeout(10000);
			          urlConnection.setReadTimeout(10000);
			          urlConnection.connect();   
			          
			          String saveFullPath = "";
			          if (fileName.equalsIgnoreCase("")) {
			        	  saveFullPath = savePath;				      
			          }
			          else {
			        	  saveFullPath = savePath +"/"+fileName;
			          }
			          
			          String strArray[] = saveFullPath.split("/");
			          
			          String s = strArray[strArray.length-1];
			          
			          // the download always goes to temp.plist in the app files dir
			          saveFullPath = Utils.getAppFileDir();
			          
		        	  File tmpFile = new File(saveFullPath);
		        	  // mkdir creates only the last level; the files directory's parent already
		        	  // exists.
		        	  if (!tmpFile.exists()) {
		        		  tmpFile.mkdir();
		        	  }
			          
			          File downloadingMediaFile = new File(saveFullPath, "temp.plist");
			          // Any earlier temp.plist is deleted before this download starts.
			          if(downloadingMediaFile.exists()){
			        	  downloadingMediaFile.delete();
			          }
			          FileOutputStream fileOutput = new FileOutputStream(downloadingMediaFile);
			          InputStream inputStream = urlConnection.getInputStream();
			          // getContentLength returns -1 when the server sends no length, so progress
			          // messages may carry -1 as the total.
			          int totalSize = urlConnection.getContentLength();
			          int downloadedSize = 0;
			          byte[] buffer = new byte[1024];
			          int bufferLength = 0;
			          // read returns -1 at end of stream, which ends the loop; each pass writes at
			          // most 1024 bytes and reports progress once.
			          while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
			              fileOutput.write(buffer, 0, bufferLength);
			              downloadedSize += bufferLength;
			              updateProgress(activityHandler, downloadedSize, totalSize);
			          } 
					  urlConnection.disconnect() ;
			          inputStream.close();
			          fileOutput.close();
			          
			          // Sent only after both streams are closed, so the handler can read the
			          // complete file.
			          Message msg=new Message();
			          msg.what=DataConstants.HANDLER_ON_DOWNLOAD_DIDFINISH;
			          activityHandler.sendMessage(msg);
	        	} catch (final Exception e) {
	        		Message msg=new Message();
			          	msg.what=DataConstants.HANDLER_ON_DOWNLOAD_ERROR;
			          	// Any failure, including a malformed URL or a timeout, is reported here
			          	// with the exception's text in obj.
			          	msg.obj = e.toString();
			          	activityHandler.sendMessage(msg);
	        	}
	        }
	    });
	    thread.start();
	}

	/**
	 * Runs the Runnable directly on the calling thread; sendMessage queues the message for the
	 * Handler's own Looper thread. arg1 carries bytes so far and arg2 the total.
	 */
	protected static void updateProgress(final Handler activityHandler,final int downloadedSize, final int totalSize) {
	    Runnable updater = new Runnable() {
	        @Override
	        public void run() {
	            Message msg=new Message();
		          msg.what=DataConstants.HANDLER_ON_DOWNLOAD_STATUS;
		          msg.arg1 = downloadedSize;
		          msg.arg2 = totalSize;
		          activityHandler.sendMessage(msg);
	        }
	    };
	    // Sent from the download thread, so each progress is queued before the finish (36) or error (35).
	    updater.run();
	}	
	
	// Converts printf-style positional placeholders (%1$s, %2$d, ...) to MessageFormat and fills them
	public static String getFotmaterString(String formatString, String[] params, int paramsCount){
		// The template "%1$s won %2$d" becomes "\"{0}\" won \"{1}\"", and with params {"red", "5"}
		// the result is "red won 5". Bare "%s" without a position is not converted.
		String s = formatString;
		Object [] tmpObjArray = params;
		s = s.replace("$%", "$");
		s = s.replace("$@", "$");
		s = s.replace("$s", "$");
		s = s.replace("$d", "$"); 
		s = s.replace("$c", "$");
		s = s.replace("$f", "$");
		// Turns a literal backslash-n pair into a real newline.
		s = s.replace("\\n", "\n");
		
		for(int i =0; i < tmpObjArray.length; i++){
			// Logs every parameter at error level, and each element must be a String.
			Log.e("formatString", (String) tmpObjArray[i]);
			s = s.replace("%"+(i+1)+"$", "\"{"+i+"}\"");
		}
		
		// Apostrophes are doubled because MessageFormat treats a single quote as its escape
		// character; a literal brace in the template is still read as pattern syntax.
		String returnString = MessageFormat.format(s.replace("'", "''"), tmpObjArray);
		returnString = returnString.replace("''", "'");
		returnString = returnString.replace("'\"", "'");
		returnString = returnString.replace("\"'", "'");
		// Removes every double quote, including any that came from the template or the params.
		returnString = returnString.replace("\"", "");
		returnString = returnString.replace("%%", "%");

			
		return returnString;
				
	}
	
	
	public static long dateStringToLong(String dateString) {
		// The zone used to parse comes from the singleton's DateFormat for this pattern.
		DateFormat df = Datamanager.getInstance().getDateFormat("yyyyMMddHHmmss");
		
		Date date = null;
		try {
			date = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			// A string that does not match the 14-digit pattern returns 0, the same value as the
			// epoch.
			return 0;
		}
		return date.getTime();
	}
	
	public static String longToDateString(long today, String _formater) {
		DateFormat df = Datamanager.getInstance().getDateFormat(_formater);
		// The pattern and its zone come from the singleton's DateFormat cache.
		return df.format(today);
	}
	
	public static long getSystemTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Parses a yyyyMMddHHmmss string as UTC and formats the same instant in the device zone, so
	 * 03:00 UTC shows as 12:00 in a zone nine hours ahead. Returns "" when parsing fails.
	 */
	public static String convertUtcToLocal(String utcTime) {
		String localTime = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		
		try {
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date dateUtcTime = dateFormat.parse(utcTime);
			long longUtcTime = dateUtcTime.getTime();
			
			TimeZone zone = TimeZone.getDefault();
			long longLocalTime = longUtcTime;
			Date dateLocalTime = new Date(); 
			dateLocalTime.setTime(longLocalTime);
			
			dateFormat.setTimeZone(zone);	// the zone's offset and daylight time
			localTime = dateFormat.format(dateLocalTime);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	    return localTime;
	  }
	
	/**
	 * Builds and caches the expansion file path, for example versionCode 12 and package "a.b" give
	 * ".../Android/obb/a.b/main.12.a.b.obb". Once cached, the path keeps the version code of the
	 * first call.
	 */
	public static String getExpanstionDir() {
		String expanstionDir = Datamanager.getInstance().getExpanstionDir();
		String pakageName = Datamanager.getInstance().getPackageName();
		if (pakageName == null) {
			pakageName = Datamanager.getInstance().getContext().getPackageName();
			Datamanager.getInstance().setPackageName(pakageName);
		}
		
		if (expanstionDir == null) {
			expanstionDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/obb/"+pakageName+"/main."+getAppVersionCode(Datamanager.getInstance().getContext())+"."+pakageName+".obb";
			Datamanager.getInstance().setExpanstionDir(expanstionDir); 
		}
		return expanstionDir;
	}


	public static boolean isSdCardMounted() {
		// True only for a read-write mount; a read-only card returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // Quality 100 is ignored for lossless formats such as PNG; the whole image is held in
	    // memory.
	    bitmap.compress(compressFormat, 100, stream);
	    return stream.toByteArray();
	}	
	
	/**
	 * A stored "GAME_LANGUAGE_TYPE" overrides the system language; it is decimal text such as "2",
	 * and non-numeric text throws NumberFormatException.
	 */
	public static void setLocale (Activity activity) {
		int languageType = getDefaultLanguage();
		byte[] buff = readDataPrefer(activity.getApplicationContext(), "GAME_LANGUAGE_TYPE");
		
		if (buff != null) {
			String strLanguageType = new String(buff, 0, buff.length);
			languageType = Integer.parseInt(strLanguageType);
			
		
		}
		
		// only English (0), Korean (1) and Japanese (2) switch the app locale
		String charicter = null;
		// The device's own country, which the language switch below does not carry.
		Datamanager.getInstance().setIso3Country(Resources.getSystem().getConfiguration().locale.getISO3Country());
		switch (languageType) {
		case 0: charicter = "en"; break;
		case 1: charicter = "ko"; break;
		case 2: charicter = "ja"; break;
		}
		
		if (charicter != null) {
			Locale locale = new Locale(charicter); 
			// Changing the default locale also changes what getDefaultLanguage returns afterwards.
			Locale.setDefault(locale); 
			Configuration config = new Configuration(); 
			config.locale = locale; 
			// Applies only the locale through a fresh Configuration on the activity's base context
			// resources.
			activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());			
		}
	}

	// Maps the system locale to the game's language type id
	public static int getDefaultLanguage() {
		Locale lc = Locale.getDefault();
		int ret = 0;
		
		String language = lc.getLanguage();
		if(language.equalsIgnoreCase("en"))
			ret = 0;
		else if(language.equalsIgnoreCase("ko"))
			ret = 1;
		else if(language.equalsIgnoreCase("ja"))
			ret = 2;
		else if(language.equalsIgnoreCase("fr"))
			ret = 3;
		else if(language.equalsIgnoreCase("ru"))
			ret = 4;
		else if(language.equalsIgnoreCase("de"))
			ret = 5;
		else if(language.equalsIgnoreCase("zh") && lc.getCountry().equalsIgnoreCase("tw"))
			ret = 6;
		else if(language.equalsIgnoreCase("zh") && lc.getCountry().equalsIgnoreCase("cn"))
			ret = 9;
		else if(language.equalsIgnoreCase("zh"))
			ret = 9;
		else if(language.equalsIgnoreCase("es"))
			ret = 7;
		else if(language.equalsIgnoreCase("pt") && lc.getCountry().equalsIgnoreCase("br"))
			ret = 8;

		return ret;
	}
	
	/**
	 * Returns the default locale's language code, such as "ko", not a country code.
	 */
	public static String getCountry() {
		Locale lc = Locale.getDefault();
		
		String language = lc.getLanguage();
		
		return language; 
	}

	/**
	 * The lock is created once, tagged with the context's class name, and kept on the singleton.
	 * It keeps the screen on but dimmed.
	 */
	public static void setWakeLock (Context context, boolean bValue) {
		if (context == null) return;
		
		if (Datamanager.getInstance().getWakeLock() == null) {
			PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			Datamanager.getInstance().setWakeLock(powerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, context.getClass().getName()));		
		}
		

		PowerManager.WakeLock wakeLock = Datamanager.getInstance().getWakeLock();
		
		if (bValue) {
			// Wake locks are reference-counted by default, so each true call adds one hold.
			if (wakeLock != null) wakeLock.acquire();
		} else {
			if (wakeLock != null) {
				// The isHeld check keeps a false call with no hold from throwing; each call
				// releases a single hold.
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		}
	}
	
	// Returns {width, height}: the screen size in pixels, or a 120x90 dip box in pixels
	public static Object[] getDisplaySize(boolean bPixel) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Datamanager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		
		Datamanager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// At density 2.0 the box is 240 by 180 pixels; the cast truncates fractions.
		int dipWidth = (int)(120.0f * displayMetrics.density);
		int dipHeight = (int)(90.0f * displayMetrics.density);
		
		Object[] objs;
		if (bPixel) {
			objs = new Object[] {deviceWidth, deviceHeight};
		}
		else {
			objs = new Object[] {dipWidth, dipHeight};
		}
		return objs;
	}
	
	/**
	 * Seconds by which Asia/Seoul wall-clock time is ahead of the device's local time, for example
	 * 32400 on a device set to UTC.
	 */
	public static long getDefTimeWithSeoul() {
		String dateFormat = "yyyyMMddHHmmss";
		Date date = new Date();
	      
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		String timeData = df.format(date);		
		
		// Both strings are parsed with the same singleton format, so its zone cancels out in the
		// subtraction.
		long localTime = Utils.dateStringToLong(timeData); 
		long seoulTime = Utils.getTimeWithSeoul();
		
		long rtnTime = seoulTime - localTime;
		if (rtnTime != 0) {
			// Integer division truncates toward zero; the zero check only skips dividing a zero.
			rtnTime = rtnTime / 1000; 
		}
		
		return rtnTime;
	}
	
	/**
	 * Reads the current Seoul wall-clock time as if it were in the singleton's format zone, so the
	 * result can only be compared with other values from dateStringToLong.
	 */
	public static long getTimeWithSeoul() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
 
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        df.setTimeZone(tz);
        String timeData = df.format(date);
        return Utils.dateStringToLong(timeData);
	}
	
	
	/**
	 * Seconds by which a server time string (yyyyMMddHHmmss) is ahead of the current Seoul wall
	 * clock, for example 90 when the server is 90 seconds later. An unparsable string counts as 0,
	 * giving minus the current value in seconds.
	 */
	public static long getAdjustTime(String strDate) {
		long svrDate = Utils.dateStringToLong(strDate);
		long nowTime = Utils.getTimeWithSeoul();
		
		long rtnTime = svrDate - nowTime;
		
		if (rtnTime != 0) {
			rtnTime = rtnTime / 1000; 
		}
		
		return rtnTime;
	}
	
	
	
}
