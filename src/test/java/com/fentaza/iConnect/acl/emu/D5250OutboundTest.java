/*
 * Drives a D5250Emu built through Emu5250 with hand-made 5250 records and checks the results:
 * screen text, attributes, format table, cursor, keyboard state and inhibit state. Records that
 * must fail are sent with send, and the returned error is compared as "code/modifier". Sounds are
 * counted by capturing System.out under headless AWT. Each test method gets a new instance, and
 * with it a new emulator on the Normal screen model.
 */
package com.fentaza.iConnect.acl.emu;

import static com.fentaza.iConnect.acl.emu.Emu5250.ESC;
import static com.fentaza.iConnect.acl.emu.Emu5250.OUTPUT_ONLY;
import static com.fentaza.iConnect.acl.emu.Emu5250.PUT_GET;
import static com.fentaza.iConnect.acl.emu.Emu5250.sba;
import static com.fentaza.iConnect.acl.emu.Emu5250.sf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The 5250 data stream, from D5250Emu.receive through D5250Outbound into D5250PS. */
class D5250OutboundTest {
  /**
   * Built per test instance, so screens, fields and keyboard state never carry over between tests.
   */
  private final Emu5250 t = new Emu5250("Normal");

  @BeforeAll
  static void headless() {
    // Set in a static BeforeAll method, so it is in place before the first test instance, and its
    // emulator, is built.
    System.setProperty("java.awt.headless", "true"); // the bell is then a BEL on System.out
  }

  /** The bells rung while running the action. */
  private static int bells(Runnable action) {
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // System.out is swapped for the length of the action and restored in finally, even if the
    // action throws, so later tests print normally.
    System.setOut(new PrintStream(captured));
    try {
      action.run();
    } finally {
      System.setOut(out);
    }
    int bells = 0;
    for (byte b : captured.toByteArray()) {
      // Only BEL bytes (7) are counted; any other output is ignored.
      bells += (b == 7) ? 1 : 0;
    }
    return bells;
  }

  private void assertError(String expected, D5250DataStreamError error) {
    // A missing error stays null, so an expected code compared against no error fails with null as
    // the actual value.
    assertEquals(expected, error == null ? null : error.getCode() + "/" + error.getModifier());
  }

  @Test
  void writeToDisplayPlacesTextAttributesAndCursor() {
    t.screen(sba(1, 2), 0x22, "SIGN ON", 0x20,
        sba(2, 1), 0x02, 2, 5, "*",                 // repeat to address
        sba(3, 1), "ABCDEF", sba(3, 2), 0x03, 3, 4, 0x02, 0xFF, "X", // erase to address, then data after it
        sba(4, 1), 0x10, 0x00, 0x02, ESC, 0xC1,       // transparent data
        0x13, 10, 20, "IC");                          // insert cursor: data stays at the buffer address
    // Column 1 is blank, column 2 holds the 0x22 attribute and shows blank, SIGN ON fills columns
    // 3-9, and the closing 0x20 attribute shows as a blank at column 10.
    assertEquals("  SIGN ON ", t.line(1).substring(0, 10));
    // The attribute written at column 2 governs the text from column 3 onwards.
    assertEquals(D5250InternalAttr.fromDataStreamValues((byte) 0x22), t.ps.getAttribute(t.pos(1, 3)));
    // The repeat runs from 2,1 up to and including 2,5, giving five stars and a blank at column 6.
    assertEquals("***** ", t.line(2).substring(0, 6));
    // ABCDEF fills columns 1-6; the erase from 3,2 clears columns 2-4; X then lands at column 5
    // over E, and F is left at column 6.
    assertEquals("A   XF", t.line(3).substring(0, 6));
    // Inside transparent data the ESC byte is stored as screen data, not taken as a command.
    assertEquals((byte) ESC, t.ps.getData(t.pos(4, 1)));
    // 0xC1 reads as A in Cp037. IC starts at 4,3 because the insert cursor order moved only the
    // cursor, not the buffer address.
    assertEquals("AIC", t.text(t.pos(4, 2), 3));
    assertEquals(t.pos(10, 20), t.ps.getCursorPosition());
    // cursorRow counts from 0, so row 10 shows as 9.
    assertEquals(9, t.emu.cursorRow);

    // There is no SBA before MC, so this Write To Display puts its text from row 1 column 1, as
    // the next assertions show.
    t.put(ESC, 0x11, 0x00, 0x00, 0x14, 12, 30, "MC"); // move cursor
    assertEquals(t.pos(12, 30), t.ps.getCursorPosition());
    assertEquals("MC", t.line(1).substring(0, 2));
    // Row 25 is past the 24 rows of the Normal model, so this SBA is refused with this error.
    assertError("4101/290", t.send(PUT_GET, ESC, 0x11, 0x00, 0x00, sba(25, 1)));
  }

  @Test
  void startOfHeaderSetsErrorLineAndResequencing() {
    t.screen(0x01, 0x07, 0x00, 0x00, 0x05, 0x0A, 0x00, 0x00, 0x00);
    // The error line reported counts from 0, and the next message appears on screen row 10.
    assertEquals(9, t.ps.errorLine.getErrorLine());
    assertEquals(5, t.ft.getFirstInField());
    t.put(ESC, 0x21, "OOPS");
    assertEquals("OOPS", t.line(10).substring(0, 4));
  }

  @Test
  void startOfFieldDefinesInputFields() {
    t.screen(sf(5, 10, 0x4B, 0x0E, 6, 0xB1, 0xA0),  // MDT, numeric only, mandatory enter, right adjust blank, modulus 10
        sf(6, 10, 0x60, 0x07, 4, 0x80, 0x03),        // bypass, mandatory fill, resequence to 3
        sf(7, 10, 0x40, 0x00, 3, 0x86, 0x01),        // continued: first
        sf(7, 20, 0x40, 0x00, 3, 0x86, 0x02));       // continued: last
    assertEquals(4, t.ft.getNoOfInFields());
    assertEquals(t.pos(5, 10), t.ft.getStart(0));
    assertEquals(6, t.ft.getLength(0));
    assertTrue(t.ft.isModified(0));
    // Field 0 was sent with its MDT bit set, which also sets the master MDT.
    assertEquals(1, t.ft.getMasterMdt());
    assertTrue(t.ft.isNumericOnly(0));
    assertTrue(t.ft.isMandatoryEnter(0));
    assertTrue(t.ft.isRightAdjustBlank(0));
    assertEquals((byte) 0xA0, t.ft.getSelfCheck(0));
    assertTrue(t.ft.isBypassField(1));
    assertTrue(t.ft.isMandatoryFill(1));
    assertEquals(3, t.ft.getResequence(1));
    assertTrue(t.ft.isContinuousRight(2) && !t.ft.isContinuousLeft(2));
    assertTrue(t.ft.isContinuousLeft(3) && !t.ft.isContinuousRight(3));
    assertEquals(t.pos(5, 10), t.ps.getCursorPosition()); // home: the first field not bypassed

    // pos(24, 78) is 1917, and 1917 + 16 runs past the 1920 positions of a 24x80 screen, so this
    // field is refused.
    assertError("4101/293", t.send(PUT_GET, ESC, 0x11, 0x00, 0x00, sf(24, 78, 0x40, 0x00, 16)));
    assertError("4101/309", t.send(PUT_GET, ESC, 0x11, 0x00, 0x00, sf(9, 10, 0x40, 0x07, 3, 0x86, 0x01)));
  }

  @Test
  void clearUnitClearUnitAlternateAndClearFormatTable() {
    t.screen(sba(1, 1), "TEXT", sf(5, 10, 0x40, 0x00, 5));
    // Clear Format Table drops the input fields but keeps the screen text, and leaves the keyboard
    // in state 3.
    t.put(ESC, 0x50);
    assertEquals(0, t.ft.getNoOfInFields());
    assertEquals("TEXT", t.line(1).substring(0, 4));
    assertEquals(3, t.emu.getInput().getKeyboardState());

    // Clear Unit Alternate with 0x00 switches to 27 rows of 132 columns and blanks the screen.
    t.put(ESC, 0x20, 0x00);
    assertEquals(27, t.emu.rows);
    assertEquals(132, t.emu.cols);
    assertEquals(132, t.line(1).length());
    assertEquals("    ", t.line(1).substring(0, 4));
    // A plain Clear Unit goes back to 24x80 and leaves input inhibit state 1.
    t.put(ESC, 0x40);
    assertEquals(24, t.emu.rows);
    assertEquals(80, t.ps.getModelWidth());
    assertEquals(1, t.emu.inputInhibitState);
    // Only the 0x00 parameter of Clear Unit Alternate is accepted here.
    assertError("4101/261", t.send(PUT_GET, ESC, 0x20, 0x01));
  }

  @Test
  void writeErrorCodeShowsTheMessageUntilTheNextUnlock() {
    t.screen(sba(24, 1), "BOTTOM");
    // One bell rings; the message shows on row 24, the keyboard goes to state 4 with inhibit state
    // 2, and the indicator row 25 shows X II.
    assertEquals(1, bells(() -> t.put(ESC, 0x21, 0x22, "BAD VALUE", 0x20)));
    assertEquals(" BAD VALUE ", t.line(24).substring(0, 11));
    assertEquals(4, t.emu.getInput().getKeyboardState());
    assertEquals(2, t.emu.inputInhibitState);
    assertTrue(t.line(25).contains("X II"));

    // A Write To Display that unlocks the keyboard also removes the message and brings back the
    // row-24 text it covered.
    t.put(ESC, 0x11, 0x00, 0x08);
    assertEquals("BOTTOM", t.line(24).substring(0, 6));
    assertEquals(1, t.emu.getInput().getKeyboardState());
    assertEquals(0, t.emu.inputInhibitState);

    t.put(ESC, 0x22, 10, 20, "IN WINDOW");
    // The window's message starts at column 10 of row 24, next to the BOTTOM text that was kept.
    assertEquals("BOTTOM   IN WINDOW", t.line(24).substring(0, 18));
    // With the two bytes swapped to 20, 10, the window is refused.
    assertError("4099/290", t.send(PUT_GET, ESC, 0x22, 20, 10, "X"));
  }

  @Test
  void rollMovesLinesBetweenTheGivenRows() {
    t.screen(sba(1, 1), "A", sba(2, 1), "B", sba(3, 1), "C");
    t.put(ESC, 0x23, 0x01, 1, 3);
    // Rolling up by one within rows 1-3 turns A, B, C into B, C, C; the row that is vacated keeps
    // its old text.
    assertEquals("BCC", "" + t.line(1).charAt(0) + t.line(2).charAt(0) + t.line(3).charAt(0));
    t.put(ESC, 0x23, 0x82, 1, 3);
    // Rolling down by two moves row 1's B to row 3, and rows 1-2 keep B and C.
    assertEquals("BCB", "" + t.line(1).charAt(0) + t.line(2).charAt(0) + t.line(3).charAt(0));
    // This roll parameter byte is refused.
    assertError("4101/300", t.send(PUT_GET, ESC, 0x23, 0x05, 1, 3));
  }

  @Test
  void readsAreRecordedOrNeedTheTurn() {
    // A read command is only recorded for later: the command, the read type and the control bytes,
    // with no reply sent here.
    t.put(ESC, 0x52, 0x00, 0x08);
    assertEquals(0x52, t.emu.getSNA().delayedCommand);
    assertEquals(1, t.emu.getSNA().readType);
    assertEquals(0x08, t.emu.getSNA().delayedReadCC2);
    t.put(ESC, 0x42, 0x20, 0x00);
    // The read sent with 0x42 sets read type 0, where the one sent with 0x52 set read type 1.
    assertEquals(0, t.emu.getSNA().readType);
    assertEquals(0x20, t.emu.getSNA().delayedReadCC1);

    // Each of these reads is accepted in a Put/Get record and refused in an output-only record.
    for (int command : new int[] { 0x72, 0x62, 0x02 }) {
      assertNull(t.send(PUT_GET, ESC, command));
      assertError("2089/256", t.send(OUTPUT_ONLY, ESC, command));
    }
  }

  @Test
  void queryIsAcceptedAndUnknownCommandsAreNot() {
    assertNull(t.send(PUT_GET, ESC, 0xF3, 0x00, 0x05, 0xD9, 0x70, 0x00));
    // The query is accepted only with the 0x70 byte; 0x71 gets the same error as an unknown
    // command.
    assertError("4099/257", t.send(PUT_GET, ESC, 0xF3, 0x00, 0x05, 0xD9, 0x71, 0x00));
    assertError("4099/257", t.send(PUT_GET, ESC, 0x99));
    // Data that does not start with ESC is refused like an unknown command.
    assertError("4099/257", t.send(PUT_GET, 0x11, 0x00, 0x00));
    // This header has 0x12, 0x34 where Emu5250.record puts 0x12, 0xA0, and the record is refused
    // before its data is looked at.
    assertError("4101/289", t.emu.receive(new byte[] { 0, 10, 0x12, 0x34, 0, 0, 4, 0, 0, 3 }));
  }

  @Test
  void controlCharactersResetEraseUnlockRingAndSignal() {
    // Field 0 is sent with its MDT bit set and field 1 without it, so the control characters below
    // have different fields to act on.
    t.screen(sf(5, 10, 0x48, 0x00, 5), sf(6, 10, 0x40, 0x00, 5), sba(1, 1), "KEEP");
    t.ps.setData(t.pos(5, 10), (byte) 0xC1);
    t.ps.setData(t.pos(6, 10), (byte) 0xC2);
    t.put(ESC, 0x11, 0x40, 0x00);                 // CC1 2: reset MDT of fields not bypassed
    assertFalse(t.ft.isModified(0));
    assertEquals(3, t.emu.getInput().getKeyboardState());
    // The MDT is set by hand so that the next erase has exactly one modified field to clear: field
    // 1 is erased and field 0 keeps its A.
    t.ft.setMdt(1, true);
    t.put(ESC, 0x11, 0x80, 0x00);                 // CC1 4: erase modified input fields
    assertEquals("A", t.text(t.pos(5, 10), 1));
    assertEquals((byte) 0, t.ps.getData(t.pos(6, 10)));
    t.put(ESC, 0x11, 0xE0, 0x00);                 // CC1 7: reset all MDTs, erase all fields
    assertEquals((byte) 0, t.ps.getData(t.pos(5, 10)));
    assertEquals("KEEP", t.line(1).substring(0, 4));

    assertEquals(1, bells(() -> t.put(ESC, 0x11, 0x00, 0x0D))); // unlock, alarm, message waiting on
    assertEquals(1, t.emu.getInput().getKeyboardState());
    assertEquals(0, t.emu.inputInhibitState);
    assertTrue(t.line(25).startsWith("MW"));
    // A later Write To Display with this control byte turns the MW indicator off again.
    t.put(ESC, 0x11, 0x00, 0x02);
    assertFalse(t.line(25).startsWith("MW"));
  }

  /** A Restore Screen record of the screen now, in the layout D5250Outbound reads, made by D5250PS's save methods. */
  private byte[] saveImage() {
    int fields = t.ft.getNoOfInFields();
    // The fixed part is 2 command bytes, 5 bytes of keyboard state, 4 of read state, 3 of
    // indicators and 1 column byte; then come the error line, the format table with each of its
    // fields, and the screen buffer.
    byte[] image = new byte[2 + 5 + 4 + 3 + 1 + t.ps.errorLine.getSaveInfoLength() + t.ft.getSaveInfoLength() + t.ps.getSaveInfoLength()];
    int at = 0;
    image[at++] = ESC;
    image[at++] = 0x12;
    image[at++] = 1;                               // keyboard state
    image[at++] = 1;                               // previous state
    at += 3;                                       // no AID, not warned, not locked
    at += 4;                                       // no pending read
    at += 3;                                       // OIA indicators off
    image[at++] = 1;                               // set buffer address column
    // Each save method returns how many bytes it wrote, which moves the write position on; the
    // skipped bytes stay 0 from the new array.
    at += t.ps.errorLine.save(at, image);
    at += t.ft.saveParams(at, image);
    for (int i = 0; i < fields; i++) {
      at += t.ft.saveField(at, image, i);
    }
    at += t.ps.save(at, image);
    // Proves that the sizes reported by the save methods match what they wrote.
    assertEquals(image.length, at);
    return image;
  }

  @Test
  void restoreScreenBringsBackScreenFieldsErrorLineAndCursor() {
    // The field has MDT and mandatory enter set, and the insert cursor order puts the cursor at
    // 5,12.
    t.screen(sba(1, 1), "SAVED", sf(5, 10, 0x48, 0x08, 5), 0x13, 5, 12);
    t.put(ESC, 0x21, "MESSAGE");
    byte[] image = saveImage();

    t.put(ESC, 0x40);
    assertEquals(0, t.ft.getNoOfInFields());
    // The Restore Screen record is the whole data stream of a Put/Get record and is accepted
    // without error.
    assertNull(t.send(PUT_GET, image));
    assertEquals("SAVED", t.line(1).substring(0, 5));
    assertEquals("MESSAGE", t.line(24).substring(0, 7));
    assertEquals(1, t.ft.getNoOfInFields());
    assertEquals(t.pos(5, 10), t.ft.getStart(0));
    assertTrue(t.ft.isModified(0) && t.ft.isMandatoryEnter(0));
    // 5,12 counted from 0 is row 4, column 11.
    assertEquals(4, t.emu.cursorRow);
    assertEquals(11, t.emu.cursorCol);
    assertEquals(0, t.emu.inputInhibitState);
  }

  @Test
  void createWindowDrawsItsBorderAndRemoveAllDropsIt() {
    // The border is 12 columns wide and 5 rows high: it spans rows 5-9 and columns 10-21 around
    // three rows of ten columns, with TITLE in the top border.
    t.screen(sba(5, 10), 0x15, 0x00, 0x14, 0xD9, 0x51, 0x00, 0x00, 0x00, 3, 10,
        0x0B, 0x10, 0x00, 0x00, 0x00, 0x00, "TITLE");
    assertEquals("...TITLE....", t.line(5).substring(9, 21));
    assertEquals(":          :", t.line(6).substring(9, 21));
    assertEquals("............", t.line(9).substring(9, 21));
    // Only positions inside the border belong to the window; the top border at 5,15 does not.
    assertTrue(t.emu.getNPTUI().contains(t.pos(7, 15)));
    assertFalse(t.emu.getNPTUI().contains(t.pos(5, 15)));
    // The request after the Write To Display removes every window, and the border text goes with
    // it.
    t.put(ESC, 0x11, 0x00, 0x00, 0x15, 0x00, 0x04, 0xD9, 0x5F);
    assertFalse(t.emu.getNPTUI().contains(t.pos(7, 15)));
    assertEquals("", (t.line(5) + t.line(6) + t.line(9)).trim());
  }

  @Test
  void errorLineFollowsTheScreenSize() {
    // After the switch to 27x132, screen() sends a plain Clear Unit, so the screen is 24x80 again
    // and the message goes to row 24.
    t.put(ESC, 0x20, 0x00);
    t.screen(sba(1, 1), "BACK TO 24X80");
    t.put(ESC, 0x21, "ON ROW 24");
    assertEquals("ON ROW 24", t.line(24).substring(0, 9));
    assertEquals(4, t.emu.getInput().getKeyboardState());

    t.screen(sba(1, 1), "SAVED");
    byte[] image = saveImage();
    // The image was saved at 24x80 but is restored while the screen is 27x132, and the restored
    // screen takes the saved text.
    t.put(ESC, 0x20, 0x00);
    assertNull(t.send(PUT_GET, image));
    assertEquals("SAVED", t.line(1).substring(0, 5));
    // The keyboard is unlocked before the next message so that message is not shown on top of the
    // earlier one.
    t.put(ESC, 0x11, 0x00, 0x08);
    t.put(ESC, 0x21, "AFTER RESTORE");
    assertEquals("AFTER RESTORE", t.line(24).substring(0, 13));
  }

  @Test
  void screenModelPropertyOnConnected() {
    // Emu5250 sets the screen model before connected() is called, and the model takes effect
    // there.
    Emu5250 alternate = new Emu5250("Alternate");
    String[] lines = alternate.emu.getScreenText().split("\n");
    // 27 screen rows plus the indicator row.
    assertEquals(28, lines.length);
    assertEquals(132, lines[0].length());
    assertEquals(80, t.line(1).length());
  }
}
