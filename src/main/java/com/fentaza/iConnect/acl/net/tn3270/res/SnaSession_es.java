/*
 * Holds a single Spanish message for an SNA conversion error, returned through getContents as a
 * one-row key and value table.
 */
package com.fentaza.iConnect.acl.net.tn3270.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class SnaSession_es extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   static final Object[][] contents = { 

			{"SNACONVERSIONERR",    "Error de conversi\ufffdn SNA"},

   };

}
