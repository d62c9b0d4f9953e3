package com.fentaza.iConnect.acl.diag;

import java.util.logging.Level;

/**
 * <b>Logger</b>
 * <P>The session owner's log, written through java.util.logging under the name "com.fentaza.iConnect".</P>
 */
public class Logger {
  private final java.util.logging.Logger log = java.util.logging.Logger.getLogger("com.fentaza.iConnect");

  /**
   * Logs a fatal error with its exception.
   * @param    component The component that failed.
   * @param    error The error code.
   * @param    msg The localized text of the error.
   * @param    e The exception, if any.
   */
  public void writeFatal(String component, int error, String msg, Exception e) {
    log.log(Level.SEVERE, component + " " + error + ": " + msg, e);
  }

  /**
   * Logs a fatal error.
   * @param    component The component that failed.
   * @param    error The error code.
   * @param    msg The localized text of the error.
   */
  public void writeFatal(String component, int error, String msg) {
    writeFatal(component, error, msg, null);
  }

  /**
   * Logs a trace line at level FINE.
   * @param    component The component that traces.
   * @param    msg The trace text.
   */
  public void writeTrace(String component, String msg) {
    log.fine(component + " " + msg);
  }
}
