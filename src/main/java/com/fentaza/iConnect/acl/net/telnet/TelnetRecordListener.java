package com.fentaza.iConnect.acl.net.telnet;

import com.fentaza.iConnect.acl.net.CommsRecord;

/**
 * <b>Telnet Record Listener</b>
 * <P>The caller's side of a TelnetRecordHandler: it receives what the server sends, answers the server's
 * option requests (with sendAscii) and turns binary receive on.</P>
 */
public interface TelnetRecordListener {

  /**
   * Tells whether the send queue is past its high water mark.
   * @param    busy True past the high water mark, false once back down to the low one.
   */
  void reportBusy(boolean busy);

  /**
   * Receives NVT (non binary) data as it arrives.
   * @param    data The data.
   */
  void receivedNvt(CommsRecord data);

  /**
   * Receives a binary record, ended by IAC EOR.
   * @param    data The record, IAC IAC undone.
   */
  void receivedRecord(CommsRecord data);

  /**
   * Receives a DO, DONT, WILL or WONT.
   * @param    command The command byte.
   * @param    option The option byte.
   */
  void receivedCommand(byte command, byte option);

  /**
   * Receives a subnegotiation.
   * @param    data What stands between IAC SB and IAC SE, IAC IAC undone.
   */
  void receivedSubnegotiation(CommsRecord data);

  /**
   * Receives an error of the connection.
   * @param    command The component that failed.
   * @param    error The error code.
   * @param    description The localized text of the error.
   * @param    e The exception, if any.
   */
  void reportIOException(String command, int error, String description, Exception e);
}
