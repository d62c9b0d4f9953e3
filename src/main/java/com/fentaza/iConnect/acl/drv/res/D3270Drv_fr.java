/*
 * French text for the single driver key NEGOTIATIONINCERR, kept in a static table that getContents
 * returns directly.
 */
package com.fentaza.iConnect.acl.drv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class D3270Drv_fr extends SunflareResourceBundle {
public Object[][] getContents() { return contents; }
    static final Object[][] contents = {
        {"NEGOTIATIONINCERR", "Donn\ufffdes re\ufffdues pendant la n\ufffdgociation"},
  };
};
