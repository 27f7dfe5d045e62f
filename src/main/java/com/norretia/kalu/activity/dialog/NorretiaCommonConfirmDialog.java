package com.norretia.kalu.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norretia.kalu.R;
import com.norretia.kalu.utils.NorretiaConstants;

/**
 * 消息确认提示对话框的基类
 */
public class NorretiaCommonConfirmDialog extends NorretiaDialogBase {

	private String dialogId;
	
	private String dialogTitle;
	
	private String dialogContent;
	
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);

		// The launching intent must carry extras, or getExtras() is null and this throws. dialogId
		// is echoed back in the result so the caller can tell which dialog answered.
		dialogId = getIntent().getExtras().getString("dialogId");
		dialogTitle = getIntent().getExtras().getString("dialogTitle");
		dialogContent = getIntent().getExtras().getString("dialogContent");
		((TextView)findViewById(R.id.dialog_common_confirm_title_part)).setText(dialogTitle);
		((TextView)findViewById(R.id.dialog_common_confirm_content_part)).setText(dialogContent);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.dialog_common_confirm;
	}

	@Override
	protected void setupBtnClickEventListener() {
		
		// A button missing from a subclass layout is skipped by the null checks below, so layouts
		// may leave out either button.
		setupOkBtnClickEventListener();
		
		setupCancelBtnClickEventListener();
		
		setupOtherBtnClickEventListener();
	}
	
	/**
	 * 处理“确定”按钮的单击事件
	 */
	protected void setupOkBtnClickEventListener() {
		Button okBtn = (Button) findViewById(R.id.okBtn);
		if (okBtn != null) {
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					processOkBtnClick();
				}
			});
		}
	}
	
	/**
	 * 处理“取消”按钮的单击事件
	 */
	protected void setupCancelBtnClickEventListener() {
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		if (cancelBtn != null) {
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					processCancelBtnClick();
				}
			});
		}
	}

	/**
	 * 处理除了“确定”、“取消”以外的提示对话框的单击事件
	 */
	protected void setupOtherBtnClickEventListener() {
		
	}
	
	/**
	 * 点击“确定”按钮的处理
	 */
	protected void processOkBtnClick() {
		// The launch intent is reused as the result, so it still carries the title and content
		// extras next to the added flag. The OK result code must stay different from the cancel
		// one.
		Intent intent = getIntent();
		intent.putExtra("dialogId", dialogId);
		intent.putExtra("dialogOkClick", Boolean.TRUE);
		setResult(NorretiaConstants.RESULT_CODE_DIALOG_OK_CLICK, intent);
		
		finish();
	}
	
	/**
	 * 点击“取消”按钮的处理
	 */
	protected void processCancelBtnClick() {
		// Callers tell the cancel result code apart from the OK one.
		Intent intent = getIntent();
		intent.putExtra("dialogId", dialogId);
		intent.putExtra("dialogCancelClick", Boolean.TRUE);
		setResult(NorretiaConstants.RESULT_CODE_DIALOG_CANCEL_CLICK, intent);
		
		finish();
	}
}
