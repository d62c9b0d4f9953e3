package com.fentaza.iConnect.acl.emu;

import com.fentaza.iConnect.acl.ACL;

import java.util.Vector;

/**
 *  The keyboard state.
 *  <p>
 *  States: 1 normal, 3 locked by the system, 4 operator error (input
 *  inhibit 2), 5 system request, 7 keying into the error line. An
 *  error or system request state stacks the state it interrupts.
 */
final class D5250Input
  implements ACL
{
  private D5250Emu emu;
  private D5250PS  ps;

  private int      keyboardState      = 1;
  private int      prevKeyboardState  = 1;
  private Vector   stackedStates      = new Vector();
  private boolean  outstandingAid     = false;
  private boolean  warned             = false;
  private boolean  temporarilyLocked  = false;

  D5250Input(D5250Emu emu)
  {
    this.emu = emu;
  }

  void init()
  {
    ps = emu.getPS();
  }

  int getKeyboardState()
  {
    return keyboardState;
  }

  void setKeyboardState(int state)
  {
    keyboardState = state;
  }

  /**
   *  Set the state and drop the stacked states.
   */
  void resetKeyboardState(int state)
  {
    keyboardState = state;
    stackedStates.removeAllElements();
  }

  int getPrevKeyboardState()
  {
    return prevKeyboardState;
  }

  void setPrevKeyboardState(int state)
  {
    prevKeyboardState = state;
  }

  /**
   *  Enter a state, stacking the current one.
   */
  void stackKeyboardState(int state)
  {
    stackedStates.addElement(Integer.valueOf(keyboardState));
    keyboardState = state;
  }

  /**
   *  Go back to the state stacked under an error or system request
   *  state.
   *
   *  @return     The state now.
   */
  int popKeyboardState()
  {
    // On an empty stack the state is left as it is.
    if (!stackedStates.isEmpty())
    {
      keyboardState = ((Integer) stackedStates.lastElement()).intValue();
      stackedStates.removeElementAt(stackedStates.size() - 1);
    }
    return keyboardState;
  }

  /**
   *  Show an operator error: its code on the error line, the keyboard
   *  in state 4.
   *
   *  @param      code    The error code.
   */
  void processError(int code)
  {
    ps.errorLine.clear();
    ps.errorLine.setErrorNumber(code);
    ps.errorLine.enable(D5250PS.ERRSYS_ERRORLINE);
    ps.errorLine.update(0, ps.getModelWidth());
    // As in updateDataReceived, state 4 is never stacked on itself.
    if (keyboardState != 4)
      stackKeyboardState(4);
    emu.updateInputInhibit(2);
  }

  /**
   *  Leave the operator error state, taking the error line down.
   */
  void exitPrehelp()
  {
    // Outside state 4 this does nothing.
    if (keyboardState == 4)
    {
      ps.errorLine.disable();
      popKeyboardState();
    }
  }

  /**
   *  Right adjust a field.
   *  <p>
   *  Move the data keyed into the field before the cursor to the
   *  field's right end, filling on the left with blanks (right adjust
   *  blank) or EBCDIC zeros (right adjust zero, signed numeric).
   *
   *  @param      fieldNo Field number.
   *  @param      pos     Cursor position.
   */
  void rightAdjust(int fieldNo, int pos)
  {
    D5250PS.FormatTable formatTable = ps.formatTable;
    int start = formatTable.getStart(fieldNo);
    int length = formatTable.getLength(fieldNo);

    if (formatTable.isSignedNumericField(fieldNo))
      length--; // the sign position stays

    // 0x40 is the EBCDIC blank and 0xF0 the EBCDIC zero.
    byte fill = formatTable.isRightAdjustBlank(fieldNo) ? (byte) 0x40 : (byte) 0xF0;
    // The keyed data runs from the field start up to the cursor, capped at the field end. With
    // start 100, length 10 and pos 104, it is the 4 bytes at 100..103.
    byte[] keyed = ps.retrieveData(start, Math.min(pos, start + length) - start);
    int to = start + length;

    // Scanning from the right, nulls are dropped and the other bytes pack against the field end.
    // Keyed A, null, B, C gives C at 109, B at 108, A at 107, and fill at 100..106.
    for (int i = keyed.length - 1; i >= 0; i--)
    {
      if (keyed[i] != 0)
        ps.setData(--to, keyed[i]);
    }
    while (to > start)
      ps.setData(--to, fill);

    // The master MDT counts each field once, on its first modification.
    if (!formatTable.isModified(fieldNo))
    {
      formatTable.setMdt(fieldNo, true);
      formatTable.incrementMasterMdt();
    }
    // For a signed numeric field the length excludes the sign position, so that position is not
    // reported as altered.
    emu.screenAltered(start, length);
  }

  void setOutstandingAid(boolean outstanding)
  {
    outstandingAid = outstanding;
  }

  void setWarned(boolean warned)
  {
    this.warned = warned;
  }

  boolean isTemporarilyLocked()
  {
    return temporarilyLocked;
  }

  /**
   *  Restore the states and flags: keyboard state, previous state,
   *  outstanding AID, warned and temporarily locked, a byte each.
   *
   *  @param      pos     Starting location in data.
   *  @param      data    The saved image.
   *  @return     The number of bytes read.
   */
  int restore(int pos, byte[] data)
  {
    // The byte is sign-extended, so states read back as saved only when they are 0..127. The
    // stacked states are not part of the image and are dropped.
    resetKeyboardState(data[pos]);
    prevKeyboardState = data[pos + 1];
    outstandingAid = data[pos + 2] != 0;
    warned = data[pos + 3] != 0;
    temporarilyLocked = data[pos + 4] != 0;

    // The caller advances its position in the image by this count.
    return 5;
  }
}
