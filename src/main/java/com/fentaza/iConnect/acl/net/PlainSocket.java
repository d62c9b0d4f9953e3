package com.fentaza.iConnect.acl.net;

import java.net.Socket;

/**
 * <b>Plain Socket</b>
 * <P>A direct connection to a host.</P>
 */
public class PlainSocket {
  protected final Socket socket;

  PlainSocket(Socket socket) {
    this.socket = socket;
  }

  /** @return    The connected socket. */
  public Socket getSocket() {
    return socket;
  }
}
