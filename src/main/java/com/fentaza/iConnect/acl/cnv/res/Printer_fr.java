/*
 * French texts for the invalid PDT code errors, held in a static table that getContents returns as
 * is.
 */
package com.fentaza.iConnect.acl.cnv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class Printer_fr extends SunflareResourceBundle {
  public Object[][] getContents() { return contents; }
    static final Object[][] contents = {
        {"INVALIDPDTCODE", "Code non valide dans le PDT au mot-cl\ufffd"},
        {"INVALIDPDTCODERANGE", "Code hors limites [1-1440] dans le PDT au mot-cl\ufffd"},
  };
};
