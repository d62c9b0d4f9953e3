/*
 * French texts for the driver keys NEGOTIATIONINCERR and NVTDATAERR, held in a static two-row
 * table that getContents returns without copying.
 */
package com.fentaza.iConnect.acl.drv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class P5250Drv_fr extends SunflareResourceBundle{
  public Object[][] getContents() { return contents; }
   static final Object[][] contents = {
        {"NEGOTIATIONINCERR", "Donn\ufffdes re\ufffdues pendant la n\ufffdgociation"},
        {"NVTDATAERR", "Donn\ufffdes Telnet non valides re\ufffdues du serveur"},
  };
};
