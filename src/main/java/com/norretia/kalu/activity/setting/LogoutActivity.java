/*
 * Shows the current user's nickname and a logout button. A tap disables the button and submits
 * "ajaxLogout" with only the device fields. postSubmit ignores the reply, even an empty one: it
 * switches the settings list to its logged-out state and closes the page. A network failure only
 * re-enables the button, so nothing changes locally.
 */
package com.norretia.kalu.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norretia.kalu.R;
import com.norretia.kalu.adapter.SettingListAdapter;
import com.norretia.kalu.utils.NorretiaSysApplication;

/**
 * 退出登录
 */
public class LogoutActivity extends FormActivity {

	private Button logoutBtn;
	
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		
		TextView nickname = (TextView)findViewById(R.id.frag_sys_setup_logout_nickname);
		// Reads the current user once at creation, so the page expects someone to be logged in
		// when it opens.
		nickname.setText(NorretiaSysApplication.getInstance().getCurrentUser().getNickname());
		
		logoutBtn = (Button)findViewById(R.id.frag_sys_setup_logout_submit_btn);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doLogout();
			}
		});
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.frag_sys_setup_logout;
	}

	/**
	 * 退出登录
	 */
	private void doLogout() {
		logoutBtn.setEnabled(false);
		submitForm("ajaxLogout", null);
	}

	/**
	 * 提交退出请求后的处理，不检查服务器响应
	 */
	@Override
	protected void postSubmit(String response) {
		
		// The response is not checked, so this runs whether or not the server accepted the logout.
		NorretiaSysApplication.getInstance().getAdapter(SettingListAdapter.class).updateForLogout();
		
		finish();
	}

	/**
	 * 当网络不可用时，恢复按钮的可用性。
	 */
	@Override
	protected void handleNetworkNotAvailable() {
		logoutBtn.setEnabled(true);
	}
}
