package com.dalredex.woc.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Push Notification의 수신 메시지를 팝업하여 주는 Activity(Dialog) Class
 *
 */
public class DialogActivity extends Activity {
	
	/**
	 * Static handle set in onCreate. RocActivity finishes the popup through it, and the button
	 * listeners finish through it too. It is never reset to null.
	 */
	public static DialogActivity dialogActivity;
	private Context context;
	//---------------------------------------------------------------------------------------------
	Dialog m_dialog =  null;
	
	
	/**
	 * Standard activity lifecycle method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// setTheme must run before super.onCreate so the theme applies to the window being
		// created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // status bar color
            setTheme(android.R.style.Theme_Material_NoActionBar_TranslucentDecor);
        }		
		
		super.onCreate(savedInstanceState);
		
		dialogActivity = this;
		//---------------------------------------------------------------------------------------------
		context = getApplicationContext();
		//---------------------------------------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		// 상태창 잠금
		getWindow().addFlags(    
			    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
			    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		ViewGroup.LayoutParams framelayout_params = 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
										   ViewGroup.LayoutParams.MATCH_PARENT);

		RelativeLayout framelayout = new RelativeLayout(this);
		framelayout.setLayoutParams(framelayout_params);
		// Keep this after requestWindowFeature; requesting a window feature once content is set
		// throws.
		setContentView(framelayout);
	}
	
	
	/**
	 * A popup already on top gets the next push here; onResume then shows it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	/**
	 * Standard activity lifecycle method.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		int msgIndex = 0;
		String title = "";
		String message = "";
		
		Intent intent = getIntent();
		if(intent != null) {
			// Missing extras give index 0 and a null title and message.
			msgIndex = intent.getIntExtra("NotificationMsgIndex", 0);
			title = intent.getStringExtra("NotificationTitle");
			message = intent.getStringExtra("NotificationMessage");
			intent.getBooleanExtra("GcmChecked", true);
		}
		
		// onResume runs on every return to the foreground, so each resume builds and shows a new
		// dialog from the current intent in place of the last one.
		showDialog(msgIndex, title, message);
		
		//---------------------------------------------------------------------------------------------
		// 잠금화면 관련 플래그를 잠시 후 해제
		Handler handler = new Handler();
		Runnable run = new Runnable() 
		{
			@Override
			public void run() {
				// Activity의 플래그 Clear
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						 			   WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						 			   WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}
		};
		
		// The lock-screen flags added in onCreate are cleared 2000 ms after each resume. Handler()
		// binds to the main looper here, so the runnable runs on the UI thread.
		handler.postDelayed(run, 2000);	
	}
	
	private void showDialog(final int msgIndex, String title, String message)
	{
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
		m_dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.buttonOpenApp, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						// The index is also the notification id passed to notify in
						// GCMIntentService, so this removes the matching status bar entry.
						nm.cancel(msgIndex);
						
						// Opens the app through the splash screen, then closes this popup.
						Intent intent = new Intent(context, SplashMinoraxisActivity.class);
			            startActivity(intent);
			            
			            dialogActivity.finish();
					}})
				
				.setNegativeButton(R.string.buttonClose, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 화면에 있는 native Notification noti 제거
						NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(msgIndex);
						
						dialogActivity.finish();
					}
				})
				.create();
		
		//다이얼로그 외부즉 background 클릭시 다이얼로그 이벤트 `관리자 Off  중요
		m_dialog.setCanceledOnTouchOutside(false);
		//다이얼로그 키이벤트(엔터, 여백클릭,뒤로가기등..) 관리자 Off 중요
		m_dialog.setCancelable(false);
		
		// Because setCancelable(false) is set, this only fires on an explicit cancel(). It does
		// the same cleanup as the close button.
		OnCancelListener cancleListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				// 화면에 있는 native Notification noti 제거
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(msgIndex);
				
				dialogActivity.finish();
			}
			
		};
		
		m_dialog.setOnCancelListener(cancleListener);
		
		if(m_dialog != null) {
			// 알림메시지의 팝업 Event 처리
			m_dialog.show();
		}
	}
	
}
