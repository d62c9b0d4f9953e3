/*
 * Gives German texts for three reading faults: a failed connection stream, an invalid command
 * within negotiation and an overlong subnegotiation.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordReader_de extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   static final Object[][] contents = {

			{"STREAMREADERR",                   "Verbindungsfehler "},
			{"BADSUBNEGCMD",                    "Ung\ufffdltiger Befehl in der Vereinbarung "},
			{"SUBNEGTOOLONG",                   "Untervereinbarung ist zu lang "},
		
   };

}
