/*
 * Handles a scheduled local push message. It drops the message while an in-app purchase runs, or
 * when its index differs from the one stored for its key. When it matches, the stored key is
 * removed so the message fires once. If the app is not running or is in the background, it closes
 * RocActivity, releases the wake lock and posts a status-bar notification that opens
 * DialogActivity. In the foreground it may instead send a dialog request to the Datamanager
 * handler, depending on fields packed into the colon-separated key.
 */
package com.dalredex.woc.google.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalredex.woc.google.DialogActivity;
import com.dalredex.woc.google.R;
import com.dalredex.woc.google.RocActivity;
import com.dalredex.woc.google.datamanager.DataConstants;
import com.dalredex.woc.google.datamanager.Datamanager;
import com.dalredex.woc.google.utils.Utils;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	/**
	 * Implemented in native code; its result is compared with the key's second field below.
	 */
	private static native String nativeGetNowCountryCode();
	
	@Override
    public void onReceive(final Context context, final Intent intent)
	{
		if(Datamanager.getInstance().isRuningIAP() == true)
			return;
	
		final String keyValue = intent.getStringExtra("keyValue");
		final String msgIndex = intent.getStringExtra("msgIndex");
		final String title = intent.getStringExtra("title");
		final String message = intent.getStringExtra("message");
				
		int tmpIndex = Datamanager.getInstance().getGcmMsgKey(context, keyValue);
		// The stored int is turned into text to compare with the extra. A null msgIndex never
		// matches, so such an intent returns here.
		String strMsgIndex = tmpIndex+"";
		if(!strMsgIndex.equalsIgnoreCase(msgIndex)){
			//같은 푸시 키의 메세지를 여러번 실행하지 않도록 한다.
			return;
		}
		Datamanager.getInstance().removeGcmMsgKey(context, keyValue);
		
		if(!Datamanager.getInstance().isRunApp() || Datamanager.getInstance().isBackground())
		{
			if(RocActivity.m_rocActivity != null) 
			{
				RocActivity.m_rocActivity.finish();
				RocActivity.m_rocActivity = null;
			}
			Utils.setWakeLock(context,false);

			
			try{
				final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels every notification this app has posted, so only the newest one remains.
				notificationManager.cancelAll();

				Notification notification = new Notification();
				notification.icon = R.drawable.icon_noti;
				notification.tickerText = message;
				notification.when = System.currentTimeMillis();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_ALL; // vibration && sound

				Intent alarmIntent = new Intent(context, DialogActivity.class);
				// msgIndex is parsed again as the notification id and the PendingIntent request
				// code, so different indexes get separate entries. A non-numeric value throws
				// NumberFormatException, which the catch absorbs, and nothing is posted.
				alarmIntent.putExtra("NotificationMsgIndex", Integer.valueOf(msgIndex).intValue());
				alarmIntent.putExtra("NotificationTitle", title);
				alarmIntent.putExtra("NotificationMessage", message); 
				alarmIntent.putExtra("GcmChecked", false);
				alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// FLAG_ONE_SHOT lets this PendingIntent be sent just once.
				PendingIntent pending = PendingIntent.getActivity(context, Integer.valueOf(msgIndex).intValue(), alarmIntent, PendingIntent.FLAG_ONE_SHOT);
				notification.setLatestEventInfo(context, title, message, pending);
				notificationManager.notify(Integer.valueOf(msgIndex).intValue(), notification);
			}
			catch(Exception e){
				if(Datamanager.getInstance().isDEBUG())
				{
					Log.e("LOCAL_GCM", "LOCAL_GCM: onReceive() Exception: "  + e.getMessage());
				}
			}
		}
		else
		{
			if(keyValue != null)
			{
				// Field 2 is the type and field 1 is compared with the current code. For example,
				// "x:12:0" has type 0 and returns without a dialog, as does type 6.
				String[] arrKeys = keyValue.split(":");
				if(arrKeys.length >= 3)
				{
					String strNotiType = arrKeys[2];
					if(strNotiType != null) 
					{
						int nNotiType = Integer.valueOf(strNotiType).intValue();
						if(nNotiType == 0 || 
							nNotiType == 6
						  )               
						{        
							return;            
						}
					}
				}
				
				if(arrKeys.length >= 2) 
				{                  
					String strGCMCityID = arrKeys[1];            
					String strNowCityID = nativeGetNowCountryCode();           
					// A dialog is requested only when the native code is non-empty and differs
					// from field 1, ignoring case. A null or empty code shows nothing.
					if(strNowCityID != null && strNowCityID.length() > 0 
						&& !strGCMCityID.equalsIgnoreCase(strNowCityID)) 
					{                                      
						// The title and message travel as an Object array in msg.obj. The
						// Datamanager handler receives them under HANDLER_SHOW_GCM_DIALOG.
						Message msg = new Message();    
						msg.obj = new Object[] {title, message};          
						msg.what = DataConstants.HANDLER_SHOW_GCM_DIALOG;             
						Handler myHandler = Datamanager.getInstance().getHandler();
						myHandler.sendMessage(msg);                                         
					}            

				}
			}    

		}
	}
}
