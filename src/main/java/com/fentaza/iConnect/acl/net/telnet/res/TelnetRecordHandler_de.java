/*
 * Supplies German texts for connection setup failures, certificate and cipher-suite rejections, a
 * TIMING-MARK reply timeout and a device already in use, each keyed by a fixed error code.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordHandler_de extends SunflareResourceBundle {

   /**
    * Returns the shared static array itself, not a copy, so every call yields the same rows.
    */
   public Object[][] getContents() {
      return contents;
   }
   static final Object[][] contents = {

			{"SOCKETCREATEERR", "Einrichtung der Verbindung ist fehlgeschlagen "},
			{"CERTUNTRUSTEDCLOSEERR", "Die Einrichtung der Verbindung ist fehlgeschlagen, da kein vertrautes Zertifikat \ufffdbermittelt wurde "},
			{"CERTEXPIREDCLOSEERR", "Die Einrichtung der Verbindung ist fehlgeschlagen, da das Zertifikat abgelaufen ist "},
			{"CIPHERSUITEERR", "Die Einrichtung der Verbindung ist fehlgeschlagen, da die Cipher-Suite nicht unterst\ufffdtzt wird "},
			{"TMRSPTIMEOUTERR", "Beim Warten auf die TIMING-MARK-Antwort vom Server wurde ein Zeitlimit \ufffdberschritten "},
			{"DEVINUSESUBERR", "Ger\ufffdt wird bereits benutzt "}, 
	};

}
