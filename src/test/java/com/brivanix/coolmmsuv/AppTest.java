/*
 * Base for the app's Robolectric tests. Before each test it starts ServiceStub, registers three
 * contacts, gives the SIM a subscriber and device id, and labels the mobile network cmnet. After
 * each test it stops the stub and any server made by answerAll. Tests usually call load first, so
 * that LoadingActivity fills InitBean, and then open the intents the screens start. Between steps
 * they use waitFor, which runs the main looper while the app's own threads work. The finding
 * helpers walk the view tree in drawing order, so "first" means first in that walk.
 */
package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.InitBean;
import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import stubs.ContactsProviderStub;
import stubs.ServiceStub;

/** The phone around the app: the service replacement, contacts, SIM and network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ServiceStub service;
	protected Application app;
	/**
	 * Set by load; holds the LoadingActivity instance it built.
	 */
	protected Activity loading;
	/**
	 * Set only by answerAll and stopped in stopService.
	 */
	private HttpServer raw;
	/** The test's own server answers once this is open. */
	protected CountDownLatch gate = new CountDownLatch(0);

	@Before
	public void setUpPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A phone's screen is touched, not stepped through with keys.
		ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		service = ServiceStub.start();
		// Three contacts in this order; tests index them 0 to 2, and the first phone is written
		// with a country code and dashes.
		ContactsProviderStub.register(new String[] { "张三", "+86-135-0000-1111" },
				new String[] { "李四", "13700002222" }, new String[] { "王五", "13912345678" });
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Android reports the APN name as the network's extra info, here cmnet.
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setExtraInfo("cmnet");
	}

	@After
	public void stopService() {
		service.stop();
		if (raw != null) raw.stop(0);
	}

	/** Runs the main looper until the condition holds, letting the app's threads work meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		// A limit of twenty seconds of real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Advances the paused main-looper clock by 100 ms, running every task due within that
			// span.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The condition is checked after each idle, so () -> true amounts to a single 100 ms
			// idle.
			if (condition.getAsBoolean()) return;
			// Fails the test with "timed out" once the twenty seconds are spent.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// A short real sleep lets other threads progress before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the launcher and waits until it has loaded the service's data and the contacts. */
	protected Intent load() {
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Waits for two things: the contacts are loaded, and loading is either finishing or has
		// started an activity. peek leaves the started intent queued.
		waitFor(() -> InitBean.getInstance().isLoadedContacts()
				&& (loading.isFinishing() || shadowOf(loading).peekNextStartedActivity() != null));
		// Takes the queued intent off the queue; null if loading finished without starting one.
		return shadowOf(loading).getNextStartedActivity();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the list's "load more" footer. */
	protected static void loadMore(Object screen) {
		((View) ReflectionHelpers.getField(screen, "m_loadingLayout")).performClick();
	}

	/** What the screen's progress popup says. */
	protected static String popup(Object screen) {
		// Reads private fields by name, so renaming m_popProgress or m_tvMsg in the screen classes
		// breaks this helper.
		Object pop = ReflectionHelpers.getField(screen, "m_popProgress");
		return ((TextView) ReflectionHelpers.getField(pop, "m_tvMsg")).getText().toString();
	}

	protected static AlertDialog dialog() {
		// The most recently shown alert dialog.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the activity that the intent names, as the phone would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent needs an explicit component; its class name picks the activity type.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// Passing the intent makes it the activity's getIntent.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// One idle runs what the activity posted while starting.
		waitFor(() -> true);
		return activity;
	}

	/** The loaded item at this position among those of this list type. */
	protected static KeyWordItem item(String type, int index) {
		List<KeyWordItem> found = new ArrayList<KeyWordItem>();
		for (KeyWordItem item : InitBean.getInstance().getKeyWords()) {
			// The index counts only items of that type: item("NEWSMS", 1) is the second NEWSMS
			// item, wherever it sits in the full list.
			if (item.getAttr().equals(type)) found.add(item);
		}
		// Throws IndexOutOfBoundsException when there are not enough items of that type.
		return found.get(index);
	}

	/** Every view of this type under root, in drawing order. */
	protected static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Pre-order: root comes before its children, and children go left to right.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	protected static <T extends View> List<T> all(Activity activity, Class<T> type) {
		return all(activity.getWindow().getDecorView(), type);
	}

	/** The first view whose text is this text, trimmed. */
	protected static TextView withText(Activity activity, String text) {
		for (TextView view : all(activity, TextView.class)) {
			// Trimmed text is compared, so padded labels still match; the first match in tree
			// order wins, and none fails the test.
			if (view.getText().toString().trim().equals(text)) return view;
		}
		throw new AssertionError("no view shows " + text);
	}

	protected static ListView list(Activity activity) {
		// The first ListView in tree order; throws when the screen has none.
		return all(activity, ListView.class).get(0);
	}

	protected static void clickRow(ListView list, int position) {
		// getChildAt counts only rows on screen, so position matches the child index only while
		// the list shows its first row at the top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** Points the proxy at a server of this test that answers every request with this body. */
	protected AtomicInteger answerAll(String body) throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port.
		raw = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		raw.createContext("/", ex -> {
			requests.incrementAndGet();
			try {
				// Every request waits here until gate is open.
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// The body is sent in GBK, and the length header is the encoded byte count.
			byte[] bytes = body.getBytes("GBK");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		raw.start();
		// Only http.proxyPort changes; requests reach raw only where the proxy host already names
		// this machine.
		System.setProperty("http.proxyPort", String.valueOf(raw.getAddress().getPort()));
		return requests;
	}

	/** Points the proxy at a port where nothing listens. */
	protected void serverDown() {
		// Stopping the stub leaves its port with nothing listening.
		service.stop();
	}
}
