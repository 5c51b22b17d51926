/*
 * Plain data holder for one connection session: start and end date and time, total duration and
 * network name, as stored in one table row. The full constructor leaves id at 0; only a database
 * read sets it.
 */
package de.beldelin.wlantimetrack;

public class Eintrag {
	
	//Felder, Konstruktoren, Getter- & Setter-Methode für Eintrag	
	private int id;
	private String startdatum;
	private String startzeit;
	private String enddatum;
	private String endzeit;
	/**
	 * Duration in milliseconds as the text of a double, e.g. "5400000.0" for 90 minutes;
	 * MainActivity parses it with Double.parseDouble.
	 */
	private String gesamtzeit;
	/**
	 * Network name as returned by WLANTrackService.getCurrentSsid; may be null.
	 */
	private String ssid;
	
	// Leerer Konstruktoren für Eintrag
	public Eintrag(){
	}
	
	// Voller Konstruktoren für Eintrag
	public Eintrag(String startdatum, String startzeit, String enddatum, String endzeit, String gesamtzeit, String ssid){		
		this.startdatum = startdatum;
		this.startzeit = startzeit;	
		this.enddatum = enddatum;
		this.endzeit = endzeit;
		this.gesamtzeit = gesamtzeit;
		this.ssid = ssid;
	}

	// Getter-Methode für Eintrag
	public int getId() {
		return id;
	}
	
	public String getStartdatum() {
		return startdatum;
	}
	
	public String getStartzeit() {
		return startzeit;
	}
	
	public String getEnddatum() {
		return enddatum;
	}
	
	public String getEndzeit() {
		return endzeit;
	}
	
	public String getGesamtzeit() {
		return gesamtzeit;
	}
	
	public String getSsid() {
		return ssid;
	}

	
	// Setter-Methode für Eintrag
	public void setId(int id) {
		this.id = id;
	}
	
	public void setStartdatum(String startdatum) {
		this.startdatum = startdatum;
	}
	
	public void setStartzeit(String startzeit) {
		this.startzeit = startzeit;
	}

	public void setEnddatum(String enddatum) {
		this.enddatum = enddatum;
	}
	
	public void setEndzeit(String endzeit) {
		this.endzeit = endzeit;
	}
	
	public void setGesamtzeit(String gesamtzeit) {
		this.gesamtzeit = gesamtzeit;
	}
	
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	
	// toString-Methode für Eintrag
	@Override
	public String toString() {
		return "eintrag [id=" + id + ", startdatum=" + startdatum + ", startzeit=" + startzeit + ", enddatum=" + enddatum + ", endzeit=" + endzeit + ", gesamtzeit=" + gesamtzeit + ", ssid=" + ssid + "]";
	}
	 
}
