package com.fentaza.iConnect.acl.emu;

import com.fentaza.iConnect.acl.ACL;

/**
 *  The operator information area.
 *  <p>
 *  Holds the cursor position and the indicators that the emulator
 *  updates (input inhibited, insert, message waiting) and renders them
 *  as the status line.
 */
final class D5250Oia
  implements ACL
{
  private int row;
  private int col;
  private int cols;
  private int inputInhibited;
  private int insert;
  private int messageWaiting;

  /**
   *  Set the cursor position.
   *
   *  @param      row     Row, from 1.
   *  @param      col     Column, from 1.
   *  @param      cols    Columns of the screen.
   */
  void rowCol(int row, int col, int cols)
  {
    this.row = row;
    this.col = col;
    this.cols = cols;
  }

  /**
   *  @param      state   0 none, 1 system, 2 operator error.
   */
  void setInputInhibited(int state)
  {
    inputInhibited = state;
  }

  /**
   *  @param      state   0 replace, 1 insert.
   */
  void setInsert(int state)
  {
    insert = state;
  }

  /**
   *  @param      state   0 off, 1 on.
   */
  void setMessageWaiting(int state)
  {
    messageWaiting = state;
  }

  /**
   *  Render the indicators and the cursor position.
   *
   *  @return     The status line.
   */
  String getStatusLine()
  {
    String inhibited = (inputInhibited == 1) ? "X SYSTEM" : (inputInhibited == 2) ? "X II" : "";

    return ((messageWaiting != 0) ? "MW" : "  ") + " "
      + (inhibited + "        ").substring(0, 8) + " "
      + ((insert != 0) ? "INS" : "   ") + " "
      + String.format((cols > 99) ? "%02d/%03d" : "%02d/%02d", row, col);
  }

  /**
   *  Restore the indicators: input inhibited, insert and message
   *  waiting, a byte each.
   *
   *  @param      pos     Starting location in data.
   *  @param      data    The saved image.
   *  @return     The number of bytes read.
   */
  int restore(int pos, byte[] data)
  {
    inputInhibited = data[pos];
    insert = data[pos + 1];
    messageWaiting = data[pos + 2];

    return 3;
  }
}
