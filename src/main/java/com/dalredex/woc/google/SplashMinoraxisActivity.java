package com.dalredex.woc.google;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Launcher activity: shows the splash, then starts RocActivity, which finishes this screen through
 * m_splashActivity once the game view is being built. After back, the game is not started.
 */
public class SplashMinoraxisActivity extends Activity {

	public static SplashMinoraxisActivity m_splashActivity = null;

	public static final long SPLASH_TIME_MS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_splashActivity = this;

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.icon);
		layout.addView(logo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					startActivity(new Intent(SplashMinoraxisActivity.this, RocActivity.class));
				}
			}
		}, SPLASH_TIME_MS);
	}
}
