/*
 * Adds nothing to ArrayAdapter: the constructor hands the context, row layout resource and list of
 * strings straight to the superclass.
 */
package de.beldelin.wlantimetrack;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// Adapter fuer die Zeilen der Eintragsliste
public class StableArrayAdapter extends ArrayAdapter<String> {

	public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}
}
