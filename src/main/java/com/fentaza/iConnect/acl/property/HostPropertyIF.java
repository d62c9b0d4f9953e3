package com.fentaza.iConnect.acl.property;

/**
 * <b>Host Property</b>
 * <P>The host a session connects to.</P>
 */
public interface HostPropertyIF {

  /** @return    The host name or address. */
  String getHostName();

  /** @return    The host port. */
  int getHostPort();
}
