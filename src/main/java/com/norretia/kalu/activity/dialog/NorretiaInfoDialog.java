/*
 * Shows a read-only message dialog with a title and content taken from the launch intent's extras,
 * plus an OK button that closes it. The OK button gets its listener from the base class hook,
 * which runs inside super.initOnCreate before the text fields are filled. No result is ever set,
 * so a caller that used startActivityForResult receives RESULT_CANCELED.
 */
package com.norretia.kalu.activity.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norretia.kalu.R;

public class NorretiaInfoDialog extends NorretiaDialogBase {

	private String dialogTitle;
	
	private String dialogContent;
	
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		
		// The caller must put extras on the intent: getExtras() returns null when there are none,
		// and this line would then throw.
		dialogTitle = getIntent().getExtras().getString("dialogTitle");
		dialogContent = getIntent().getExtras().getString("dialogContent");
		((TextView)findViewById(R.id.dialog_info_title_part)).setText(dialogTitle);
		((TextView)findViewById(R.id.dialog_info_content_part)).setText(dialogContent);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.dialog_info;
	}

	@Override
	protected void setupBtnClickEventListener() {
		setupOkBtnClickEventListener();
	}
	
	/**
	 * 处理“确定”按钮的单击事件
	 */
	protected void setupOkBtnClickEventListener() {
		Button okBtn = (Button) findViewById(R.id.okBtn);
		// A layout without okBtn is tolerated; the dialog then has no way to close itself through
		// a button.
		if (okBtn != null) {
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
