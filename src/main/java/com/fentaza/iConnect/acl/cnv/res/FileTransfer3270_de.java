/*
 * German texts for 3270 file transfer progress and error messages, stored as rows that pair a key
 * with a text. The table is built once when the class loads, and getContents hands it out. The
 * Spanish, French and Italian tables use the same 24 keys, so a key found here is found in each of
 * them. Texts holding {0} or {1} expect the code that shows them to supply arguments.
 */
package com.fentaza.iConnect.acl.cnv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class FileTransfer3270_de extends SunflareResourceBundle {
  /**
   * Returns the static array itself, not a copy, so every caller shares it and changing a row
   * would affect all later lookups.
   */
  public Object[][] getContents() { return contents; }
    /**
     * Placeholders are numbered, not positional: RECEIVINGLOG puts {1} before {0} in its sentence.
     */
    static final Object[][] contents = {
        {"IDLE", "Keine laufende \ufffdbertragung."},
        {"SENDING", "Senden l\ufffduft..."},
        {"SENDINGLOG", "{0} wird gesendet an {1}"},
        {"RECEIVING", "Empfang l\ufffduft..."},
        {"RECEIVINGLOG", "{1} wird empfangen von {0}"},
        {"COMPLETED", "Datei\ufffdbertragung abgeschlossen."},
        {"STATUS_1", "Datei\ufffdbertragung wird nach Benutzeranforderung abgebrochen."},
        {"STATUS_2", "Datei\ufffdbertragung wurde vom Benutzer abgebrochen."},
        {"STATUS_3", "Host hat nicht innerhalb von {0} Sekunden geantwortet."},
        {"STATUS_4", "Fehler beim Zugriff auf die PC-Datei. {0}"},
        {"STATUS_5", "Angegebene Quelldatei {0} wurde nicht gefunden."},
        {"STATUS_6", "Der angegebene PC-Name ist ein Verzeichnis. Es mu\ufffd eine Datei angegeben werden."},
        {"STATUS_7", "Auf die PC-Datei kann nicht zugegriffen werden: Zugriff verweigert, Zieldatei besitzt das Schreibschutzattribut,  ung\ufffdltiges Verzeichnis,..."},
        {"STATUS_8", "Ung\ufffdltige Daten vom Host empfangen."},
        {"STATUS_9", "Fehler vom Host: {0}"},
        {"STATUS_10", "3270-Emulation ist nicht zum Empfang von Befehlen bereit."},
        {"STATUS_11", "Ung\ufffdltiger Parameter: Quell- oder Zieldateiname fehlt."},
        {"STATUS_12", "3270-Sitzung wurde w\ufffdhrend der \ufffdbertragung getrennt."},
        {"STATUS_13", "Angeforderte Umsetzungstabelle '{0}' wurde nicht gefunden."},
        {"STATUS_14", "Angeforderte lokale Zeichencodierung '{0}' wird nicht unterst\ufffdtzt."},
        {"STATUS_15", "Fehlerhafter Datenaustausch mit dem Host."},
        {"STATUS_16", "Anh\ufffdngen wird f\ufffdr URL-Dateien nicht unterst\ufffdtzt."},
        {"STATUS_17", "Auf URL '{0}' kann nicht geschrieben werden."},
        {"STATUS_18", "Host-Sitzung unterst\ufffdtzt strukturierte Felder nicht."},
  };
};
