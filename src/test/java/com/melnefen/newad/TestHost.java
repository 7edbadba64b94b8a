/*
 * Test helper: what the phone does around the app in a test: which app is in front, waiting for
 * the SDK's background threads, and a fresh store and in-app broadcasts for each test (both are one
 * per process, and each test has its own application and main looper).
 */
package com.melnefen.newad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.melnefen.newad.core.store.AdStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

public class TestHost {

	/**
	 * The top task's top activity belongs to that package.
	 */
	public static void inFront(Context context, String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Top");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/**
	 * Runs the main looper until the condition holds, for up to 10 s.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited 10 s", condition.getAsBoolean());
	}

	public static void freshStore() throws Exception {
		Field instance = AdStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		AdStore store = (AdStore) instance.get(null);
		if (store != null) {
			store.close();
		}
		instance.set(null, null);
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
	}

	/**
	 * The views of that type under root, in layout order.
	 */
	public static <T extends View> ArrayList<T> views(View root, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
