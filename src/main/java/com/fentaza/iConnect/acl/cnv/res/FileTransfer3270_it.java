/*
 * Italian texts for 3270 file transfer progress and errors, as key and text rows in a static table
 * that getContents returns unchanged. The row set matches the German, Spanish and French tables,
 * so the same key works for every language. Messages with {0} or {1} rely on the caller to provide
 * values.
 */
package com.fentaza.iConnect.acl.cnv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class FileTransfer3270_it extends SunflareResourceBundle {
    /**
     * Returns the shared static table, so any edit through the returned array changes what later
     * callers see.
     */
    public Object[][] getContents() { return contents; }
    /**
     * 24 rows: six progress keys followed by STATUS_1 through STATUS_18.
     */
    static final Object[][] contents = {
        {"IDLE", "Nessun trasferimento in corso."},
        {"SENDING", "Invio..."},
        {"SENDINGLOG", "Invio di {0} a {1}"},
        {"RECEIVING", "Ricezione in corso..."},
        {"RECEIVINGLOG", "Ricezione di {1} da {0} in corso"},
        {"COMPLETED", "Trasferimento file completato."},
        {"STATUS_1", "Interruzione trasferimento file su richiesta utente."},
        {"STATUS_2", "Trasferimento file interrotto dall'utente."},
        {"STATUS_3", "L'host non ha risposto entro {0} secondi."},
        {"STATUS_4", "Errore di accesso al file PC. {0}"},
        {"STATUS_5", "File origine {0} specificato non trovato."},
        {"STATUS_6", "Il nome PC specificato \ufffd una directory; specificare il nome file."},
        {"STATUS_7", "Impossibile accedere a file PC: accesso negato, l'attributo file di destinazione \ufffd sola lettura,  directory non valida,..."},
        {"STATUS_8", "Dati non validi dall'host."},
        {"STATUS_9", "Errore dall'host: {0}"},
        {"STATUS_10", "Emulazione 3270 non pronta per accettare comando."},
        {"STATUS_11", "Parametro non valido: nome file destinazione o origine mancante."},
        {"STATUS_12", "Sessione 3270 scollegata durante trasferimento."},
        {"STATUS_13", "Tabella di conversione ASCII '{0}' richiesta non trovata."},
        {"STATUS_14", "Codifica caratteri locale '{0}' richiesta non supportata."},
        {"STATUS_15", "Scambio dei dati con l'host non corretto."},
        {"STATUS_16", "Opzione Aggiungi non supportata per file URL."},
        {"STATUS_17", "Impossibile scrivere su URL '{0}'."},
        {"STATUS_18", "La sessione host non supporta i campi strutturati."},
    };
};
