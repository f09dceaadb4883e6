/*
 * Sends a request with an empty string and a default-handling callback to the current
 * LaiwangShareSender's API, when both exist, then closes the activity.
 */
package com.taobao.reader.lwapi;

import android.app.Activity;
import android.os.Bundle;

import unnamed.LaiwangApi;
import unnamed.LaiwangShareSender;

public class LWEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != LaiwangShareSender.current()) {
			LaiwangApi api = LaiwangShareSender.current().getApi();
			if (null != api) {
				api.sendRequest(this, "", new LaiwangApi.ApiCallback() {

					@Override
					public int onResult(int ret) {
						return super.onResult(ret);
					}

					
				});
			}
		}
        // The activity finishes even when no sender or API exists, so it never stays open.
        finish();
	}

}
