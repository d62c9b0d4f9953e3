package com.fentaza.iConnect.util;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

/**
 * <b>Ciphersuite</b>
 * <P>A TLS ciphersuite: its IANA id and its JSSE name.</P>
 */
public class Ciphersuite {
  /** The IANA id of the suite. */
  public int id;
  /** The JSSE name of the suite. */
  public String name;

  // the standard suites: IANA ids, and their JSSE names in the same order
  private static final int[] IDS = {
    0x1301, 0x1302, 0x1303, 0xC02B, 0xC02C, 0xC02F, 0xC030, 0xCCA8, 0xCCA9,
    0xC023, 0xC024, 0xC027, 0xC028, 0xC009, 0xC00A, 0xC013, 0xC014, 0x009E,
    0x009F, 0x0067, 0x006B, 0x009C, 0x009D, 0x003C, 0x003D, 0x002F, 0x0035,
  };
  private static final String[] NAMES = {
    "TLS_AES_128_GCM_SHA256",
    "TLS_AES_256_GCM_SHA384",
    "TLS_CHACHA20_POLY1305_SHA256",
    "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
    "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
    "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
    "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
    "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256",
    "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256",
    "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
    "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
    "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
    "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
    "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
    "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
    "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
    "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
    "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
    "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
    "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
    "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
    "TLS_RSA_WITH_AES_128_GCM_SHA256",
    "TLS_RSA_WITH_AES_256_GCM_SHA384",
    "TLS_RSA_WITH_AES_128_CBC_SHA256",
    "TLS_RSA_WITH_AES_256_CBC_SHA256",
    "TLS_RSA_WITH_AES_128_CBC_SHA",
    "TLS_RSA_WITH_AES_256_CBC_SHA",
  };

  private Ciphersuite(int id, String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * Retrieves the ciphersuites that this JVM supports.
   * @return    The supported suites.
   */
  public static Ciphersuite[] getSupported() {
    List supported = Arrays.asList(((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites());
    Vector suites = new Vector();
    for (int i = 0; i < IDS.length; i++) {
      if (supported.contains(NAMES[i])) {
        suites.addElement(new Ciphersuite(IDS[i], NAMES[i]));
      }
    }
    Ciphersuite[] result = new Ciphersuite[suites.size()];
    suites.copyInto(result);
    return result;
  }
}
