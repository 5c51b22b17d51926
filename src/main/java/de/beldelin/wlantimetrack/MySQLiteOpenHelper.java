/*
 * Keeps the connection sessions in a single SQLite table and maps rows to and from Eintrag
 * objects. Column order in COLUMNS_EINTRAG and in the CREATE statement matches the cursor indexes
 * 0 to 6 that both read methods use. WLANTrackService adds rows; MainActivity reads them all,
 * reads each again by id, and clears the table with deleteTableEintrag followed by
 * resetAutoIncrement.
 */
package de.beldelin.wlantimetrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	
	// Datenbank Version
    private static final int DATABASE_VERSION = 2;
    
    // Datenbank Name
    private static final String DATABASE_NAME = "WifiTimeTrack";
	
	// Tabellen
    private static final String TABLE_EINTRAG = "eintrag";
    
    // Tabellen Tabelle Spaltenbennenung Eintrag
    private static final String KEY_ID = "id";
    private static final String EINTRAG_STARTDATUM = "startdatum";
    private static final String EINTRAG_STARTZEIT = "startzeit";
    private static final String EINTRAG_ENDDATUM = "enddatum";
    private static final String EINTRAG_ENDZEIT = "endzeit";
    private static final String EINTRAG_GESAMTZEIT = "gesamtzeit";
    private static final String EINTRAG_SSID = "ssid";
    
    // Eine Eintrag Tabelle Eigenschaften
    private static final String[] COLUMNS_EINTRAG = {KEY_ID, EINTRAG_STARTDATUM, EINTRAG_STARTZEIT, EINTRAG_ENDDATUM, EINTRAG_ENDZEIT, EINTRAG_GESAMTZEIT, EINTRAG_SSID};
	
	// Datenbank anlegen
	public MySQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	
	// Erzeugt Tabellen
	@Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite track the highest id in sqlite_sequence, so ids are not
        // reused after deletes unless resetAutoIncrement removes that row.
        String CREATE_EINTRAG_TABLE = "CREATE TABLE eintrag ( " + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "startdatum TEXT, " + "startzeit TEXT, " + "enddatum TEXT, " + "endzeit TEXT, " + "gesamtzeit TEXT, " + "ssid TEXT )";              
        
        db.execSQL(CREATE_EINTRAG_TABLE);      
    }

	// Bei Upgrade löscht die Tabelle
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: existing rows are dropped and the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS eintrag");
        
        // Tabelle neu anlegen
        this.onCreate(db);
    }
    

    //-----------------------Verschiedene CRUD Operationen--------------------------------------------------------------------------

    /* HINZUFUEGEN */
    // Einträge hinzufügen
    public void addEintrag(Eintrag eintrag) {
        // 1. DB holen
        SQLiteDatabase db = this.getWritableDatabase();       
        // 2. ContentValues erzeugen
        ContentValues values = new ContentValues();
        // The id is left out so SQLite assigns the next one.
        values.put(EINTRAG_STARTDATUM, eintrag.getStartdatum());
        values.put(EINTRAG_STARTZEIT, eintrag.getStartzeit());
        values.put(EINTRAG_ENDDATUM, eintrag.getEnddatum());
        values.put(EINTRAG_ENDZEIT, eintrag.getEndzeit());
        values.put(EINTRAG_GESAMTZEIT, eintrag.getGesamtzeit());
        values.put(EINTRAG_SSID, eintrag.getSsid());
        // 3. Insert
        db.insert(TABLE_EINTRAG, // Tabelle
             null, //nullColumnHack
                values); // keyvalues 
        // 4. Schliessen
        db.close(); 
    }


    /* LESEN */
    // Lese Einträge per ID
    public Eintrag getEintrag(int id) {
        
    	// 1. DB holen
        SQLiteDatabase db = this.getReadableDatabase();    
        // 2. Build query
        Cursor cursor = 
                db.query(TABLE_EINTRAG, // table 
                COLUMNS_EINTRAG, // Spaltennamen 
                " id = ?",  // WHERE 
                new String[] { String.valueOf(id) }, // Selections/Wheres werte
                null, // gruppiere Zeilen
                null, // Filter
                null, // Sortierung
                null); // Grenzen definieren 
        // 3. Wenn mit cursor arbeitet - nimm das erste Ergebnis
        if (cursor != null)
            cursor.moveToFirst();
        // 4. Erzeuge object
        Eintrag eintrag = new Eintrag();       
      	// A row with this id must exist: on an empty result moveToFirst returns false and
      	// getString throws. Example: with ids 1 to 3 present, getEintrag(4) fails.
      	eintrag.setId(Integer.parseInt(cursor.getString(0)));
    	eintrag.setStartdatum(cursor.getString(1));
    	eintrag.setStartzeit(cursor.getString(2));
    	eintrag.setEnddatum(cursor.getString(3));
    	eintrag.setEndzeit(cursor.getString(4));
    	eintrag.setGesamtzeit(cursor.getString(5));  
    	eintrag.setSsid(cursor.getString(6));
    	cursor.close();
        // 5. Eintrag zurückgeben
        return eintrag;
    }

    // Liest alle Einträge zurück
    public List<Eintrag> getAllEintrag() {
        // No ORDER BY, so rows come in the order SQLite returns them; an empty table yields an
        // empty list.
        List<Eintrag> values = new LinkedList<Eintrag>();

        // String mit Absolut SQL Query
        String query = "SELECT  * FROM " + TABLE_EINTRAG;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // Einträge durchlaufen und zur Liste hinzufügen
        Eintrag eintrag = null;
        // moveToFirst is false for an empty result, which skips the loop.
        if (cursor.moveToFirst()) {
		    do {	     
		        eintrag = new Eintrag();
		        // The id is read as text and parsed, which works since the column holds integers.
		        eintrag.setId(Integer.parseInt(cursor.getString(0)));
		    	eintrag.setStartdatum(cursor.getString(1));
		    	eintrag.setStartzeit(cursor.getString(2));
		    	eintrag.setEnddatum(cursor.getString(3));
		    	eintrag.setEndzeit(cursor.getString(4));	    		    
		    	eintrag.setGesamtzeit(cursor.getString(5));
		    	eintrag.setSsid(cursor.getString(6));
		        // Einträge hinzufügen
		        values.add(eintrag);
		    }
		    while (cursor.moveToNext());
        }
        cursor.close();
        
        return values;
    }
    
	/* UPDATE */
    // UPDATE Einträge
    public int updateEintrag(Eintrag eintrag) {
        // 1. Datenbank holen
        SQLiteDatabase db = this.getWritableDatabase();       
        // 2. ContentValues erzeugen
        ContentValues values = new ContentValues();
        values.put("startdatum", eintrag.getStartdatum());
        values.put("startzeit", eintrag.getStartzeit());
        values.put("enddatum", eintrag.getEnddatum());
        values.put("endzeit", eintrag.getEndzeit());
        values.put("gesamtzeit", eintrag.getGesamtzeit());
        values.put("ssid", eintrag.getSsid()); 
        // 3. Update
        int i = db.update(TABLE_EINTRAG, values, KEY_ID+" = ?", new String[] {String.valueOf(eintrag.getId())});
 
        // 4. Schliessen
        db.close(); 
        return i;    
    }

    /* LÖSCHEN */
    // LÖSCHEN Einträge
    public void deleteEintrag(Eintrag eintrag) {       
        // 1. DB holen
        SQLiteDatabase db = this.getWritableDatabase();       
        // 2. Delete
        db.delete(TABLE_EINTRAG, KEY_ID+" = ?", new String[] { String.valueOf(eintrag.getId()) });
        // 3. Schliessen
        db.close();      
    }
    
    // LÖSCHE ALLE EINTRÄGE
    public void deleteTableEintrag() {     
        // 1. DB holen
        SQLiteDatabase db = this.getWritableDatabase();       
        // 2. Löscht alle Einträge der Tabelle
        db.delete(TABLE_EINTRAG, null, null); 
    }
    
    /**
     * Call after deleteTableEintrag: with the table empty and its sqlite_sequence row gone, the
     * next insert gets id 1, which fillList in MainActivity relies on.
     */
    public void resetAutoIncrement() {     
        // 1. DB holen
        SQLiteDatabase db = this.getWritableDatabase();       
        // 2. Setzt den Autoincrement-Zähler der Tabelle zurück
        db.delete("sqlite_sequence", "name =?", new String[]{TABLE_EINTRAG});
    }
}
