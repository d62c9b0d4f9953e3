/*
 * Spanish texts for NEGOTIATIONINCERR and NVTDATAERR, kept as key and text rows in a static table
 * that getContents hands out directly.
 */
package com.fentaza.iConnect.acl.drv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class P5250Drv_es extends SunflareResourceBundle{
  public Object[][] getContents() { return contents; }
    static final Object[][] contents = {
        {"NEGOTIATIONINCERR", "Datos recibidos durante la negociaci\ufffdn"},
        {"NVTDATAERR", "Datos Telnet no v\ufffdlidos recibidos del servidor"},
  };
};
