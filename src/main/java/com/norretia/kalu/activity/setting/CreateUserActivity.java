/*
 * Runs the registration form. A tap on register disables the button, copies the non-blank trimmed
 * inputs into a map, validates it, and passes it to the inherited submitForm under "ajaxRegister".
 * The server reply comes back on the main thread in postSubmit. On result 1 it stores the new user
 * in the application singleton, shows the nickname in the settings list and closes the page. Every
 * path that does not finish re-enables the button.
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
 * 创建用户
 */
public class CreateUserActivity extends FormActivity {

	private EditText emailET;
	
	private EditText phoneET;
	
	private EditText passwordET;
	
	private EditText passwordConfirmET;
	
	private Button registerBtn;
	
	private TextView loginBtn;
	
	
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		
		emailET = (EditText)findViewById(R.id.frag_sys_setup_register_email);
		phoneET = (EditText)findViewById(R.id.frag_sys_setup_register_phone);
		passwordET = (EditText)findViewById(R.id.frag_sys_setup_register_password);
		passwordConfirmET = (EditText)findViewById(R.id.frag_sys_setup_register_password_confirm);
		registerBtn = (Button)findViewById(R.id.frag_sys_setup_register_submit_btn);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doRegister();
			}
		});
		
		loginBtn = (TextView) findViewById(R.id.frag_sys_setup_register_login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing here, after starting the login page, means Back from login does not
				// return to this form.
				Intent intent = new Intent(CreateUserActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.frag_sys_setup_register;
	}
	
	/**
	 *  注册
	 */
	private void doRegister() {
		// Disabled before anything else so a second tap cannot send a duplicate request. It is
		// re-enabled on a validation failure below, in postSubmit, or in
		// handleNetworkNotAvailable.
		registerBtn.setEnabled(false);
		
		Map<String, String> params = new HashMap<String, String>();
		// Blank fields are left out of the map, so validate reads a missing key (null) as an empty
		// field.
		getInputValues(params);
		
		if (validate(params)) {
			submitForm("ajaxRegister", params);
		} else {
			registerBtn.setEnabled(true);
		}
		
	}

	/**
	 * 数据校验
	 */
	private boolean validate(Map<String, String> params) {
		
		String emailStr = params.get("logonId");
		if (emailStr == null) {
			NorretiaUtils.ts(this, "请输入email");
			return false;
		}
		
		String phoneStr = params.get("phone");
		// The phone is optional, and only its length is checked, which must be 11 to 15 characters
		// inclusive. For example, 10 characters are rejected and 11 pass.
		if (phoneStr != null) {
			if (phoneStr.length() < 11 || phoneStr.length() > 15) {
				NorretiaUtils.ts(this, "请输入11位电话号.");
				return false;
			}
		}
		
		if (!emailStr.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z]+")) {
			NorretiaUtils.ts(this, "email格式不正确.");
			return false;
		}
		
		String pwd = params.get("password");
		// The length is measured on the trimmed value, so "  abc12  " counts as 5 characters and
		// is rejected.
		if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
			NorretiaUtils.ts(this, "请输入密码，最少6位，最多20位.");
			return false;
		}
		
		String pwdConfirm = params.get("passwordConfirmation");
		// pwd is non-null at this point. A blank confirmation is null, so equals returns false and
		// the mismatch message is shown.
		if (!pwd.equals(pwdConfirm)) {
			NorretiaUtils.ts(this, "密码确认和密码不一致.");
			return false;
		}
		
		return true;
	}

	/**
	 * 获取用户输入参数，放入params中
	 */
	private void getInputValues(Map<String, String> params) {

		// Added before any check, so the map is never empty even when every field is blank.
		params.put("type.id", String.valueOf(Constant.USER_TYPE));
		
		String emailStr = emailET.getText().toString();
		if (emailStr != null && emailStr.trim().length() > 0) {
			params.put("logonId", emailStr.trim());
		}
		
		String phoneStr = phoneET.getText().toString();
		if (phoneStr != null && phoneStr.trim().length() > 0) {
			params.put("phone", phoneStr.trim());
		}
		
		String pwd = passwordET.getText().toString();
		if (pwd != null && pwd.trim().length() > 0) {
			// The password is trimmed too, so spaces at either end never reach the server.
			params.put("password", pwd.trim());
		}
		
		String pwdConfirm = passwordConfirmET.getText().toString();
		if (pwdConfirm != null && pwdConfirm.trim().length() > 0) {
			params.put("passwordConfirmation", pwdConfirm.trim());
		}
		
	}
	
	@Override
	protected void postSubmit(String response) {
		
		try {
			if (response != null && response.length() > 0) {
				JSONObject json = new JSONObject(response);
				// "data" is read before "result" is checked. A reply without it throws, and the
				// catch below shows the generic error.
				JSONObject data = json.getJSONObject("data");
				if (1 == json.getInt("result")) {
					
					String nickname = data.getString("nickname");
					String logonId = data.getString("logonId");
					// An empty nickname falls back to the logon id, so the settings list always
					// has something to show.
					if (nickname == null || nickname.length() == 0) {
						nickname = logonId;
					}
					
					User user = new User();
					user.setId(data.getInt("id"));
					user.setLogonId(logonId);
					user.setNickname(nickname);
					
					// Stores the user globally first, then updates the settings list entry to show
					// the logged-in nickname.
					NorretiaSysApplication.getInstance().setUser(user);
					NorretiaSysApplication.getInstance().getAdapter(SettingListAdapter.class).updateForLogin(nickname);
					
					finish();	// 关闭注册页面
				} else {
					NorretiaUtils.ts(CreateUserActivity.this, data.getString("message"));
				}
				
				// Runs on both result branches. On success the activity is already finishing, so
				// this only matters for the failure branch.
				registerBtn.setEnabled(true);
			} else {
				NorretiaUtils.ts(CreateUserActivity.this, "注册时发生错误，请重试.");
				registerBtn.setEnabled(true);
			}
		} catch (Exception e) {
			NorretiaUtils.ts(CreateUserActivity.this, "注册时发生错误，请重试.");
			registerBtn.setEnabled(true);
		}
	}

	/**
	 * 当网络不可用时，恢复按钮的可用性。
	 */
	@Override
	protected void handleNetworkNotAvailable() {
		registerBtn.setEnabled(true);
	}
}
