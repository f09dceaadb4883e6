package com.taobao.reader.ui.floatdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.reader.R;
import com.taobao.reader.service.UpdateService;

/**
 * A dialog floating over whatever is on screen, opened from a notification. "type" 1 (the update
 * download's progress notification) asks whether to cancel the download; yes tells UpdateService
 * to cancel ("type" 2).
 */
public class FloatDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("type", 0) != 1) {
			finish();
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(R.string.cancel_download_or_not)
				.setPositiveButton(R.string.cancel_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(FloatDialogActivity.this, UpdateService.class);
						intent.putExtra("type", 2);
						startService(intent);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}
}
