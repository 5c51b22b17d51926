/*
 * Records WLAN sessions: a connectivity receiver opens an entry in memory when wifi becomes
 * connected and writes it to the database with end time and duration when wifi disconnects.
 * wasConnected, eintrag and startTime carry the state between these steps. Each start command
 * becomes a message to a handler on a background thread; a message tagged 1 from the daily alarm
 * closes the running entry and opens a new one. The handler and the receiver lock the same
 * receiver object, so they never change that state at once.
 */
package de.beldelin.wlantimetrack;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WLANTrackService extends Service {
	
	// Attribute zum Speichern der Daten
    private StableArrayAdapter adapter;
    private ListView listview;
	private ArrayList<String> list;
	private MySQLiteOpenHelper db = new MySQLiteOpenHelper(this);
	private String begin, ending, alles, connect, disconnect, neuerTag, 
				   pressagain;
	private double allTime, startTime, endTime;
	private Date datumVorher1, datumVorher2, datumAktuell;
	/**
	 * True while an entry is open, i.e. after connected() and before disconnected().
	 */
	private boolean wasConnected = false, close = false;
	/**
	 * The open entry; it only reaches the database in disconnected(), so a running session is not
	 * listed.
	 */
	private Eintrag eintrag;
	private Bundle extras;
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
	
	/**
	 * Called from both onCreate and onStartCommand.
	 */
	public void registerReceivers() {
	    registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

    // Handler für den Serviceablauf
    private final class ServiceHandler extends Handler 
    {
        /**
         * Runs on the looper of the background HandlerThread created in onCreate.
         */
        public ServiceHandler(Looper looper) 
        {
			super(looper);

        }
        /**
         * arg2 is the tag from the start intent: 1 from AlarmReceiver, 2 from MainActivity, 0 when
         * the intent had no such extra; only 1 triggers work.
         */
        @Override
        public void handleMessage(Message msg) 
        {
            // Vom taeglichen Alarm gestartet
        	if (msg.arg2 == 1)
        	{
        		// Runs on the background thread: the receiver's lock keeps a broadcast out meanwhile
        		synchronized (mConnReceiver) {
        		// WLAN Zustand pruefen
        		ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		        // At the daily alarm, while wifi stays connected with an entry open, the running
		        // entry is closed and a new one opened, so no entry spans two dates; wasConnected
		        // stays true.
		        if (wasConnected && connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) 
		        {
		        	// Laufenden Eintrag abschliessen
		       	  	disconnected();
		       	  	// Neuen Eintrag beginnen
		  	  		connected();

		        }
        		}
        	}
        	
        }
    }
    
	/**
	 * onReceive runs on the main thread and is synchronized on this receiver object, the same lock
	 * the handler takes.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		  @Override
		  public synchronized void onReceive(Context context, Intent intent) 
		  {
		  	    ConnectivityManager connec =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  	    
		  	    // Connected 
		  	    if (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED 
		  	    	  && wasConnected == false) 
		  	    {
		  	    	connected();
		  	    	wasConnected = true;
		  	    } 
		  	    // Disconnected 
		  	    else if (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED 
		  	    	  	  && wasConnected == true) 
		  	    {		
		  	    	disconnected();
		  	    	wasConnected = false;
		  	    }

		  }
	};

	@Override
	public void onCreate()
	{
		// Ressourcen
		begin = getResources().getString(R.string.start);
		ending = getResources().getString(R.string.end);
		alles = getResources().getString(R.string.gesamt);
		connect = getResources().getString(R.string.connected);
		disconnect = getResources().getString(R.string.disconnected);
		neuerTag = getResources().getString(R.string.neuertag);
		pressagain = getResources().getString(R.string.pressagain);
		
		// Service erzeugen im Hintergrund
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();      
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        // Registriere die receivers
        registerReceivers();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
      
        // Extras holen wer gestartet hat
        try
        {
        	// After a START_STICKY restart the intent is null; getExtras then throws, extras
        	// becomes null and arg2 stays 0.
        	extras = intent.getExtras();
        }
        catch (Exception e)
        {
        	extras = null;
        }
        
        if(extras != null)
        {
        	msg.arg2 = extras.getInt("vonservice");
        }
             
        mServiceHandler.sendMessage(msg);
        
        // Registriere die receivers
        registerReceivers();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Started only, never bound.
		return null;
	}

	@Override
	public void onDestroy() 
	{
		// Stops receiving broadcasts and ends the background thread's loop.
		unregisterReceiver(mConnReceiver);
		mServiceLooper.quit();
	}
	
	// Hilfsmethode verbunden
	private void connected()
	{
		// Neuen Eintrag anlegen
    	eintrag = new Eintrag();
    	
    	// Startzeit nehmen
    	startTime = System.currentTimeMillis();
    	
        // Aktuelles Datum + Zeit holen
        String strStartDate = getCurDateStr("dd.MM.y");
        // Dates use dd.MM.y, which MainActivity parses back; kk gives hours 1 to 24, so just after
        // midnight the time reads 24:mm:ss.
        String strStartTime = getCurTimeStr("kk:mm:ss");   
        
        // SSID
        String strSSID = getCurrentSsid(WLANTrackService.this);

        // In Eintrag speichern
        eintrag.setStartdatum(strStartDate);
        eintrag.setStartzeit(strStartTime);
        // The SSID may be null when the wifi state no longer reports connected.
        eintrag.setSsid(strSSID);
        
        Toast.makeText(getApplicationContext(), connect, Toast.LENGTH_SHORT).show(); 
	}
	
	// Hilfsmethode nicht verbunden
	private void disconnected()
	{
    	// Endzeit
    	endTime = System.currentTimeMillis();    	
    	// Aktuelles Datum + Zeit holen
        String strEndDatum = getCurTimeStr("dd.MM.y");
        // The end date comes from getCurTimeStr with the date pattern, giving the same text
        // getCurDateStr would.
        String strEndTime = getCurTimeStr("kk:mm:ss");      
        // In Eintrag speichern
        eintrag.setEnddatum(strEndDatum);
        eintrag.setEndzeit(strEndTime);     	
    	// Gesamtzeit
    	allTime = endTime - startTime;
    	// allTime is the session length in milliseconds; as a double, String.valueOf gives text
    	// like "5400000.0" for 90 minutes.
    	String strAllTime = String.valueOf(allTime);
    	// In Eintrag speichern
    	eintrag.setGesamtzeit(strAllTime);   
    	// Eintrag speichern in DB
    	db.addEintrag(eintrag);
    	
    	Toast.makeText(getApplicationContext(), disconnect, Toast.LENGTH_SHORT).show();
	}
   
    // Methode zur Zeit- & Datumsverarbeitung
    
	@SuppressLint("SimpleDateFormat") 
	  private String getCurDateStr(String str)
	  {
	    // Formats the current local time with the given pattern, using a new formatter per call.
	    SimpleDateFormat df = new SimpleDateFormat(str);
	    Calendar c = Calendar.getInstance();
	    return df.format(c.getTime());
	  }

    @SuppressLint("SimpleDateFormat") 
	private String getCurTimeStr(String str)
    {
       // Same steps as getCurDateStr.
       SimpleDateFormat df = new SimpleDateFormat(str);
	   Calendar c = Calendar.getInstance();
	   return df.format(c.getTime()); 
    }
    
    // SSID-Methode 
	public static String getCurrentSsid(Context context)
    {
        // Returns null unless wifi is connected and the platform gives a non-empty SSID; when it
        // decodes as UTF-8 the SSID arrives in double quotes and is stored that way.
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }

}
