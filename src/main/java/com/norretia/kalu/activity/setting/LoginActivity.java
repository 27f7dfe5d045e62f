/*
 * Runs the login form. A tap on login disables the button, checks that the id and password are not
 * blank, and submits the trimmed values with the user type under "ajaxLogin". On result 1,
 * postSubmit stores the returned user in the application singleton, shows the nickname in the
 * settings list and closes the page. Otherwise it shows an error and re-enables the button. The
 * register link swaps this page for the registration page.
 */
package com.norretia.kalu.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norretia.kalu.Constant;
import com.norretia.kalu.R;
import com.norretia.kalu.adapter.SettingListAdapter;
import com.norretia.kalu.bean.User;
import com.norretia.kalu.utils.NorretiaSysApplication;
import com.norretia.kalu.utils.NorretiaUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户登录页面
 */
public class LoginActivity extends FormActivity {

	private EditText logonIdET;
	
	private EditText passwordET;
	
	private Button loginBtn;
	
	private TextView registerBtn;
	
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		
		logonIdET = (EditText)findViewById(R.id.frag_sys_setup_login_id);
		passwordET = (EditText)findViewById(R.id.frag_sys_setup_login_password);
		loginBtn = (Button)findViewById(R.id.frag_sys_setup_login_submit_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doLogin();
			}
		});
		
		registerBtn = (TextView) findViewById(R.id.frag_sys_setup_login_register_btn);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, CreateUserActivity.class);
				startActivity(intent);
				// Finishing here keeps the login and register pages from stacking up as the user
				// switches between them.
				finish();
			}
		});
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.frag_sys_setup_login;
	}

	/**
	 * 登录
	 */
	private void doLogin() {
		
		// Disabled before validation so a repeated tap cannot start a second request while one is
		// pending.
		loginBtn.setEnabled(false);
		
		if (validate()) {
			Map<String, String> params = new HashMap<String, String>();
			// validate already proved the trimmed values are non-empty.
			params.put("logonId", logonIdET.getText().toString().trim());
			params.put("password", passwordET.getText().toString().trim());
			params.put("type.id", String.valueOf(Constant.USER_TYPE));
			submitForm("ajaxLogin", params);
		} else {
			loginBtn.setEnabled(true);
		}
		
	}

	/**
	 * 数据验证
	 */
	private boolean validate() {
		String logonId = logonIdET.getText().toString();
		// Only blankness is checked; any non-blank id, email or phone alike, is sent as entered.
		if (logonId == null || logonId.trim().length() == 0) {
			NorretiaUtils.ts(this, "请输入邮箱或手机号");
			return false;
		}
		
		String pwd = passwordET.getText().toString();
		if (pwd == null || pwd.trim().length() == 0) {
			NorretiaUtils.ts(this, "请输入密码");
			return false;
		}
		
		return true;
	}

	/**
	 * 登录
	 * @param response
	 * 			服务器返回的登录消息
	 */
	@Override
	protected void postSubmit(String response) {
		try {
			if (response != null && response.length() > 0) {
				JSONObject json = new JSONObject(response);
				// A reply without "data" throws before the result is examined and ends in the
				// generic error below.
				JSONObject data = json.getJSONObject("data");
				// Any result other than 1 gets the fixed wrong-credentials text; the server's
				// message is not shown.
				if (1 == json.getInt("result")) {
					
					String nickname = data.getString("nickname");
					String logonId = data.getString("logonId");
					
					// An empty nickname falls back to the logon id.
					if (nickname == null || nickname.length() == 0) {
						nickname = logonId;
					}
					
					// 登录成功后，返回用户信息，并放入全局变量中
					User user = new User();
					user.setId(data.getInt("id"));
					user.setLogonId(logonId);
					user.setNickname(nickname);
					
					NorretiaSysApplication.getInstance().setUser(user);
					
					NorretiaSysApplication.getInstance().getAdapter(SettingListAdapter.class)
							.updateForLogin(nickname);
					
					finish();	// 关闭登录页面
				} else {
					NorretiaUtils.ts(this, "用户名或密码错误.");
				}
				
				// Re-enabled after both branches. It only matters when the result was not 1,
				// because success has already called finish.
				loginBtn.setEnabled(true);
			} else {
				NorretiaUtils.ts(this, "登录错误，请重试.");
				loginBtn.setEnabled(true);
			}
		} catch (Exception e) {
			NorretiaUtils.ts(this, "登录错误，请重试.");
			loginBtn.setEnabled(true);
		}
	}

	/**
	 * 当网络不可用时，恢复按钮的可用性。
	 */
	@Override
	protected void handleNetworkNotAvailable() {
		loginBtn.setEnabled(true);
	}
}
