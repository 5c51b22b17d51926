/*
 * Plays a scripted session end to end. It builds MainActivity, then creates WLANTrackService from
 * the intent the activity asked for. For each network it fakes a connect, waits the given seconds
 * in real time, then fakes the disconnect, printing the latest toast after each change. At the end
 * it cycles the activity through pause and resume, then prints the list rows and every stored
 * entry. WLANTrackServiceTest reuses wifi() to drive the service.
 */
package de.beldelin.wlantimetrack;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's start here, with Robolectric as the Android host: launches MainActivity, creates the
 * service it asked for and plays the Wi-Fi device. Input: -Dwifi=SSID:seconds,... (in this order).
 * Run: mvn -q test -Dtest=Start -Dwifi=HomeNet:2,Office:1
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Intent started = shadowOf(controller.get()).getNextStartedService();
		// Delivers the activity's intent with flags 0 and start id 1, as a first start would.
		WLANTrackService service = Robolectric.buildService(WLANTrackService.class, started).create().startCommand(0, 1).get();
		// Without the property, one HomeNet session of 2 seconds runs. HomeNet:2,Office:1 splits
		// into [HomeNet, 2] and [Office, 1], so each item needs a colon followed by whole seconds.
		for (String network : System.getProperty("wifi", "HomeNet:2").split(",")) {
			String[] ssidAndSeconds = network.split(":");
			wifi(service, ssidAndSeconds[0], NetworkInfo.State.CONNECTED);
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			// A real sleep, so the stored duration follows wall-clock time.
			Thread.sleep(Long.parseLong(ssidAndSeconds[1]) * 1000);
			wifi(service, ssidAndSeconds[0], NetworkInfo.State.DISCONNECTED);
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		controller.pause().resume();
		ListView listView = (ListView) controller.get().findViewById(R.id.listView);
		System.out.println("List:");
		for (int i = 0; i < listView.getCount(); i++) {
			System.out.println(listView.getItemAtPosition(i));
		}
		System.out.println("Stored:");
		for (Eintrag eintrag : new MySQLiteOpenHelper(service).getAllEintrag()) {
			System.out.println(eintrag);
		}
	}

	/** Sets Wi-Fi to the given state with the given SSID and sends the broadcast. */
	static void wifi(Context context, String ssid, NetworkInfo.State state) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connection state's name is reused as the DetailedState name, which holds for
		// CONNECTED and DISCONNECTED because both enums have those names.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is passed without quotes, yet stored entries show it in double quotes, for
		// example "HomeNet".
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper lets the broadcast reach its receivers before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
