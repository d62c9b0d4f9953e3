package com.fentaza.iConnect.acl.util;

import com.fentaza.iConnect.acl.diag.Logger;
import com.fentaza.iConnect.util.Notifier;

/**
 * <b>Session Owner</b>
 * <P>The entity that owns a session: it offers the services the session uses. The owner also
 * implements the property interfaces (com.fentaza.iConnect.acl.property) that the session reads.</P>
 */
public interface SessionOwner {

  /**
   * Retrieves the owner's logger.
   * @return    The logger service.
   */
  Logger accessLoggerService();

  /**
   * Retrieves the owner's event service.
   * @return    The notifier service.
   */
  Notifier accessNotifierService();

  /**
   * Retrieves the owner's EBCDIC translator.
   * @return    The translator service.
   */
  Translator accessTranslatorService();

  /**
   * Retrieves the owner's timer service.
   * @return    The timer service, or null once the session is closing.
   */
  SocketBasedTimerListener accessSocketBasedTimerService();

  /**
   * Reports an I/O error of the session to its owner.
   * @param    command The component that failed.
   * @param    error The error code.
   * @param    msg The localized text of the error.
   * @param    e The exception, if any.
   */
  void reportSunflareIOException(String command, int error, String msg, Exception e);
}
