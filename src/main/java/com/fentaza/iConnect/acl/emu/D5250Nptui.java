package com.fentaza.iConnect.acl.emu;

import com.fentaza.iConnect.acl.ACL;

import java.util.Vector;

/**
 *  The GUI constructs that a host sends in Write To Display Structured
 *  Field.
 *  <p>
 *  Create Window draws the window's border and title into the PS at
 *  the current buffer address and keeps the window; Remove All GUI
 *  Constructs takes the windows kept off the PS and drops them. Other
 *  constructs are skipped.
 */
final class D5250Nptui
  implements ACL
{
  private static final byte CREATE_WINDOW      = (byte) 0x51;
  private static final byte REMOVE_ALL_GUI     = (byte) 0x5F;

  private D5250Emu emu;
  private D5250PS  ps;

  // each window kept: int[] {border start, depth, width}
  private Vector   windows = new Vector();

  D5250Nptui(D5250Emu emu)
  {
    this.emu = emu;
  }

  void init()
  {
    ps = emu.getPS();
  }

  /**
   *  Process a Write To Display Structured Field order.
   *
   *  @param      body    Class (0xD9), type and data of the order.
   *  @return     0, or the error code.
   */
  int doWDSFOrder(byte[] body)
  {
    if (body[1] == REMOVE_ALL_GUI)
    {
      for (int i = 0; i < windows.size(); i++)
        draw((int[]) windows.elementAt(i), new byte[8], new byte[0]);
      windows.removeAllElements();
    }
    else if (body[1] == CREATE_WINDOW)
    {
      return createWindow(body);
    }
    return 0;
  }

  /**
   *  Draw a window: flags, two reserved bytes, depth and width, then
   *  the minor structures border presentation (0x01) and title (0x10).
   */
  private int createWindow(byte[] body)
  {
    if (body.length < 7)
      return 272;

    int width = ps.getModelWidth();
    int start = ps.getBufferAddress();
    int depth = body[5] & 0xFF;
    int cols = body[6] & 0xFF;

    if (start / width + depth + 1 >= ps.getModelHeight() || start % width + cols + 1 >= width)
      return 290; // the window falls off the screen

    // upper left, top, upper right, left, right, lower left, bottom, lower right: . and :
    byte[] border = { 0x4B, 0x4B, 0x4B, 0x7A, 0x7A, 0x4B, 0x4B, 0x4B };
    byte[] title = new byte[0];

    for (int i = 7; i + 1 < body.length && (body[i] & 0xFF) >= 2; i += body[i] & 0xFF)
    {
      int length = Math.min(body[i] & 0xFF, body.length - i);

      if (body[i + 1] == 0x01 && length >= 13)
        System.arraycopy(body, i + 5, border, 0, 8);
      else if (body[i + 1] == 0x10 && length > 6)
      {
        title = new byte[Math.min(length - 6, cols)];
        System.arraycopy(body, i + 6, title, 0, title.length);
      }
    }

    int[] window = { start, depth, cols };
    draw(window, border, title);
    windows.addElement(window);
    return 0;
  }

  /**
   *  Put a window's border and title into the PS; nulls take them off.
   *
   *  @param      window  Border start, depth and width.
   *  @param      border  The 8 border characters.
   *  @param      title   The title, centred on the top border.
   */
  private void draw(int[] window, byte[] border, byte[] title)
  {
    int width = ps.getModelWidth();
    int start = window[0];
    int cols = window[2];
    int bottom = start + (window[1] + 1) * width;

    for (int c = 1; c <= cols; c++)
    {
      ps.setData(start + c, border[1]);
      ps.setData(bottom + c, border[6]);
    }
    for (int r = 1; r <= window[1]; r++)
    {
      ps.setData(start + r * width, border[3]);
      ps.setData(start + r * width + cols + 1, border[4]);
    }
    ps.setData(start, border[0]);
    ps.setData(start + cols + 1, border[2]);
    ps.setData(bottom, border[5]);
    ps.setData(bottom + cols + 1, border[7]);
    for (int c = 0; c < title.length; c++)
      ps.setData(start + 1 + (cols - title.length) / 2 + c, title[c]);

    emu.screenAltered(start, bottom + cols + 2 - start);
  }

  /**
   *  Is the position inside a window kept.
   *
   *  @param      pos     The position.
   *  @return     True inside a window's border.
   */
  boolean contains(int pos)
  {
    int width = ps.getModelWidth();

    for (int i = 0; i < windows.size(); i++)
    {
      int[] window = (int[]) windows.elementAt(i);
      int row = pos / width - window[0] / width;
      int col = pos % width - window[0] % width;

      if (row >= 1 && row <= window[1] && col >= 1 && col <= window[2])
        return true;
    }
    return false;
  }

  /**
   *  Is the position in the GUI component whose attribute is at start.
   *  No such component is kept here: fields of length 0 hold nothing.
   */
  boolean isInComponent(int start, int pos)
  {
    return false;
  }

  /**
   *  The position the cursor takes for a move: the constructs kept
   *  here do not restrict the cursor.
   */
  int setCursorPosition(int pos, int keyType, int keyValue)
  {
    return pos;
  }

  /** The cursor moved: nothing kept here follows it. */
  void updateCursor()
  {
  }

  /** The keyboard is unlocked: nothing kept here waits for it. */
  void unlock()
  {
  }

  /** A chain ended: the windows are drawn as their orders come. */
  void endOfData()
  {
  }

  /**
   *  Drop the constructs kept, for Clear Unit and Restore Screen.
   */
  void clear()
  {
    windows.removeAllElements();
  }

  /**
   *  Drop the constructs kept, for Clear Format Table.
   */
  void clearFormatTable()
  {
    clear();
  }

  /**
   *  Restore the constructs of a saved screen: the orders that made
   *  them, replayed, each as a 2-byte buffer address, then the order's
   *  2-byte length (itself included), class, type and data.
   *
   *  @param      data    The saved orders.
   *  @return     True when each order was whole and valid.
   */
  boolean restore(byte[] data)
  {
    int pos = 0;

    while (pos < data.length)
    {
      if (pos + 6 > data.length)
        return false;

      int length = ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
      if (length < 4 || pos + 2 + length > data.length)
        return false;

      byte[] body = new byte[length - 2];
      System.arraycopy(data, pos + 4, body, 0, body.length);
      ps.setBufferAddress(((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
      if (doWDSFOrder(body) != 0)
        return false;
      pos += 2 + length;
    }
    return true;
  }
}
