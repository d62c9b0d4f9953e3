/*
 * Supplies Spanish texts for the same TN5250 keys as the German table and in the same order: two
 * negotiation failures, three startup notices and the startup error codes. Every startup message
 * opens with a TN5250 printer startup heading followed by a colon. Notices begin with Inicio and
 * errors begin with Error, which matches the split between keys with and without ERR, apart from
 * I904.
 */
package com.fentaza.iConnect.acl.net.tn5250.res;

import com.fentaza.iConnect.util.SunflareResourceBundle;

public class Tn5250RecordHandler_es extends SunflareResourceBundle
{
	/**
	 * Returns the shared static array and copies nothing, so changing a row through the result
	 * changes it for every caller.
	 */
	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * The rows line up one to one with the German table, thirty-two in each. The table ends with
	 * PRINTERSTARTUP_ERR_UNKNOWN, whose text ends in a colon and a space to lead into the code
	 * placed after it; every other text ends in a plain space. The I906 value holds two sentences
	 * in one string. Java accepts the last row either with a trailing comma, as the telnet tables
	 * have, or without one, as here.
	 */
	static final Object[][] contents = {
		{"UNRECOGNIZEDSUBERR", "Subnegociaci\ufffdn no reconocida "},
		{"TERMTYPESUBERR", "Error de negociaci\ufffdn de terminal "},
		{"PRINTERSTARTUP_I901", "Inicio de impresora TN5250: El dispositivo virtual tiene menos funciones que el dispositivo de origen "},
		{"PRINTERSTARTUP_I902", "Inicio de impresora TN5250: La sesi\ufffdn se inici\ufffd satisfactoriamente "},
		{"PRINTERSTARTUP_I906", "Inicio de impresora TN5250: Se ha solicitado protocolo de entrada autom\ufffdtico, pero no est\ufffd permitido. Aparecer\ufffd una pantalla de protocolo de entrada autom\ufffdtico "},
		{"PRINTERSTARTUP_ERR_2702", "Error de inicio de impresora TN5250: No se ha encontrado la descripci\ufffdn de dispositivo "},
		{"PRINTERSTARTUP_ERR_2703", "Error de inicio de impresora TN5250: No se ha encontrado la descripci\ufffdn del controlador "},
		{"PRINTERSTARTUP_ERR_2777", "Error de inicio de impresora TN5250: Descripci\ufffdn de dispositivo da\ufffdado "},
		{"PRINTERSTARTUP_ERR_I904", "Error de inicio de impresora TN5250: Sistema de origen en una versi\ufffdn incompatible "},
		{"PRINTERSTARTUP_ERR_8901", "Error de inicio de impresora TN5250: Dispositivo no variado "},
		{"PRINTERSTARTUP_ERR_8902", "Error de inicio de impresora TN5250: Dispositivo no disponible "},
		{"PRINTERSTARTUP_ERR_8903", "Error de inicio de impresora TN5250: Dispositivo no v\ufffdlido para sesi\ufffdn "},
		{"PRINTERSTARTUP_ERR_8906", "Error de inicio de impresora TN5250: Error de inicio de sesi\ufffdn "},
		{"PRINTERSTARTUP_ERR_8907", "Error de inicio de impresora TN5250: Error de sesi\ufffdn "},
		{"PRINTERSTARTUP_ERR_8910", "Error de inicio de impresora TN5250: Controlador no v\ufffdlido para sesi\ufffdn "},
		{"PRINTERSTARTUP_ERR_8916", "Error de inicio de impresora TN5250: No se ha encontrado el dispositivo correspondiente "},
		{"PRINTERSTARTUP_ERR_8917", "Error de inicio de impresora TN5250: No est\ufffd autorizado para el objeto "},
		{"PRINTERSTARTUP_ERR_8918", "Error de inicio de impresora TN5250: Trabajo cancelado "},
		{"PRINTERSTARTUP_ERR_8920", "Error de inicio de impresora TN5250: Objeto parcialmente da\ufffdado "},
		{"PRINTERSTARTUP_ERR_8921", "Error de inicio de impresora TN5250: Error de comunicaci\ufffdn "},
		{"PRINTERSTARTUP_ERR_8922", "Error de inicio de impresora TN5250: Se ha recibido una respuesta negativa "},
		{"PRINTERSTARTUP_ERR_8923", "Error de inicio de impresora TN5250: Registro de inicio construido incorrectamente "},
		{"PRINTERSTARTUP_ERR_8925", "Error de inicio de impresora TN5250: Error de creaci\ufffdn de dispositivo "},
		{"PRINTERSTARTUP_ERR_8928", "Error de inicio de impresora TN5250: Error de cambio de dispositivo "},
		{"PRINTERSTARTUP_ERR_8929", "Error de inicio de impresora TN5250: Error de activar vary o desactivar vary "},
		{"PRINTERSTARTUP_ERR_8930", "Error de inicio de impresora TN5250: No existe la cola de espera de mensajes "},
		{"PRINTERSTARTUP_ERR_8934", "Error de inicio de impresora TN5250: Inicializaci\ufffdn para S/36 WSF recibida "},
		{"PRINTERSTARTUP_ERR_8935", "Error de inicio de impresora TN5250: Sesi\ufffdn rechazada "},
		{"PRINTERSTARTUP_ERR_8936", "Error de inicio de impresora TN5250: Error de seguridad en intento de sesi\ufffdn "},
		{"PRINTERSTARTUP_ERR_8937", "Error de inicio de impresora TN5250: Protocolo de entrada autom\ufffdtico rechazado "},
		{"PRINTERSTARTUP_ERR_8940", "Error de inicio de impresora TN5250: Error de configuraci\ufffdn autom\ufffdtica o no permitida "},
		{"PRINTERSTARTUP_ERR_UNKNOWN", "Error de inicio de impresora TN5250: C\ufffddigo de error desconocido: "}
	};
}
