/*
 * Builds screens with Emu5250.screen and then calls D5250PS's editing methods directly, as the
 * keyboard would. It checks buffer bytes, field state, the cursor and any error shown on row 24.
 * Fields come from sf, which puts each field's attribute one column before the given start, so the
 * field is exactly where the test says.
 */
package com.fentaza.iConnect.acl.emu;

import static com.fentaza.iConnect.acl.emu.Emu5250.EBCDIC;
import static com.fentaza.iConnect.acl.emu.Emu5250.ESC;
import static com.fentaza.iConnect.acl.emu.Emu5250.sf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The editing that D5250PS offers the keyboard, on screens a host sent. */
class D5250PSEditingTest {
  private final Emu5250 t = new Emu5250("Normal");

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  private static byte e(char c) {
    // The Cp037 byte for one character, such as 0xC1 for A.
    return String.valueOf(c).getBytes(EBCDIC)[0];
  }

  @Test
  void typingReplacesInsertsAndReportsFieldFullAndDup() {
    t.screen(sf(5, 10, 0x40, 0x00, 5));
    t.cursor(5, 10);
    t.type("ABC");
    assertEquals("ABC", t.text(t.pos(5, 10), 3));
    assertTrue(t.ft.isModified(0));
    t.cursor(5, 10);
    // In insert mode the cursor does not move: X is inserted at 5,10 and Y is then inserted before
    // it, pushing ABC right to give YXABC.
    assertTrue(t.ps.updateChar(true, 0, e('X')));
    assertTrue(t.ps.updateChar(true, 0, e('Y')));
    assertEquals("YXABC", t.text(t.pos(5, 10), 5));

    // The 5-position field is now full, so the insert fails, error 0012 shows on row 24 and the
    // keyboard is locked.
    assertFalse(t.ps.updateChar(true, 0, e('Z'))); // field full
    assertEquals(" 0012 ", t.line(24).substring(0, 6));
    assertEquals(4, t.emu.getInput().getKeyboardState());
    assertEquals(2, t.emu.inputInhibitState);
    // A dup key where dup is not enabled fails with the next error, 0013.
    assertFalse(t.ps.updateChar(false, 0, (byte) 0x1E)); // dup, not enabled
    assertEquals(" 0013 ", t.line(24).substring(0, 6));
  }

  @Test
  void tabBacktabCursorMovesAndHome() {
    t.screen(sf(5, 10, 0x40, 0x00, 5), sf(6, 10, 0x60, 0x00, 5), sf(7, 10, 0x40, 0x00, 5));
    assertEquals(t.pos(5, 10), t.ps.getCursorPosition());
    // From field 0, tab skips the bypass field on row 6 and lands on field 2; the next tab wraps
    // back to field 0.
    assertEquals(0, t.ps.cursorTab());
    assertEquals(t.pos(7, 10), t.ps.getCursorPosition()); // the bypass field is skipped
    t.ps.cursorTab();
    assertEquals(t.pos(5, 10), t.ps.getCursorPosition());
    t.ps.cursorReverseTab();
    assertEquals(t.pos(7, 10), t.ps.getCursorPosition());
    // With true the cursor moves by position even outside a field: 7,10 goes to 7,11 and then
    // 8,11.
    t.ps.cursorRight(true);
    t.ps.cursorDown(true);
    assertEquals(t.pos(8, 11), t.ps.getCursorPosition());
    t.ps.cursorLeft(true);
    t.ps.cursorUp(true);
    assertEquals(t.pos(7, 10), t.ps.getCursorPosition());
    // cursorRow counts from 0, so row 7 is 6.
    assertEquals(6, t.emu.cursorRow);
    t.ps.cursorHome();
    assertEquals(t.pos(5, 10), t.ps.getCursorPosition());
  }

  @Test
  void backtabWrapsToTheLastFieldAndNewLineNeedsNoField() {
    t.screen(sf(5, 10, 0x60, 0x00, 5), sf(6, 10, 0x40, 0x00, 5), sf(7, 10, 0x40, 0x00, 5));
    t.cursor(6, 10);
    t.ps.cursorReverseTab();
    // Backtab from the first field that is not bypassed wraps round to the last field.
    assertEquals(t.pos(7, 10), t.ps.getCursorPosition()); // field 0 is bypassed: round to the last one

    t.screen(sf(5, 10, 0x60, 0x00, 5), sf(6, 10, 0x60, 0x00, 5));
    t.cursor(6, 10);
    // With every field bypassed there is nowhere to land; the timeout fails the test if backtab
    // never returns.
    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> t.ps.cursorReverseTab()); // all bypassed
    t.screen(Emu5250.sba(1, 1), "NO FIELDS");
    t.cursor(3, 5);
    t.ps.cursorNewLine();
    // New line goes to column 1 of the next row, 3,5 to 4,1, even with no fields on the screen.
    assertEquals(t.pos(4, 1), t.ps.getCursorPosition());
  }

  @Test
  void lastPositionAndSignPositionOfAField() {
    t.screen(sf(5, 10, 0x40, 0x00, 5), sf(7, 10, 0x47, 0x00, 5));
    t.cursor(5, 14);
    // A 5-position field at 5,10 ends at 5,14.
    assertTrue(t.ps.isCursorInLastFieldPosition());
    t.cursor(5, 13);
    assertFalse(t.ps.isCursorInLastFieldPosition());
    t.cursor(7, 14);
    assertTrue(t.ps.isCursorOverNumericSymbol());
    t.cursor(7, 13);
    assertFalse(t.ps.isCursorOverNumericSymbol());
  }

  @Test
  void fieldExitChecksMandatoryFillSelfCheckAndMandatoryEnter() {
    t.screen(sf(5, 10, 0x40, 0x07, 5), sf(6, 10, 0x40, 0x00, 5, 0xB1, 0xA0), sf(7, 10, 0x40, 0x00, 5, 0xB1, 0x40),
        sf(8, 10, 0x40, 0x08, 5));
    t.cursor(5, 10);
    t.type("AB");
    // Leaving a partly filled field of this kind returns 20 and keeps the cursor after the typed
    // text, at 5,12.
    assertEquals(20, t.ps.fieldLeave(0));
    assertEquals(t.pos(5, 12), t.ps.getCursorPosition());

    t.cursor(6, 10);
    t.type("12345");
    // With this self-check, 12345 fails with 21 and 12344 passes with 0.
    assertEquals(21, t.ps.fieldLeave(1));
    t.cursor(6, 10);
    t.type("12344");
    assertEquals(0, t.ps.fieldLeave(1));

    t.cursor(7, 10);
    t.type("12342");
    // With the other self-check byte, 12342 fails and 12343 passes.
    assertEquals(21, t.ps.fieldLeave(2));
    t.cursor(7, 10);
    t.type("12343");
    assertEquals(0, t.ps.fieldLeave(2));

    // The empty mandatory-enter field at 8,10 makes the check return 7, with the cursor placed on
    // that field.
    assertEquals(7, t.ps.fieldCheck());
    assertEquals(t.pos(8, 10), t.ps.getCursorPosition());
  }

  @Test
  void rightAdjustFillsWithBlanksOrZeros() {
    t.screen(sf(5, 10, 0x40, 0x06, 5), sf(6, 10, 0x40, 0x05, 5), sf(7, 10, 0x47, 0x00, 5));
    t.cursor(5, 10);
    t.type("AB");
    t.ps.fieldCheckRightAdjust();
    // AB is moved to the right end of the field and blanks fill the left.
    assertEquals("   AB", t.text(t.pos(5, 10), 5));
    t.cursor(6, 10);
    t.type("12");
    t.ps.fieldCheckRightAdjust();
    // Here zeros fill the left instead.
    assertEquals("00012", t.text(t.pos(6, 10), 5));
    t.cursor(7, 10);
    t.type("12");
    t.ps.fieldCheckRightAdjust();
    // In this field only the first four positions are adjusted, so 12 becomes 0012 and the sign
    // position after it stays 0.
    assertEquals("0012", t.text(t.pos(7, 10), 4));
    assertEquals((byte) 0, t.ps.getData(t.pos(7, 14))); // the sign position stays
  }

  @Test
  void eraseToEndOfFieldEraseInputAndDelete() {
    t.screen(sf(5, 10, 0x40, 0x00, 5), sf(6, 10, 0x40, 0x00, 5));
    t.cursor(5, 10);
    t.type("ABCDE");
    t.cursor(5, 12);
    t.ps.eraseEndOfField();
    // Erase to end of field clears from the cursor to the field's end with null bytes, not blanks.
    assertEquals("AB\0\0\0", t.text(t.pos(5, 10), 5));
    t.cursor(5, 10);
    assertEquals(0, t.ps.charDelete());
    // Delete moves the rest of the field one place left and puts a null in the last position.
    assertEquals("B\0\0\0\0", t.text(t.pos(5, 10), 5));
    t.cursor(6, 10);
    t.type("XY");
    t.ps.eraseInput();
    // Erase input clears every input field, not only the one under the cursor.
    assertEquals("\0\0", t.text(t.pos(5, 10), 2));
    assertEquals("\0\0", t.text(t.pos(6, 10), 2));
    t.cursor(1, 1);
    // Outside any field delete does nothing and returns 5.
    assertEquals(5, t.ps.charDelete()); // not in a field
  }

  @Test
  void cursorSelectTogglesQuestionMarkAndGreaterThan() {
    // A 1-position field holding a ?.
    t.screen(sf(5, 10, 0x40, 0x00, 1), Emu5250.sba(5, 10), "?");
    t.cursor(5, 10);
    t.ps.selectCursor();
    // Cursor select on ? writes > and marks the field modified; a second select turns it back into
    // ?.
    assertEquals(">", t.text(t.pos(5, 10), 1));
    assertTrue(t.ft.isModified(0));
    t.ps.selectCursor();
    assertEquals("?", t.text(t.pos(5, 10), 1));
  }

  @Test
  void copyStringFillsUnprotectedPositionsOnly() {
    t.screen(sf(5, 10, 0x40, 0x00, 3), sf(5, 20, 0x40, 0x00, 3));
    byte[] text = "ABCDEF".getBytes(EBCDIC);
    // Starting at 5,8, before the first field, protected positions are skipped: ABC fills the
    // first field and DEF the second.
    t.ps.copyString(t.pos(5, 8), text, text.length, true);
    assertEquals("ABC", t.text(t.pos(5, 10), 3));
    assertEquals("DEF", t.text(t.pos(5, 20), 3));
    assertTrue(t.ft.isModified(1));

    t.put(ESC, 0x11, 0x20, 0x00); // locks the keyboard
    // With the keyboard locked the copy returns 0 and the field keeps ABC.
    assertEquals(0, t.ps.copyString(t.pos(5, 10), "XYZ".getBytes(EBCDIC), 3, true));
    assertEquals("ABC", t.text(t.pos(5, 10), 3));
  }
}
