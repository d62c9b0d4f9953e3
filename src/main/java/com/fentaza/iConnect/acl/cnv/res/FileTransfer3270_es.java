/*
 * Spanish texts for 3270 file transfer status and error messages, kept as key and text pairs.
 * getContents serves the pairs from one static table that is filled once when the class loads. The
 * keys run IDLE, SENDING, SENDINGLOG, RECEIVING, RECEIVINGLOG and COMPLETED, then STATUS_1 through
 * STATUS_18, matching the German, French and Italian tables.
 */
package com.fentaza.iConnect.acl.cnv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class FileTransfer3270_es extends SunflareResourceBundle {
    /**
     * Hands out the shared static array directly, so callers must treat it as read-only.
     */
    public Object[][] getContents() { return contents; }
    /**
     * SENDINGLOG and RECEIVINGLOG each take two arguments, while STATUS_3, 4, 5, 9, 13, 14 and 17
     * take one.
     */
    static final Object[][] contents = {
        {"IDLE", "No hay transferencia en curso."},
        {"SENDING", "Enviando..."},
        {"SENDINGLOG", "Enviando {0} a {1}"},
        {"RECEIVING", "Recibiendo..."},
        {"RECEIVINGLOG", "Recibiendo {1} de {0}"},
        {"COMPLETED", "Transferencia de archivo terminada."},
        {"STATUS_1", "Cancelando tranferencia de archivo a petici\ufffdn del usuario."},
        {"STATUS_2", "Transferencia de archivo cancelada por usuario."},
        {"STATUS_3", "El Host no ha respondido en {0} segundos."},
        {"STATUS_4", "Error al acceder el archivo de la PC. {0}"},
        {"STATUS_5", "El archivo de origen especificado {0} no se encontr\ufffd."},
        {"STATUS_6", "El nombre de la PC especificado es un directorio;  debe especificar el nombre de archivo."},
        {"STATUS_7", "No se puede acceder al archivo de la PC: acceso denegado, el atributo del archivo de destino es s\ufffdlo de lectura,  directorio no v\ufffdlido,..."},
        {"STATUS_8", "Datos no v\ufffdlidos recibidos del Host."},
        {"STATUS_9", "Error del Host: {0}"},
        {"STATUS_10", "Emulaci\ufffdn 3270 no est\ufffd lista para aceptar el comando."},
        {"STATUS_11", "Par\ufffdmetro no v\ufffdlido: falta el nombre del archivo de origen o destino."},
        {"STATUS_12", "La sesi\ufffdn 3270 se desconect\ufffd durante la transferencia."},
        {"STATUS_13", "No se encuentra la tabla de traducci\ufffdn ASCII '{0}'."},
        {"STATUS_14", "El codificado del caracter local solicitado '{0}' no se soporta."},
        {"STATUS_15", "Intercambio de datos inapropiado con el host."},
        {"STATUS_16", "Opci\ufffdn agregar no soportada para archivos URL."},
        {"STATUS_17", "No se puede escribir en '{0}' URL."},
        {"STATUS_18", "La sesi\ufffdn del Host no soporta campos estructurados."},
    };
};
