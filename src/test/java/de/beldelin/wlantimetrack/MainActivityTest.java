/*
 * Drives MainActivity under Robolectric against the app database and checks what it shows and
 * starts. Where a test needs stored rows, it adds them through MySQLiteOpenHelper before opening
 * the activity. It then opens the activity with open() and asserts on views, the scheduled alarm,
 * the started service, menu clicks, toasts and back presses. The tests cover start-up, list order
 * with day dividers, clearing, refreshing and the two-press exit.
 */
package de.beldelin.wlantimetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * setupActivity runs the activity through create, start and resume. Idling the main looper
	 * then runs whatever was posted to it, so the list and other views are settled before any
	 * assertion.
	 */
	private MainActivity open() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	@Test
	public void startShowsMenuAndBannerSchedulesAlarmAndStartsService() {
		MainActivity activity = open();

		Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
		assertNotNull(menu.findItem(R.id.action_refresh));
		assertNotNull(menu.findItem(R.id.action_settings));
		assertEquals("Anzeige", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

		ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The expected trigger is the start of tomorrow in local time: today with the time set to
		// 00:00:00.000, plus one day. For example, opened at 16.12 14:30, it must be 17.12 00:00.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The alarm's PendingIntent must target AlarmReceiver, which restarts the service each
		// day.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(WLANTrackService.class.getName(), service.getComponent().getClassName());
		// 2 marks a start from the activity, unlike the 1 that the alarm path sends in
		// WLANTrackServiceTest.
		assertEquals(2, service.getIntExtra("vonservice", 0));
		assertEquals(0, list(activity).getCount());
	}

	@Test
	public void listShowsNewestFirstWithTotalsAndNewDayDivider() {
		MySQLiteOpenHelper db = new MySQLiteOpenHelper(context);
		// Gesamtzeit is milliseconds as text: 3723900 ms is 3723.9 s, which is 1 h 2 min 3 s plus
		// a fraction that the display drops, giving 01:02:03.
		db.addEintrag(new Eintrag("15.12.2026", "08:00:00", "15.12.2026", "09:02:03", "3723900.0", "\"HomeNet\""));
		db.addEintrag(new Eintrag("16.12.2026", "10:00:00", "16.12.2026", "10:30:00", "1800000.0", "\"Office\""));

		ListView list = list(open());

		// Two entries on different days give three rows: the newer entry, a divider naming its
		// day, then the older entry. 1800000 ms shows as 00:30:00.
		assertEquals(3, list.getCount());
		assertEquals("Beginn: 16.12.2026 - 10:00:00\nEnde: 16.12.2026 - 10:30:00\nGesamt: 00:30:00", list.getItemAtPosition(0));
		assertEquals("Neuer Tag: 16.12.2026", list.getItemAtPosition(1));
		assertEquals("Beginn: 15.12.2026 - 08:00:00\nEnde: 15.12.2026 - 09:02:03\nGesamt: 01:02:03", list.getItemAtPosition(2));
		// ShadowCloseGuard collects reports of resources that were never closed. None may mention
		// a Cursor, so loading the list must close every cursor it opens.
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
		}
	}

	@Test
	public void deleteAllEmptiesListAndRestartsIds() {
		MySQLiteOpenHelper db = new MySQLiteOpenHelper(context);
		db.addEintrag(new Eintrag("16.12.2026", "10:00:00", "16.12.2026", "10:30:00", "1800000.0", "\"Office\""));
		db.addEintrag(new Eintrag("16.12.2026", "11:00:00", "16.12.2026", "11:30:00", "1800000.0", "\"Office\""));
		MainActivity activity = open();

		// In this app the settings item clears all entries instead of opening settings.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));

		assertEquals(0, list(activity).getCount());
		db.addEintrag(new Eintrag("16.12.2026", "12:00:00", "16.12.2026", "12:30:00", "1800000.0", "\"Office\""));
		// The next insert after the clear must get id 1 again, so the clear also has to restart
		// the id counter, not only delete the rows.
		assertEquals(1, db.getAllEintrag().get(0).getId());
	}

	@Test
	public void refreshShowsRowStoredAfterOpening() {
		MainActivity activity = open();
		// This row is stored after the list was loaded, so it only shows once refresh reads the
		// database again.
		new MySQLiteOpenHelper(context).addEintrag(new Eintrag("16.12.2026", "10:00:00", "16.12.2026", "10:30:00", "1800000.0", "\"Office\""));

		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));

		assertEquals(1, list(activity).getCount());
	}

	@Test
	public void backNeedsTwoPresses() {
		MainActivity activity = open();

		// The first press only shows the pressagain toast and keeps the activity open; the second
		// press finishes it.
		activity.onBackPressed();
		assertEquals(context.getString(R.string.pressagain), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
