package com.fentaza.iConnect.util;

/**
 * <b>Debug</b>
 * <P>Diagnostic helpers.</P>
 */
public class Debug {

  /**
   * Reports a failed assertion with the caller's stack trace on System.err, and returns.
   */
  public static void assertionFailed() {
    // The program goes on after the trace is printed.
    new Throwable("Assertion failed").printStackTrace();
  }
}
