package com.fentaza.iConnect.acl.emu;

import com.fentaza.iConnect.acl.TestOwner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** A D5250Emu made as a caller makes it, and the 5250 records a test hands it. */
class Emu5250 {
  static final Charset EBCDIC = Charset.forName("Cp037");
  /**
   * Each command in a record starts with this byte.
   */
  static final int ESC = 0x04;
  static final int PUT_GET = 3;
  static final int OUTPUT_ONLY = 2;

  final TestOwner owner = new TestOwner();
  final D5250Emu emu;
  final D5250PS ps;
  final D5250PS.FormatTable ft;

  Emu5250(String screenModel) {
    owner.screenModel = screenModel;
    emu = new D5250Emu(owner);
    emu.connected();
    ps = emu.getPS();
    ft = ps.formatTable;
  }

  /** The bytes of ints, Strings (in EBCDIC), byte arrays and Object arrays of those. */
  static byte[] ds(Object... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Object p : parts) {
      if (p instanceof Integer) {
        out.write((Integer) p);
      } else if (p instanceof String) {
        // Cp037 has one byte per character, so the string's length is its byte count.
        out.write(((String) p).getBytes(EBCDIC), 0, ((String) p).length());
      } else if (p instanceof byte[]) {
        out.write((byte[]) p, 0, ((byte[]) p).length);
      } else {
        byte[] b = ds((Object[]) p);
        out.write(b, 0, b.length);
      }
    }
    return out.toByteArray();
  }

  /** A record: the RFC 1205 header with the opcode, then the data stream. */
  static byte[] record(int opcode, Object... parts) {
    byte[] data = ds(parts);
    // The length counts the 10 header bytes. For 3 data bytes it is 13, written as 0x00 0x0D.
    int length = data.length + 10;
    return ds(length >> 8, length & 0xFF, 0x12, 0xA0, 0, 0, 4, 0, 0, opcode, data);
  }

  D5250DataStreamError send(int opcode, Object... parts) {
    return emu.receive(record(opcode, parts));
  }

  /** Sends a Put/Get record and expects no error. */
  void put(Object... parts) {
    D5250DataStreamError error = send(PUT_GET, parts);
    if (error != null) {
      throw new AssertionError("data stream error " + error);
    }
  }

  /** Clear Unit, then a Write To Display that unlocks the keyboard, with the given orders. */
  void screen(Object... orders) {
    // Clear Unit first means no screen carries over from earlier in a test. The 0x08 control byte
    // unlocks the keyboard.
    put(ESC, 0x40, ESC, 0x11, 0x00, 0x08, orders);
  }

  static Object[] sba(int row, int col) {
    return new Object[] { 0x11, row, col };
  }

  /** Start Of Field for a field whose first position is row, col (its attribute stands before it). */
  static Object[] sf(int row, int col, int ffw0, int ffw1, int length, int... fcw) {
    Object[] f = new Object[fcw.length];
    for (int i = 0; i < fcw.length; i++) {
      f[i] = fcw[i];
    }
    // The address is col - 1 because the field's attribute stands before its first position. The
    // length is two bytes, high byte first.
    return new Object[] { sba(row, col - 1), 0x1D, ffw0, ffw1, f, 0x24, length >> 8, length & 0xFF };
  }

  int pos(int row, int col) {
    // Counts from 0: on an 80-wide screen, row 2, column 1 is 80.
    return (row - 1) * ps.getModelWidth() + col - 1;
  }

  /** Row (from 1) of the screen text. */
  String line(int row) {
    return emu.getScreenText().split("\n")[row - 1];
  }

  String text(int pos, int length) {
    return new String(ps.retrieveData(pos, length), EBCDIC);
  }

  /** Moves the cursor to row, col. */
  void cursor(int row, int col) {
    ps.setCursorPosition(pos(row, col));
  }

  /** Types text where the cursor is, in replace mode, moving right. */
  void type(String text) {
    for (byte b : text.getBytes(EBCDIC)) {
      ps.updateChar(false, 0, b);
      ps.cursorRight(true);
    }
  }
}
