package com.fentaza.iConnect.acl.emu;

/**
 *  The internal form of a 5250 display attribute.
 *  <p>
 *  A data stream attribute is a byte from 0x20 to 0x3F; its internal
 *  form keeps the attribute's bits: column separator, blink,
 *  underscore, high intensity and reverse image, non-display being
 *  the low three bits all set.
 */
final class D5250InternalAttr
{
  static final int NON_DISPLAY      = 0x07;

  /**
   *  Convert a data stream attribute to its internal form.
   *
   *  @param      attr    The data stream attribute.
   *  @return     The internal attribute.
   */
  static int fromDataStreamValues(byte attr)
  {
    return attr & 0x1F;
  }

  /**
   *  Is the byte a display attribute (0x20 to 0x3F).
   *
   *  @param      value   The byte.
   *  @return     True for an attribute.
   */
  static boolean isAttr(byte value)
  {
    return (value & 0xE0) == 0x20;
  }

  /**
   *  Is the internal attribute non-display.
   *
   *  @param      internal    The internal attribute.
   *  @return     True for non-display.
   */
  static boolean isInvisible(int internal)
  {
    return (internal & NON_DISPLAY) == NON_DISPLAY;
  }
}
