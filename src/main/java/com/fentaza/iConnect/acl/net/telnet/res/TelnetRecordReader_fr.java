/*
 * Gives French texts for the three reading fault codes that the German and Spanish tables also
 * hold, each paired with its code string.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordReader_fr extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   static final Object[][] contents = {

			{"STREAMREADERR", "Echec de liaison "},
			{"BADSUBNEGCMD", "Commande non valide en cours de n\ufffdgociation "},
			{"SUBNEGTOOLONG", "Sous-n\ufffdgociation trop longue "},
		
   };

}
