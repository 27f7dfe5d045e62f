/*
 * Base for the app's screens. onCreate is final: it registers the activity with the application
 * and then hands off to initOnCreate, which subclasses extend or replace. The default setup hides
 * the title, sets the layout from getContentViewId and locks portrait. Back calls
 * doSomethingWhenBackBtnClick, which finishes the screen, and destruction unregisters this
 * activity's broadcast receivers.
 */
package com.norretia.kalu.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.norretia.kalu.R;
import com.norretia.kalu.utils.NorretiaSysApplication;

public abstract class NorretiaBaseActivity extends Activity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NorretiaSysApplication.getInstance().addActivity(this);
		this.initOnCreate(savedInstanceState);
	}

	protected void initOnCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this order must stay.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(this.getContentViewId());
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected String getTitlebarTitle() {
		return this.getResources().getString(R.string.app_name);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.doSomethingWhenBackBtnClick();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected void doSomethingWhenBackBtnClick() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NorretiaSysApplication.getInstance().unregisterBroadcastReceivers(this);
	}

	protected abstract int getContentViewId();

}
