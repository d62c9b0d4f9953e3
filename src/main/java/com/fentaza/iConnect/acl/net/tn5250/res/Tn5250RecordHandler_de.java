/*
 * Supplies German texts for TN5250 session negotiation and printer startup, each a row of key and
 * message in one static table that getContents returns. The first two keys and their texts are the
 * same as in the German TN3270 table. The PRINTERSTARTUP keys carry a code in their name, such as
 * 8902. Each startup message opens with a TN5250 printer startup heading and a colon. Three keys,
 * I901, I902 and I906, lack ERR, and their texts report startup state, such as a session that
 * started, rather than a failure.
 */
package com.fentaza.iConnect.acl.net.tn5250.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class Tn5250RecordHandler_de extends SunflareResourceBundle
{
	/**
	 * Returns the static array itself, so every call and every instance share the same rows.
	 */
	public Object[][] getContents()
	{
		return contents;
	}

	static final Object[][] contents = {
		{"UNRECOGNIZEDSUBERR", "Untervereinbarung nicht erkannt "},
		{"TERMTYPESUBERR", "Terminalvereinbarung fehlgeschlagen "},
		{"PRINTERSTARTUP_I901", "TN5250 Druckerstart: Virtuelles Ger\ufffdt hat weniger Funktionen als Zielger\ufffdt "},
		{"PRINTERSTARTUP_I902", "TN5250 Druckerstart: Sitzung wurde erfolgreich gestartet "},
		{"PRINTERSTARTUP_I906", "TN5250 Druckerstart: Automatische Anmeldung wurde angefordert, ist aber nicht zul\ufffdssig. Ein Anmeldebildschirm wird angezeigt "},
		{"PRINTERSTARTUP_ERR_2702", "TN5250 Fehler beim Druckerstart: Ger\ufffdtebeschreibung nicht gefunden "},
		{"PRINTERSTARTUP_ERR_2703", "TN5250 Fehler beim Druckerstart: Controller-Beschreibung nicht gefunden "},
		{"PRINTERSTARTUP_ERR_2777", "TN5250 Fehler beim Druckerstart: Besch\ufffddigte Ger\ufffdtebeschreibung "},
		{"PRINTERSTARTUP_ERR_I904", "TN5250 Fehler beim Druckerstart: Version des Quellsystems ist nicht kompatibel "},
		{"PRINTERSTARTUP_ERR_8901", "TN5250 Fehler beim Druckerstart: Ger\ufffdt nicht angeh\ufffdngt "},
		{"PRINTERSTARTUP_ERR_8902", "TN5250 Fehler beim Druckerstart: Ger\ufffdt nicht verf\ufffdgbar "},
		{"PRINTERSTARTUP_ERR_8903", "TN5250 Fehler beim Druckerstart: Ger\ufffdt f\ufffdr Sitzung nicht g\ufffdltig "},
		{"PRINTERSTARTUP_ERR_8906", "TN5250 Fehler beim Druckerstart: Initialisierung der Sitzung fehlgeschlagen "},
		{"PRINTERSTARTUP_ERR_8907", "TN5250 Fehler beim Druckerstart: Sitzung fehlgeschlagen "},
		{"PRINTERSTARTUP_ERR_8910", "TN5250 Fehler beim Druckerstart: Controller f\ufffdr Sitzung nicht g\ufffdltig "},
		{"PRINTERSTARTUP_ERR_8916", "TN5250 Fehler beim Druckerstart: Kein entsprechendes Ger\ufffdt gefunden "},
		{"PRINTERSTARTUP_ERR_8917", "TN5250 Fehler beim Druckerstart: Nicht f\ufffdr Objekt autorisiert "},
		{"PRINTERSTARTUP_ERR_8918", "TN5250 Fehler beim Druckerstart: Auftrag abgebrochen "},
		{"PRINTERSTARTUP_ERR_8920", "TN5250 Fehler beim Druckerstart: Objekt teilweise besch\ufffddigt "},
		{"PRINTERSTARTUP_ERR_8921", "TN5250 Fehler beim Druckerstart: Kommunikationsfehler "},
		{"PRINTERSTARTUP_ERR_8922", "TN5250 Fehler beim Druckerstart: Negative Antwort erhalten "},
		{"PRINTERSTARTUP_ERR_8923", "TN5250 Fehler beim Druckerstart: Startdatensatz nicht korrekt erstellt "},
		{"PRINTERSTARTUP_ERR_8925", "TN5250 Fehler beim Druckerstart: Ger\ufffdt wurde nicht erstellt "},
		{"PRINTERSTARTUP_ERR_8928", "TN5250 Fehler beim Druckerstart: Ger\ufffdt wurde nicht gewechselt "},
		{"PRINTERSTARTUP_ERR_8929", "TN5250 Fehler beim Druckerstart: An- oder Abh\ufffdngen fehlgeschlagen "},
		{"PRINTERSTARTUP_ERR_8930", "TN5250 Fehler beim Druckerstart: Meldungswarteschlange existiert nicht "},
		{"PRINTERSTARTUP_ERR_8934", "TN5250 Fehler beim Druckerstart: Startbefehl f\ufffdr S/36 WSF empfangen "},
		{"PRINTERSTARTUP_ERR_8935", "TN5250 Fehler beim Druckerstart: Sitzung abgewiesen "},
		{"PRINTERSTARTUP_ERR_8936", "TN5250 Fehler beim Druckerstart: Sicherheitsfehler beim Versuch der Sitzungseinrichtung "},
		{"PRINTERSTARTUP_ERR_8937", "TN5250 Fehler beim Druckerstart: Automatische Anmeldung abgewiesen "},
		{"PRINTERSTARTUP_ERR_8940", "TN5250 Fehler beim Druckerstart: Automatische Konfiguration fehlgeschlagen oder nicht zul\ufffdssig "},
		{"PRINTERSTARTUP_ERR_UNKNOWN", "TN5250 Fehler beim Druckerstart: Unbekannter Fehlercode: "}
	};
}
