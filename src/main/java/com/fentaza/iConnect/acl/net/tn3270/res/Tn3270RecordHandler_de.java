/*
 * Gives German texts for TN3270 negotiation failures: an unrecognised subnegotiation, a failed
 * terminal negotiation and four device-type faults.
 */
package com.fentaza.iConnect.acl.net.tn3270.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class Tn3270RecordHandler_de extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   /**
    * The DEVTYPEUNEXPECTEDSUBERR message ends in a colon and a space, so it reads as a lead-in to
    * text placed after it; every other message ends in a plain space.
    */
   static final Object[][] contents = { 

			{"UNRECOGNIZEDSUBERR", "Untervereinbarung nicht erkannt "},
			{"TERMTYPESUBERR", "Terminalvereinbarung fehlgeschlagen "},
			{"DEVTYPEUNEXPECTEDSUBERR", "Ger\ufffdtetyp zur\ufffdckgewiesen: "},
			{"DEVTYPENOTSUPSUBERR", "Ger\ufffdtetyp nicht unterst\ufffdtzt "},
			{"DEVTYPENAMESUBERR", "Ger\ufffdtename ist dem Server nicht bekannt "},
			{"DEVTYPEIMCOMPATIBLESUBERR", "Ger\ufffdtetypabweichung "}, 
   };

}
