package com.norretia.kalu.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norretia.kalu.R;
import com.norretia.kalu.utils.NorretiaConstants;

public class DataSyncDialog extends NorretiaDialogBase {

	/**
	 * Set to the most recently created instance in initOnCreate and cleared when it is destroyed;
	 * public and static so code outside this activity can reach the open dialog.
	 */
	public static DataSyncDialog dialogInstance = null;

	private String dialogId;
	
	private String dialogTitle;
	
	private String dialogContent;
	
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);

		dialogInstance = this;
		
		// The launching intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		dialogId = getIntent().getExtras().getString("dialogId");
		dialogTitle = getIntent().getExtras().getString("dialogTitle");
		dialogContent = getIntent().getExtras().getString("dialogContent");
		((TextView)findViewById(R.id.dialog_common_confirm_title_part)).setText(dialogTitle);
		((TextView)findViewById(R.id.dialog_common_confirm_content_part)).setText(dialogContent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialogInstance == this) {
			dialogInstance = null;
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.dialog_data_sync;
	}

	@Override
	protected void setupBtnClickEventListener() {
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
	 * Finishes without setResult, so a caller waiting for a result gets RESULT_CANCELED and no
	 * extras.
	 */
	protected void processOkBtnClick() {
		finish();
	}
	
	/**
	 * Uses the same result code and extras as the cancel path of NorretiaCommonConfirmDialog.
	 */
	protected void processCancelBtnClick() {
		Intent intent = getIntent();
		intent.putExtra("dialogId", dialogId);
		intent.putExtra("dialogCancelClick", Boolean.TRUE);
		setResult(NorretiaConstants.RESULT_CODE_DIALOG_CANCEL_CLICK, intent);
		
		finish();
	}
	
}
