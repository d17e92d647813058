/*
 * Robolectric run that starts LoadingActivity and then the CoolMms intent that loading started. It
 * checks each of the five tab radio buttons in turn. For every screen it prints the visible texts
 * and saves a PNG of the decor view under target/screens/. The shadows in @Config define no
 * methods for TabActivity, ActivityGroup and TabHost, so the framework code itself runs. They also
 * make getParent return the real mParent field, and answer the SDK sandbox check with false.
 */
package com.brivanix.coolmmsuv;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does what the phone does for the app (see AppTest), launches LoadingActivity, then the
 * CoolMms that it asks for, with the framework's own TabHost running the five tabs as child
 * activities. Prints what each screen shows and saves a picture of it under target/screens/.
 * Run with: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStart.RealTabActivity.class, AppStart.RealActivityGroup.class, AppStart.RealTabHost.class,
		AppStart.RealTabSpec.class, AppStart.ChildActivity.class, AppStart.NoSdkSandbox.class })
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		// load, from AppTest, waits until LoadingActivity has loaded the contacts and started its
		// next activity, and returns that intent.
		Intent next = load();
		show("loading", loading);
		// setup takes the activity through create, start and resume and makes it visible.
		CoolMms main = Robolectric.buildActivity(CoolMms.class, next).setup().get();
		int[] tabs = { R.id.rb_Vouch, R.id.rb_match, R.id.rb_Market, R.id.rb_Search, R.id.rb_more };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(tabs[i])).setChecked(true);
			// Idles once, sleeps so the app's background threads get real time, then idles again
			// to deliver what they posted.
			waitFor(() -> true);
			Thread.sleep(500);
			waitFor(() -> true);
			show("tab" + i, main);
		}
	}

	private void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("==== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(root);
		// createBitmap throws when a side is 0, so the decor view must already be visible and laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs creates target/screens when missing and does nothing when it exists.
		dir.mkdirs();
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void print(View view) {
		// isShown is false for a view that is hidden or under a hidden ancestor, so whole hidden
		// subtrees such as inactive tabs are skipped.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines become spaces so each text prints on one line.
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Lets the framework's own TabActivity, ActivityGroup and TabHost code run. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The phone's ActivityThread asks whether a tab's intent is for the SDK sandbox: it never is here. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Robolectric runs this static method in place of the framework's own one.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** A tab's activity sees the tab host's activity as its parent, as on a phone. */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		/**
		 * Robolectric injects the activity this shadow stands for.
		 */
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads Activity's private mParent field, so an activity embedded by the tab host gets
			// its host.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}
}
