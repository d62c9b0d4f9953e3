/*
 * One default English text, Connection failure, under the same key STREAMREADERR that
 * TelnetRecordReader's bundle uses.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordWriter extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   static final Object[][] contents = { 

			{"STREAMREADERR", "Connection failure "},
 
   };

}
