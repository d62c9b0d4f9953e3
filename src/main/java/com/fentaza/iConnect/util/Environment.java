package com.fentaza.iConnect.util;

/**
 * <b>Environment</b>
 * <P>Tells which Java platform the library runs on.</P>
 */
public class Environment {

  /**
   * Retrieves the platform.
   * @return    1 in Netscape's Java VM, else 0.
   */
  public static int getPlatform() {
    String vendor = System.getProperty("java.vendor", "");
    return (vendor.indexOf("Netscape") >= 0) ? 1 : 0;
  }
}
