/*
 * Shows a single status line during data sync and publishes itself in a static field so other code
 * can reach the live screen. Back is swallowed with a warning toast and only ends the process when
 * pressed repeatedly in quick succession.
 */
package com.norretia.kalu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norretia.kalu.R;
import com.norretia.kalu.utils.NorretiaSysApplication;
import com.norretia.kalu.utils.NorretiaUtils;

/**
 * 
 * <h1>数据同步页面Activity</h1>
 * 
 */
public class DataSyncActivity extends NorretiaBaseActivity {

	public static DataSyncActivity activityInstance = null;

	private Handler handler;

	private int clkCount = 0;

	private TextView text;

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		activityInstance = this;
		handler = new Handler(getMainLooper());
		
		text = (TextView) findViewById(R.id.data_sync_text);
		updateText("正在连接卡鲁");
	}

	public void updateText(String content) {
		text.setText(content);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.data_sync_page;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean res = false;
		// 监听返回键
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			// Each press posts a reset to zero after 1200 ms, so the first press's reset fires
			// first. Presses at 0, 300 and 600 ms raise the count to 3, and a fourth press at 900
			// ms exits. A fourth press after 1200 ms finds the count back at 0.
			if (clkCount < 3) {
				// 处于数据同步中无法退出
				clkCount++;
				NorretiaUtils.ts(this, getResources().getString(R.string.data_sync_working));
				handler.postDelayed(new Runnable() {
					public void run() {
						clkCount = 0;
					}
				}, 1200);
			} else {
				// 直接退出应用.
				NorretiaSysApplication.getInstance().exit();
				System.exit(0);
			}
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
