package com.taobao.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushSettings;

/**
 * The background service of push messages ("setting_switch_recieve_ps_msg"): started on launch
 * when the setting is on, it keeps push receiving enabled and stays running after the app exits.
 */
public class TbReaderService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		PushSettings.enable(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
