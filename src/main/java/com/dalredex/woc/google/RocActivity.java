/*
 * Runs the Cocos2d-x game screen. The native library is loaded once per process, and on create the
 * splash and notification popup activities are closed. If the device reports OpenGL ES 2.0, the GL
 * view, the hidden text input overlay and two progress layouts are built; otherwise a dialog that
 * cannot be cancelled offers only a way to close the activity. A global layout listener measures
 * the visible window height on each layout pass and resizes the input overlay, keeping the last
 * height in the Datamanager singleton so it acts only on changes.
 */
package com.dalredex.woc.google;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalredex.woc.google.datamanager.Datamanager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class RocActivity extends Cocos2dxActivity {
	
	/**
	 * Static handle to the live instance, set in onCreate; GCMIntentService finishes it and sets
	 * it to null before posting a notification.
	 */
	public static RocActivity m_rocActivity = null;
	ImageView defaultBg;
	
	/**
	 * Runs once when the class loads. The Datamanager flag stops a second load in the same
	 * process, and catching Throwable also covers link errors such as a missing library, leaving
	 * the flag false.
	 */
	static
	{
		try 
		{
			// library load
			if (!Datamanager.getInstance().isLoadLibrary())
			{
				System.loadLibrary("game");
				Datamanager.getInstance().setLoadLibrary(true);
			}
		} 
		catch (Throwable e)
		{
			Datamanager.getInstance().setLoadLibrary(false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The theme is set before any content view, so the fullscreen Material theme applies
			// to this window on Lollipop and later.
			setTheme(android.R.style.Theme_Material_NoActionBar_Fullscreen);
        }	

	      
		m_rocActivity = this;
		
		// Roc 켜있으면 true상태로 
		Datamanager.getInstance().setLoadGameActivity(true);
		
		// roc켜기 전에 splash 사라지게
		if (SplashMinoraxisActivity.m_splashActivity != null)
		{
			// Finishes the splash and clears its static handle so it does not stay behind the
			// game.
			SplashMinoraxisActivity.m_splashActivity.finish();
			SplashMinoraxisActivity.m_splashActivity = null;
		}
		
		// 알림 DialogActivity 종료
		if (DialogActivity.dialogActivity != null)
		{
			// Finishes any notification popup left above the game; its static handle is not
			// cleared here.
			DialogActivity.dialogActivity.finish();
		}
		
		if (detectOpenGLES20())	// GLES 2.0 Check
		{
			// get the package name
			String packageName = getApplication().getPackageName();
			super.setPackageName(packageName);
			
			setContentView(R.layout.main);
			framelayout = (RelativeLayout) findViewById(R.id.glLayout);
			mGLView = (Cocos2dxGLSurfaceView)framelayout.findViewById(R.id.glView1);
			
			// Requests an ES 2.0 context, matching what detectOpenGLES20 checked.
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
	       // Datamanager주소
			Datamanager.getInstance().setGLView(mGLView);
			
			// inputtext view
			RelativeLayout mInputTextLayout = (RelativeLayout) findViewById(R.id.inputTextLayout);
			// The input overlay starts hidden; mGLView gets references to it and its children
			// through setTextField below.
			mInputTextLayout.setVisibility(View.GONE);
			
			// inputtext bg view
			RelativeLayout mSubInputTextLayout = (RelativeLayout) mInputTextLayout.findViewById(R.id.subInputTextLayout);
			
			TextView mTextViewTitle = (TextView) mSubInputTextLayout.findViewById(R.id.textView1);
			mTextViewTitle.setTextColor(0xffffffff);
			
			Button mBtnComplete = (Button) mInputTextLayout.findViewById(R.id.button1);
			mBtnComplete.setText(getResources().getString(R.string.keyboard_complete));
			mBtnComplete.setVisibility(View.GONE);
			
			Cocos2dxEditText mEditText = (Cocos2dxEditText) mInputTextLayout.findViewById(R.id.cocosdxEditText1);
			mEditText.setTextColor(0xff000000);
			
			
			mInputTextLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {
			        Rect r = new Rect();

			        // 전체 보여지는 체계의 최대영역을 Rect r에 담아준다.
			        View rootview = getWindow().getDecorView();
			        rootview.getWindowVisibleDisplayFrame(r);
			        
			        // Despite the name, this is the visible window height, which shrinks while the
			        // soft keyboard is up.
			        int heightDifference = r.bottom - r.top;
			     
			        // 현재 가용한 화면 높이 / 전체 화면 높이 비율(%)
			        int per = (int)(((float)heightDifference / Datamanager.getInstance().getScreenHeight()) * 100);
			        
			        // Example: a visible height of 800 on a 1920 screen gives 41.66, truncated to
			        // 41, so the screen is not small; 780 gives 40 and marks it small. The ratio
			        // is only acted on when both heights are positive.
			        if (heightDifference > 0 && Datamanager.getInstance().getScreenHeight() > 0)
			        {
			        	if (per >= 41)
			        	{
			        		Datamanager.getInstance().setSmallScreen(false);
			        	}
			        	else
			        	{
			        		Datamanager.getInstance().setSmallScreen(true);		
			        	}
			        }
			 
			        // 가용 화면 높이가 바뀌었을 때만 처리한다.
			        if (Datamanager.getInstance().getInputLayoutHeight() != heightDifference) 
			        {
			        	// In any non-zero input mode, the complete button is hidden for
			        	// single-line input and shown otherwise, and the overlay fills the visible
			        	// height.
			        	if(Datamanager.getInstance().getInputMode() != 0)
			        	{
			        		if (Datamanager.getInstance().isInputSingleLine())
			        		{
			        			mGLView.mBtnComplete.setVisibility(View.GONE);
			        		}
			        		else
			    			{
			    				mGLView.mBtnComplete.setVisibility(View.VISIBLE);
			    			}
			        		RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightDifference);
			        		layoutParms.setMargins(0, 0, 0, 0);
			        		mGLView.mInputTextLayout.setLayoutParams(layoutParms);
			        	}
			        	else if(Datamanager.getInstance().getInputMode() == 0)
			        	{
			        		// message set gone
			        		mGLView.mTextViewTitle.setVisibility(View.GONE);
			        		
			        		if(Datamanager.getInstance().isSmallScreen())
			        		{
			        			RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightDifference);
					    		layoutParms.setMargins(0, 0, 0, 0);
					    		mGLView.mInputTextLayout.setLayoutParams(layoutParms);
			        		}
			        		else
			        		{
			        			// message status
			        			RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightDifference);
					    		// A top margin of minus its own height moves the overlay up by its
					    		// full height.
					    		layoutParms.setMargins(0, -heightDifference, 0, 0);
					    		mGLView.mInputTextLayout.setLayoutParams(layoutParms);
			        		}
			        	}
			        }
			        
			        // 현재 전체 가용한 화면체계 정보 멤버변수에 저장.
			        Datamanager.getInstance().setInputLayoutHeight(heightDifference);
			    }
			});
			
			initWebView(this);
			initWebView2(this);
			
			// 3. progress bar 추가
			LayoutInflater inflate = LayoutInflater.from(this);
			
			// 3-1. progress 1
			final RelativeLayout progressOnlyLayout = (RelativeLayout) inflate.inflate(R.layout.progress_screen, framelayout, false);
			// Both progress layouts sit on top of the GL view inside framelayout and are handed to
			// the base class.
			framelayout.addView(progressOnlyLayout);
			setProgressLayout(progressOnlyLayout);
			
			// 3-2. progress 2 (image 포함)
			final RelativeLayout progressImageLayout = (RelativeLayout) inflate.inflate(R.layout.progress_screen_image, framelayout, false);
			framelayout.addView(progressImageLayout);
			setProgressImageLayout(progressImageLayout);
			
			// update input text infor
			mGLView.setTextField(mEditText, mBtnComplete, mTextViewTitle, mInputTextLayout);
		
			System.gc();
		

		} 
		// GLES 2.0 not Check
		else
		{
			String title = getResources().getString(R.string.app_name);
			String message = "don't support gles2.0";

			// No views are built on this path. Back and outside touches are disabled, so Ok, which
			// finishes the activity, is the only way out.
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
				}
			})
			.create();

			//다이얼로그 외부즉 background 클릭시 다이얼로그 이벤트 `관리자 Off  중요
			dialog.setCanceledOnTouchOutside(false);
			//다이얼로그 키이벤트(엔터, 여백클릭,뒤로가기등..) 관리자 Off 중요
			dialog.setCancelable(false);
			
			dialog.show();
		}
		
		
		// The base class onCreate runs only after all setup above, on both branches.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// While the popup flag is set, onStop leaves the GL view running; the next onStart clears
		// the flag instead of resuming, so pauses and resumes of mGLView stay paired.
		if (Datamanager.getInstance().isFaceBookPopup())
		{
			Datamanager.getInstance().setFaceBookPopup(false);
		}
		else
		{
			if (mGLView != null)
			{
				mGLView.onResume();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (!Datamanager.getInstance().isFaceBookPopup())
		{
			if (mGLView != null)
			{
				mGLView.onPause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
// 단말이 GLES 2.0을 지원하는지 확인
private boolean detectOpenGLES20() 
	{
		ActivityManager am =
			(ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is ES 2.0 and
		// any higher version also passes.
		return (info.reqGlEsVersion >= 0x20000);
	}
}
