package com.fentaza.iConnect.acl.emu;

/**
 *  A field of the format table.
 *  <p>
 *  Holds the field's start and length, its field format word (FFW)
 *  and what the two FFW bytes and the field control words (FCW) say
 *  of it.
 */
final class D5250FieldControlBlock
{
  private int     start;
  private int     length;
  private byte    ffwLowByte;
  private byte    ffwHighByte;

  // from the first FFW byte
  private boolean bypass;
  private boolean dupEnable;
  private boolean mdt;
  private short   shiftType;

  // from the second FFW byte
  private boolean autoEnter;
  private boolean fieldExitReq;
  private boolean monocase;
  private boolean mandatoryEnter;
  private short   rightAdjMandFill;

  // from the FCWs
  private byte    resequence;
  private byte    selfCheck;
  private boolean continuousLeft;
  private boolean continuousRight;
  private boolean selectorLightPen;
  private boolean magneticStripReader;
  private boolean forwardEdgeTrigger;
  private boolean transparentEntry;

  D5250FieldControlBlock(int start, int length)
  {
    this.start = start;
    this.length = length;
  }

  int getStart()
  {
    return start;
  }

  void setStart(int start)
  {
    this.start = start;
  }

  int getLength()
  {
    return length;
  }

  void setLength(int length)
  {
    this.length = length;
  }

  /**
   *  Set the first FFW byte: bypass (0x20), dup enable (0x10), MDT
   *  (0x08) and shift type (0x07).
   */
  void setFfwLowByte(byte value)
  {
    ffwLowByte = value;
    bypass = (value & 0x20) != 0;
    dupEnable = (value & 0x10) != 0;
    mdt = (value & 0x08) != 0;
    shiftType = (short) (value & 0x07);
  }

  byte getFfwLowByte()
  {
    return ffwLowByte;
  }

  /**
   *  Set the second FFW byte: auto enter (0x80), field exit required
   *  (0x40), monocase (0x20), mandatory enter (0x08) and right adjust
   *  or mandatory fill (0x07).
   */
  void setFfwHighByte(byte value)
  {
    ffwHighByte = value;
    autoEnter = (value & 0x80) != 0;
    fieldExitReq = (value & 0x40) != 0;
    monocase = (value & 0x20) != 0;
    mandatoryEnter = (value & 0x08) != 0;
    rightAdjMandFill = (short) (value & 0x07);
  }

  byte getFfwHighByte()
  {
    return ffwHighByte;
  }

  /**
   *  @return     The field format word, first byte high.
   */
  int getFfw()
  {
    return ((ffwLowByte & 0xFF) << 8) | (ffwHighByte & 0xFF);
  }

  boolean getBypass()
  {
    return bypass;
  }

  void setBypass(boolean bypass)
  {
    this.bypass = bypass;
  }

  boolean getDupEnable()
  {
    return dupEnable;
  }

  boolean getMdt()
  {
    return mdt;
  }

  void setMdt(boolean mdt)
  {
    this.mdt = mdt;
  }

  short getShiftType()
  {
    return shiftType;
  }

  void setShiftType(short shiftType)
  {
    this.shiftType = shiftType;
  }

  boolean getAutoEnter()
  {
    return autoEnter;
  }

  boolean getFieldExitReq()
  {
    return fieldExitReq;
  }

  boolean getMonocase()
  {
    return monocase;
  }

  boolean getMandatoryEnter()
  {
    return mandatoryEnter;
  }

  short getRightAdjMandFill()
  {
    return rightAdjMandFill;
  }

  byte getResequence()
  {
    return resequence;
  }

  void setResequence(byte resequence)
  {
    this.resequence = resequence;
  }

  byte getSelfCheck()
  {
    return selfCheck;
  }

  void setSelfCheck(byte selfCheck)
  {
    this.selfCheck = selfCheck;
  }

  boolean isContinuous()
  {
    return continuousLeft || continuousRight;
  }

  boolean isContinuousLeft()
  {
    return continuousLeft;
  }

  boolean isContinuousRight()
  {
    return continuousRight;
  }

  /**
   *  Set how the field continues a composite field.
   *
   *  @param      continuesLeft   The field continues a field before it.
   *  @param      continuesRight  A field after it continues it.
   */
  void setContinuous(boolean continuesLeft, boolean continuesRight)
  {
    continuousLeft = continuesLeft;
    continuousRight = continuesRight;
  }

  boolean isSelectorLightPenEnabled()
  {
    return selectorLightPen;
  }

  void setSelectorLightPenEnabled(boolean enabled)
  {
    selectorLightPen = enabled;
  }

  boolean isMagneticStripReader()
  {
    return magneticStripReader;
  }

  void setMagneticStripReader(boolean enabled)
  {
    magneticStripReader = enabled;
  }

  boolean isForwardEdgeTriggerField()
  {
    return forwardEdgeTrigger;
  }

  void setForwardEdgeTriggerField(boolean enabled)
  {
    forwardEdgeTrigger = enabled;
  }

  boolean isTransparentEntryField()
  {
    return transparentEntry;
  }

  void setTransparentEntryField(boolean enabled)
  {
    transparentEntry = enabled;
  }

  /**
   *  Save the field in 9 bytes: start, length, the FFW, resequence,
   *  self-check and the flags.
   *
   *  @param      offset  Starting location in the buffer.
   *  @param      buffer  The buffer.
   */
  void saveField(int offset, byte[] buffer)
  {
    buffer[offset]     = (byte) (start >> 8);
    buffer[offset + 1] = (byte) start;
    buffer[offset + 2] = (byte) (length >> 8);
    buffer[offset + 3] = (byte) length;
    buffer[offset + 4] = ffwLowByte;
    buffer[offset + 5] = ffwHighByte;
    buffer[offset + 6] = resequence;
    buffer[offset + 7] = selfCheck;
    buffer[offset + 8] = (byte) ((continuousLeft ? 0x01 : 0) | (continuousRight ? 0x02 : 0)
      | (selectorLightPen ? 0x04 : 0) | (magneticStripReader ? 0x08 : 0)
      | (forwardEdgeTrigger ? 0x10 : 0) | (transparentEntry ? 0x20 : 0)
      | (mdt ? 0x40 : 0) | (bypass ? 0x80 : 0));
  }

  /**
   *  Restore the field from the 9 bytes that saveField writes.
   *
   *  @param      offset  Starting location in the buffer.
   *  @param      buffer  The buffer.
   */
  void restoreField(int offset, byte[] buffer)
  {
    start = ((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF);
    length = ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
    setFfwLowByte(buffer[offset + 4]);
    setFfwHighByte(buffer[offset + 5]);
    resequence = buffer[offset + 6];
    selfCheck = buffer[offset + 7];
    int flags = buffer[offset + 8];
    continuousLeft = (flags & 0x01) != 0;
    continuousRight = (flags & 0x02) != 0;
    selectorLightPen = (flags & 0x04) != 0;
    magneticStripReader = (flags & 0x08) != 0;
    forwardEdgeTrigger = (flags & 0x10) != 0;
    transparentEntry = (flags & 0x20) != 0;
    mdt = (flags & 0x40) != 0;
    bypass = (flags & 0x80) != 0;
  }
}
