/*
 * Holds the default English texts for telnet connection errors, which
 * SunflareResourceBundle.getString finds for a TelnetRecordHandler class in the parent telnet
 * package.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordHandler extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   /**
    * Each row pairs a key with its text, and every text ends in a space.
    */
   static final Object[][] contents = {

			{"SOCKETCREATEERR", "Connection establishment failed "},
			{"CERTUNTRUSTEDCLOSEERR", "Connection failed because the certificate was not trusted "},
			{"CERTEXPIREDCLOSEERR", "Connection failed because the certificate has expired "},
			{"CIPHERSUITEERR", "Connection failed because the ciphersuite is not supported "},
			{"TMRSPTIMEOUTERR", "Timed out waiting for the TIMING-MARK response from the server "},
			{"DEVINUSESUBERR", "Device already in use "},

   };

}
