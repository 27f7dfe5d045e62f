/*
 * Shows the Bluetooth pairing screen: a pairing fragment added to its container on first creation,
 * a tip line, and a bundled HTML page of connection steps rendered in a WebView. Other classes
 * drive it through the public methods, which change the tip text or move on to the main screen
 * after a short pause.
 */
package com.norretia.kalu.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.TextView;

import com.norretia.kalu.R;
import com.norretia.kalu.fragment.ConnectionFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <h1>蓝牙设备配对提示页面Activity</h1>
 * 
 */
public class BTSetupActivity extends NorretiaBaseActivity {

	/**
	 * Delay in milliseconds before leaving for the main screen.
	 */
	private static final int APP_HELP_DISPLAY_LENGTH = 800;

	private ConnectionFragment fragment = null;

	private TextView tipTv;

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		// A recreated screen gets its pairing fragment back from the saved state.
		if (savedInstanceState == null) {
			initFragment();
		}
		tipTv = (TextView) findViewById(R.id.bluetooth_connect_tip);

		// The page is read from the APK assets, with UTF-8 set as both the default encoding and
		// the request header so non-ASCII text renders correctly.
		WebView wv = (WebView) findViewById(R.id.bluetooth_setup_static_html);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");

		Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
		additionalHttpHeaders.put("Content-Type", "text/html; charset=UTF-8");
		wv.loadUrl("file:///android_asset/static/bt_device_connect_steps.html",
				additionalHttpHeaders);
	}

	private void initFragment() {
		fragment = new ConnectionFragment();

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.bluetooth_connect_fragment, fragment);
		transaction.show(fragment);
		transaction.commit();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.bluetooth_setup_static;
	}

	/**
	 * 启动MainOpt页面
	 */
	public void startMainOptActivity() {

		// A no-argument Handler binds to the calling thread's looper, so this must be called from
		// a looper thread. Finishing afterwards keeps Back from returning here.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 启动页面跳转.
				Intent mainIntent = new Intent(BTSetupActivity.this,
						MainOptActivity.class);
				BTSetupActivity.this.startActivity(mainIntent);
				BTSetupActivity.this.finish();
			}
		}, APP_HELP_DISPLAY_LENGTH);
	}

	/**
	 * 更新蓝牙设备连接提示信息
	 * @param msg
	 */
	public void updateTipMessage(String msg) {
		tipTv.setText(msg);
	}
}
