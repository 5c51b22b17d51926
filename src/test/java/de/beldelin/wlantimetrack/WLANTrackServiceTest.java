/*
 * Exercises WLANTrackService through faked Wi-Fi broadcasts from Start.wifi and through extra
 * start commands, then reads what reached the database. A connect opens an entry and a disconnect
 * stores it, while repeats of the same state are ignored. The midnight alarm splits a running
 * entry in two. The vonservice extra tells an alarm start (1) from an activity start (2), and
 * neither start stores anything on its own. Most tests start the service from the intent
 * MainActivity asked for, so it is set up as in the app.
 */
package de.beldelin.wlantimetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WLANTrackServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final MySQLiteOpenHelper db = new MySQLiteOpenHelper(context);

	/** The service as the app starts it: from the intent that MainActivity asked for. */
	private ServiceController<WLANTrackService> startFromActivity() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Intent intent = shadowOf(activity).getNextStartedService();
		return Robolectric.buildService(WLANTrackService.class, intent).create().startCommand(0, 1);
	}

	/** Starts the running service again with the intent and waits for its background handler. */
	private static void startCommand(ServiceController<WLANTrackService> service, Intent intent) {
		// Later starts use start id 2. Every looper Robolectric knows is idled, not just the main
		// one, so queued work on any thread is done before the caller asserts.
		service.withIntent(intent).startCommand(0, 2);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	@Test
	public void connectThenDisconnectStoresOneEntry() throws Exception {
		WLANTrackService service = startFromActivity().get();
		// The pattern y prints the full year, for example 16.12.2026, matching how dates are
		// stored.
		String today = new SimpleDateFormat("dd.MM.y").format(new Date());

		Start.wifi(service, "HomeNet", NetworkInfo.State.CONNECTED);
		assertEquals(context.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
		// The 300 ms pause sets a lower bound on the stored duration; the check allows up to 5 s.
		Thread.sleep(300);
		Start.wifi(service, "HomeNet", NetworkInfo.State.DISCONNECTED);
		assertEquals(context.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());

		List<Eintrag> stored = db.getAllEintrag();
		assertEquals(1, stored.size());
		Eintrag eintrag = stored.get(0);
		assertEquals("\"HomeNet\"", eintrag.getSsid());
		assertEquals(today, eintrag.getStartdatum());
		assertEquals(today, eintrag.getEnddatum());
		assertTrue(eintrag.getStartzeit().matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(eintrag.getEndzeit().matches("\\d\\d:\\d\\d:\\d\\d"));
		// Gesamtzeit holds milliseconds as text that parses as a double.
		double millis = Double.parseDouble(eintrag.getGesamtzeit());
		assertTrue(millis >= 300 && millis < 5000);
	}

	@Test
	public void repeatedBroadcastsOpenAndCloseOnlyOnce() {
		WLANTrackService service = startFromActivity().get();

		// A disconnect with no open entry stores nothing.
		Start.wifi(service, "HomeNet", NetworkInfo.State.DISCONNECTED);
		assertEquals(0, db.getAllEintrag().size());

		// A second connect with another SSID opens no new entry, and a second disconnect stores
		// nothing more, so the single entry keeps the first SSID.
		Start.wifi(service, "HomeNet", NetworkInfo.State.CONNECTED);
		Start.wifi(service, "Office", NetworkInfo.State.CONNECTED);
		Start.wifi(service, "Office", NetworkInfo.State.DISCONNECTED);
		Start.wifi(service, "Office", NetworkInfo.State.DISCONNECTED);

		List<Eintrag> stored = db.getAllEintrag();
		assertEquals(1, stored.size());
		assertEquals("\"HomeNet\"", stored.get(0).getSsid());
	}

	@Test
	public void midnightAlarmClosesRunningEntryAndOpensNewOne() {
		ServiceController<WLANTrackService> service = startFromActivity();
		Start.wifi(service.get(), "HomeNet", NetworkInfo.State.CONNECTED);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Firing the midnight alarm makes AlarmReceiver ask the application to start the service
		// with vonservice 1.
		shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Intent fromAlarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(1, fromAlarm.getIntExtra("vonservice", 0));
		// The intent is delivered to the running service by hand, since Robolectric only records
		// the start request.
		startCommand(service, fromAlarm);

		// The split stores the part so far; the later disconnect stores the remainder as a second
		// entry.
		assertEquals(1, db.getAllEintrag().size());
		Start.wifi(service.get(), "HomeNet", NetworkInfo.State.DISCONNECTED);
		assertEquals(2, db.getAllEintrag().size());
	}

	@Test
	public void startsThatAreNoSplitStoreNothing() {
		ServiceController<WLANTrackService> service = startFromActivity();
		// An alarm start with nothing open, then an activity start while connected: neither writes
		// a row.
		startCommand(service, new Intent(context, WLANTrackService.class).putExtra("vonservice", 1));

		Start.wifi(service.get(), "HomeNet", NetworkInfo.State.CONNECTED);
		startCommand(service, new Intent(context, WLANTrackService.class).putExtra("vonservice", 2));

		assertEquals(0, db.getAllEintrag().size());
	}

	@Test
	public void alarmStartingServiceWhileConnectedStoresNothing() {
		// Wi-Fi is connected before the service exists, and no activity start comes before the
		// alarm start; still no row is written.
		Start.wifi(context, "HomeNet", NetworkInfo.State.CONNECTED);
		ServiceController<WLANTrackService> service = Robolectric.buildService(WLANTrackService.class).create();

		startCommand(service, new Intent(context, WLANTrackService.class).putExtra("vonservice", 1));

		assertEquals(0, db.getAllEintrag().size());
	}
}
