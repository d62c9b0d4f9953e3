/*
 * French texts for the driver keys NEGOTIATIONINCERR and NVTDATAERR, kept in one static two-row
 * table that getContents returns unchanged.
 */
package com.fentaza.iConnect.acl.drv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class D5250Drv_fr extends SunflareResourceBundle{
  public Object[][] getContents() { return contents; }
   static final Object[][] contents = {
        {"NEGOTIATIONINCERR", "Donn\ufffdes re\ufffdues pendant la n\ufffdgociation"},
        {"NVTDATAERR", "Donn\ufffdes non valides re\ufffdues en provenance du serveur"},
  };
};
