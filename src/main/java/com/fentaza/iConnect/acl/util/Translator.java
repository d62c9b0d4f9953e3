package com.fentaza.iConnect.acl.util;

import java.nio.charset.Charset;

/**
 * <b>Translator</b>
 * <P>Converts between EBCDIC and Unicode with the JDK's charsets.</P>
 */
public class Translator {
  private final Charset charset;

  /**
   * Class constructor: the US/Canada code page, Cp037.
   */
  public Translator() {
    this("Cp037");
  }

  /**
   * Class constructor.
   * @param    charsetName The JDK name of the EBCDIC code page.
   */
  public Translator(String charsetName) {
    charset = Charset.forName(charsetName);
  }

  /**
   * Converts an EBCDIC byte.
   * @param    value The EBCDIC byte.
   * @return    The Unicode character.
   */
  public char ebcdicToUnicode(byte value) {
    return new String(new byte[] { value }, charset).charAt(0);
  }

  /**
   * Converts a Unicode character.
   * @param    value The Unicode character.
   * @return    The EBCDIC byte.
   */
  public byte unicodeToEbcdic(char value) {
    return String.valueOf(value).getBytes(charset)[0];
  }
}
