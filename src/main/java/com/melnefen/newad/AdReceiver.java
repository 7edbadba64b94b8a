/*
 * The SDK's broadcast receiver, declared in the app's manifest through MyReceiver. The daily alarm
 * records its run and starts the SDK's background work again; boot does the same without the
 * record; a newly added package that the offer wall downloaded is marked installed, and the wall
 * is told, so its item shows open.
 */
package com.melnefen.newad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.model.AdDownload;
import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.util.CoreUtils;

public class AdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (CoreUtils.getAlarmAction(context).equals(action)) {
			AdUtils.prefs(context).put("pref_key_task", System.currentTimeMillis());
			AdUtils.init(context, null, null, null, false);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			AdUtils.init(context, null, null, null, false);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && intent.getData() != null) {
			String packageName = intent.getData().getSchemeSpecificPart();
			if (AdStore.getInstallState(context, packageName) != -1) {
				AdStore.markInstalled(context, packageName);
				for (AdDownload download : AdStore.loadDownloads(context).values()) {
					if (packageName.equals(download.packageName)) {
						Bundle msg = new Bundle();
						msg.putString("aid", download.aid);
						msg.putInt("what", 589);
						Intent message = new Intent(context.getPackageName() + ".message");
						message.putExtra("msg", msg);
						LocalBroadcastManager.getInstance(context).sendBroadcast(message);
					}
				}
			}
		}
	}
}
