/*
 * Supplies French texts for the six telnet handler error codes, the same keys that the German,
 * Spanish and Italian tables use.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordHandler_fr extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   /**
    * Every message here ends in a space, which is part of the stored value and comes back with it
    * on lookup.
    */
   static final Object[][] contents = {

			{"SOCKETCREATEERR", "Echec d'\ufffdtablissement de liaison "},
			{"CERTUNTRUSTEDCLOSEERR", "Echec d'\ufffdtablissement de liaison. Le certificat n'est pas valide "},
			{"CERTEXPIREDCLOSEERR", "Echec d'\ufffdtablissement de liaison. Le certificat est \ufffdchu "},
			{"CIPHERSUITEERR", "Echec d'\ufffdtablissement de liaison. La s\ufffdrie de chiffrement n'est pas prise en charge "},
			{"TMRSPTIMEOUTERR", "Erreur de d\ufffdpassement de d\ufffdlai de r\ufffdponse TIMING-MARK du serveur "},
			{"DEVINUSESUBERR", "P\ufffdriph\ufffdrique d\ufffdj\ufffd utilis\ufffd "},
				
   };

}
