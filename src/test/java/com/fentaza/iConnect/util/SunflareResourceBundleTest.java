/*
 * Checks that SunflareResourceBundle.getString picks the socket-create error text for
 * TelnetRecordHandler by the JVM default locale, switching through five locales.
 */
package com.fentaza.iConnect.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentaza.iConnect.acl.net.telnet.TelnetRecordHandler;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class SunflareResourceBundleTest {

  @Test
  void socketCreateErrorFollowsTheDefaultLocale() {
    Locale saved = Locale.getDefault();
    String[][] expected = {
      { "en", "Connection establishment failed " },
      { "de", "Einrichtung der Verbindung ist fehlgeschlagen " },
      { "fr", "Echec d'\ufffdtablissement de liaison " },
      { "it", "Impossibile stabilire il collegamento " },
      { "es", "Fall\ufffd establecimiento de conexi\ufffdn." },
    };
    try {
      for (String[] e : expected) {
        Locale.setDefault(new Locale(e[0]));
        // The locale code labels any failing assertion.
        assertEquals(e[1], SunflareResourceBundle.getString(TelnetRecordHandler.RES_SOCKETCREATEERR, TelnetRecordHandler.class), e[0]);
      }
    } finally {
      // Restoring in finally keeps a failed assertion from leaving other tests in another locale.
      Locale.setDefault(saved);
    }
  }
}
