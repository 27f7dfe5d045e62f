/*
 * Shows a full-screen splash image for two seconds, or until it is tapped, then opens
 * BTSetupActivity and closes itself. The image is the centre of a bundled asset, cropped to the
 * screen size measured during setup. isFinished keeps the tap and the timer from both launching
 * the next screen.
 */
package com.norretia.kalu.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norretia.kalu.R;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends NorretiaBaseActivity {

	/**
	 * Delay in milliseconds before the timer opens the next screen.
	 */
	private static final int SPLASH_DISPLAY_LENGTH = 2000;

	private int screenWidth;
	private int screenHeight;

	private boolean isFinished = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(this.getContentViewId());

		Point screenSize = new Point();
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getSize(screenSize);
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;

		// The screen size must already be stored, because the crop in getStarterImage reads it.
		Drawable img = this.getStarterImage();
		ImageView imgView = (ImageView) findViewById(R.id.starter_img);
		imgView.setImageDrawable(img);

		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFinished) {
					startMainActivity();
				}
			}
		});

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashActivity.this.doInit();
				// Back may have closed the splash meanwhile.
				if (!isFinished && !SplashActivity.this.isFinishing()) {
					startMainActivity();
				}
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	private void doInit() {
	}

	private void startMainActivity() {
		Intent mainIntent = new Intent(this, BTSetupActivity.class);
		this.startActivity(mainIntent);
		this.finish();
		// Set after finish so the timer callback, which also checks isFinishing, skips a second
		// launch.
		this.isFinished = true;
	}

	// Crops the centre of the splash asset to fit the screen
	private Drawable getStarterImage() {
		AssetManager asm = this.getAssets();
		InputStream is = null;
		try {
			is = asm.open("splash_icon.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The crop starts where a screen-sized window is centred on the asset. For example, a
		// 1080x1920 asset on a 720x1280 screen gives x = 540 - 360 = 180 and y = 960 - 640 = 320,
		// so a 720x1280 region is cut from (180, 320).
		int x = width / 2 - screenWidth / 2;
		int y = height / 2 - screenHeight / 2;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		// When the asset is smaller than the screen, the offset is already 0 and the crop size
		// shrinks to the asset's size, which overwrites the stored screen size.
		if (width < screenWidth) {
			screenWidth = width;
		}
		if (height < screenHeight) {
			screenHeight = height;
		}
		bitmap = Bitmap.createBitmap(bitmap, x, y, screenWidth, screenHeight);
		return new BitmapDrawable(this.getResources(), bitmap);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.splash_page;
	}

}
