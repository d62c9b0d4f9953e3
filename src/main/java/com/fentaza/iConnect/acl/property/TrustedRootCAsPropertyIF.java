package com.fentaza.iConnect.acl.property;

import java.util.Hashtable;

/**
 * <b>Trusted Root CAs Property</b>
 * <P>The certificates a secure session trusts.</P>
 */
public interface TrustedRootCAsPropertyIF {

  /**
   * @return    "Format" (the value "Aviva") and "Content" (a byte[][] of DER certificates),
   *            or null for the JVM's default trust store.
   */
  Hashtable getTrustedRootCAs();
}
