/*
 * Base activity for the dialog screens: after the parent initialization it calls the button-setup
 * hook, which does nothing here until a subclass overrides it.
 */
package com.norretia.kalu.activity.dialog;

import android.os.Bundle;

import com.norretia.kalu.activity.NorretiaBaseActivity;

/**
 * <p>提示对话框的基类</p>
 */
public abstract class NorretiaDialogBase extends NorretiaBaseActivity {

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		
		/**
		 * 设置页面里的按钮监听器和事件处理
		 */
		setupBtnClickEventListener();
	}
	


	/**
	 * 设置提示对话框中按钮事件监听及事件处理
	 * 该方法由各个子类重写
	 */
	protected void setupBtnClickEventListener() {
		//不做任何事情
	}
	

	
}
