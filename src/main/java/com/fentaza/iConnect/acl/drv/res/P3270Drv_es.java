/*
 * Spanish texts for NEGOTIATIONINCERR and PRTSTATUSMSGFROMSRV. The second text ends in a colon and
 * has no placeholder, and getContents returns the static table.
 */
package com.fentaza.iConnect.acl.drv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class P3270Drv_es extends SunflareResourceBundle{
  public Object[][] getContents() { return contents; }
    static final Object[][] contents = {
        {"NEGOTIATIONINCERR", "Datos recibidos durante la negociaci\ufffdn"},
        {"PRTSTATUSMSGFROMSRV", "Mensaje de estado de impresora del servidor :"},
  };
};
