/*
 * Supplies Italian texts for the six telnet handler error codes, matching the keys of the German,
 * Spanish and French tables.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordHandler_it extends SunflareResourceBundle {

   /**
    * Hands back the static table directly; the array is mutable, so a change made through it would
    * reach every later lookup.
    */
   public Object[][] getContents() {
      return contents;
   }
   static final Object[][] contents = {

			{"SOCKETCREATEERR", "Impossibile stabilire il collegamento "},
			{"CERTUNTRUSTEDCLOSEERR", "Il collegamento non \ufffd riuscito perch\ufffd il certificato non era affidabile "},
			{"CERTEXPIREDCLOSEERR", "Il collegamento non \ufffd riuscito perch\ufffd il certificato \ufffd scaduto "},
			{"CIPHERSUITEERR", "La connessione non \ufffd riuscita perch\ufffd il ciphersuite non \ufffd supportato "},
			{"TMRSPTIMEOUTERR", "Errore di timeout durante l'attesa della risposta TIMING-MARK dal server "},
			{"DEVINUSESUBERR", "Dispositivo gi\ufffd in uso "},
				
   };
}
