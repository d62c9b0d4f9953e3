/*
 * Supplies Spanish texts for the same six error codes as the German table beside it, from
 * connection setup failure to a device already in use.
 */
package com.fentaza.iConnect.acl.net.telnet.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class TelnetRecordHandler_es extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   /**
    * Each row is a two-element pair: the code string first and its message second, matching the
    * German, French and Italian rows key for key.
    */
   static final Object[][] contents = {

			{"SOCKETCREATEERR", "Fall\ufffd establecimiento de conexi\ufffdn."},
			{"CERTUNTRUSTEDCLOSEERR", "La conexi\ufffdn fall\ufffd porque el certificado no gener\ufffd confianza "},
			{"CERTEXPIREDCLOSEERR", "La conexi\ufffdn fall\ufffd porque el certificado estaba vencido "},
			{"CIPHERSUITEERR", "La conexi\ufffdn fall\ufffd porque no soporta el conjunto de criptograficaci\ufffdn "},
			{"TMRSPTIMEOUTERR", "Error de tiempo de espera al esperar la respuesta TIMING-MARK del servidor. "},
			{"DEVINUSESUBERR", "El dispositivo est\ufffd siendo usado "},
				
   };

}
