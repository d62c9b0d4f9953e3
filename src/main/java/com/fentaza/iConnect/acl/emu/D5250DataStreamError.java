package com.fentaza.iConnect.acl.emu;

/**
 *  A 5250 data stream error.
 *  <p>
 *  The negative response code that the terminal reports to the host,
 *  in two halves: 4101, 290 is the code 1005 0122.
 */
public final class D5250DataStreamError
{
  private int code;
  private int modifier;

  /**
   *  Constructor.
   *
   *  @param      code        The first half of the code.
   *  @param      modifier    The second half of the code.
   */
  D5250DataStreamError(int code, int modifier)
  {
    this.code = code;
    this.modifier = modifier;
  }

  /**
   *  @return     The first half of the code.
   */
  public int getCode()
  {
    return code;
  }

  /**
   *  @return     The second half of the code.
   */
  public int getModifier()
  {
    return modifier;
  }

  /**
   *  @return     The code in hex, as a 5250 shows it: "1005 0122".
   */
  public String toString()
  {
    return Integer.toHexString(0x10000 | code).substring(1).toUpperCase() + " "
      + Integer.toHexString(0x10000 | modifier).substring(1).toUpperCase();
  }
}
