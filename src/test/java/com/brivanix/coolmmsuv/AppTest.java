package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.brivanix.coolmmsuv.bean.InitBean;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ContactsProviderStub;
import stubs.ServiceStub;

/** The phone around the app: the service replacement, contacts, SIM and network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ServiceStub service;
	protected Application app;
	protected Activity loading;

	@Before
	public void setUpPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = ServiceStub.start();
		ContactsProviderStub.register(new String[] { "张三", "+86-135-0000-1111" },
				new String[] { "李四", "13700002222" }, new String[] { "王五", "13912345678" });
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setExtraInfo("cmnet");
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Runs the main looper until the condition holds, letting the app's threads work meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the launcher and waits until it has loaded the service's data and the contacts. */
	protected Intent load() {
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(() -> InitBean.getInstance().isLoadedContacts()
				&& (loading.isFinishing() || shadowOf(loading).peekNextStartedActivity() != null));
		return shadowOf(loading).getNextStartedActivity();
	}

	/** The next activity that the app asked the phone to start. */
	protected Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
