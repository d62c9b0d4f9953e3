package com.fentaza.iConnect.acl.property;

import java.util.Hashtable;

/**
 * <b>Client Authentication Property</b>
 * <P>The certificate a secure session presents to the server.</P>
 */
public interface ClientAuthenticationPropertyIF {

  /** @return    True when the client certificate is to be presented. */
  boolean isClientAuthenticationEnable();

  /**
   * @return    "Content" (the PKCS#12 key store, a byte[]) and "Password" (its password, a String).
   */
  Hashtable getClientCertificate();
}
