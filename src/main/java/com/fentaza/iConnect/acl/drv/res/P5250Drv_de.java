/*
 * German texts for the driver keys NEGOTIATIONINCERR and NVTDATAERR, stored in one static table
 * that every getContents call returns.
 */
package com.fentaza.iConnect.acl.drv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class P5250Drv_de extends SunflareResourceBundle{
  public Object[][] getContents() { return contents; }
    static final Object[][] contents = {
        {"NEGOTIATIONINCERR", "Daten wurden im Rahmen der Vereinbarung empfangen"},
        {"NVTDATAERR", "Ung\ufffdltige Telnet-Daten vom Server empfangen"},
  };
};
