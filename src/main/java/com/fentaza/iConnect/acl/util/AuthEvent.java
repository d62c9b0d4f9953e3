package com.fentaza.iConnect.acl.util;

import java.util.Hashtable;

/**
 * <b>Authentication Event</b>
 * <P>Hands the server's certificate to the session owner. A trusted certificate starts accepted; the owner
 * may accept an untrusted one, the only way that such a certificate passes.</P>
 */
public class AuthEvent {
  private final boolean trusted;
  private final Hashtable certProps;
  private boolean accepted;

  /**
   * Class constructor.
   * @param    trusted True when the trusted roots sign the certificate.
   * @param    certProps The certificate's subject, issuer, serial number and validity.
   */
  public AuthEvent(boolean trusted, Hashtable certProps) {
    this.trusted = trusted;
    this.certProps = certProps;
    accepted = trusted;
  }

  /** @return    True when the trusted roots sign the certificate. */
  public boolean isTrusted() {
    return trusted;
  }

  /** @return    The certificate's subject, issuer, serial number and validity. */
  public Hashtable getCertProps() {
    return certProps;
  }

  /** @return    True when the connection may go on. */
  public boolean isAccepted() {
    return accepted;
  }

  /** @param    accepted True to let the connection go on. */
  public void setAccepted(boolean accepted) {
    this.accepted = accepted;
  }
}
