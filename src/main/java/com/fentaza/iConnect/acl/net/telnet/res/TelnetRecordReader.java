/*
 * Default English texts for read failures and bad telnet subnegotiations, found by getString for a
 * TelnetRecordReader class in the telnet package.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordReader extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   static final Object[][] contents = {

			{"STREAMREADERR", "Connection failure "},
			{"BADSUBNEGCMD", "Invalid command in negotiation "},
			{"SUBNEGTOOLONG", "Subnegotiation too long "},

   };

}
