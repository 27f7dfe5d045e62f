/*
 * Base for the setting pages: after the parent initialization it finds the title bar fragment
 * (main_opt_title) and shows its return button. Every subclass layout must contain that fragment;
 * a missing one leaves null and the call throws.
 */
package com.norretia.kalu.activity.setting;

import android.os.Bundle;

import com.norretia.kalu.R;
import com.norretia.kalu.activity.NorretiaBaseActivity;
import com.norretia.kalu.fragment.TitleBarFragment;

/**
 * 设置中的基类
 */
public abstract class SettingBaseActivity extends NorretiaBaseActivity {

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		
		//显示标题栏中的返回按钮
		TitleBarFragment titleBarFragment = (TitleBarFragment)getFragmentManager().findFragmentById(R.id.main_opt_title);
		titleBarFragment.showReturnButton();
		
	}
	
}
