/*
 * Keeps process-wide app state in one lazily created Datamanager instance that other classes read
 * and update through accessors. Most members only store and return a field. A few methods persist
 * small values through Utils.readDataPrefer and Utils.saveDataPrefer: a wrapping message index, a
 * growing GCM counter, a login-cancel flag, and a JSON object stored under "GCM_MSG_KEY". That
 * JSON object maps message keys to records holding INDEX, TYPE, CITYID, WHEN, KEY and MESSAGE.
 * Each persisting method reads the whole stored value, changes it in memory and writes it all
 * back, so two such calls running at once can lose an update.
 */
package com.dalredex.woc.google.datamanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Window;

import com.dalredex.woc.google.iap.v3.util.Purchase;
import com.dalredex.woc.google.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holder for process-wide state. The fields are written and read from wherever the rest
 * of the app calls it, and no method here synchronizes.
 */
public final class Datamanager 
{
	/**
	 * Set on the first getInstance call and kept for the life of the process.
	 */
	private static Datamanager				instance			= null;	
	private Handler							handler				= null;
	private Context							context				;
	private Window							window;
	private boolean							loadLibrary			= false;
	private boolean							LoadGameActivity	= false;
	private boolean							isDEBUG				= false;
	private boolean							isSERVICEBUILD		= false;
	private boolean							isRunApp			= false;
	private boolean							isBackground		= false;
	private boolean							isFaceBookPopup		= false;
	private Activity						activity;
	private int								inputMode;
	private int								inputLayoutHeight	= 0;
	private int								screenHeight		= 0;
	private boolean							inputSingleLine		= true;
	private boolean							isSmallScreen		= false;
	private Cocos2dxGLSurfaceView			GLView;
	private DateFormat						dateFormat			= null;
	public  boolean 						isNewLogExitApp     = false;
    private int                             logLevel          = 0;
    private String 							appName            = null;
	
	private ContentResolver 				contentResolver		= null;		
	private String							packageName			= null;
	private String							expanstionDir		= null;			
	private String							publicKey			= "";
	private String							PROJECT_ID			= "";
	private String							gcmRegId			= "";
	private String							gcmUnRegId			= "";
	
	private PowerManager.WakeLock			wakeLock			= null;
	private boolean							isIncomingCall		= false;
	private String							webViewLastURL		= null;
	private String							webViewLastURL2		= null;
	/**
	 * Maps the decimal string of a tag to the same int. Because the key is derived from the value,
	 * each distinct tag is stored once and adding it again changes nothing.
	 */
	private HashMap<String, Integer>		messageTag			= new HashMap<String, Integer>();
	private String							macAddress			= null;
	/**
	 * A Timer starts its worker thread when it is constructed, so creating the singleton starts a
	 * non-daemon timer thread. setLoadingTimer replaces this instance without cancelling it.
	 */
	private Timer							loadingTimer		= new Timer(false);
	private boolean 						networkState		= true;
	private int 							networkType			= 1;
	private long 							networkDisconnectedTime = 0L;
	private long 							lastAlarmTime		= 0L;
	
	/**
	 * Lower bound and wrap threshold for the rolling index that addMsgIndex keeps.
	 */
	private final int						GCM_START_INDEX		= 100;
	private final int						GCM_MAX_INDEX		= 1000;
	/**
	 * Starts at GCM_START_INDEX, but addMsgIndex overwrites it with the stored value whenever one
	 * exists. The in-memory value is therefore only a fallback.
	 */
	private int								msgIndex			= GCM_START_INDEX;
	
	
	/**
	 * Package-private, so code outside this package obtains the object through getInstance.
	 */
	Datamanager()
	{	
		
	}

	public static Datamanager getInstance()
	{
		// Creates the instance on first use. No lock guards the check.
		if (instance == null)
		{
			instance = new Datamanager();
		}
		return instance;
	}
	
	public int getNetworkType()								{ return networkType; }
	public void setNetworkType(int networkType)				{ this.networkType = networkType;}
	public boolean getNetworkState()						{ return networkState; }
	public void setNetworkState(boolean networkState)		{ this.networkState = networkState;}
	public Handler getHandler()								{ return handler; }
	public void setHandler(Handler handler)					{ this.handler = handler; }
	public Context getContext()								{ return context; }
	public void setContext(Context context)					{ this.context = context; }
	public Window getWindow()								{ return window; }
	public void setWindow(Window window)					{ this.window = window; }
	public boolean isDEBUG()								{ return isDEBUG; }
	public void setDEBUG(boolean isDEBUG)					{ this.isDEBUG = isDEBUG; }
	public String getPROJECT_ID()							{ return PROJECT_ID; }
	public void setPROJECT_ID(String pROJECT_ID)			{ PROJECT_ID = pROJECT_ID; }
	public String getGcmRegId()								{ return gcmRegId; }
	public void setGcmRegId(String gcmRegId)				{ this.gcmRegId = gcmRegId; }
	public String getGcmUnRegId()							{ return gcmUnRegId; }
	public void setGcmUnRegId(String gcmUnRegId)			{ this.gcmUnRegId = gcmUnRegId; }
	public boolean isBackground()							{ return isBackground; }
	public void setBackground(boolean isBackground)			{ this.isBackground = isBackground; }
	public boolean isRunApp()								{ return isRunApp; }
	public void setRunApp(boolean isRunApp)					{ this.isRunApp = isRunApp; }
	public String getIapCode()								{ return iapCode; }
	public void setIapCode(String iapCode)					{ this.iapCode = iapCode; }
	public boolean isStartSetupHelper()						{ return isStartSetupHelper; }
	public void setStartSetupHelper(boolean isStartSetupHelper) {this.isStartSetupHelper = isStartSetupHelper;}
	public String getPackageName()							{ return packageName; }
	public void setPackageName(String packageName)			{ this.packageName = packageName; }
	public String getExpanstionDir()						{ return expanstionDir; }
	public void setExpanstionDir(String expanstionDir)		{ this.expanstionDir = expanstionDir; }
	public String getPublicKey()							{ return publicKey; }
	public void setPublicKey(String publicKey)				{ this.publicKey = publicKey; }
	/**
	 * Returns the live list, not a copy. Callers that change it change the state held here.
	 */
	public List<Purchase> getPurchases()					{ return purchases; }
	public void setPurchases(List<Purchase> purchases)		{ this.purchases = purchases; }
	/**
	 * Clears whichever list was last passed to setPurchases, or the initial empty list if none
	 * was.
	 */
	public void setPurchasesClear()							{ purchases.clear(); }
	public void addPurchases(Purchase purchase)				{ purchases.add(purchase); }
	public boolean isSERVICEBUILD()							{ return isSERVICEBUILD; }
	public void setSERVICEBUILD(boolean isSERVICEBUILD)		{ this.isSERVICEBUILD = isSERVICEBUILD; }
	public long getNetworkDisconnectedTime()				{ return networkDisconnectedTime; }
	public void setNetworkDisconnectedTime(long networkDisconnectedTime) { this.networkDisconnectedTime = networkDisconnectedTime; }
	public String getPurchaseData()							{ return purchaseData; }
	public void setPurchaseData(String purchaseData)		{ this.purchaseData = purchaseData; }
	public String getDataSignature()						{ return dataSignature; }
	public void setDataSignature(String dataSignature)		{ this.dataSignature = dataSignature; }
	public String getAccount()								{ return account; }
	public void setAccount(String account)					{ this.account = account; }
	public String getZone()									{ return zone; }
	public void setZone(String zone)						{ this.zone = zone; }
	public String getVerifyURL2()							{ return verifyURL2; }
	public void setVerifyURL2(String verifyURL2)			{ this.verifyURL2 = verifyURL2; }
	public List<String> getConsumeList()					{ return consumeList; }
	/**
	 * Appends to the current list, so the same consume data added twice is kept twice.
	 */
	public void addConsumeList(String consumeData)			{ consumeList.add(consumeData); }
	public void setConsumeList(List<String> consumeList)	{ this.consumeList = consumeList; }
	public void setConsumeListClear()						{ consumeList.clear(); }
	public String getPayLoad()								{ return payLoad; }
	public void setPayLoad(String payLoad)					{ this.payLoad = payLoad; }
	public String getVerifyURL3()							{ return verifyURL3; }
	public void setVerifyURL3(String verifyURL3)			{ this.verifyURL3 = verifyURL3; }
	public PowerManager.WakeLock getWakeLock()				{ return wakeLock; }
	public void setWakeLock(PowerManager.WakeLock wakeLock)	{ this.wakeLock = wakeLock; }
	public boolean isIncomingCall()							{ return isIncomingCall; }
	public void setIncomingCall(boolean isIncomingCall)		{ this.isIncomingCall = isIncomingCall; }
	/**
	 * Stores the tag keyed by its decimal string. For example, tag 7 is kept under "7".
	 */
	public void addMessageTag(int messageTag)				{ this.messageTag.put("" + messageTag, messageTag); }
	/**
	 * Returns the tag if it was added and not removed, otherwise -1. A stored tag of -1 therefore
	 * reads the same as an absent one.
	 */
	public int getMessageTag(int messageTag)
	{
		Integer tag = this.messageTag.get("" + messageTag);
		int rtn = -1;
		if(tag != null)
		{
			rtn = tag.intValue();
		}
		return rtn;
	}
	/**
	 * Removing a tag that was never added leaves the map unchanged.
	 */
	public void removeMessageTag(int messageTag)			{ this.messageTag.remove("" + messageTag); }
	public String getWebViewLastURL()						{ return webViewLastURL; }
	public void setWebViewLastURL(String webViewLastURL)	{this.webViewLastURL = webViewLastURL; }
	public String getWebViewLastURL2()						{ return webViewLastURL2; }
	public void setWebViewLastURL2(String webViewLastURL2)	{this.webViewLastURL2 = webViewLastURL2; }
	public String getMacAddress()							{ return macAddress; }
	public void setMacAddress(String macAddress)			{ this.macAddress = macAddress; }
	public String getAppName()								{ return appName; }
	public void setAppName(String appName)					{ this.appName = appName; }
	
	public int getMsgIndex()								{ return msgIndex; }
	public void setMsgIndex(int msgIndex)					{ this.msgIndex = msgIndex; }
	
	
	/**
	 * Returns the next message index. It continues from the stored value and moves forward by
	 * msgTag.
	 */
	public int addMsgIndex(Context context, int msgTag)
	{
		// The stored value takes priority over the in-memory msgIndex. This lets the sequence
		// survive process restarts.
		byte[] tmpByte = Utils.readDataPrefer(context, "MsgIndex");
		if(tmpByte != null)
		{
			// The stored bytes must hold a decimal integer. Anything else makes Integer.valueOf
			// throw NumberFormatException, which this method does not catch.
			msgIndex = Integer.valueOf(new String(tmpByte));
		}
		
		// The wrap test runs before the step is added, so a result can pass GCM_MAX_INDEX once.
		// For example, stored 995 with msgTag 10 returns 1005. The next call sees 1005, resets to
		// 100 and returns 110.
		if(msgIndex >= GCM_MAX_INDEX)
		{
			msgIndex = GCM_START_INDEX;
		}
		
		msgIndex += msgTag;
		tmpByte = ("" + msgIndex).getBytes();
		// Saves the new index as decimal text so the next call, even in a later process, continues
		// from it.
		Utils.saveDataPrefer(context, "MsgIndex", tmpByte, tmpByte.length);
		
		return msgIndex;
	}
	
	public Timer getLoadingTimer()							{ return loadingTimer; }
	public void setLoadingTimer(Timer loadingTimer)			{ this.loadingTimer = loadingTimer; }
	public boolean isRuningIAP()							{ return isRuningIAP; }
	public void setRuningIAP(boolean isRuningIAP)			{ this.isRuningIAP = isRuningIAP; }
	
	private String verifyURL2;
	private String verifyURL3;
	                                                               
	private String account;                                        
	private String zone;                                           
	private String iapCode;                                        
	private boolean isRuningIAP                          	= false;
	private boolean isStartSetupHelper      				= false;
	private List<Purchase> purchases                        = new ArrayList<Purchase>();
	private String purchaseData                     		= null;
	private String dataSignature                  			= null;
	private String payLoad                         			= null;
	private List<String> consumeList                        = new ArrayList<String>();
	private boolean isActivityResultLoginUserCanceled 		= false;
	private int gameServiceStatus 							= -1;
	private Object[] gameServiceObjects						= null;
	private int loginFailCount								= 0;
	private int tapPointTotal								= 0;
	
	/**
	 * Returns a counter that goes up by one per call and is kept in stored preferences. The first
	 * call ever returns 0, then 1, 2 and so on.
	 */
	public long getGcmIndex(Context context)
	{
		long rtnIndex;
		 byte[] tmpByte = Utils.readDataPrefer(context, "GCM_INDEX");
		 if (tmpByte == null)
		 {
			  rtnIndex = 0;
		 } else
		 {
			  // Reads the previous value as a long and adds one. Stored text that is not a number
			  // makes Long.parseLong throw, and this method does not catch it.
			  rtnIndex = Long.parseLong(new String(tmpByte)) + 1;
		 }

		 String strGCMIndex = "" + rtnIndex;
		 tmpByte = strGCMIndex.getBytes();
		 // Writes the returned value back, so two calls never return the same number unless the
		 // stored value is cleared.
		 Utils.saveDataPrefer(context, "GCM_INDEX", tmpByte, tmpByte.length);
		 return rtnIndex;
	}
	
	/**
	 * Looks up the INDEX of the record stored under key in the "GCM_MSG_KEY" object. Any failure
	 * yields -1.
	 */
	public int getGcmMsgKey(Context context, String key)
	{
		int rtnIndex = -1;
		
		try
		{
			byte[] tmpByte = Utils.readDataPrefer(context, "GCM_MSG_KEY");
			JSONObject jsonObjectMsg = null;
			
			// No stored data is treated as an empty object, so the lookup below fails and -1 is
			// returned.
			if(tmpByte == null)
			{
				jsonObjectMsg = new JSONObject();
			}
			else
			{
				
				String strMsgIndexData = new String(tmpByte);
				jsonObjectMsg = new JSONObject(strMsgIndexData);
			}

			// org.json's get throws JSONException for an absent key. The catch below then swallows
			// it and -1 comes back, so the null check is not what handles a missing key.
			JSONObject objKey = (JSONObject) jsonObjectMsg.get(key);
			if(objKey != null)
			{
				// The cast expects INDEX to come back as an Integer. A value of another type
				// throws ClassCastException, which is caught, and -1 is returned.
				Integer msgIndex = (Integer) objKey.get("INDEX");
				if(msgIndex != null)
				{
					rtnIndex = msgIndex.intValue();
				}
			}
		}
		catch(Exception e)
		{
		
		}
		
		return rtnIndex;
	}
	
	/**
	 * Adds or replaces the record for key in the stored "GCM_MSG_KEY" object, then writes the
	 * whole object back.
	 */
	public void addGcmMsgKey(Context context, String key, long index, int type, String cityID, long when, String message)
	{
		try
		{
			// Reads the full stored object first, so the records under other keys are kept when it
			// is rewritten.
			byte[] tmpByte = Utils.readDataPrefer(context, "GCM_MSG_KEY");
			JSONObject jsonObjectMsg = null;
			
			if(tmpByte == null)
			{
				jsonObjectMsg = new JSONObject();
			}
			else
			{
				
				String strMsgIndexData = new String(tmpByte);
				jsonObjectMsg = new JSONObject(strMsgIndexData);
			}
			
			// Each record repeats its own key under "KEY", so code that only holds the record
			// still knows which entry it came from.
			JSONObject obj = new JSONObject();
			obj.put("INDEX", index);
			obj.put("TYPE", type);
			// A null city is stored as an empty string. This keeps CITYID a string, which the
			// later city comparison depends on.
			obj.put("CITYID", cityID == null ? "" : cityID);
			obj.put("WHEN", when);
			obj.put("KEY", "" + key);
			obj.put("MESSAGE", message);
			
			// Putting under an existing key replaces the old record, so one key never holds two
			// records.
			jsonObjectMsg.put("" + key, obj);
			String strMsgIndexData = jsonObjectMsg.toString();
			tmpByte = strMsgIndexData.getBytes();
			// Any exception before this line, such as stored text that is not valid JSON, skips
			// the save. The stored data then stays as it was, with no error reported.
			Utils.saveDataPrefer(context, "GCM_MSG_KEY", tmpByte,tmpByte.length);
		}
		catch(Exception e)
		{
		
		}
	}
	
	/**
	 * Deletes the record for key and writes the rest back. Removing an absent key still rewrites
	 * the same content.
	 */
	public void removeGcmMsgKey(Context context, String key)
	{
		try
		{
			byte[] tmpByte = Utils.readDataPrefer(context, "GCM_MSG_KEY");
			JSONObject jsonObjectMsg = null;
			
			if(tmpByte == null)
			{
				jsonObjectMsg = new JSONObject();
			}
			else
			{
				
				String strMsgIndexData = new String(tmpByte);
				jsonObjectMsg = new JSONObject(strMsgIndexData);
			}
			// org.json's remove returns null for a missing key instead of throwing, so an absent
			// key is not an error here.
			jsonObjectMsg.remove(key);
			String strMsgIndexData = jsonObjectMsg.toString();
			tmpByte = strMsgIndexData.getBytes();
			// If the stored text is not valid JSON, parsing throws first and nothing is written.
			Utils.saveDataPrefer(context, "GCM_MSG_KEY", tmpByte, tmpByte.length);
		}
		catch(Exception e)
		{
		
		}
	}
	
	/** get msg key list that has specific notification type
	 * @param context
	 * @param notiType
	 * @return
	 */
	public ArrayList<JSONObject> getGcmMsgKeyWithNotiType(Context context, int notiType)
	{	
		// Built before the try, so a failure part-way through returns the matches found so far
		// instead of throwing.
		ArrayList<JSONObject> gcmMsgKeyList = new ArrayList<JSONObject>();
		try
		{
			byte[] tmpByte = Utils.readDataPrefer(context, "GCM_MSG_KEY");
			JSONObject jsonObjectMsg = null;
			
			if(tmpByte == null)
			{
				jsonObjectMsg = new JSONObject();
			}
			else
			{
				
				String strMsgIndexData = new String(tmpByte);
				jsonObjectMsg = new JSONObject(strMsgIndexData);
			}

			// An empty or missing store skips the scan and returns an empty list.
			if(jsonObjectMsg.length() > 0)
			{
				Iterator<String> gcmMsgs = jsonObjectMsg.keys();
				if(gcmMsgs != null)
				{
					while(gcmMsgs.hasNext())
					{
						String key = gcmMsgs.next();
						// Every stored value must be a JSONObject record. Any other value makes
						// the cast throw, which ends the scan early.
						JSONObject data = (JSONObject)jsonObjectMsg.get(key);
						// A record without TYPE makes get throw JSONException, which also ends the
						// scan and returns the partial list.
						Integer tmpNotiType = (Integer)data.get("TYPE");
						int nNotiType = tmpNotiType != null ? tmpNotiType.intValue() : -1;
						
						if(notiType == nNotiType)
						{
							gcmMsgKeyList.add(data);
						}
					}
				}
			}
		} 
		catch (Exception e) 
		{
		
		}
		return gcmMsgKeyList;
	}
	
	/** remove msg keys that match the notification type and city, returning their indexes
	 * @param context
	 * @param notiType
	 * @param cityID
	 * @param msgKey
	 * @return
	 */
	public ArrayList<Integer> removeGcmMsgKeyWithNotiType(Context context, int notiType, String cityID, String msgKey)
	{
		// Collects the INDEX of each removed record so the caller can act on the matching
		// notifications. The keys are collected separately to delete them after the scan.
		ArrayList<Integer> removedMsgIndex = new ArrayList<Integer>(); 
		// Keys are removed only after iteration ends, because deleting from the object while its
		// keys iterator is still in use is not supported.
		ArrayList<String> removedMsgKeys = new ArrayList<String>();
		try
		{
			byte[] tmpByte = Utils.readDataPrefer(context, "GCM_MSG_KEY");
			JSONObject jsonObjectMsg = null;
			if(tmpByte == null)
			{
				jsonObjectMsg = new JSONObject();
			}
			else
			{
				
				String strMsgIndexData = new String(tmpByte);
				jsonObjectMsg = new JSONObject(strMsgIndexData);
			}

			if(jsonObjectMsg.length() > 0)
			{
				Iterator<String> gcmMsgs = jsonObjectMsg.keys();
				if(gcmMsgs != null)
				{
					while(gcmMsgs.hasNext())
					{
						String key = gcmMsgs.next();
						if(key != null)
						{
							JSONObject data = (JSONObject)jsonObjectMsg.get(key);
							Integer tmpNotiType = (Integer)data.get("TYPE");
							String tmpCityID = (String)data.get("CITYID");
							Integer tmpMsgIndex = (Integer)data.get("INDEX");
							
							int nNotiType = tmpNotiType != null ? tmpNotiType.intValue() :-1;
							// A record with a negative TYPE is removed whatever notiType and
							// cityID ask for.
							if(nNotiType < 0) 
							{
								removedMsgIndex.add(tmpMsgIndex);
								removedMsgKeys.add(key);
							}
							else
							{
								if(notiType == nNotiType)
								{
									// A cityID of "-1" removes every record of the asked type
									// regardless of its city. A cityID that is not a number throws
									// NumberFormatException, which the JSONException catch does
									// not handle.
									if(cityID != null && Long.valueOf(cityID) == -1L)
									{
										removedMsgIndex.add(tmpMsgIndex);
										removedMsgKeys.add(key);
									}
									else
									{
										// Only types 2, 3, 4 and 5 are filtered by city. For any
										// other type with a cityID other than "-1", no record of
										// that type is removed.
										if(notiType == 4	||
										   notiType == 5	||
										   notiType == 2	||
										   notiType == 3)
										{
											// Compares cities ignoring case. For example, notiType
											// 3 with cityID "12" removes a record with TYPE 3 and
											// CITYID "12". A null cityID matches nothing, because
											// equalsIgnoreCase(null) is false.
											if(tmpCityID.equalsIgnoreCase(cityID))
											{
												removedMsgIndex.add(tmpMsgIndex);
												removedMsgKeys.add(key);
											}
										}
									}
								}
							}
						}
					}
				}
			}

			for(int i = 0; i < removedMsgKeys.size();i++)
			{
				String removeKey = removedMsgKeys.get(i);
				jsonObjectMsg.remove(removeKey);
			}
			// The object is saved even when nothing matched, so a call that removes nothing
			// rewrites the same data.
			tmpByte = jsonObjectMsg.toString().getBytes();
			Utils.saveDataPrefer(context, "GCM_MSG_KEY", tmpByte ,tmpByte.length);
		}
		catch (JSONException e) 
		{
		
		}
		// On a JSONException the keys already collected are not deleted from the store, yet their
		// indexes are still returned.
		return removedMsgIndex;
	}
	
	public ContentResolver getContentResolver()		{return contentResolver;}
	public void setContentResolver(ContentResolver contentResolver)		{ this.contentResolver = contentResolver; }
	
	/**
	 * Reads the flag from stored preferences using the context field, so setContext must be called
	 * before this.
	 */
	public boolean isActivityResultLoginUserCanceled()		
	{ 
		byte[] tmpByte = Utils.readDataPrefer(context, "GSLoginUserCanceled");
		if(tmpByte == null)
		{
			// With no stored value the flag counts as true, so before any save it reports the
			// login as cancelled.
			isActivityResultLoginUserCanceled = true;
		}
		else
		{
			// Only the text "true", in any case, counts as true. Any other stored text gives
			// false.
			if(new String(tmpByte).equalsIgnoreCase("true"))
			{
				isActivityResultLoginUserCanceled = true;
			}
			else
			{
				isActivityResultLoginUserCanceled = false;
			}
			
		}
		
		return isActivityResultLoginUserCanceled; 
	}
	
	/**
	 * Updates the cached field and stores "true" or "false", which the getter reads back. It also
	 * needs the context field to be set.
	 */
	public void setActivityResultLoginUserCanceled(boolean isActivityResultLoginUserCanceled)		
	{
		this.isActivityResultLoginUserCanceled = isActivityResultLoginUserCanceled;
		byte[] tmpByte = ("" + isActivityResultLoginUserCanceled).getBytes();
		Utils.saveDataPrefer(context, "GSLoginUserCanceled", tmpByte, tmpByte.length);
		
	}
	public int getGameServiceStatus()						{ return gameServiceStatus; }
	public void setGameServiceStatus(int gameServiceStatus) { this.gameServiceStatus = gameServiceStatus; }
	public Object[] getGameServiceObjects()					{ return gameServiceObjects; }
	public void setGameServiceObjects(Object[] gameServiceObjects) { this.gameServiceObjects = gameServiceObjects; }
	public int getLoginFailCount()							{ return loginFailCount; }
	/**
	 * Grows without bound until resetLoginFailCount sets it back to zero.
	 */
	public void addLoginFailCount()							{ ++loginFailCount; }
	public void resetLoginFailCount()						{ loginFailCount= 0; }
	public boolean isNewLogExitApp()						{ return isNewLogExitApp; }
    public void setNewLogExitApp(boolean isNewLogExitApp)   { this.isNewLogExitApp = isNewLogExitApp; }
    public int getLogLevel()                                { return logLevel; }
    public void setLogLevel(int logLevel)                   { this.logLevel = logLevel; }
    public int getTapPointTotal()                            { return tapPointTotal; }
    public void setTapPointTotal(int tapPointTotal)         { this.tapPointTotal = tapPointTotal; }
    
	public boolean isLoadLibrary()							{return loadLibrary;}
	public void setLoadLibrary(boolean loadLibrary)			{this.loadLibrary = loadLibrary;}
	public boolean isLoadGameActivity()						{ return LoadGameActivity; }
	public void setLoadGameActivity(boolean loadGameActivity) {LoadGameActivity = loadGameActivity;}
	public Activity getActivity()							{return activity;}
	public void setActivity(Activity activity)				{this.activity = activity;}
	public int getInputMode()								{return inputMode; }
	public void setInputMode(int inputMode)					{ this.inputMode = inputMode; }
	public int getInputLayoutHeight()						{ return inputLayoutHeight; }
	public void setInputLayoutHeight(int inputLayoutHeight)	{ this.inputLayoutHeight = inputLayoutHeight; }
	public boolean isInputSingleLine()						{ return inputSingleLine; }
	public void setInputSingleLine(boolean inputSingleLine)	{ this.inputSingleLine = inputSingleLine; }
	public boolean isSmallScreen()							{ return isSmallScreen; }
	public void setSmallScreen(boolean isSmallScreen)		{ this.isSmallScreen = isSmallScreen;}
	public Cocos2dxGLSurfaceView getGLView()				{return GLView;}
	public void setGLView(Cocos2dxGLSurfaceView gLView)		{GLView = gLView;}
	public int  getScreenHeight()							{ return screenHeight; }
	public void setScreenHeight(int screenHeight)			{ this.screenHeight = screenHeight; }
	/**
	 * A shared instance for the pattern asked: kept while calls ask for the same pattern, made anew
	 * for another one.
	 */
	public DateFormat getDateFormat(String _dateFormat)		{ if(dateFormat == null || !((SimpleDateFormat) dateFormat).toPattern().equals(_dateFormat)) {dateFormat = new SimpleDateFormat(_dateFormat);} return dateFormat; }
	public long getLastAlarmTime()							{ return lastAlarmTime;}
	public void setLastAlarmTime(long lastAlarmTime)		{ this.lastAlarmTime = lastAlarmTime;}
	/**
	 * Set and read only through the accessors below. It stays null until a setter runs.
	 */
	private  String	iso3Country;
	public String getIso3Country() {return iso3Country;}
	public void setIso3Country(String iso3Country) {this.iso3Country = iso3Country;}
	public boolean isFaceBookPopup() {return isFaceBookPopup;}
	public void setFaceBookPopup(boolean isFaceBookPopup) {this.isFaceBookPopup = isFaceBookPopup;}
}
