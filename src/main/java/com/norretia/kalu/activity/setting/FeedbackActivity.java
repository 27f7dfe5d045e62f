/*
 * Sends user feedback text to the server. A tap checks that the trimmed text is 1 to 500
 * characters, then disables the button and submits it to "device/feedback/save". postSubmit reads
 * a "success" flag. On success it locks the text box and leaves the button disabled with a
 * thank-you label, so the same feedback cannot be sent twice. Every failure path re-enables the
 * button.
 */
package com.norretia.kalu.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norretia.kalu.R;
import com.norretia.kalu.utils.JSONUtil;
import com.norretia.kalu.utils.NorretiaUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 反馈帮助
 */
public class FeedbackActivity extends FormActivity implements View.OnClickListener {

	private Button submitBtn;
	
	private EditText editText;
	
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		
		submitBtn = (Button)findViewById(R.id.frag_sys_setup_feedback_submit);
		editText = (EditText)findViewById(R.id.frag_sys_setup_feedback_content);
		
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.frag_sys_setup_feedback;
	}

	@Override
	public void onClick(View v) {
		
		String content = editText.getText().toString();
		// The limits apply to the trimmed text. Whitespace only counts as 0 and is rejected, and
		// 501 visible characters are rejected.
		if (content == null || content.trim().length() == 0 || content.trim().length() > 500) {
			NorretiaUtils.ts(this, "反馈内容长度在1-500字符之间.");
		} else {
			content = content.trim();
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("content", content);
			submitBtn.setEnabled(false);
			submitForm("device/feedback/save", params);
		}
		
	}

	@Override
	protected void postSubmit(String response) {
		if (response == null || response.length() == 0) {
			NorretiaUtils.ts(this, "提交反馈失败，请稍后重试.");
			submitBtn.setEnabled(true);
			
		} else {
			try {
				JSONObject json = JSONUtil.toJson(response);
				// On success the button is not re-enabled, and its new label is the only
				// confirmation shown.
				if (json.getBoolean("success")) {
					editText.setEnabled(false);
					submitBtn.setText("谢谢您.信息已反馈.");
					
				} else {
					// The server's "message" is shown after the fixed prefix.
					NorretiaUtils.ts(this, "提交反馈失败：" + json.getString("message"));
					submitBtn.setEnabled(true);
				}
				
			} catch (JSONException e) {
				NorretiaUtils.ts(this, "提交反馈失败，请稍后重试.");
				submitBtn.setEnabled(true);
			}
			
		}
	}

	@Override
	protected void handleNetworkNotAvailable() {
		submitBtn.setEnabled(true);
	}
}
