/*
 * Gives French texts for the six TN3270 negotiation codes shared with the German and Spanish
 * tables, covering subnegotiation, terminal and device-type failures.
 */
package com.fentaza.iConnect.acl.net.tn3270.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class Tn3270RecordHandler_fr extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   /**
    * The rejected-device-type text ends in a space, a colon and a space, following the French
    * spacing before a colon.
    */
   static final Object[][] contents = { 

			{"UNRECOGNIZEDSUBERR", "Sous-n\ufffdgociation non reconnue "},
			{"TERMTYPESUBERR", "Echec de n\ufffdgociation avec le terminal "},
			{"DEVTYPEUNEXPECTEDSUBERR", "Type de p\ufffdriph\ufffdrique refus\ufffd : "},
			{"DEVTYPENOTSUPSUBERR", "Type de p\ufffdriph\ufffdrique non pris en charge "},
			{"DEVTYPENAMESUBERR", "Nom de p\ufffdriph\ufffdrique inconnu du serveur "},
			{"DEVTYPEIMCOMPATIBLESUBERR", "D\ufffdsaccord de type de p\ufffdriph\ufffdrique "}, 

	  };
}
