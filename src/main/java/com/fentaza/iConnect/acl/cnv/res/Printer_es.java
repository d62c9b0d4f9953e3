/*
 * Spanish texts for the printer keys INVALIDPDTCODE and INVALIDPDTCODERANGE, with the range [1,
 * 1440] written into the second text. Both are served from a static table.
 */
package com.fentaza.iConnect.acl.cnv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class Printer_es extends SunflareResourceBundle {
    public Object[][] getContents() { return contents; }
    static final Object[][] contents = {
        {"INVALIDPDTCODE", "Se encontr\ufffd un c\ufffddigo no valido en PDT en la clave"},
        {"INVALIDPDTCODERANGE", "Se encontr\ufffd un c\ufffddigo fuera del intervalo [1, 1440] en PDT en la clave"},
    };
};
