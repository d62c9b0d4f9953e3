package com.fentaza.iConnect.acl.property;

/**
 * <b>Security Property</b>
 * <P>How a session connects: TLS, through an HTTP proxy, or both.</P>
 */
public interface SecurityPropertyIF {

  /** @return    True for a TLS connection. */
  boolean isSecure();

  /** @return    True for a connection through an HTTP proxy. */
  boolean isProxy();

  /** @return    The IANA id of the TLS ciphersuite. */
  int getCiphersuite();

  /** @return    The proxy's host name. */
  String getProxyName();

  /** @return    The proxy's port. */
  int getProxyPort();
}
