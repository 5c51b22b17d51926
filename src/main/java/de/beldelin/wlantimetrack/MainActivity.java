/*
 * Main screen that lists recorded WLAN sessions from the database, newest first. onCreate
 * schedules a repeating alarm for each coming midnight that reaches AlarmReceiver, starts
 * WLANTrackService with tag 2 and builds the list; onRestart, onResume and both menu items rebuild
 * it through fillList. Listing relies on entry ids running from 1 to the row count, which the
 * delete item keeps by also resetting the id counter. The back key must be pressed twice to leave.
 */
package de.beldelin.wlantimetrack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	
	// Attribute zum Speichern der Daten
    private StableArrayAdapter adapter;
    private ListView listview;
	private ArrayList<String> list;
	private MySQLiteOpenHelper db = new MySQLiteOpenHelper(this);
	private String begin, ending, alles, connect, disconnect, neuerTag, 
				   pressagain, ssidtext, stunden, sekunden, minuten;
	private double dStunden, dMinuten, dSekunden, allTime, startTime, endTime;
	private Date datumVorher1, datumVorher2, datumAktuell;
	private boolean wasConnected = false, close = false;
	private Eintrag eintrag;
	private PendingIntent pendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		
		// Ressourcen
		begin = getResources().getString(R.string.start);
		ending = getResources().getString(R.string.end);
		alles = getResources().getString(R.string.gesamt);
		connect = getResources().getString(R.string.connected);
		disconnect = getResources().getString(R.string.disconnected);
		neuerTag = getResources().getString(R.string.neuertag);
		pressagain = getResources().getString(R.string.pressagain);
		ssidtext = getResources().getString(R.string.ssidtext);
		
	    // Google AdView
	    AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    // Alarm setzen
	    Calendar calendar = Calendar.getInstance();
	    // Uhrzeit 00:00 setzen
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    // The next midnight, tomorrow at 00:00, then every 24 hours.
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    // Example: at 14:30 the fields are first cut to 00:00 of today, then one day is added,
	    // giving 00:00 of the next day, so the first alarm is never in the past.
	    calendar.add(Calendar.DAY_OF_MONTH, 1);
	    
	    // AlarmReceiver mit Intent wachrufen
        Intent myIntent = new Intent(MainActivity.this, AlarmReceiver.class);
        // The same receiver intent with request code 0 matches on each onCreate, so setRepeating
        // replaces the earlier alarm instead of adding one.
        pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, myIntent, 0);
	    
        // AlarmManager holen und setzen
	    AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

	    // Starte Service
        Intent intent = new Intent(MainActivity.this, WLANTrackService.class);
        // Tag 2 only starts the service so its connectivity receiver runs; the handler acts on tag
        // 1 alone.
        intent.putExtra("vonservice", 2);
        startService(intent);
	    
        // Liste fuellen
		fillList();
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		// Liste fuellen
        fillList();   
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Liste fuellen
        fillList();
	}

	// Beim ersten Druck auf die Zurueck-Taste Hinweis zeigen, beim zweiten die App schliessen
	@Override
	public void onBackPressed()
	{
		// close is never reset, so after the first hint any later back press finishes the
		// activity.
		if(close == false)
		{
			Toast.makeText(getApplicationContext(), pressagain, Toast.LENGTH_SHORT).show();
			close = true;
		}
		else
		{
			finish();
		}
	}
	
	// Optionsmenue definiern
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	// Optionsmenue bearbeiten
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();		

		// Alle Eintraege loeschen
		if (id == R.id.action_settings)
		{
			// Both steps together keep fillList working: after emptying the table, removing the id
			// counter makes the next inserted row get id 1 again.
			db.deleteTableEintrag();
			db.resetAutoIncrement();
			
			// Liste fuellen
	        fillList();
	         
			return true;
		}
		
		// Daten aktualisieren
		else if (id == R.id.action_refresh)
		{ 
			// Liste fuellen
	        fillList();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    // Liste fuellen
    private void fillList() 
    {   	
       // With no rows an empty adapter is set, so the view is cleared, e.g. after deleting
       // everything.
       if(db.getAllEintrag().size()!=0)
       {
    	   // ListView holen
        listview = (ListView) findViewById(R.id.listView);
    	
        List<Eintrag> values = db.getAllEintrag();

        String[] start = new String[values.size()];
        String[] ende = new String[values.size()];
        String[] gesamt = new String[values.size()];
        String[] ssid = new String[values.size()];

        for (int i = 0; i < values.size(); i++)
        {
            // Reads each row again by id i+1, so index i of the arrays is the entry with id i+1;
            // this needs ids to run 1..n without gaps.
            start[i] = db.getEintrag(i+1).getStartdatum() + " - " + db.getEintrag(i+1).getStartzeit();
            ende[i] = db.getEintrag(i+1).getEnddatum()+ " - " + db.getEintrag(i+1).getEndzeit();
            gesamt[i] = db.getEintrag(i+1).getGesamtzeit();
            ssid[i] = db.getEintrag(i+1).getSsid();
        }
        
        list = new ArrayList<String>();

        // Walks from the last id down to 1, so the newest session is shown first.
        for (int i = values.size(); i > 0; i--)
        {        	
        	DecimalFormat df = new DecimalFormat("00");
        	// Example: gesamt "5400000.0" ms gives 1.5 hours, truncated by RoundingMode.DOWN and
        	// padded to "01"; minutes 90 % 60 = 30 gives "30"; seconds 5400 % 60 = 0 gives "00",
        	// so "01:30:00".
        	dStunden = (((Double.parseDouble(gesamt[i-1]))/1000)/60)/60;
        	BigDecimal bS = new BigDecimal(dStunden);
        	stunden = df.format(bS.setScale(0, RoundingMode.DOWN));
        	
        	dMinuten = (((Double.parseDouble(gesamt[i-1]))/1000)/60)%60;
        	BigDecimal bM = new BigDecimal(dMinuten);
        	minuten = df.format(bM.setScale(0, RoundingMode.DOWN));

        	dSekunden = ((Double.parseDouble(gesamt[i-1]))/1000)%60;
        	BigDecimal bSek = new BigDecimal(dSekunden);
        	sekunden = df.format(bSek.setScale(0, RoundingMode.DOWN));
        	
        	list.add(begin + " " + start[i-1] + "\n" + ending  + " " + ende[i-1] + "\n" 
        						   + alles + " " + stunden + ":" + minuten + ":" + sekunden);

        	// Neuer Tag
        	if(i>1 && checkForNewDate(ende[i-2], start[i-2], start[i-1]))
        	{
        		// Takes the first ten characters of the end string, which is the date before " - "
        		// when the year has four digits.
        		list.add(neuerTag + ": " + ende[i-1].substring(0, 10));  
        	}   	
        }
        
        adapter = new StableArrayAdapter(this, 
				android.R.layout.simple_list_item_1, list);
        listview.setAdapter(adapter);
       }
       else
       {
    	   listview = (ListView) findViewById(R.id.listView);   
           ArrayList<String> list = new ArrayList<String>();
           
		   adapter = new StableArrayAdapter(this, 
				android.R.layout.simple_list_item_1, list);
           listview.setAdapter(adapter);   
       }
    }
    
    // Neuen Tag pruefen
    private boolean checkForNewDate(String ende, String start1, String start2)
    {
        // Matches the date pattern the service writes; parse reads only the leading date of each
        // "date - time" string and ignores the rest.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.y");
        
    	try {
			datumVorher1 = formatter.parse(ende);
		} catch (Exception e) {
		}
    	try {
			datumVorher2 = formatter.parse(start1);
		} catch (Exception e) {
		}
    	try {
			datumAktuell = formatter.parse(start2);
		} catch (Exception e) {
		}
        
        // Only whole days count, since times are not parsed; a start on a later day than the older
        // start or end yields true.
        if(datumAktuell.after(datumVorher1) || datumAktuell.after(datumVorher2))
        {
        	return true;
        }
        else
        {
        	return false;
        }

    }       
}
