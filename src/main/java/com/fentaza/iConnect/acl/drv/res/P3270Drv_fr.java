/*
 * French texts for NEGOTIATIONINCERR and PRTSTATUSMSGFROMSRV, held in a static table; the status
 * text ends in a colon and carries no placeholder.
 */
package com.fentaza.iConnect.acl.drv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class P3270Drv_fr extends SunflareResourceBundle {
  public Object[][] getContents() { return contents; }
    static final Object[][] contents = {
        {"NEGOTIATIONINCERR", "Donn\ufffdes re\ufffdues pendant la n\ufffdgociation"},
        {"PRTSTATUSMSGFROMSRV", "Message d'\ufffdtat d'imprimante en provenance du serveur :"},
  };
};
