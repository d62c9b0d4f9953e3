package com.fentaza.iConnect.acl.net.telnet;

import com.fentaza.iConnect.acl.diag.Logger;
import com.fentaza.iConnect.acl.util.SessionOwner;

/**
 * <b>Telnet Tracer</b>
 * <P>Counts the bytes a telnet connection receives and sends, and traces each buffer to the owner's Logger.</P>
 */
class TelnetTracer {
  private final Logger logger;
  private long received;
  private long sent;

  TelnetTracer(SessionOwner owner) {
    logger = owner.accessLoggerService();
  }

  /** Sets both byte counters back to zero. */
  synchronized void clearByteCounters() {
    received = 0;
    sent = 0;
  }

  /** Counts and traces a received buffer. */
  synchronized void received(byte[] buffer, int length) {
    received += length;
    trace("received", received, buffer, length);
  }

  /** Counts and traces a sent buffer. */
  synchronized void sent(byte[] buffer, int length) {
    sent += length;
    trace("sent", sent, buffer, length);
  }

  private void trace(String direction, long total, byte[] buffer, int length) {
    StringBuffer text = new StringBuffer(direction + " " + length + " (" + total + "):");
    for (int i = 0; i < length; i++) {
      text.append(' ').append(Integer.toHexString((buffer[i] & 0xFF) | 0x100).substring(1));
    }
    logger.writeTrace("TELNET", text.toString());
  }
}
