/*
 * German texts for two printer code errors: an invalid code in PDT, and a code outside the range
 * [1, 1440]. Neither text holds a placeholder.
 */
package com.fentaza.iConnect.acl.cnv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class Printer_de extends SunflareResourceBundle {
  public Object[][] getContents() { return contents; }
    static final Object[][] contents = {
        {"INVALIDPDTCODE", "Ung\ufffdltiger Code in PDT bei Schl\ufffdsselwort"},
        {"INVALIDPDTCODERANGE", "Code in PDT au\ufffderhalb des g\ufffdltigen Bereichs [1, 1440] bei Schl\ufffdsselwort"},
  };
};
