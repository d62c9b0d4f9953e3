package com.fentaza.iConnect.acl.emu;

import com.fentaza.iConnect.acl.ACL;
import com.fentaza.iConnect.acl.util.SessionOwner;
import com.fentaza.iConnect.acl.util.Translator;

import java.awt.Toolkit;

/**
 *  The 5250 display emulator.
 *  <p>
 *  Joins the parts of a 5250 display: the presentation space, the
 *  OIA, the keyboard state, the SNA state, the GUI constructs and the
 *  interpreter of the outbound data stream. The program that embeds
 *  it hands it each 5250 record that the host sends, and reads the
 *  screen back.
 */
public final class D5250Emu
  implements ACL
{
  private SessionOwner  sessionOwner;
  private D5250Oia      oia;
  private D5250PS       ps;
  private D5250Inbound  inbound;
  private D5250Input    input;
  private D5250Sna      sna;
  private D5250Nptui    nptui;
  private D5250Outbound outbound;

  int inputInhibitState = 0;
  int insertState       = 0;

  // what a display reads: the size, the region the last record changed, the cursor
  int     rows;
  int     cols;
  int     alteredStart  = -1;
  int     alteredEnd    = -1;
  int     cursorRow;
  int     cursorCol;
  int     cursorStyle;
  boolean localUpdate;

  /**
   *  Constructor.
   *
   *  @param      owner   The session owner; it implements
   *                      ScreenModelPropertyIF and offers the Translator.
   */
  public D5250Emu(SessionOwner owner)
  {
    sessionOwner = owner;

    oia      = new D5250Oia();
    ps       = new D5250PS(this);
    inbound  = new D5250Inbound();
    input    = new D5250Input(this);
    sna      = new D5250Sna();
    nptui    = new D5250Nptui(this);
    outbound = new D5250Outbound(this);

    // The components are all built before any init, since init looks its siblings up through the
    // emu's getters, as D5250Input.init does with getPS.
    ps.init();
    input.init();
    nptui.init();
    outbound.init();

    // locked by the system until the host unlocks the keyboard
    input.resetKeyboardState(3);
    updateInputInhibit(1);
  }

  D5250Oia getOIA()
  {
    return oia;
  }

  D5250PS getPS()
  {
    return ps;
  }

  D5250Inbound getInbound()
  {
    return inbound;
  }

  D5250Input getInput()
  {
    return input;
  }

  D5250Sna getSNA()
  {
    return sna;
  }

  D5250Nptui getNPTUI()
  {
    return nptui;
  }

  SessionOwner getSessionOwner()
  {
    return sessionOwner;
  }

  /**
   *  The session is connected: take the screen model of the owner's
   *  ScreenModelPropertyIF.
   */
  public void connected()
  {
    ps.connected();
  }

  /**
   *  Process one 5250 record as it came off the wire: the 10-byte
   *  header of RFC 1205, then the data stream.
   *
   *  @param      record  The record.
   *  @return     null, or the error of the data stream.
   */
  public D5250DataStreamError receive(byte[] record)
  {
    D5250DataStreamError error = sna.readHeader(record);
    if (error != null)
      return error;

    // Byte 6 gives the length of the variable header after the first 6 bytes. A value of 4 gives
    // start 10, the usual 10-byte header, and the rest of the record is the data stream.
    int start = 6 + (record[6] & 0xFF);
    byte[] data = new byte[record.length - start];
    System.arraycopy(record, start, data, 0, data.length);

    // A value of -1 means nothing altered yet, so the region reports only what this record
    // changes.
    alteredStart = alteredEnd = -1;
    outbound.setOutPendingState(D5250Outbound.ESC_PENDING);
    return outbound.processOutboundDataStream(data);
  }

  /**
   *  The screen as text: the rows of the PS through the owner's
   *  Translator, nulls and attribute bytes as blanks, then the OIA.
   *
   *  @return     The screen, a line a row, and the status line.
   */
  public String getScreenText()
  {
    Translator translator = sessionOwner.accessTranslatorService();
    StringBuffer text = new StringBuffer();
    int width = ps.getModelWidth();

    for (int i = 0; i < ps.getModelSize(); i++)
    {
      byte value = ps.getData(i);
      text.append((value == 0 || D5250InternalAttr.isAttr(value)) ? ' ' : translator.ebcdicToUnicode(value));
      // A row ends after its last column. With width 80, a newline follows offsets 79, 159 and so
      // on.
      if (i % width == width - 1)
        text.append('\n');
    }
    return text.append(oia.getStatusLine()).toString();
  }

  /**
   *  @param      state   0 none, 1 system, 2 operator error.
   */
  void updateInputInhibit(int state)
  {
    inputInhibitState = state;
    oia.setInputInhibited(state);
  }

  void updateInsert(int state)
  {
    insertState = state;
    oia.setInsert(state);
  }

  void updateMessageWaiting(int state)
  {
    oia.setMessageWaiting(state);
  }

  /**
   *  The end of a chain. After Write Error Code (to window) the error
   *  line goes up, and the keyboard stays in the operator error state
   *  until the next unlock, as a 5250 shows a host's error message.
   */
  void updateDataReceived(int received)
  {
    byte command = sna.getCommand();

    if (command == D5250Outbound.WR_ERR_CODE || command == D5250Outbound.WR_ERR_CODE_TO_WIN)
    {
      ps.errorLine.enable(D5250PS.ERRSYS_ERRORLINE);
      // State 4 is stacked only once, so a repeated error still leaves a single pop back to the
      // interrupted state.
      if (input.getKeyboardState() != 4)
        input.stackKeyboardState(4);
      updateInputInhibit(2);
    }
  }

  /**
   *  The screen size changed: the error line's row is kept where it
   *  fits, else it is the last row, and its buffer offset follows.
   */
  void screenSizeChanged(int rows, int cols)
  {
    this.rows = rows;
    this.cols = cols;
    ps.errorLine.setErrorLine(ps.errorLine.getErrorLine());
  }

  void screenAltered(int offset, int length)
  {
    // The end is exclusive. screenAltered(80, 10) then screenAltered(0, 5) gives the region 0 to
    // 90.
    alteredStart = (alteredStart < 0) ? offset : Math.min(alteredStart, offset);
    alteredEnd = Math.max(alteredEnd, offset + length);
  }

  void cursorMoved(int row, int col)
  {
    cursorRow = row;
    cursorCol = col;
  }

  void cursorStyleChanged(int style)
  {
    cursorStyle = style;
  }

  void localUpdate(boolean local)
  {
    localUpdate = local;
  }

  /**
   *  Ring the bell.
   */
  void sound(int type)
  {
    // The type is not read, so every sound is the same beep.
    Toolkit.getDefaultToolkit().beep();
  }

  boolean isProtected(int offset)
  {
    return ps.isProtected(offset);
  }

  /**
   *  Clear Unit: clear the PS, the outbound state and the GUI
   *  constructs.
   */
  void clear()
  {
    ps.clear();
    outbound.clear();
    nptui.clear();
  }
}
