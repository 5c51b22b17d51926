/*
 * Checks MySQLiteOpenHelper's update, delete and upgrade behaviour on Robolectric's database for
 * each test. The first test relies on ids starting at 1 in insert order. The second writes an
 * older database file under the same name before the helper runs its first query.
 */
package de.beldelin.wlantimetrack;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteOpenHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final MySQLiteOpenHelper db = new MySQLiteOpenHelper(context);

	@Test
	public void updateAndDeleteMatchRowsById() {
		db.addEintrag(new Eintrag("15.12.2026", "08:00:00", "15.12.2026", "09:00:00", "3600000.0", "\"HomeNet\""));
		db.addEintrag(new Eintrag("16.12.2026", "10:00:00", "16.12.2026", "10:30:00", "1800000.0", "\"Office\""));

		Eintrag first = db.getEintrag(1);
		first.setSsid("\"Cafe\"");
		// updateEintrag returns the number of rows changed: 1 for an existing id, and the other
		// row stays untouched.
		assertEquals(1, db.updateEintrag(first));
		assertEquals("\"Cafe\"", db.getEintrag(1).getSsid());
		assertEquals("\"Office\"", db.getEintrag(2).getSsid());

		Eintrag missing = db.getEintrag(2);
		// No row has id 7, so nothing is updated and the count is 0.
		missing.setId(7);
		assertEquals(0, db.updateEintrag(missing));

		db.deleteEintrag(first);
		assertEquals(1, db.getAllEintrag().size());
		assertEquals(2, db.getAllEintrag().get(0).getId());
	}

	@Test
	public void olderDatabaseVersionIsDroppedAndMadeAnew() {
		// Opens the file by the name the helper uses, with a one-column table and a version of 1,
		// so the helper's first query meets this old version.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("WifiTimeTrack"), null);
		old.execSQL("CREATE TABLE eintrag (id INTEGER PRIMARY KEY AUTOINCREMENT, startdatum TEXT)");
		old.execSQL("INSERT INTO eintrag (startdatum) VALUES (?)", new Object[] {"01.01.2015"});
		old.setVersion(1);
		old.close();

		// The old row is gone, and a full entry can be stored and read back, so the upgrade
		// dropped the table and created it again.
		assertEquals(0, db.getAllEintrag().size());
		db.addEintrag(new Eintrag("16.12.2026", "10:00:00", "16.12.2026", "10:30:00", "1800000.0", "\"Office\""));
		assertEquals("\"Office\"", db.getEintrag(1).getSsid());
	}
}
