/*
 * French texts for 3270 file transfer messages, held as rows whose first element is the lookup key
 * and whose second is the text. All rows sit in one static table built at class load. getContents
 * returns that table, and the keys match the other three file transfer tables one for one. Keys
 * and placeholders must stay unchanged when a text is edited, or lookups and argument substitution
 * will no longer line up with the callers.
 */
package com.fentaza.iConnect.acl.cnv.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class FileTransfer3270_fr extends SunflareResourceBundle {
    /**
     * The same array object is returned on every call and is never copied.
     */
    public Object[][] getContents() { return contents; }
    /**
     * In RECEIVINGLOG argument {1} is named before {0}; STATUS_3, STATUS_13 and STATUS_17 each use
     * only {0}.
     */
    static final Object[][] contents = {
        {"IDLE", "Pas de transfert en cours."},
        {"SENDING", "Envoi..."},
        {"SENDINGLOG", "Envoi de {0} vers {1}"},
        {"RECEIVING", "R\ufffdception..."},
        {"RECEIVINGLOG", "R\ufffdception de {1} \ufffd partir de {0}"},
        {"COMPLETED", "Transfert de fichier termin\ufffd."},
        {"STATUS_1", "Abandon du transfert de fichier \ufffd la demande de l'utilisateur."},
        {"STATUS_2", "Transfert de fichier abandonn\ufffd par l'utilisateur."},
        {"STATUS_3", "L'h\ufffdte n'a pas r\ufffdpondu en moins de {0} secondes."},
        {"STATUS_4", "Erreur au cours de l'acc\ufffds au fichier du PC. {0}"},
        {"STATUS_5", "Le fichier source {0} indiqu\ufffd est introuvable."},
        {"STATUS_6", "Le nom de PC sp\ufffdcifi\ufffd est un r\ufffdpertoire; indiquez le nom du fichier."},
        {"STATUS_7", "Impossible d'acc\ufffdder au fichier PC : acc\ufffds refus\ufffd, le fichier de destination est \ufffd lecture seulement,  le r\ufffdpertoire n'est pas valide,..."},
        {"STATUS_8", "Donn\ufffdes non valides re\ufffdues de l'h\ufffdte."},
        {"STATUS_9", "Erreur de l'h\ufffdte : {0}"},
        {"STATUS_10", "L'\ufffdmulation 3270 n'est pas pr\ufffdte \ufffd accepter la commande."},
        {"STATUS_11", "Param\ufffdtre non valide : le nom du fichier source ou de destination est manquant."},
        {"STATUS_12", "Rupture de liaison de la session d'\ufffdmulation 3270 durant le transfert."},
        {"STATUS_13", "Impossible de trouver la table de conversion ASCII demand\ufffde '{0}'."},
        {"STATUS_14", "L'encodage local de caract\ufffdres demand\ufffd '{0}' n'est pas pris en charge."},
        {"STATUS_15", "Echange de donn\ufffdes incorrect avec l'h\ufffdte."},
        {"STATUS_16", "L'option d'annexe n'est pas prise en charge pour les fichiers URL."},
        {"STATUS_17", "Impossible d'\ufffdcrire dans le localisateur URL '{0}'."},
        {"STATUS_18", "L'h\ufffdte de la session ne permet pas d'utiliser les champs structur\ufffds."},
    };
};
