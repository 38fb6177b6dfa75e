/* Stand-in for Google's C2DM push client base (a push service, not rebuilt here): an IntentService
 * that turns the intents the push service would deliver into the receiver's callbacks. */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	public void onUnregistered(Context context) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Unlike Google's C2DM client, this stub saves no registration id and schedules no retry
		// after errors; it only hands each intent to a callback.
		Context context = getApplicationContext();
		if (REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			String registrationId = intent.getStringExtra("registration_id");
			if (error != null) {
				onError(context, error);
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context);
			} else if (registrationId != null) {
				try {
					onRegistered(context, registrationId);
				} catch (IOException e) {
					onError(context, e.getMessage());
				}
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
