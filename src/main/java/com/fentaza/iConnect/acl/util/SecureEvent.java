package com.fentaza.iConnect.acl.util;

/**
 * <b>Secure Event</b>
 * <P>Tells the session owner whether its connection is secure.</P>
 */
public class SecureEvent {
  private final boolean secure;

  /**
   * Class constructor.
   * @param    secure True once a secure connection is made.
   */
  public SecureEvent(boolean secure) {
    this.secure = secure;
  }

  /** @return    True once a secure connection is made. */
  public boolean isSecure() {
    return secure;
  }
}
