/*
 * Gives Spanish texts for the same six TN3270 negotiation codes as the German and French tables,
 * from an unrecognised subnegotiation to a device-type mismatch.
 */
package com.fentaza.iConnect.acl.net.tn3270.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class Tn3270RecordHandler_es extends SunflareResourceBundle {

   public Object[][] getContents() {
      return contents;
   }
   /**
    * As in the German and French tables, the DEVTYPEUNEXPECTEDSUBERR text ends in a colon and a
    * space, ready to lead into added text.
    */
   static final Object[][] contents = {

			{"UNRECOGNIZEDSUBERR", "Subnegociaci\ufffdn no reconocida "},
			{"TERMTYPESUBERR", "Falla de negociaci\ufffdn de terminal "},
			{"DEVTYPEUNEXPECTEDSUBERR", "Tipo de dispositivo rechazado: "},
			{"DEVTYPENOTSUPSUBERR", "Tipo de dispositivo no soportado "},
			{"DEVTYPENAMESUBERR", "Nombre del dispositivo desconocido para el servidor "},
			{"DEVTYPEIMCOMPATIBLESUBERR", "Falta de correspondencia del tipo de dispositivo "},
   };

}
