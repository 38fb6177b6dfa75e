/* Stand-in for Google's C2DM client (a push service, not rebuilt here): register plays the push
 * service's part and hands the app's push service a REGISTRATION intent with a new id. */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging {
	public static void register(Context context, String senderId) {
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION);
		// The real client sends a REGISTER request; the push service replies later.
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".C2DMReceiver");
		intent.putExtra("registration_id", senderId + ":" + UUID.randomUUID());
		context.startService(intent);
	}
}
