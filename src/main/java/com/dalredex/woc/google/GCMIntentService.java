package com.dalredex.woc.google;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.dalredex.woc.google.datamanager.DataConstants;
import com.dalredex.woc.google.datamanager.Datamanager;
import com.dalredex.woc.google.utils.Utils;

/**
 * Handles GCM callbacks. The registration id and errors are forwarded as messages to the
 * Datamanager handler.
 */
public class GCMIntentService extends GCMBaseIntentService
{
	private static final String TAG = "GCMIntentService";
	
    public GCMIntentService()
    {
    	// Reads the project id that gcmRegister stores, so gcmRegister has to run before the
    	// service is created.
    	this(Datamanager.getInstance().getPROJECT_ID());
    }

    public GCMIntentService(String projectID)
    {
        super(projectID);
    }
    
    
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		/**
		 * 1. 현재 앱 Running
		 * 2. 현재 앱 Background or 앱 종료
		 */
		
		if (Datamanager.getInstance().isRuningIAP()) {
			// Pushes that arrive while isRuningIAP is true are dropped, not queued.
			return;
			}
		
		// The "msg" extra is Base64 text. It is decoded once here for both branches.
		String messageStr = Utils.getBase64Decode(intent.getStringExtra("msg"));
	
		try 
		{
			 // 1. 현재 앱 Running
				
			 if ((Datamanager.getInstance().isRunApp()) && !Datamanager.getInstance().isBackground())
			 {
				// Foreground case: the decoded text goes to the app handler as what 95, and no
				// notification is posted.
				Message hmsg = new Message();
				hmsg.obj = messageStr;
				hmsg.what = DataConstants.HANDLER_ON_RECEIVE_PUSH_MESSAGE;
				Handler handler = Datamanager.getInstance().getHandler();
				handler.sendMessage(hmsg);
			 }
			 // 2. 현재 앱 Background or 앱 종료
			 else
			 {
				Utils.setWakeLock(context, false);
	
				// Puts the message into a status bar notification
				String title = getResources().getString(R.string.app_name);
				
				// 내부적으로 임의의 메시지 index증가 값 생성하여 처리  1, 2, 3, 4 ....
				int msgIndex = Datamanager.getInstance().addMsgIndex(context, 1);
				
				// Native NotificationManager 사용
				setNotification(context, msgIndex, title, messageStr);
			 }
			

		}catch (Exception e)
		{
			
		}
	}

	/**
	 * Sent as what 45 only when a handler is set; otherwise the error is dropped.
	 */
	@Override
	protected void onError(Context context, String errorId)
	{
		Message msg = new Message();
		msg.obj = errorId;
		msg.what = DataConstants.HANDLER_GCM_DEVICE_TOKEN_ERROR;
		if (Datamanager.getInstance().getHandler() != null)
		{
			Datamanager.getInstance().getHandler().sendMessage(msg);
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) 
	{
		// 등록아이디 셋팅
		Datamanager.getInstance().setGcmRegId(regId);
		
		// GCM 정보 핸들러로 전송
		Message msg = new Message();
		msg.obj = regId;
		msg.what = DataConstants.HANDLER_GCM_DEVICE_TOKEN;
		if (Datamanager.getInstance().getHandler() != null)
		{
			Datamanager.getInstance().getHandler().sendMessage(msg);
		}
	}

	/**
	 * Only stored; unlike onRegistered, no handler message is sent.
	 */
	@Override
	protected void onUnregistered(Context context, String regId) 
	{
		// GCM 정보를 저장한다.
		Datamanager.getInstance().setGcmUnRegId(regId);
	}
	
	/**
	 * Push Service로부터 전달 받은 Message Index, Title, Message 를 통해
	 * Notification의 Banner 처리.
	 * 
	 * @param context
	 * @param msgIndex
	 * @param title
	 * @param message
	 */
	private void setNotification(Context context, int msgIndex, String title, String message)
	{
		// A push handled in the background finishes any running RocActivity; the popup's open
		// button restarts through the splash screen.
		if (RocActivity.m_rocActivity != null)
		{
			RocActivity.m_rocActivity.finish();
			RocActivity.m_rocActivity = null;
		}
		
		try 
		{
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
	        // cancelAll removes earlier pushes, so at most one of this app's notifications is
	        // shown at a time.
	        mNotificationManager.cancelAll();
	        
			Notification notification = new Notification();
	        notification.icon = R.drawable.icon_noti;
	        notification.tickerText = message;
	        notification.when = System.currentTimeMillis();
	        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
	        /* DEFAULT_SOUND, DEFAULT_VIBRATE, DEFAULT_LIGHTS. */
	        notification.defaults = notification.defaults | Notification.DEFAULT_ALL;

		    //Click 이벤트 발생시 이동할 화면.
	        Intent intent = new Intent(context, DialogActivity.class);
	    	intent.putExtra("NotificationMsgIndex", msgIndex);
	    	intent.putExtra("NotificationTitle", title);
	    	intent.putExtra("NotificationMessage", message);
	    	intent.putExtra("GcmChecked", false);	    	
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					        Intent.FLAG_ACTIVITY_SINGLE_TOP |
					        Intent.FLAG_ACTIVITY_NEW_TASK);
	    	
	        // msgIndex as the request code keeps each PendingIntent distinct, for example 1, 2, 3.
	        // FLAG_ONE_SHOT lets each one fire only once.
	        PendingIntent pintent = PendingIntent.getActivity(context, msgIndex, intent, PendingIntent.FLAG_ONE_SHOT);
	        
	        notification.setLatestEventInfo(context, title, message, pintent);
	        mNotificationManager.notify(msgIndex, notification); 
	        
	        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	        // While the screen is locked, the popup opens at once with the same intent. Its
	        // lock-screen window flags let it appear over the keyguard.
	        if (manager.inKeyguardRestrictedInputMode())
	        {
	        	/* 화면락 상태일 경우 바로 팝업 */
	        	startActivity(intent);
	        }	        
		}
		catch(Exception e)
		{
			Log.e(TAG, "[setNotification] Exception : " + e.getMessage());
		}
	}
	
	/**
	 * 구글에서 임시 발급 받은 아이디를 등록해주는 메소드
	 */
	public static void gcmRegister()
	{
		Context context = Datamanager.getInstance().getContext();
		
		/* 플랫폼 초기 설정 */
		String PROJECT_ID = context.getString(R.string.app_id);
		// Stored before register, because the service's no-arg constructor reads it.
		Datamanager.getInstance().setPROJECT_ID(PROJECT_ID);
		
		//GCM 서비스 이용이 가능한 단말(구글 단말)인지 여부 체크
		GCMRegistrar.checkDevice(context);
		// 개발환경(Android Manifest 설정) 정상적인지 여부 체크(개발시 사용)
		GCMRegistrar.checkManifest(context);	
		
		// 기존에 등록된 아이디 정보가 있는지 확인
		final String regId = GCMRegistrar.getRegistrationId(context);
		
		// ""->초기등록상태, 그 외->이미 등록된 상태
		if ("".equals(regId))
		{			
			// 신규 등록아이디 요청
			GCMRegistrar.register(context, PROJECT_ID);
		}
		else
		{
			// 등록 아이디 정보를 그대로 셋팅
			Datamanager.getInstance().setGcmRegId(regId);
			
			// Gcm 정보 핸들러로 전송
			Message msg = new Message();
			// An existing id takes the same what 44 path as onRegistered, so new and stored ids
			// reach the handler the same way.
			msg.obj = regId;
			msg.what = DataConstants.HANDLER_GCM_DEVICE_TOKEN; 
			if (Datamanager.getInstance().getHandler() != null)
			{
				Datamanager.getInstance().getHandler().sendMessage(msg);
			}
		}
	}
	

}
