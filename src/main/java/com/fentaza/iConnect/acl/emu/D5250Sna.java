package com.fentaza.iConnect.acl.emu;

import com.fentaza.iConnect.acl.ACL;

/**
 *  The SNA state of the session.
 *  <p>
 *  Reads the header of each record (RFC 1205: length, record type
 *  0x12A0, reserved, variable header length, flags, opcode) and holds
 *  the command in progress and the read that waits for the next AID
 *  key. Over telnet each record is a whole chain.
 */
final class D5250Sna
  implements ACL
{
  boolean outLastElm    = false;
  boolean outChangeDir  = false;

  private int  chainState = 0;
  private byte command;

  // the read that waits for the next AID key
  byte delayedCommand;
  byte delayedReadCC1;
  byte delayedReadCC2;
  byte readType;

  /**
   *  Read the header of a record.
   *  <p>
   *  The direction changes when the opcode hands the turn to the
   *  terminal: Invite (1), Put/Get (3), Save Screen (4), Read Immediate
   *  (6) and Read Screen (8).
   *
   *  @param      record  The record as it came off the wire.
   *  @return     null, or the error for a wrong length or record type.
   */
  D5250DataStreamError readHeader(byte[] record)
  {
    if (record.length < 10 ||
        (((record[0] & 0xFF) << 8) | (record[1] & 0xFF)) != record.length ||
        record[2] != 0x12 || record[3] != (byte) 0xA0 ||
        6 + (record[6] & 0xFF) > record.length)
    {
      return new D5250DataStreamError(4101, 289);
    }

    int opcode = record[9];

    outLastElm = true;
    outChangeDir = opcode == 1 || opcode == 3 || opcode == 4 || opcode == 6 || opcode == 8;
    chainState = 2;

    return null;
  }

  /**
   *  @return     2 when the chain is complete.
   */
  int getChainState()
  {
    return chainState;
  }

  boolean getLastElement()
  {
    return outLastElm;
  }

  void setCommand(byte command)
  {
    this.command = command;
  }

  byte getCommand()
  {
    return command;
  }

  void setDelayedCommand(byte command)
  {
    delayedCommand = command;
  }

  void setDelayedReadCC1(byte cc1)
  {
    delayedReadCC1 = cc1;
  }

  void setDelayedReadCC2(byte cc2)
  {
    delayedReadCC2 = cc2;
  }

  /**
   *  @param      type    0 read input fields, 1 read MDT fields, 2 read
   *                      MDT fields alternate.
   */
  void setReadType(byte type)
  {
    readType = type;
  }

  /**
   *  Restore the pending read: command, CC1, CC2 and read type.
   *
   *  @param      pos     Starting location in data.
   *  @param      data    The saved image.
   *  @return     The number of bytes read.
   */
  int restore(int pos, byte[] data)
  {
    delayedCommand = data[pos];
    delayedReadCC1 = data[pos + 1];
    delayedReadCC2 = data[pos + 2];
    readType = data[pos + 3];

    return 4;
  }
}
