/*
 * Gives Spanish texts for the same three reading faults as the German table: a stream read
 * failure, an invalid negotiation command and an overlong subnegotiation.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordReader_es extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   static final Object[][] contents = {

			{"STREAMREADERR",       "Falla de la conexi\ufffdn "},
			{"BADSUBNEGCMD",        "Comando no v\ufffdlido en la negociaci\ufffdn "},
			{"SUBNEGTOOLONG",       "Subnegociaci\ufffdn demasiado larga "},

   };

}
