package com.fentaza.iConnect.acl.net;

/**
 * <b>Comms Record</b>
 * <P>A record of bytes sent to or received from a host.</P>
 */
public class CommsRecord {
  private final byte[] data;

  /**
   * Class constructor.
   * @param    size The number of bytes in the record.
   */
  public CommsRecord(int size) {
    data = new byte[size];
  }

  /**
   * Sets one byte.
   * @param    value The byte.
   * @param    index Its position in the record.
   */
  public void setByte(byte value, int index) {
    data[index] = value;
  }

  /** @return    The bytes of the record. */
  public byte[] getData() {
    return data;
  }
}
