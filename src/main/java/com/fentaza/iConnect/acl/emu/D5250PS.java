package com.fentaza.iConnect.acl.emu;

import com.fentaza.iConnect.acl.ACL;
import com.fentaza.iConnect.acl.property.ScreenModelPropertyIF;
import com.fentaza.iConnect.acl.util.SessionOwner;
import com.fentaza.iConnect.acl.util.Translator;
import com.fentaza.iConnect.util.Debug;

import java.awt.Dimension;
import java.util.Vector;

/**
 * Holds the screen data and attribute buffers, the cursor, the format table and the error line.
 * Every position is a linear offset, row * width + column, so 80-column row 2, column 5 is 165.
 */
final class D5250PS
  implements ACL
{
  private D5250Emu             emu;
  private D5250Oia             oia;
  private D5250Input           input;
  private D5250Nptui           nptui;
  public  FormatTable          formatTable;
  public  ErrorLine            errorLine;
  private SessionOwner         sessionOwner;

  private byte[]               data;

  private int                  currentCursorPosition   = 0;
  private int                  currentBufferAddress    = 0;
  private int                  currentFldAttrPosition  = -1;
  private byte                 currentFldAttr          = 0;
  private int[]                attributes;

  // cursor home position for field attributes
  private int                  cursorVertHomePosition      = -1; 
  private int                  cursorHorzHomePosition      = -1;
  // cursor temporary location buffers
  private int                  cursorTempVertPosition      = -1;        
  private int                  cursorTempHorzPosition      = -1;

  static final int MODEL2_COLS = 80;
  static final int MODEL5_COLS = 132;
  static final int MODEL2_ROWS = 24;
  static final int MODEL5_ROWS = 27;

  public static final int MODEL_2   = 2;
  public static final int MODEL_5   = 5;
  private static final int MODEL_INV = 0;


  public static final int CURSORSTYLE_SMALL      = 0;
  public static final int CURSORSTYLE_LARGE      = 1;
  public static final int CURSORSTYLE_BLOCK      = 2;

  private int currentCursorStyle              = CURSORSTYLE_SMALL;

  private int physicalRows                    = MODEL2_ROWS;
  private int physicalCols                    = MODEL2_COLS;
  private int physicalSize                    = MODEL2_ROWS * MODEL2_COLS;

  private int model                           = MODEL_INV;


  // Out of Screen current field attribute
  private byte outOfScrAttr   = 0x20;

  public static final int FLDSTATUS_NULL        = 0;
  public static final int FLDSTATUS_INFIELD     = 1;
  public static final int FLDSTATUS_OUTFIELD    = 2;
  public static final int FLDSTATUS_ONATTRIBUTE = 3;

  public static final int ERRSYS_NONE           = -1;
  public static final int ERRSYS_ERRORLINE      = 0;
  public static final int ERRSYS_SYSREQUEST     = 1;

  private static final byte FFW_ID_FLAG 	= 0x40;

  D5250PS(D5250Emu emu)
  {
    this.emu = emu;
  }

  /**
   *  Initialise PS.
   *  <p>
   *  Initialise the PS class. This function creates, initialises and
   *  connects any objects required by the class.
   *
   */
  void init()
  {
    // The collaborators are fetched first because setScreenModel ends with updateCursor, which
    // uses nptui and oia.
    oia         = emu.getOIA();
    input       = emu.getInput();
    nptui       = emu.getNPTUI();
    sessionOwner  = emu.getSessionOwner();

    formatTable = new FormatTable();
    errorLine   = new ErrorLine();

    // The error line takes its row from the current dimensions, which still hold the model 2
    // defaults at this point.
    formatTable.init();
    errorLine.init();

    model = MODEL_2;

    cursorVertHomePosition      = 0;
    cursorHorzHomePosition      = 1;

    setScreenModel(MODEL_2);
  }


  void clear()
  {
    cursorVertHomePosition      = 0;
    cursorHorzHomePosition      = 1;

    currentFldAttrPosition      = 0;
    currentFldAttr              = 0x20;
    currentCursorPosition       = 1;
    currentBufferAddress        = 1;

    // Erase screen and initialise format table and the error line.
    repeatSetData(0, getModelSize(), (byte) 0x00);
    // Position 0 holds the 0x20 field attribute, so the cursor and buffer address start right
    // after it, at 1.
    setData(0,(byte)0x20);
    repeatSetAttribute(0, getModelSize(), D5250InternalAttr.fromDataStreamValues(currentFldAttr));
    formatTable.clear();
    errorLine.clear();
  }

  /**
   * Returns size of data save info
   */
  public int getSaveInfoLength()
  {
    byte byChar;
    int iCharCount = 0;
    int bytesToSave = 0;

    // This run-length scan must match the one in save. A byte followed by more than two equal
    // bytes costs three bytes (value, 0x01, repeat count), and any other byte costs one. Five
    // nulls in a row give iCharCount 4 and cost 3 bytes.
    for (int n=0; n<physicalSize; )
    {
      byChar = getData(n);

      for (iCharCount=0; iCharCount<256; iCharCount++)
      {
        if (n + 1 + iCharCount < physicalSize && 
            getData(n + 1 + iCharCount) == byChar)
          continue;
        break;
      }

      if (iCharCount > 2)
      {
        n += iCharCount;
        n++;
        bytesToSave += 3;
      }
      else
      {
        bytesToSave++;
        n++;
      }

    } // for

    // Adds the fixed 12-byte parameter header written by save.
    bytesToSave += 12;

    return bytesToSave;
  }

  /**
   * Copy data save info to the specified byte array
   */
  public int save(final int offset, byte[] buffer)
  {
    // Writes a 12-byte header, then the run-length encoded screen data. The header holds five
    // two-byte big-endian values (model, cursor position, vertical home, horizontal home, field
    // attribute position), then the current and out-of-screen field attributes.
    byte byChar = 0;
    int iCharCount = 0;

    // Save PS parameters and screen content

    //Save PS parameters
    buffer[offset]  = (byte)(model >> 8);
    buffer[offset+1] = (byte)(model & 0xFF);
    buffer[offset+2] = (byte)(currentCursorPosition >> 8);
    buffer[offset+3] = (byte)(currentCursorPosition & 0xFF);
    buffer[offset+4] = (byte)(cursorVertHomePosition >> 8);
    buffer[offset+5] = (byte)(cursorVertHomePosition & 0xFF);
    buffer[offset+6] = (byte)(cursorHorzHomePosition >> 8);
    buffer[offset+7] = (byte)(cursorHorzHomePosition & 0xFF);
    buffer[offset+8] = (byte)(currentFldAttrPosition >> 8);
    buffer[offset+9] = (byte)(currentFldAttrPosition & 0xFF);
    buffer[offset+10] = currentFldAttr;
    buffer[offset+11] = outOfScrAttr;

    // Save the current data buffer
    int pos = offset + 12;

    // The returned length is computed by rescanning, not taken from pos, so this loop and
    // getSaveInfoLength must stay in step.
    for (int n=0; n<physicalSize; )
    {
      byChar = buffer[pos++] = getData(n);

      for (iCharCount=0; iCharCount<256; iCharCount++)
      {
        if (n + 1 + iCharCount < physicalSize && 
            getData(n + 1 + iCharCount) == byChar)
          continue;
        break;
      }

      if (iCharCount > 2)
      {
        // Writes a marker and the count of further repeats. n then skips the whole run: the count
        // plus the first byte.
        buffer[pos++] = 0x01;
        buffer[pos++] = (byte)(iCharCount & 0xFF);
        n += iCharCount;
        n++;
      }
      else
      {
        n++;
      }

    } // for

    return getSaveInfoLength();
  }

  public int restoreParams(final int offset, byte[] buffer)
  {
    model = ((buffer[offset] << 8) & 0xFF00) | (buffer[offset+1] & 0xFF); 
    // setScreenModel reallocates the buffers and resets the cursor and field attribute state, so
    // it must run before the saved values are assigned.
    setScreenModel(model);

    currentCursorPosition  = (buffer[offset+2] << 8 & 0xFF00) + (buffer[offset+3] & 0xFF); 
    cursorVertHomePosition = (buffer[offset+4] << 8 & 0xFF00) + (buffer[offset+5] & 0xFF);
    cursorHorzHomePosition = (buffer[offset+6] << 8 & 0xFF00) + (buffer[offset+7] & 0xFF);
    currentFldAttrPosition = (buffer[offset+8] << 8 & 0xFF00) + (buffer[offset+9] & 0xFF);
    currentFldAttr = buffer[offset+10];
    outOfScrAttr = buffer[offset+11];

    // Only the 12-byte header is read here.
    return 12; // return length of used buffer
  }

  public void setScreenModel(int model)
  {
    int oldScreenModel = model;

    // Adjust the datastream model
    // Re-initialise currentCursorPosition, currentBufferAddress

    // Calculate new screen size. If not valid then mark the model as
    // invalid, else set parameters, resize the buffers and clear the
    // screen.
    switch (model)
    {
      case MODEL_2:
        this.model = MODEL_2;
        physicalRows = MODEL2_ROWS;
        physicalCols = MODEL2_COLS;
        physicalSize = physicalRows * physicalCols;
        break;
      case MODEL_5:
        this.model = MODEL_5;
        physicalRows = MODEL5_ROWS;
        physicalCols = MODEL5_COLS;
        physicalSize = (physicalRows * physicalCols);
        break;
      default:
        this.model = MODEL_INV;
        Debug.assertionFailed();
    }

    // The buffers are reallocated, so all screen content is discarded. On an unknown model the
    // previous dimensions stay and are reused.
    data = new byte[physicalSize];
    attributes = new int[physicalSize];

    currentCursorPosition  = 0;
    currentBufferAddress   = 0;
    currentFldAttrPosition = -1;
    currentFldAttr         = 0x20;

    // Set screen
    repeatSetData(0, physicalSize, (byte) 0x00);
    repeatSetAttribute(0, physicalSize, D5250InternalAttr.fromDataStreamValues(currentFldAttr));

    emu.screenSizeChanged(physicalRows, physicalCols);
    emu.screenAltered(0, physicalSize);

    updateCursor();
  }

  int getScreenModel()
  {
    return model;
  }

  void connected()
  {
    // sessionOwner must implement ScreenModelPropertyIF, otherwise this cast fails.
    String screenModel = ((ScreenModelPropertyIF)sessionOwner).getScreenModel();

    // Any other model name leaves the screen model unchanged.
    if (screenModel.equals("Normal"))
    {
      setScreenModel(MODEL_2);
    }
    else
    if (screenModel.equals("Alternate"))
    {
      setScreenModel(MODEL_5);
    }
  }


  /**
   *  Check a new size.
   *  <p>
   *  Return true if the new size fits a model 2 or a model 5 screen,
   *  false otherwise.
   *
   *  @param      rows   Rows in new screen.
   *  @param      cols   Columns in new screen.
   *  @return     True if the new size fits a supported model, false otherwise.
   */

  boolean isValidModel(int rows, int cols)
  {
    if (rows > 0)
    {
      // Fewer rows than the model has are accepted, but the column count must match exactly.
      if (cols == MODEL2_COLS && rows <= MODEL2_ROWS)
      {
        return true;
      }
      else
      if (cols == MODEL5_COLS && rows <= MODEL5_ROWS)
      {
        return true;
      }
    }

    return false;
  }


  /**
   *  Get logical dimension.
   *  <p>
   *  Return the logical dimensions for this screen.
   *
   *  @return     The logical dimension as a Dimension.
   */

  Dimension getLogicalDimension()
  {
    return new Dimension(physicalCols, physicalRows);
  }


  /**
   *  Get physical dimension.
   *  <p>
   *  Return the physical dimensions for this screen.
   *
   *  @return     The physical dimension as a Dimension.
   */

  Dimension getPhysicalDimension()
  {
    return new Dimension(physicalCols, physicalRows);
  }


  /**
   *  Get model height.
   *  <p>
   *  Return the logical screen height for the current model, that is
   *  the number of rows on the screen.
   *
   *  @return     The logical screen height.
   */

  int getModelHeight()
  {
    return physicalRows;
  }


  /**
   *  Get model width.
   *  <p>
   *  Return the logical screen width for the current model, that is
   *  the number of columns on the screen.
   *
   *  @return     The logical screen width.
   */

  int getModelWidth()
  {
    return physicalCols;
  }


  /**
   *  Get model size.
   *  <p>
   *  Return the size of the logical screen for the current model,
   *  that is the maximum number of characters that can be displayed
   *  on the screen.
   *
   *  @return     The logical screen size.
   */

  int getModelSize()
  {
    return physicalSize;
  }


  /**
   *  Get screen data.
   *  <p>
   *  Return the data for the specified screen address. The offset
   *  should be initially checked to lie within the current range.
   *
   *  @param      offset  The screen address.
   *  @return     The data at the specified screen address.
   *  @see        setData
   */

  byte getData(final int offset)
  {
    return data[offset];
  }


  /**
   *  Set screen data.
   *  <p>
   *  Set the data for the specified screen address. The offset should
   *  be initially checked to lie within the current range. The data
   *  provided should be in EBCDIC.
   *
   *  @param      offset  The screen address.
   *  @param      value   The data to be stored at the specified offset.
   *  @see        getData
   */

  void setData(final int offset, final byte value)
  {
    data[offset] = value;
  }


  /**
   *  Set repeated data.
   *  <p>
   *  Fill the data buffer with the specified data value for the
   *  specified length starting at the specified address. The data
   *  provided should be in EBCDIC.
   *
   *  @param      start   The start address.
   *  @param      length  The length to fill.
   *  @param      value   The value to repeat.
   */

  private void repeatSetData(final int start, final int length, final byte value)
  {
    for (int j=start; j < start + length; j++)
    {
      data[j] = value;
    }
  }


  /**
   *  Retrieve screen data.
   *  <p>
   *  Return an array containing screen data from the specified offset
   *  and for the specified length.
   *
   *  @param      offset  The start address.
   *  @param      count   The length of data required.
   *  @return     An array containing the screen data.
   */

  byte[] retrieveData(final int offset, final int count)
  {
    byte[] data = new byte[count];

    System.arraycopy(this.data, offset, data, 0, count);

    return data;
  }


  /**
   *  Get screen attribute
   *  <p>
   *  Return the attribute for the specified screen address. The
   *  offset should be initially checked to lie within the current
   *  range.
   *
   *  @param      offset  The screen address.
   *  @return     The attribute at the specified screen address.
   *  @see        setAttribute
   */

  int getAttribute(final int offset)
  {
    return attributes[offset];
  }


  /**
   *  Set screen attribute
   *  <p>
   *  Set the attribute for the specified screen address. The offset
   *  should be initially checked to lie within the current range.
   *
   *  @param      offset  The screen address.
   *  @param      value   The attribute to be stored at the specified
   *                      offset.
   *  @see        getAttribute
   */

  void setAttribute(final int offset, final int value)
  {
    attributes[offset] = value;
  }


  /**
   *  Set repeated attribute.
   *  <p>
   *  Fill the attribute buffer with the specified attribute from the
   *  start address up to (excluding) the stop address.
   *
   *  @param      start   The start address.
   *  @param      stop    The address to stop before.
   *  @param      value   The attribute to repeat.
   */

  private void repeatSetAttribute(final int start, final int stop, final int value)
  {
    for (int j=start; j < stop; j++)
    {
      attributes[j] = value;
    }
  }

  /**
   *  Retrieve screen attributes
   *  <p>
   *  Return an array containing screen attributes from the specified
   *  offset and for the specified length.
   *
   *  @param      offset  The start address.
   *  @param      count   The length of attributes required.
   *  @return     An array containing the screen attributes.
   */

  int[] retrieveAttribute(final int offset, final int count)
  {
    int[] attr = new int[count];

    System.arraycopy(attributes, offset, attr, 0, count);

    return attr;
  }


  /**
   *  Update PSs store of current field going backwards.
   *  <p>
   *  Update PS's store of whether the current buffer address is in a
   *  defined field by searching backwards from the previously know
   *  buffer address, looking out for field attributes.
   */
  void update()
  {
    // The field attribute is taken from the cursor position, not the buffer address. A position
    // before any attribute uses the out-of-screen attribute.
    currentFldAttrPosition = fldPosGet(currentCursorPosition);

    if (currentFldAttrPosition >= 0)
    {
      currentFldAttr = data[currentFldAttrPosition];
    }
    else
    {
      currentFldAttr = outOfScrAttr;
    }

    // Update emulator.

    emu.screenAltered(0, physicalSize);
    updateCursor();
  }

  /**
   *  Update a single character on the screen.
   *  <p>
   *  Update the data buffer and screen display by input type
   *  (Insert/Replace) and key value, checking selected restrictions
   *  in the relevant tables. Return the result of the operation.
   *
   *  @param      insertMode  Insert mode.
   *  @param      type        Keyboard Operation type.
   *  @param      value       Key value ebcedic,scan code etc.
   *  @return     True if the update was valid, false if a check
   *          prevented it.
   */
  boolean updateChar(boolean insertMode, int type, byte value)
  {
    int fieldNo = -1;
    int endOfField = 0;

    fieldNo = formatTable.getFieldNumber(currentCursorPosition);
    // Only positions inside an input field accept characters.
    if (!formatTable.isInField(fieldNo, currentCursorPosition))
    {
      return false;
    }
    endOfField = endOfField(fieldNo);

    // Exclude the sign position
    if (formatTable.isSignedNumericField(fieldNo))
      endOfField--;

    // Dup is only allowed in dup-enabled fields
    if ((value == (byte)0x1E) && 
        (!formatTable.isDupEnabled(fieldNo)))
    {
      input.processError(19);
      emu.sound(2);
      return false;
    }
    // The last position of a signed numeric field holds the sign and accepts no character.
    if (formatTable.isInLastFieldPosition(fieldNo, currentCursorPosition) &&
        formatTable.isSignedNumericField(fieldNo))
    {
      input.processError(11);
      emu.sound(2);
      return false;
    }

    if (insertMode) // Insert
    {
      // The field is full when its last usable position is not null, so an insert never pushes
      // data out of the field.
      if (getData(endOfField - 1) != 0x00) // End of string
      {
        input.processError(18); // Field Full
        emu.sound(2);
        return false;
      }
      else
      {
        if (input.getKeyboardState() == 7) // ERROR LINE
        {
          // The error line copy uses plain index steps because it has no composite parts.
          for (int i=endOfField-1; i >= currentCursorPosition; i--)
            errorLine.setErrorData(i, errorLine.getErrorData(i-1));

          errorLine.setErrorData(currentCursorPosition, value);
          errorLine.update(currentCursorPosition, (endOfField - currentCursorPosition + 1));
        }
        else
        {
          // Shifts characters right, from the end back toward the cursor. previousInField lets the
          // shift cross from one composite part into the previous one.
          for (int i=endOfField-1; i >= currentCursorPosition; i=previousInField(i))
            setData(i, getData(previousInField(i)));

          setData(currentCursorPosition, value);
        }

        // Update MDT
        if (!formatTable.isModified(fieldNo))
        {
          // The master count grows only on a field's first modification, not on every keystroke.
          formatTable.setMdt(fieldNo, true);
          formatTable.incrementMasterMdt();
        }

        emu.screenAltered(currentCursorPosition, endOfField - currentCursorPosition + 1);
      }
    }
    else // overwrite
    {
      if (input.getKeyboardState() == 7) // ERROR LINE
      {
        errorLine.setErrorData(currentCursorPosition, value);
        errorLine.update(currentCursorPosition, 1);

        // Update MDT
        if (!formatTable.isModified(fieldNo))
        {
          formatTable.setMdt(fieldNo, true);
          formatTable.incrementMasterMdt();
        }
        emu.screenAltered(currentCursorPosition, endOfField - currentCursorPosition + 1);
      }
      else
      {
        byte oldValue = getData(currentCursorPosition);
        setData(currentCursorPosition, value);

        // Update MDT
        if (!formatTable.isModified(fieldNo))
        {
          formatTable.setMdt(fieldNo, true);
          formatTable.incrementMasterMdt();
        }
        // an overwritten attribute affects the rest of the field
        if(D5250InternalAttr.isAttr(oldValue))
        {
          emu.screenAltered(currentCursorPosition, endOfField - currentCursorPosition + 1);
        }
        else
        {
          emu.screenAltered(currentCursorPosition, 1);
        }
      }
    }

    return true;
  }

  /**
   *  Get Out Of Screen Attributes.
   *
   *  @return     Attribute.
   */
  byte getOutOfScrAttr()
  {
    return outOfScrAttr;
  }

  /**
   *  Set Out Of Screen Attribute.
   *
   *  @param      c   Attribute.
   */
  void setOutOfScrAttr(byte c)
  {
    outOfScrAttr = c;
  }

  void updateAttr()
  {
    if (currentFldAttrPosition >= 0)
    {
      setFldAttr(data[currentFldAttrPosition]);
    }
    else
    {
      setFldAttr(outOfScrAttr);
    }
  }


  /**
   *  Update a field on the screen
   *  <p>
   *  Fill Mdt and update the "length" of field on the screen.
   *
   *  @param      offset  Field location.
   */
  private void fldUpdate(int offset)
  {
    int length = 0;
    int fieldNumber = - 1;

    fieldNumber = formatTable.getFieldNumber(offset);

    if (fieldNumber != -1)
    {
      formatTable.setMdt(fieldNumber, true);
    }

    length = formatTable.getLength(fieldNumber);

    // A field running past the last position is repainted in two pieces. On model 2, offset 1900
    // with length 40 gives 1900 to 1919 and 0 to 19.
    if ((offset + length) <= physicalSize)
    {
      emu.screenAltered(offset, length); 
    }
    else // field goes over the end of the screen
    {
      emu.screenAltered(offset, physicalSize - offset);
      emu.screenAltered(0, length - (physicalSize - offset));
    }
  }

  /**
   *  Search backwards for a byte matching the pattern.
   *  <p>
   *  Starting from the specified offset, search backwards to the start
   *  of the data buffer for a byte which, masked, equals the pattern.
   *
   *  @param      offset  Address to start search from.
   *  @param      mask    Mask applied to each byte.
   *  @param      pattern Pattern to match.
   *  @return     Address of the match or -1.
   */
  int backwardSearch(int offset, byte mask, byte pattern)
  {
    for (int i = offset; i >= 0; i--)
    {
      if ((getData(i) & mask) == pattern)
        return i;
    }
    return -1;
  }

  /**
   *  Search forward for a byte matching the pattern.
   *  <p>
   *  Search the range starting at offset from position pos to the end
   *  of the length, then from the start of the range up to pos, for a
   *  byte which, masked, equals the pattern.
   *
   *  @param      offset  Start of the range.
   *  @param      length  Length of the range.
   *  @param      pos     Position within the range to start from.
   *  @param      mask    Mask applied to each byte.
   *  @param      pattern Pattern to match.
   *  @return     Address of the match or -1.
   */
  int forwardSearch(int offset, int length, int pos, byte mask, byte pattern)
  {
    // Searches from pos to the end of the range, then wraps to its start. With offset 10, length 5
    // and pos 3, it checks 13, 14, 10, 11, 12.
    for (int i = pos; i < length; i++)
    {
      if ((getData(offset + i) & mask) == pattern)
        return (offset + i);
    }

    for (int i = 0; i < pos; i++)
    {
      if ((getData(offset + i) & mask) == pattern)
        return (offset + i);
    }

    return -1;
  }


  /**
   *  Get the current field attribute position.
   *  <p>
   *  Get the index of the field attribute for the specified location,
   *  searching backwards for an attribute. If there is no valid field
   *  attribute return -1.
   *
   *  @param      offset  Field location.
   *  @return     Index of field attribute or -1.
   */
  int fldPosGet(int offset)
  {
    byte testByte;
    int fldAttrPosition = -1;

    // A non-attribute byte at offset 0 has no field attribute and yields -1, which makes callers
    // use the out-of-screen attribute.
    if (offset >= 0 && offset <= physicalSize)
    {
      testByte = getData(offset);
      if (D5250InternalAttr.isAttr(testByte))
      {
        fldAttrPosition = offset;
      }
      else if (offset == 0)
      {
        fldAttrPosition = -1;
      }
      else
      {
        // Mask 0xE0 with pattern 0x20 matches bytes 0x20 to 0x3F. The search includes offset
        // itself.
        fldAttrPosition = backwardSearch(offset, (byte) 0xE0, (byte) 0x20);
      }
    }
    return fldAttrPosition;
  }


  /**
   *  Get the field status of a location.
   *  <p>
   *  Return whether the specified location is on an attribute, inside
   *  the input field of the given field attribute position or outside
   *  of it.
   *
   *  @param      offset          Location to check.
   *  @param      fldAttrPosition Position of the field attribute.
   *  @return     One of the FLDSTATUS values.
   */
  int fldStatusGet(int offset, int fldAttrPosition)
  {
    byte testByte = getData(offset);
    if (D5250InternalAttr.isAttr(testByte))
    {
      return FLDSTATUS_ONATTRIBUTE;
    }

    int fieldNumber = formatTable.getFieldNumber(fldAttrPosition);

    if (fieldNumber == -1)
      return FLDSTATUS_OUTFIELD;

    if (formatTable.getStart(fieldNumber) + formatTable.getLength(fieldNumber) <= offset) // Past the end of the field
    {
      return FLDSTATUS_OUTFIELD;
    }

    return FLDSTATUS_INFIELD;
  }

  /**
   *  Get the length of the current field.
   *  <p>
   *  Get the length of the field as defined by a search to the next
   *  field attribute. If no field attribute is found return the
   *  screen size less one; if the offset is out of range return 0.
   *
   *  @param      offset  Field location.
   *  @param      fldAttrPosition The position of the preceding field
   *          attribute.
   *  @return     Length of the field determined by searching for the
   * next field attribute.
   */
  int fldLengthGet(int offset, int fldAttrPosition)
  {
    int fieldLength = 0;

    if (offset >= 0 && offset <= physicalSize)
    {
      // The search covers offset up to the end of the screen without wrapping. With field
      // attributes at 100 and 140, the length is 40.
      int attributePosition = forwardSearch(offset, 
        physicalSize - offset, 0, (byte)0xE0, (byte)0x20);
      if (attributePosition == -1)
        fieldLength = physicalSize - 1;
      else
        fieldLength = attributePosition - fldAttrPosition;
    }

    return fieldLength;
  }

  /**
   *  Advance the cursor to the next field.
   *  <p>
   *  Move the cursor to the next field as a result of a field advance
   *  keypress (left-ctrl, tab etc). Search for the next field that is
   *  not bypassed and move the cursor to its start.
   */
  void fieldAdvance()
  {
    int offset = getCursorPosition();
    int fieldNo = formatTable.getFieldNumber(offset);
    int noOfInflds = formatTable.getNoOfInFields();
    int i;

    // When the cursor is before the start of field 0, it advances to field 0 itself rather than
    // past it.
    if (fieldNo == 0 && offset < formatTable.getStart(fieldNo))
    {
      fieldNo = 0;
    }
    else
    {
      // Callers must ensure the table is not empty, otherwise this modulo divides by zero.
      fieldNo = (fieldNo + 1) % noOfInflds;
    }

    // Tries up to noOfInflds + 1 candidates, so after a full wrap the current field is tried as
    // well. Bypass fields and continuation parts of composite fields are skipped.
    for (i=noOfInflds; i>=0; i--)
    {
      if (!formatTable.isBypassField(fieldNo) && !formatTable.isContinuousLeft(fieldNo))
      {
        offset = formatTable.getStart(fieldNo);
        setCursorPositionLocal(offset, 1, 62);
        updateCursor();
        return;
      }
      fieldNo = (fieldNo + 1) % noOfInflds;
    }

    // With no usable field the cursor goes to position 0.
    setCursorPositionLocal(0, 1, 62);
    updateCursor();

  }


  /**
   *  Backspace to the previous field.
   *  <p>
   *  Move the cursor to the previous field as a result of a backtab
   *  key. Search for the previous field that is not bypassed and move
   *  the cursor to its start.
   */
  void fieldBs()
  {
    int offset = getCursorPosition();
    int fieldNo = formatTable.getFieldNumber(offset);
    int i;

    // Inside a continuation part, the cursor goes to the start of its composite group instead of
    // to the previous field.
    if (formatTable.isContinuousLeft(fieldNo))
    {
      offset = beginingOfField(fieldNo);
      setCursorPositionLocal(offset, 1, 64);
      updateCursor();
      return;
    }
    else
    {
      // At or before the start of field 0, wrap so the search begins with the last field.
      if (fieldNo == 0 && offset <= formatTable.getStart(fieldNo)) // Wrap
      {
        fieldNo = formatTable.getNoOfInFields();
      }
      else if (offset != formatTable.getStart(fieldNo))      // in field
      {
        // Inside a field, fieldNo is bumped so the search below starts with the field itself and
        // the cursor returns to its start. At the exact start, the previous field is taken
        // instead.
        fieldNo++;
      }
    }

    i = fieldNo - 1;
    for (int count = formatTable.getNoOfInFields(); count > 0; count--, i--)
    {
      if (i < 0) //wrap around the array
        i = formatTable.getNoOfInFields() - 1;

      if (!formatTable.isBypassField(i)) // field is useable
      {
        offset = formatTable.getStart(i);
        setCursorPositionLocal(offset, 1, 64);
        updateCursor();
        return;
      }
    }

    setCursorPositionLocal(0, 1, 64);
    updateCursor();
  }


  /**
   *  Field Exit operation.
   *  <p>
   *  Perform a field exit on leaving the specified field. Check
   *  mandatory fill protection if the field is modified and on
   *  failure move cursor to the erroneous location. Perform a self
   *  check on the field if it is modified. On failure move cursor to
   *  the erroneous location. Return any error code generated.
   *
   *  @param      field_no    Field number to exit from.
   *  @return     Any error code generated.
   */
  int fieldLeave(int field_no)
  {
    // Bypass fields are never checked.
    if (formatTable.isBypassField(field_no))
      return 0;

    if (formatTable.isMandatoryFill(field_no) &&
        formatTable.isModified(field_no))
    {
      // Any null position in a modified mandatory-fill field fails: the cursor moves to the first
      // null and 20 is returned.
      int pos = formatTable.getStart(field_no);

      while (pos < formatTable.getStart(field_no) +
                   formatTable.getLength(field_no))
      {
        if (getData(pos) == 0)
        {
          setTemporaryVerticalPosition(pos / getModelWidth());
          restoreVerticalCursorPosition();
          setTemporaryHorizontalPosition(pos % getModelWidth());
          restoreHorizontalCursorPosition();
          updateCursor();

          return 20;
        }
        pos++;
      }
    }
    return selfCheckField(field_no);
  }

  int selfCheckField(int field_no)
  {
    int rc = 0;
    byte check_type = formatTable.getSelfCheck(field_no); // s/c type
    int offset = formatTable.getStart(field_no); // start offset
    int len = formatTable.getLength(field_no); // field len.

    if (formatTable.isSignedNumericField(field_no))
      len--; // exclude sign position

    // Single-position fields, unmodified fields and fields with check type 0 always pass.
    if (len > 1 && formatTable.isModified(field_no) &&
        check_type != 0)
    {
      if (!fieldModulusCheckPassed(check_type, offset, len))
      {
        rc = 21;
        // On failure the cursor goes to the field start by way of the temporary row and column,
        // which overwrites them. A caller that then calls restoreCursorPosition, as cursorTab
        // does, therefore lands on this field's start rather than on the position saved before the
        // move.
        setTemporaryVerticalPosition(offset / getModelWidth());
        restoreVerticalCursorPosition();
        setTemporaryHorizontalPosition(offset % getModelWidth());
        restoreHorizontalCursorPosition();
      }
    }
    updateCursor();
    return rc;
  }

  /**
   * Returns true when the last of the len digits at offset equals the check digit computed from
   * the digits before it.
   */
  boolean fieldModulusCheckPassed(byte type, int offset, int len)
  {
    int[] numerics = new int[33];
    int num_position = 0;
    int i;

    // Each position holds one digit, so len must not exceed 33, the size of numerics.
    for (i = 0; i < len; i++)
    {
      // Only the low nibble counts, so the EBCDIC digits 0xF0 to 0xF9 read as 0 to 9. Any nibble
      // above 9 counts as 0.
      int n = getData(offset + i) & 0x0F & 0xFF; // get only low nibble, strip hi bit
      if (n > 9)
        n = 0; // invalidate everything else to 0
      numerics[i] = n;
    }

    int total = 0;
    switch (type)
    {
      // Modulus-10 check. The digits left of the check digit are weighted 2, 1, 2, ... starting
      // from the rightmost, and a two-digit product adds its own digits. For "75": 7 * 2 = 14
      // gives 1 + 4 = 5, so the check digit must be 10 - 5 = 5.
      case (byte) 0xa0:
        for (i = 0; i < len - 1; i++)
        {
          int weight = 2 - (i % 2);
          int n = numerics[len - 2 - i] * weight;
          total += n % 10 + n / 10;
        }
        int digit = numerics[len - 1];
        // This is the distance up to the next multiple of ten: a total of 20 gives 0, and a total
        // of 23 gives 7.
        total = (total + 9) / 10 * 10 - total; // modulus
        if (total == digit)
          return true;
        return false;
      // Modulus-11 check with weights 2 to 7, repeating from the rightmost non-check digit. For
      // "1236": 3*2 + 2*3 + 1*4 = 16, 16 % 11 = 5, and 11 - 5 = 6 matches the check digit 6.
      case (byte) 0x40:
        for (i = 0; i < len - 1; i++)
        {
          int weight = 2 + (i % 6);
          int n = numerics[len - 2 - i] * weight;
          total += n;
        }

        // A remainder of 0 gives 11, which maps to 0 below. A remainder of 1 gives 10, which no
        // single digit equals, so such values never pass.
        total = 11 - (total % 11); // modulus
        if (total == 11)
          total = 0;
        digit = numerics[len - 1];
        if (total == digit)
          return true;
        return false;
    }

    // Any other nonzero check type fails.
    return false; // else
  }


  void fieldCheckRightAdjust()
  {
    int field_no = formatTable.getFieldNumber(getCursorPosition());
    int pos = getCursorPosition();
    if (!formatTable.isInField(field_no, pos) || 
        formatTable.isBypassField(field_no))
      return;

    if (formatTable.isModified(field_no))
    {
      if (formatTable.isRightAdjustBlank(field_no) || 
          formatTable.isRightAdjustZero(field_no) ||
          formatTable.isSignedNumericField(field_no))
      {
        input.rightAdjust(field_no, pos);
      }
    }
  }


  /**
   *  Field check function.
   *  <p>
   *  Check all mandatory enter fields to ensure they are modified.
   *  Return have a format "error" if one found.
   *
   *  @return     A format error code or 0 if no errors.
   */

  int fieldCheck()
  {
    int buf_offs;

    // The first enterable mandatory-enter field that is still unmodified gets the cursor, and 7 is
    // returned.
    for (int field_no=0; field_no < formatTable.getNoOfInFields(); field_no++)
    {
      if (!formatTable.isBypassField(field_no))
      {
        if (!formatTable.isModified(field_no) &&
            formatTable.isMandatoryEnter(field_no))
        {
          buf_offs = formatTable.getStart(field_no);
          setCursorPositionLocal(buf_offs, -1, -1);
          updateCursor();
          return 7;
        }
      }
    }
    return 0;
  }


  /**
   *  Get current buffer address.
   *  <p>
   *  Return the PSs value of the current buffer address, that is the
   *  current location being operated on by a read, write,
   *  translation, etc.
   *
   *  @return     Buffer address.
   *  @see        setBufferAddress
   */

  int getBufferAddress()
  {
    return currentBufferAddress;
  }


  /**
   *  Set the buffer address.
   *  <p>
   *  Set the buffer address as specified and return the new buffer
   *  address, that is the current location being operated on by a
   *  read, write, translation, etc. If the buffer address is outside
   *  bounds then set it to zero.
   *
   *  @param      addr    Address.
   *  @return     Buffer address.
   *  @see        getBufferAddress
   */

  int setBufferAddress(final int addr)
  {
    currentBufferAddress = addr;

    // Addresses at or past the screen size fall back to 0.
    if (currentBufferAddress >= physicalSize)
      currentBufferAddress = 0;
    return currentBufferAddress;
  }


  /**
   *  Get cursor location.
   *  <p>
   *  Return the PSs present value of the location of the cursor on
   *  the logical screen.
   *
   *  @return Location of the cursor in logical coordinates.
   */

  int getCursorPosition()
  {
    return currentCursorPosition;
  }

  void setCursorPositionLocal(int position, int keyType, int keyValue)
  {
    // The position goes through nptui.setCursorPosition, and its result is what gets applied.
    setCursorPosition(nptui.setCursorPosition(position, keyType, keyValue));
  }


  /**
   *  Set cursor location.
   *  <p>
   *  Move the cursor to the specified position on the logical screen
   *  and update navigation details.
   *
   *  @param      position    Position to move cursor to.
   *  @see        getCursorPosition
   */

  void setCursorPosition(int position)
  {
    currentCursorPosition = position;

    currentFldAttrPosition = fldPosGet(position);
  }

  /**
   *  Checks field self check/exit required if following cursor move.
   *
   *  @return error code or 0 for success
   */
  int checkCursorMove()
  {
    int rc = 0;

    if (formatTable.getNoOfInFields() == 0)
      return 0;

    int oldOffset = cursorTempVertPosition * getModelWidth() + cursorTempHorzPosition;
    // Precondition: storeCursorPosition ran before the move, because the old position is rebuilt
    // from the temporary row and column. The table is not empty here, so both lookups yield real
    // field indices.
    int oldfield = formatTable.getFieldNumber(oldOffset);
    int newfield = formatTable.getFieldNumber(getCursorPosition());

    // field has been exited
    if ((oldfield != newfield) && 
        (formatTable.isInField(newfield, getCursorPosition())))
    {
      // self check must be done
      rc = selfCheckField(oldfield);
      if (rc != 0)
        return rc;
    }
    else
    {
      // old position was the last position of a modified field
      if (formatTable.isModified(oldfield) && 
          formatTable.isInLastFieldPosition(oldfield, oldOffset))
      {
        // old field always needs a self-check
        rc = selfCheckField(oldfield);
        if (rc != 0)
          return rc;
      }
     
      // Leaving a modified field from its last position needs a field exit when the field requires
      // one or is signed numeric. Returning 24 asks the caller for that.
      if (formatTable.isModified(oldfield) &&
          (formatTable.isFieldExitRequired(oldfield) ||
           formatTable.isSignedNumericField(oldfield)) &&
           formatTable.isInLastFieldPosition(oldfield, oldOffset) && 
          !formatTable.isInField(oldfield, getCursorPosition()))
      {
        // need a field leave
        return 24;
      }
    }

    return 0;
  }

  /*
   *  Store current cursor position.
   */
  void storeCursorPosition()
  {
    int position = currentCursorPosition;

    // Stored as a row and column, so restoring recombines them with the current width.
    cursorTempVertPosition = position / getModelWidth();
    cursorTempHorzPosition = position % getModelWidth();
  }

  /*
   *  Restore current cursor position.
   */
  void restoreCursorPosition()
  {
    currentCursorPosition = (cursorTempVertPosition * getModelWidth() + cursorTempHorzPosition);

    updateCursor();
  }

  void setTemporaryVerticalPosition(int row)
  {
    cursorTempVertPosition = row;
  }

  void setTemporaryHorizontalPosition(int column)
  {
    cursorTempHorzPosition = column;
  }

  int getTemporaryVerticalPosition()
  {
    return cursorTempVertPosition;
  }

  int getTemporaryHorizontalPosition()
  {
    return cursorTempHorzPosition;
  }

  /*
   * restore horizontal cursor position without changing the line.
   */
  void restoreHorizontalCursorPosition() {
    // Keeps the row of the current position and takes the column from the temporary store.
    int rows = currentCursorPosition / getModelWidth();
    currentCursorPosition = (rows * getModelWidth() + cursorTempHorzPosition);
  }

  /*
   * restore vertical cursor position without changing the column.
   */
  void restoreVerticalCursorPosition() {
    int column = currentCursorPosition % getModelWidth();
    currentCursorPosition = (getModelWidth() * cursorTempVertPosition + column);
  }


  /**
   *  Get row location from cursor location.
   *  <p>
   *  Get the row location from the cursor location.
   *
   *  @param  offset  Cursor location.
   *  @return Byte representing the row of the page.
   */

  byte getCursorRow(int offset)
  {
    return (byte)(offset / getModelWidth()); // get vertical pos
  }


  /**
   *  Get column location from cursor location.
   *  <p>
   *  Get the column location from the cursor location.
   *
   *  @param  offset  Cursor location.
   *  @return Byte representing the column of the page.
   */

  byte getCursorColumn(int offset)
  {
    // The result is a byte, so on a 132-column model any column above 127 reads as negative;
    // callers must mask it with 0xFF.
    return (byte)(offset % getModelWidth()); // get horizontal pos
  }


  /**
   *  Set the current field attribute
   *  <p>
   *  @param  attr    Field attribute.
   */

  void setFldAttr(byte attr)
  {
    currentFldAttr = attr;
  }

  /**
   *  Copy a string of data into the data buffer.
   *  <p>
   *  Copy an array of data into the data buffer starting at the given
   *  address. If protection is requested, skip attributes and
   *  protected locations so data cannot be written into a protected
   *  area of the screen.
   *
   *  @param      offset  Location to start copying to.
   *  @param      data    Source array of data.
   *  @param      length  Length of data array (number of bytes to be written).
   *  @param      protect Respect protected areas.
   *  @return     Buffer address.
   */

  int copyString(final int offset, byte[] data, final int length, final boolean protect)
  {
    int cba = offset;
    int i;
    int fieldNo;

    emu.localUpdate(true);

    // While input is inhibited nothing is copied; 0 is returned after a beep.
    if (emu.inputInhibitState != 0)
    {
      emu.sound(2);
      return 0;
    }

    int insertState = emu.insertState;

    if (protect)
    {
      // Source bytes are consumed only at writable positions. Attributes and protected positions
      // are skipped, so the data flows around them. Copying stops at the end of the screen even if
      // source data remains.
      for (i=0; i<length && cba < physicalSize; cba++)
      {
        fieldNo = formatTable.getFieldNumber(cba);

        if (!D5250InternalAttr.isAttr(this.data[cba]) && !emu.isProtected(cba))
        {
          this.data[cba] = data[i++];

          if (!formatTable.isModified(fieldNo))
          {
            formatTable.setMdt(fieldNo, true);
            formatTable.incrementMasterMdt();
          }
        }
      }
      // Keeps the returned address on the last screen position when the copy ran off the end.
      if (cba == physicalSize)
        cba--;
    }
    else
    {
      // The unprotected copy writes raw bytes over attributes and protected areas and sets no MDT.
      // offset + length must not exceed the screen size.
      System.arraycopy(data, 0, this.data, offset, length);
      cba += length;
    }

    update();

    emu.localUpdate(false);

    return cba;
  }

  /**
   *  Check if the specified location is protected.
   *  <p>
   *  Return true if the specified location is in a protected field,
   *  false otherwise. Return true if there are no fields defined.
   *
   *  @param      offset  Location to check.
   *  @return     true if the specified location is in a protected
   *          field, false otherwise.
   */

  boolean isProtected(final int offset)
  {
    int fieldNo;

    // With no fields defined, the whole screen counts as protected.
    if (formatTable.getNoOfInFields() == 0)
      return true;

    fieldNo = formatTable.getFieldNumber(offset);

    if (!formatTable.isInField(fieldNo, offset))
    {
      return true;
    }

    // A field is writable only if bit 0x40 of its FFW low byte is set, it is not a bypass field,
    // and its shift type is not 6.
    if ((formatTable.getFFWLowByte(fieldNo) & 0x40) != 0x40) // is Protected?
    {
      return true;
    }

    if (formatTable.isBypassField(fieldNo))
    {
      return true;
    }

    if (formatTable.getShiftType(fieldNo) == 6)
    {
      return true;
    }

    return false;
  }


  boolean isCursorOverAttribute()
  {
    return D5250InternalAttr.isAttr(data[currentCursorPosition]);
  }


  boolean isCursorOverProtectedField()
  {
    return isProtected(getCursorPosition());
  }


  boolean isCursorOverNumericField()
  {
    if (!isProtected(getCursorPosition()))
    {
      int fieldNo = formatTable.getFieldNumber(getCursorPosition());
      if (formatTable.isInField(fieldNo, getCursorPosition()) && 
          formatTable.isNumericOnly(fieldNo))
      {
        return true;
      }
    }
    return false;
  }

  boolean isCursorOverDetectableField()
  {
    if (!isProtected(getCursorPosition()))
    {
      int fieldNo = formatTable.getFieldNumber(getCursorPosition());
      if (formatTable.isMagneticStripReader(fieldNo) || 
          formatTable.isSelectorLightPenEnabled(fieldNo))
      {
        return true;
      }
    }
    return false;
  }

  boolean isCursorOverSignedNumericField()
  {
    if (!isProtected(getCursorPosition()))
    {
      int fieldNo = formatTable.getFieldNumber(getCursorPosition());
      if (formatTable.isInField(fieldNo, getCursorPosition()) && 
          formatTable.isSignedNumericField(fieldNo))
      {
        return true;
      }
    }
    return false;
  }

  boolean isCursorOverNumericSymbol()
  {
    if (!isProtected(getCursorPosition()))
    {
      int fieldNo = formatTable.getFieldNumber(getCursorPosition());
      if (formatTable.isInField(fieldNo, getCursorPosition()) && 
          formatTable.isSignedNumericField(fieldNo))
      {
        // The numeric symbol position is the last position of a signed numeric field.
        if (getCursorPosition() ==
          formatTable.getStart(fieldNo) + formatTable.getLength(fieldNo) - 1)
        {
          return true; 
        } 
      }

    }
    return false;
  }

  boolean isCursorOverDigitField()
  {
    if (!isProtected(getCursorPosition()))
    {
      int fieldNo = formatTable.getFieldNumber(getCursorPosition());
      if (formatTable.isInField(fieldNo, getCursorPosition()) && 
          formatTable.isDigitOnly(fieldNo))
      {
        return true;
      }
    }
    return false;
  }


  boolean isCursorOverAlphabeticField()
  {
    if (!isProtected(getCursorPosition()))
    {
      int fieldNo = formatTable.getFieldNumber(getCursorPosition());
      if (formatTable.isInField(fieldNo, getCursorPosition()) && 
          formatTable.isAlphabeticOnly(fieldNo))
      {
        return true;
      }
    }
    return false;
  }

  /**
   *  Is Cursor in Last Position of Field
   *
   *  @return     True if last, false if otherwise.
   */
  boolean isCursorInLastFieldPosition()
  {
    if (!isProtected(getCursorPosition()))
    {
      int fieldNo = formatTable.getFieldNumber(getCursorPosition());

      if (formatTable.isInField(fieldNo, getCursorPosition()) && 
          currentCursorPosition == formatTable.getStart(fieldNo) +
                formatTable.getLength(fieldNo) - 1)
      {
        return true;
      }
    }
    return false;
  }

  /**
   *  Move cursor to next position to the right.
   *  <p>
   *  Move the cursor location to the next character position to the
   *  right.
   *
   *  @param      reportChange    Do we report the change to other components
   */

  void cursorRight(final boolean reportChange)
  {
    // A move past the last position wraps to 0.
    setCursorPositionLocal((currentCursorPosition + 1) % physicalSize, 
      1, 65);

    updateAttr();
    if (reportChange)
      updateCursor();
  }


  /**
   *  Move cursor to next character position to the left.
   *  <p>
   *  Move the cursor location to the next character position to the
   *  left.
   *
   *  @param      reportChange    Do we report the change to other components
   */

  void cursorLeft(final boolean reportChange)
  {
    // Adding physicalSize keeps the dividend non-negative, so position 0 wraps to the last
    // position.
    setCursorPositionLocal((currentCursorPosition + physicalSize - 1) % physicalSize, 
      1, 66);

    updateAttr();
    if (reportChange)
      updateCursor();
  }


  /**
   *  Move cursor down one row.
   *  <p>
   *  Move the cursor low to the next row (i.e. the same column).
   *
   *  @param      reportChange    Do we report the change to other components
   */

  void cursorDown(final boolean reportChange)
  {
    setCursorPositionLocal((currentCursorPosition + physicalCols) % physicalSize, 
      1, 67);

    updateAttr();
    if (reportChange)
      updateCursor();
  }


  /**
   *  Move cursor up one row.
   *  <p>
   *  Move the cursor to the previous row (i.e. the same column).
   *
   *  @param      reportChange    Do we report the change to other components
   */

  void cursorUp(final boolean reportChange)
  {
    // Wraps rows the same way: on model 2, position 5 moves to 1845.
    setCursorPositionLocal((currentCursorPosition + 
      physicalSize - physicalCols) % physicalSize, 
      1, 68);

    updateAttr();
    if (reportChange)
      updateCursor();
  }


  /**
   *  Tabs forwards to start of next input field.
   *  <p>
   *  Move the cursor location forwards to the start of the next input
   *  field. Return any format error code.
   *
   *  @return     Any format error code.
   */
  int cursorTab()
  {
    int fieldNo, rc = 0;

    fieldNo = formatTable.getFieldNumber(getCursorPosition());
    // The field lookup yields -1 only for an empty table, so with no fields there is no move and 0
    // is returned.
    if(fieldNo == -1) 
      return rc;

    storeCursorPosition();
    fieldAdvance();

    rc = checkCursorMove();
    // On a check failure the cursor is restored from the temporary position, which selfCheckField
    // may have moved to the failing field's start.
    if (rc != 0)
      restoreCursorPosition();
    else
    {
      updateAttr();
      updateCursor();
    }

    return rc;
  }


  /**
   *  Tabs backwards to start of previous input field.
   *  <p>
   *  Move the cursor location backwards to the start of the previous
   *  input field. Return any format error code.
   *
   *  @return     Any format error code.
   */
  int cursorReverseTab()
  {
    int fieldNo, rc = 0;

    fieldNo = formatTable.getFieldNumber(getCursorPosition());
    if(fieldNo == -1) 
      return rc;

    storeCursorPosition();
    fieldBs();

    rc = checkCursorMove(); 
    if (rc != 0)
      restoreCursorPosition(); // if error put back
    else
    {
      updateAttr();
      updateCursor();
    }

    return rc;
  }

  /**
   *  Find the cursor home position on the screen.
   *  <p>
   *  The home position is the start of the first input field that is
   *  not bypassed, or row 0, column 0 if there is none.
   */
  void findCursorHomePosition()
  {
    int iFieldNo;

    //Find the first not bypassed field
    cursorVertHomePosition = 0;
    cursorHorzHomePosition = 0;

    for (iFieldNo=0; iFieldNo < formatTable.getNoOfInFields(); iFieldNo++)
    {
      if(!formatTable.isBypassField(iFieldNo))
      {
        cursorVertHomePosition = formatTable.getStart(iFieldNo) / getModelWidth(); // get vertical pos
        cursorHorzHomePosition = formatTable.getStart(iFieldNo) % getModelWidth(); // get horizontal pos
        return;
      }
    }
  }

  /**
   *  Move the cursor home.
   *  <p>
   *  Move the cursor back to the home position which is usually the
   *  position of the first input field. This corresponds to a key
   *  marked "Home".
   */

  void cursorHome()
  {
    setCursorPositionLocal(cursorVertHomePosition * getModelWidth() + cursorHorzHomePosition, 
      1, 63);

    updateCursor();
  }


  /**
   *  Perform the new line function.
   *  <p>
   *  Move the cursor to the start of the next line unless the NL
   *  carries the cursor into an unprotected field.
   */

  void cursorNewLine()
  {
    int field_no = formatTable.getFieldNumber(currentCursorPosition);

    // A field that continues right moves the cursor to the next composite part instead of to the
    // next row.
    if (field_no != -1 && formatTable.isContinuousRight(field_no))
      currentCursorPosition = getNextContinuousFieldPos(currentCursorPosition);
    else
    {
      // Moves to the start of the next row, wrapping from the last row to row 0. On 80 columns,
      // 170 becomes 240 and 1919 becomes 0.
      currentCursorPosition = (currentCursorPosition + physicalCols) % physicalSize;
      currentCursorPosition -= (currentCursorPosition % physicalCols); 
                                                      // start of next line

      field_no = formatTable.getFieldNumber(currentCursorPosition); // nearest field position

      // A row start outside a field, or inside a bypass field, moves on to the next usable field.
      if (field_no != -1 && !formatTable.isInField(field_no, currentCursorPosition))
      {
        fieldAdvance();
      }
      else if (field_no != -1 && formatTable.isBypassField(field_no))
      {
        fieldAdvance();
      }

      else
      {
        updateCursor();
      }
    }

    setCursorPositionLocal(currentCursorPosition, 
      1, 12);
  }

  /**
   *  Checks if value is selectable.
   *  <p>
   *  Return true if value is '>', '?', '&', ' ' or 0
   *
   *  @param      value   Value in EBCDIC.
   *  @return     True if character is selectable.
   */
  private boolean selectable(byte value)
  {
    Translator transl = sessionOwner.accessTranslatorService();
    char translValue = transl.ebcdicToUnicode(value);

    if (translValue != '>' && translValue != '?' && translValue != '&' && 
        translValue != ' ' && value != 0)
    {
      return false;
    }

    return true;
  }

  /**
   * Erase from the cursor to the end of the field, keeping attributes
   */
  void eraseEndOfField()
  {
    int fieldNo;

    int pos = currentCursorPosition;
    fieldNo = formatTable.getFieldNumber(currentCursorPosition);
    if (!formatTable.isInField(fieldNo, currentCursorPosition))
      return;

    if (formatTable.isBypassField(fieldNo))
      return;

    // This length runs from the cursor to the end of this part only; composite fields are handled
    // separately below.
    int length = formatTable.getStart(fieldNo);
    length += formatTable.getLength(fieldNo);
    length -= currentCursorPosition;

    if (input.getKeyboardState() != 7)
    {
      if (formatTable.isContinuousRight(fieldNo))
      {
        int endOfField = endOfField(fieldNo);

        // Walks across the composite parts up to the end of the group.
        for (int i = currentCursorPosition; i<endOfField; i=nextInField(i))
          setData(i, (byte)0);

        emu.screenAltered(currentCursorPosition, endOfField - currentCursorPosition);
      }
      else
      {
        repeatSetData(currentCursorPosition, length, (byte) 0x00);
        emu.screenAltered(currentCursorPosition, length);
      }
    }
    else
    {
      errorLine.repeatSetErrorData(currentCursorPosition, length, (byte) 0x00);
      errorLine.update(currentCursorPosition, length);
    }

    if (!formatTable.isModified(fieldNo))
    {
      formatTable.setMdt(fieldNo, true);
      formatTable.incrementMasterMdt();
    }
  }

  void eraseInput()
  {
    int noOfFields = formatTable.getNoOfInFields();
    int fieldNo;
    int bufferPos = 0;

    for (fieldNo=0; fieldNo < noOfFields; fieldNo++)
    {
      // Only modified fields are cleared, and their MDT stays set. Bypass and selector light pen
      // fields are kept.
      if (formatTable.isModified(fieldNo) && !formatTable.isBypassField(fieldNo) &&
          !formatTable.isSelectorLightPenEnabled(fieldNo))
      {
        bufferPos = formatTable.getStart(fieldNo);
        int length = formatTable.getLength(fieldNo);

        if (input.getKeyboardState() != 7)
        {
          repeatSetData(bufferPos, length, (byte) 0x00);
          emu.screenAltered(bufferPos, length);
        }
        else
        {
          errorLine.repeatSetErrorData(bufferPos, length, (byte) 0x00);
          errorLine.update(0, length);
        }
      }
    }
  }

  int charDelete()
  {
    int i;
    int currentPos = currentCursorPosition;

    int fieldNo = formatTable.getFieldNumber(currentPos);
    // Returns 5 when the cursor is not in an enterable field.
    if (!formatTable.isInField(fieldNo, currentPos) || 
        formatTable.isBypassField(fieldNo))
      return 5;

    int endOfField = endOfField(fieldNo);

    if (formatTable.isSignedNumericField(fieldNo))
      endOfField--;

    if (input.getKeyboardState() != 7)
    {
      // Nulls the cursor position, pulls each following character one step left across composite
      // parts, then nulls the last position.
      setData(currentPos, (byte)0);

      int iTo = currentPos;
      for (int iFrom; (iFrom=nextInField(iTo)) < endOfField; iTo=iFrom)
        setData(iTo, getData(iFrom));

      setData(iTo, (byte)0);

      emu.screenAltered(currentPos, endOfField - currentPos + 1);

      if (!formatTable.isModified(fieldNo))
      {
        formatTable.setMdt(fieldNo, true);
        formatTable.incrementMasterMdt();
      }

      return 0;
    }

    for (i=currentPos+1; i<endOfField; i++) 
    {
      errorLine.setErrorData(i-1, errorLine.getErrorData(i));
    }

    errorLine.setErrorData(i-1, (byte) 0x00);

    errorLine.update(currentPos, endOfField-currentPos);

    return 0;
  }

  /**
   * Set cursor vertical home position
   */
  void setCursorVertHomePosition(int position)
  {
    cursorVertHomePosition = position;
  }

  /**
   * Set cursor horizontal home position
   */
  void setCursorHorzHomePosition(int position)
  {
    cursorHorzHomePosition = position;
  }

  /**
  * Get cursor vertical home position
  */
  int getCursorVertHomePosition()
  {
    return cursorVertHomePosition;
  }

  /**
  * Get cursor horizontal home position
  */
  int getCursorHorzHomePosition()
  {
    return cursorHorzHomePosition;
  }

  /**
   *  Complete cursor select operation.
   *  <p>
   *  Perform the additional function of cursor select (namely
   *  changing ? to > and > to ?) and if not ? or > then update MDT.
   */

  void selectCursor()
  {
    byte value;
    int  pos = getCursorPosition();

    value = data[pos];

    Translator transl = sessionOwner.accessTranslatorService();
    char translValue = transl.ebcdicToUnicode(data[pos]);

    int fieldNo = formatTable.getFieldNumber(pos);
    // '?' and '>' swap and set the MDT. '*', a blank or a null only set the MDT. Any other
    // character, or a position outside a field, changes nothing.
    if (formatTable.isInField(fieldNo, pos))
    {
      if (translValue == '?') 
      {
        if (!formatTable.isModified(fieldNo))
        {
          formatTable.setMdt(fieldNo, true);
          formatTable.incrementMasterMdt();
        }
        data[pos] = transl.unicodeToEbcdic('>');
        emu.screenAltered(pos, 1);
      }
      else if (translValue == '>') 
      {
        if (!formatTable.isModified(fieldNo))
        {
          formatTable.setMdt(fieldNo, true);
          formatTable.incrementMasterMdt();
        }
        data[pos] = transl.unicodeToEbcdic('?');
        emu.screenAltered(pos, 1);
      }
      else if (translValue == '*') 
      {
        if (!formatTable.isModified(fieldNo))
        {
          formatTable.setMdt(fieldNo, true);
          formatTable.incrementMasterMdt();
        }
      }
      else if (translValue == ' ' || value == 0)
      {
        if (!formatTable.isModified(fieldNo))
        {
          formatTable.setMdt(fieldNo, true);
          formatTable.incrementMasterMdt();
        }
      }
    }
  }



  /**
   *  Update the cursor.
   *  <p>
   *  Update the representation of the cursor and the OIA and notify
   *  the emuPanel of the cursor move. This function should be called
   *  after all the processing involved in the move of the cursor is
   *  complete to reduce glitches.
   */
  void updateCursor()
  {
    nptui.updateCursor();

    // update the OIA
    int row = currentCursorPosition / physicalCols;
    int col = currentCursorPosition % physicalCols;
    // The OIA gets 1-based row and column; cursorMoved gets 0-based ones.
    oia.rowCol(row+1, col+1, physicalCols);
    // update the cursor location
    emu.cursorMoved(row, col);
  }


  /**
   *  Set cursor style.
   *  <p>
   *  Set the style of the cursor either small, large or block.
   *
   *  @param      style   Cursor style.
   */

  void setCursorStyle(int style)
  {
    currentCursorStyle = style;

    emu.cursorStyleChanged(style);
  }

  /**
   *  Return current cursor style.
   *
   *  @return     cursor style.
   */
  public int getCursorStyle()
  {
    return currentCursorStyle;
  }

  /**
   *  The error line class encapsulates the functionality reqired by
   *  the error line.
   *  <p>
   */

  public class ErrorLine
  {
    // How much of the error buffer to paint
    private int                errorState          = 0x00;
    private int                errorLineNumber     = 0;
    private int                enableMode          = 0;
    private boolean            displayError        = false;
    private int                errorBufferOffset   = 0;
    private int                errorNumber         = 0x00;
    private int                errorBufferAttribute = D5250InternalAttr.fromDataStreamValues((byte) 0x28);
    /**
     * Sized for the widest model, so one buffer serves both screen widths.
     */
    private byte[]             errorBuffer         = new byte[MODEL5_COLS];
    private int[]              errorAttributes     = new int[MODEL5_COLS];
    private byte[]             savedScreenBuffer   = new byte[MODEL5_COLS];
    private int[]              savedScreenAttributes = new int[MODEL5_COLS];
    private int                startCol = 0, endCol = 0;

    /** 
     * Set start and end columns
     * @param start Start column
     * @param end End column
     */
    void setStartEndCols(int start, int end)
    {
      startCol = start; 
      endCol = end;
    }

    /**
     *  Initialise anything that is not dependant on input from the
     *  outside world.
     */
    void init()
    {
      errorState = 0;
      errorNumber = 0;
      // The error line defaults to the last row of the current model: row 23 at offset 1840 on a
      // model 2 screen.
      errorLineNumber = getModelHeight()-1;
      errorBufferOffset = errorLineNumber*getModelWidth();

      repeatSetErrorData(0, getModelWidth(), (byte) 0x00);
      repeatSetErrorAttribute(0, getModelWidth(), errorBufferAttribute);

      endCol = startCol = 0;
    }


    /**
     *  Clear the erroline on certain conditions.
     *  <p>
     *  Currently will reinitialise the error line to have no error
     *  number and fill the buffer with error line attribute and null
     *  data. Note that it does not change location so that if the
     *  error display is in progress it can continue to be displayed.
     */
    void clear()
    {
      // Mode 1 uses a different line attribute and gives position 0 attribute 0.
      if (enableMode == 1)
      {
        errorBufferAttribute = D5250InternalAttr.fromDataStreamValues((byte)0x24);
        errorAttributes[0] = 0x00;
      }
      else
      {
        errorBufferAttribute = D5250InternalAttr.fromDataStreamValues((byte)0x28);
        errorAttributes[0] = errorBufferAttribute;
      }

      // When endCol is 0 the whole line is cleared; otherwise only the columns strictly between
      // startCol and endCol are.
      if (endCol == 0)
      {
        repeatSetErrorAttribute(1, getModelWidth()-1, errorBufferAttribute);
        repeatSetErrorData(0, getModelWidth(), (byte)0x00);
      }
      else
      {
        repeatSetErrorAttribute(startCol+1, endCol, errorBufferAttribute);
        repeatSetErrorData(startCol+1, endCol - startCol - 1, (byte)0x00);
      }

      errorNumber = 0x00;
    }


    /**
     *  How much of the error buffer to paint
     *
     *  @param      state   Error state.
     */
    void setErrorState(int state)
    {
      errorState = state;
    }


    /**
     *  How much of the error buffer to paint
     *
     *  @return     The error state.
     */
    int getErrorState()
    {
      return errorState;
    }


    /**
     *  Return the current error line.
     *
     *  @return     The current error line.
     */
    public int getErrorLine()
    {
      return errorLineNumber;
    }


    /**
     *  Set the current error line.
     *
     *  @param      line    The current error line.
     */
    public void setErrorLine(int line)
    {
      // The line is clamped to the last row, and the buffer offset follows the line.
      line = Math.min(line, getModelHeight()-1);

      errorLineNumber = line;
      errorBufferOffset = line * getModelWidth();
    }


    /**
     *  Set the current error number.
     *
     *  @param      errorNum  The error number.
     */
    void setErrorNumber(int errorNum)
    {
      errorNumber = errorNum;

      setErrorData(0, (byte) 0x40);
      setErrorData(1, (byte) 0xF0);
      setErrorData(2, (byte) 0xF0);
      // Positions 3 and 4 get 0xF0 plus the high and low hex digit of errorNum, so 0x19 gives 0xF1
      // and 0xF9, the EBCDIC digits 1 and 9. Only hex digits 0 to 9 produce digit bytes.
      setErrorData(3, (byte) (errorNum / 0x10 - 0x10));
      setErrorData(4, (byte) (errorNum % 0x10 - 0x10));
      setErrorData(5, (byte) 0x40);
    }


    /**
     *  Return the current error number.
     *
     *  @return     The error number.
     */
    int getErrorNumber()
    {
      return errorNumber;
    }


    /**
     *  Fill the error buffer with the specified data value for the
     *  specified length starting at the specified address.
     *
     *  @param      offset  Buffer offset.
     *  @param      length  The length to fill.
     *  @param      value   The value to repeat.
     */
    public void repeatSetErrorData(int offset, int length, byte value)
    {
      // Offsets are reduced modulo the screen width, so screen addresses work here; offset 1845 on
      // 80 columns starts at index 5. The loop does not wrap, so the start column plus length must
      // not exceed 132.
      for (int i=offset % getModelWidth(); i < length + offset % getModelWidth(); i++)
      {
        errorBuffer[i] = value;
      }
    }


    /**
     *  Fill the error attributes with the specified attribute from the
     *  specified offset up to (excluding) the given end index.
     *
     *  @param      offset  Buffer offset.
     *  @param      length  The index to stop before.
     *  @param      value   The value to repeat.
     */
    public void repeatSetErrorAttribute(int offset, int length, int value)
    {
      for (int i=offset; i < length; i++)
      {
        errorAttributes[i] = value;
      }
    }


    /**
     *  Set the specified location in the error buffer to the specified
     *  value.
     *
     *  @param      offset  Buffer offset.
     *  @param      value   New value.
     */
    public void setErrorData(int offset, byte value)
    {
      // An attribute byte becomes the attribute for itself and for every later write, until
      // another attribute byte arrives.
      if (D5250InternalAttr.isAttr(value))
      {
        errorBufferAttribute = D5250InternalAttr.fromDataStreamValues(value);
      }

      errorBuffer[offset % getModelWidth()] = value;
      errorAttributes[offset % getModelWidth()] = errorBufferAttribute;
    }


    /**
     *  Get the specified location in the error buffer.
     *
     *  @param      offset  Buffer offset.
     *  @return     The value.
     */
    public byte getErrorData(int offset)
    {
      return errorBuffer[offset % getModelWidth()];
    }


    /**
     *  Display the error line.
     *
     *  @param      mode    Enable Mode
     */
    void enable(int mode)
    {
      enableMode = mode;

      // system request error line when enable mode = 1
      if (mode == 1)
        endCol = startCol = 0;

      // The screen row is saved only on the first enable, so a repeated enable cannot overwrite
      // the saved row with error line content.
      if (!displayError) // optimise out if already enabled
      {
        displayError = true;

        System.arraycopy(data, errorBufferOffset, savedScreenBuffer, 0, getModelWidth());
        System.arraycopy(attributes, errorBufferOffset, 
                         savedScreenAttributes, 0, getModelWidth());

        // When endCol is 0 the whole line is overlaid; otherwise columns startCol to endCol
        // inclusive are.
        if (endCol == 0)
        {
          System.arraycopy(errorBuffer, 0, data, errorBufferOffset, getModelWidth());
          System.arraycopy(errorAttributes, 0, attributes, errorBufferOffset, getModelWidth());
        }
        else
        {
          System.arraycopy(errorBuffer, startCol, data, errorBufferOffset + startCol, endCol - startCol + 1);
          System.arraycopy(errorAttributes, startCol, attributes, errorBufferOffset + startCol, endCol - startCol + 1);
        }
      }

      emu.screenAltered(errorBufferOffset, getModelWidth());
    }


    /**
     * Disable the error line.
     */
    void disable()
    {
      if (displayError)
      {
        displayError = false;

        // Clear the error line
        repeatSetErrorData(0, getModelWidth(), (byte) 0x20);

        // Restore the screen
        System.arraycopy(savedScreenBuffer, 0, data, errorBufferOffset, getModelWidth());
        System.arraycopy(savedScreenAttributes, 0, attributes, errorBufferOffset, getModelWidth());

        emu.screenAltered(errorBufferOffset, getModelWidth());
      }
    }


    /**
     *  Update the error line.
     *  <p>
     *  Copy the error buffer onto the screen if the error line is
     *  displayed. The whole line is always repainted.
     *
     *  @param      offset  Changed offset (not used).
     *  @param      length  Changed length (not used).
     */
    void update(int offset, int length)
    {
      if (displayError) // enabled
      {
        if (endCol == 0)
          System.arraycopy(errorBuffer, 0, data, errorBufferOffset, getModelWidth() );
        else
          System.arraycopy(errorBuffer, startCol, data, errorBufferOffset + startCol, endCol - startCol + 1);

        emu.screenAltered(errorBufferOffset, getModelWidth());
      }
    }


    /**
     *  Move the cursor to the home position in the error line.
     */

    void cursorHome()
    {
      // Column 1 of the error line, the same position where setFormatTableTo1Field starts its
      // single field.
      setCursorPositionLocal(errorLineNumber * getModelWidth() + 1, -1, -1);
    }


    /**
     *  Pad SysRequest data with 0x40s.
     */

    void padSysReqData()
    {
      int i;

      // Finds the last non-null column between 1 and width - 2. Nulls before it, in columns 1 to i
      // - 1, become 0x40, so embedded gaps are filled while trailing nulls and column 0 stay. With
      // data in columns 1 to 5 and 10 on an 80-column line, columns 6 to 9 are filled.
      for (i = getModelWidth()-2; i > 0; i--)
      {
        byte cell = getErrorData(i);

          if (cell != 0)
            break;
      }

      for (int hpos = i-1; hpos > 0; hpos--)
      {
        byte cell = getErrorData(hpos);

        if (cell == 0)
          setErrorData(hpos, (byte)0x40);
      }
    }


    /**
     *  Get the size in bytes of the data required to store the error buffer.
     *
     *  @return The size in bytes of the data required to store the error buffer.
     */
    public int getSaveInfoLength()
    {
      return 273;
    }

    /**
     *  Save details of the Error Buffer.
     *  <p>
     *  Copy details of the Error Buffer to the specified byte array starting
     *  at the specified location.
     *
     *  @param      offset    Starting location in byte array.
     *  @param      buffer    Byes array to save Error Buffer info to.
     *  @return The size in bytes of the data saved into the array.
     *  @see        restore
     */

    public int save(int offset, byte[] buffer)
    {
      // Write out the state information
      if (displayError) // enabled
        buffer[offset+0] = 0x01;
      else
        buffer[offset+0] = 0x00;

      // Follows the display flag at offset 0: three two-byte big-endian values (state, line,
      // enable mode), one byte each for startCol and endCol, then 132 bytes of error buffer and
      // 132 of saved screen row. That makes 9 + 264 = 273 bytes.
      buffer[offset+1] = (byte)(errorState >> 8);
      buffer[offset+2] = (byte)(errorState & 0xFF);
      buffer[offset+3] = (byte)(errorLineNumber >> 8);
      buffer[offset+4] = (byte)(errorLineNumber & 0xFF);
      buffer[offset+5] = (byte)(enableMode >> 8);
      buffer[offset+6] = (byte)(enableMode & 0xFF);

      buffer[offset+7] = (byte)startCol;
      buffer[offset+8] = (byte)endCol;

      // Copy the Error Buffer to the byte array
      System.arraycopy(errorBuffer, 0, buffer, offset+9, MODEL5_COLS);

      // Copy the Saved Screen Buffer to the byte array
      System.arraycopy(savedScreenBuffer, 0, buffer, offset+9+MODEL5_COLS, MODEL5_COLS);

      return 273;
    }

    /**
     *  Restore details of the Error Buffer.
     *  <p>
     *  Restore details of the Error Buffer from the specified byte array
     *  starting at the specified location.
     *
     *  @param      offset    Starting location in byte array.
     *  @param      buffer    Byes array to restore Error Buffer info from.
     *  @return The size in bytes of the data read from the array.
     *  @see        save
     */

    public int restore(int offset, byte[] buffer)
    {
      // Read back the state information
      if (buffer[offset+0] == 0x00)
        displayError = false;
      else
        displayError = true;

      errorState = ((buffer[offset+1] << 8) & 0xFF00) | (buffer[offset+2] & 0xFF);
      errorLineNumber = ((buffer[offset+3] << 8) & 0xFF00) | (buffer[offset+4] & 0xFF);
      enableMode = ((buffer[offset+5] << 8) & 0xFF00) | (buffer[offset+6] & 0xFF);
      startCol = (buffer[offset+7] & 0xFF);
      endCol = (buffer[offset+8] & 0xFF);

      // Copy the byte array to the Error Buffer
      System.arraycopy(buffer, offset+9, errorBuffer, 0, MODEL5_COLS);

      // Copy the byte array to the Saved Screen Buffer
      System.arraycopy(buffer, offset+9+MODEL5_COLS, savedScreenBuffer, 0, MODEL5_COLS);

      // Recalculate the Error Buffer Attributes
      errorBufferAttribute = D5250InternalAttr.fromDataStreamValues((byte)0x20);
      // Attributes are not part of the saved data, so each attribute byte found is carried forward
      // over the following positions, starting from the 0x20 default.
      int i;
      for (i = 0; i < MODEL5_COLS; i++)
      {
        if (D5250InternalAttr.isAttr(errorBuffer[i]))
        {
          errorBufferAttribute = D5250InternalAttr.fromDataStreamValues(errorBuffer[i]);
        }
        errorAttributes[i] = errorBufferAttribute;
      }

      // Recalculate the Saved Screen Buffer Attributes
      errorBufferAttribute = D5250InternalAttr.fromDataStreamValues((byte)0x20);
      for (i = 0; i < MODEL5_COLS; i++)
      {
        if (D5250InternalAttr.isAttr(savedScreenBuffer[i]))
        {
          errorBufferAttribute = D5250InternalAttr.fromDataStreamValues(savedScreenBuffer[i]);
        }
        savedScreenAttributes[i] = errorBufferAttribute;
      }

      return 273;
    }
  }


  /**
   *  The format table class encapsulates the functionality required
   *  by the format table.
   *  <p>
   */

  public class FormatTable
  {
    // Differnet tables, one large for 256 fields 
    // and one for 1 when SysRequest() called...
    Vector vFormat1;
    Vector vFormat256;
    Vector vCurrent;

    byte   formatId     = 0x00;
    byte   resequence     = 0x00;
    byte[]   dataIncl     = new byte[3];
    int    noOfInFields   = 0;
    int    noOfInFieldsStored = 0;

    private int fieldsToBeRestored = 0;

    // Mdt Count
    int    masterMdt      = 0;

    /**
     *  Initialise anything that is not dependent on input from the
     *  outside world.
     */
    public void init()
    {
      vFormat1 = new Vector();
      vFormat256 = new Vector();
      // Starts on the 256-field table; vFormat1 is used only after setFormatTableTo1Field.
      vCurrent = vFormat256;

      clear();
    }


    /**
     *  Clear the format table.
     *  <p>
     *  Reset the table parameters and remove all fields.
     */
    public void clear()
    {
      formatId = 0x00;
      resequence = 0x00;
      dataIncl[0] =0x00;
      dataIncl[1] =0x00;
      dataIncl[2] =0x00;
      masterMdt = 0;

      // Only the active table is emptied; the other keeps its fields.
      if (vCurrent.size() > 0) 
        vCurrent.removeAllElements();

      noOfInFields = vCurrent.size(); 
    }


    void setFormatTableTo1Field()
    {
      // Remembers the main table's field count. The main table itself is kept intact for
      // switchToAllField.
      noOfInFieldsStored = vCurrent.size();
      switchToOneField();

      if (vCurrent.size() == 0) 
      {
        insertNewField(0); // exists a field?
      }

      // The single field spans columns 1 to width - 2 of the error line. On model 2, with the
      // error line at row 23, it starts at 1841 with length 78.
      setStart(0, errorLine.getErrorLine()*getModelWidth()+1);
      setLength(0, getModelWidth()-2);
      setFFWLowByte(0, (byte)0x40); 
      setFFWHighByte(0, (byte)0x00); // fixed format word

      noOfInFields = vCurrent.size();
    }

    void restoreNoOfInFields()
    {
      noOfInFields = vCurrent.size(); 
    }

    int getNoOfInFields()
    {
      // The count is refreshed from the active table on every call, so it follows switches between
      // the two tables.
      noOfInFields = vCurrent.size();
      return noOfInFields;
    }

    void switchToAllField()
    {
      vCurrent = vFormat256;
    }

    void switchToOneField()
    {
      vCurrent = vFormat1;
    }


    void setMasterMdt(int value)
    {
      masterMdt=value;
    }


    void incrementMasterMdt()
    {
      masterMdt++;
    }

    void decreaseMasterMdt()
    {
      masterMdt--;
    }


    int getMasterMdt()
    {
      return masterMdt;
    }


    /**
     *  Set the Data Inlcude Flag mask byte.
     *
     *  @param      c   Data Inlcude Flag.
     */
    public void setDataIncl(int index, byte c)
    {
      dataIncl[index] = c;
    }


    /**
     *  Get the Data Inlcude Flag mask byte.
     *
     *  @return     Data Inlcude Flag.
     */
    public byte getDataIncluded(int index)
    {
      return dataIncl[index];
    }

    /**
     *  Set the Resequence Flag mask byte.
     *
     *  @param      c   Resequence Flag.
     */
    public void setResequence(byte c)
    {
      resequence = c;
    }


    /**
     *  The isContinuous method determines if this field continues onto
     *  the next field as a composite field.
     *
     *  @param      index   Field Index.
     */
    public boolean isContinuous(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.isContinuous();
    }

    /**
     *  The isContinuousLeft method determines if this field continues
     *  left to the previous field as a composite field.
     *
     *  @param      index   Field Index.
     */
    public boolean isContinuousLeft(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.isContinuousLeft();
    }

    /**
     *  The isContinuousRight method determines if this field continues
     *  onto the next field as a composite field.
     *
     *  @param      index   Field Index.
     */
    public boolean isContinuousRight(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.isContinuousRight();
    }

    public void setContinuous(int index, boolean continuesLeft, boolean continuesRight)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setContinuous(continuesLeft, continuesRight);
    }

    /**
     *  Set the Format Identifier Matching Byte.
     *
     *  @param      c   Format Id.
     */
    public void setFormatId(byte c)
    {
      formatId = c;
    }

    /**
     * Insert a new empty field at the specified index.
     */

    public int insertNewField(int index)
    {
      D5250FieldControlBlock field = new D5250FieldControlBlock(0,0);
      vCurrent.insertElementAt(field, index);
      noOfInFields = vCurrent.size();

      return index;
    }

    /**
     * Replace at
     */
    public int replaceNewField(int index)
    {
      D5250FieldControlBlock field = new D5250FieldControlBlock(0,0);
      vCurrent.setElementAt(field, index);
      noOfInFields = vCurrent.size();

      return index;
    }

    /**
     * A new field to remove has been identified. Shift all the values up from
     * this point down one.
     */
    public void removeField(int index)
    {
      vCurrent.removeElementAt(index);
      noOfInFields = vCurrent.size();
    }

    public void setFFWLowByte(int index, byte FfwLowByte)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setFfwLowByte(FfwLowByte);
    }

    public byte getFFWLowByte(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getFfwLowByte();
    }

    public void setFFWHighByte(int index, byte FfwHighByte)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setFfwHighByte(FfwHighByte);
    }

    public byte getFFWHighByte(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getFfwHighByte();
    }

    public boolean isFFWZero(int index)
    {
      if (getFFWLowByte(index) == (byte)0x00 && getFFWHighByte(index) == 0x00)
        return true;
      else
        return false;
    }

    public boolean isModified(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getMdt();
    }

    public void setMdt(int index, boolean bValue)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);

      // A composite field's MDT is set on all its parts: walking back until a part that does not
      // continue left, and forward until one that does not continue right. Non-continuous fields
      // met on the way are skipped.
      if (field.isContinuous())
      {
        for (int i = index; i >= 0; i--)
        {
          field = (D5250FieldControlBlock) vCurrent.elementAt(i);

          if (field.isContinuous())
          {
            field.setMdt(bValue);
            if (!field.isContinuousLeft()) // previous field unattached
              break;
          }
        }

        int limit = formatTable.getNoOfInFields();

        for (int i=index; i < limit; i++)
        {
          field = (D5250FieldControlBlock) vCurrent.elementAt(i);

          if (field.isContinuous())
          {
            field.setMdt(bValue);
            if (!field.isContinuousRight()) // last in series
              return;
          }
        }
      }
      else
      {
        field.setMdt(bValue);
      }
    }

    public boolean isBypassField(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getBypass();
    }

    public void setBypass(int index, boolean bValue)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setBypass(bValue);
    }

    public int getStart(int index)
    {
      if (index > vCurrent.size()) 
        return -1;

      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getStart();
    }

    public void setStart(int index, int start_pos)
    {
      if(index > vCurrent.size()-1) 
      {
        System.out.println("FATAL ERROR !!!!!!!!! Field doesn't exist"); 
        return;
      }
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setStart(start_pos);
    }

    public int getLength(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getLength();
    }

    public void setLength(int index, int fieldlength)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setLength(fieldlength);
    }

    public byte getResequence(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getResequence();
    }

    public void setResequence(int index, byte rsquence)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setResequence(rsquence);
    }

    public int getFirstInField()
    {
      return resequence;
    }

    public int getNextInField(int currentFieldNo)
    {
      // With resequencing off, or with a field resequence of 0, the next field is the following
      // index. Otherwise the field's resequence value names the next field.
      if (resequence == 0 || getResequence(currentFieldNo) == 0)
        return currentFieldNo + 1;
      else
        return getResequence(currentFieldNo);
    }

    public byte getSelfCheck(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getSelfCheck();
    }

    public void setSelfCheck(int index, byte sfcheck)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setSelfCheck(sfcheck);
    }

    public void setShiftType(int index, short shiftType)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setShiftType(shiftType);
    }

    public short getShiftType(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getShiftType();
    }

    public boolean isAlphabeticOnly(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);

      short shiftType = field.getShiftType();
      if (shiftType == 0x01)
        return true;
      else
        return false;
    }

    public boolean isNumericOnly(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);

      short shiftType = field.getShiftType();
      if (shiftType == 0x03)
        return true;
      else
        return false;
    }

    public boolean isDigitOnly(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);

      short shiftType = field.getShiftType();
      if (shiftType == 0x05)
        return true;
      else
        return false;
    }

    public boolean isSignedNumericField(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);

      short shiftType = field.getShiftType();
      if (shiftType == 0x07)
        return true;
      else
        return false;
    }

    public short getRightAdjMandFill(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getRightAdjMandFill();
    }

    public boolean isMandatoryFill(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);

      short setting = field.getRightAdjMandFill();
      if (setting == 0x07)
        return true;
      else
        return false;
    }

    public boolean isRightAdjustZero(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);

      short setting = field.getRightAdjMandFill();
      if (setting == 0x05) 
        return true;
      else
        return false;
    }

    public boolean isRightAdjustBlank(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);

      short setting = field.getRightAdjMandFill();
      if (setting == 0x06)
        return true;
      else
        return false;
    }

    public boolean isMandatoryEnter(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getMandatoryEnter();
    }

    public boolean isAutoEnter(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getAutoEnter();
    }

    public boolean isFieldExitRequired(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getFieldExitReq();
    }

    public boolean isDupEnabled(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getDupEnable();
    }

    public boolean isMonocase(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.getMonocase();
    }

    public void setSelectorLightPenEnabled(int index, boolean enabled)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setSelectorLightPenEnabled(enabled);
    }

    public boolean isSelectorLightPenEnabled(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.isSelectorLightPenEnabled();
    }

    public void setMagneticStripReader(int index, boolean enabled)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setMagneticStripReader(enabled);
    }

    public boolean isMagneticStripReader(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.isMagneticStripReader();
    }

    public void setForwardEdgeTriggerField(int index, boolean enable)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setForwardEdgeTriggerField(enable);
    }

    public boolean isForwardEdgeTriggerField(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.isForwardEdgeTriggerField();
    }

    public void setTransparentEntryField(int index, boolean enable)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.setTransparentEntryField(enable);
    }

    public boolean isTransparentEntryField(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      return field.isTransparentEntryField();
    }

    /**
     *  Locate the field number.
     *  <p>
     *  Locate the field number, if there are any defined fields,
     *  corresponding to the specified buffer offset.
     *
     *  @param      offset  Buffer offset.
     *  @return     Currently highlighted field number.
     */

    int getFieldNumber(final int offset)
    {
      // Binary search for the last field whose start is at or below offset, so fields must be
      // ordered by ascending start. With starts 10, 50 and 90, offset 60 gives 1 and offset 95
      // gives 2.
      if (vCurrent.size() == 0) 
        return -1;

      int first = 0;
      int last = vCurrent.size() - 1;

      while( first <= last )
      {
        int middle = (first + last) / 2;

        if( offset < getStart(middle))
        {
          middle--;
          last = middle;
        }
        else
        {
          middle++;
          first = middle;
        }   
      }

      // An offset before the first field's start maps to field 0, not -1, so callers still need
      // isInField. A result of -1 only means the active table is empty.
      if (last == -1)
        return 0;
      return last;
    }


    /**
     *  Is the specified location in the specified field.
     *  <p>
     *  Determine if the specified location in the data buffer is in
     *  the specified field.
     *
     *  @param      fieldNo Field number.
     *  @param      offset  Location to check.
     *  @return     True if location is in specified field.
     */

    boolean isInField(int fieldNo, int offset)
    {
      if (vCurrent.size() == 0) 
        return false;

      // A zero-length field defers to nptui.isInComponent, using the position just before its
      // start.
      if (getLength(fieldNo) == 0)
      {
        return nptui.isInComponent(getStart(fieldNo) - 1, offset);
      }
      else
      if (offset >= getStart(fieldNo)
        && offset <= getStart(fieldNo) + getLength(fieldNo) - 1)
        return true;
      else
        return false;
    }


    /**
     *  Is the specified location in the last field.
     *  <p>
     *  Determine if the specified location in the data buffer is in
     *  last position of the specified field.
     *
     *  @param      fieldNo Field number.
     *  @param      offset  Location to check.
     *  @return     True if location is in last position of specified field.
     */

    boolean isInLastFieldPosition(int fieldNo, int offset)
    {
      if (offset == (getStart(fieldNo) + getLength(fieldNo)-1))
        return true;
      else
        return false;
    }

    /**
     *  Get the size in bytes of the data required to store format table.
     *  <p>
     *  Get the size in bytes of the data required to store the basic
     *  format table.
     *
     *  @return The size in bytes of the data required to store format table.
     */
    public int getSaveInfoLength()
    {
      // The 9-byte header from saveParams plus 9 bytes per field block.
      return (getNoOfInFields() * 9 + 9);
    }

    public int getNoOfFieldsToBeRestored()
    {
      return fieldsToBeRestored;
    }

    /**
     *  Save basic details of the format table.
     *  <p>
     *  Copy the basic details of the format table to the specified
     *  byte array starting at the specified location.
     *
     *  @param      offset    Starting location in byte array.
     *  @param      buffer    Byes array to save format table info to.
     *  @return The size in bytes of the data saved into the array.
     *  @see        restoreParams
     */
  
    public int saveParams(int offset, byte[] buffer)
    {
      buffer[offset + 0] = (byte)(getNoOfInFields() >> 8);
      buffer[offset + 1] = (byte)(getNoOfInFields() & 0xFF);
      buffer[offset + 2] = resequence;
      buffer[offset + 3] = formatId;
      buffer[offset + 4] = dataIncl[0];
      buffer[offset + 5] = dataIncl[1];
      buffer[offset + 6] = dataIncl[2];
      buffer[offset + 7] = (byte)(masterMdt >> 8);
      buffer[offset + 8] = (byte)(masterMdt & 0xFF);
 
       return 9;
    }

    /**
     * Save the field control block for the specified field
     * @param offset Start Offset in the Buffer
     * @param buffer Buffer
     * @param index Field Index
     * @return Size of field control block
     */
    public int saveField(int offset, byte[] buffer, int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
      field.saveField(offset, buffer);

      return 9;
    }

    /**
     *  Restore basic details of the format table.
     *  <p>
     *  Restore details of the format table from the
     *  specified byte array starting at the specified location.
     *
     *  @param      offset    Starting location in byte array.
     *  @param      buffer    Byes array to restore format table info from.
     *  @return The size in bytes of the data read from the array.
     *  @see        saveParams
     */

    public int restoreParams(int offset, byte[] buffer)
    {
      // The field count is only recorded for the caller here; the fields themselves are rebuilt by
      // restoreField.
      fieldsToBeRestored = ((buffer[offset + 0] << 8) & 0xFF00) | (buffer[offset + 1] & 0xFF);
      resequence = buffer[offset + 2];
      formatId = buffer[offset + 3];
      dataIncl[0] = buffer[offset + 4];
      dataIncl[1] = buffer[offset + 5];
      dataIncl[2] = buffer[offset + 6];
      masterMdt = ((buffer[offset + 7] << 8) & 0xFF00) | (buffer[offset + 8] & 0xFF);

      return 9;
    }

    /**
     * Restore the field control block for the specified field
     * @param index Field Index
     * @param offset Offset in the Buffer
     * @param buffer Buffer
     * @return Size of field control block
     */
    public int restoreField(int index, int offset, byte[] buffer)
    {
      // An index at the end of the table appends a new block, so fields must be restored in
      // ascending order. insertElementAt rejects an index beyond the current size.
      if (index < getNoOfInFields())
      {
        D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);
        field.restoreField(offset, buffer);
      }
      else
      {
        D5250FieldControlBlock field = new D5250FieldControlBlock(0, 0);
        vCurrent.insertElementAt(field, index);
        field = (D5250FieldControlBlock) vCurrent.elementAt(index);
        field.restoreField(offset, buffer);
      }

      return 9;
    }

    /**
     * Dump all format table fields
     */
    public void dumpFormatTable()
    {
      System.out.println("-----------------------------------------------------------");
      for (int index = 0; index < getNoOfInFields(); index++)
      {
        dumpFormatTableField(index);
      }
    }

    /**
     * Dump format table field
     * @param index index of the field control block
     */
    public void dumpFormatTableField(int index)
    {
      D5250FieldControlBlock field = (D5250FieldControlBlock) vCurrent.elementAt(index);

      System.out.println(" Field index = " + index);
      System.out.println(" Start location = " + field.getStart());
      System.out.println(" length  = " + field.getLength());
      System.out.println(" Resequence = " + field.getResequence());
      System.out.println(" ContinuesLeft = " + field.isContinuousLeft());
      System.out.println(" ContinuesRight = " + field.isContinuousRight());
      System.out.println(" SelfCheck = " + field.getSelfCheck());
      System.out.println(" Shift = " + field.getShiftType());
      System.out.println(" RightAdjustMandFill = " + field.getRightAdjMandFill());
      System.out.println(" isMandatoryEnter = " + field.getMandatoryEnter());
      System.out.println(" isModified = " + field.getMdt());
      System.out.println(" isBypassField = " + field.getBypass());
      System.out.println(" shift Type = " + field.getShiftType());
      System.out.println(" isAutoEnter = " + field.getAutoEnter());
      System.out.println(" isFieldExitRequired = " + field.getFieldExitReq());
      System.out.println(" isDupEnabled = " + field.getDupEnable());
      System.out.println(" isMonocase = " + field.getMonocase());
      System.out.println(" isSelectorLightPenEnabled = " + field.isSelectorLightPenEnabled());
      System.out.println(" isForwardEdgeTriggerField = " + field.isForwardEdgeTriggerField());
      System.out.println(" isMagneticStripReader = " + field.isMagneticStripReader());
      System.out.println(" isTranparentEntryField = " + field.isTransparentEntryField());
      System.out.println(" FFW = " + field.getFfw());
      System.out.println(" FFW LOW BYTE = " + field.getFfwLowByte());
      System.out.println(" FFW HIGH BYTE = " + field.getFfwHighByte());
      System.out.println("-----------------------------------------------------------");
    }

  }

  /**
   * Gets the location of the start of the inputfield group
   */
  int beginingOfField(int fieldNo)
  {
    // For a continuation part, walks back to the part that continues right but not left and
    // returns its start.
    if (formatTable.isContinuousLeft(fieldNo))
    {
      for (fieldNo--; fieldNo >=0; fieldNo--)
      {
        if (formatTable.isContinuousRight(fieldNo) && !formatTable.isContinuousLeft(fieldNo))
          break;
      }
    }
    return formatTable.getStart(fieldNo);
  }

  /**
   * Gets the last pos of the inputfield group
   */
  int endOfField(int fieldNo)
  {
    // Returns the exclusive end of the group, which is the end of its last part. Parts at 100
    // (length 10) and 200 (length 5) give 205.
    if (formatTable.isContinuousRight(fieldNo))
    {
      int limit = formatTable.getNoOfInFields();

      for (fieldNo++; fieldNo < limit; fieldNo++)
      {
        if (formatTable.isContinuousLeft(fieldNo) && !formatTable.isContinuousRight(fieldNo))
          break;
      }
    }
    return formatTable.getStart(fieldNo) + formatTable.getLength(fieldNo);
  }

  /**
   * Gets the previous position in the field
   */
  int previousInField(int pos)
  {
    int fieldNo = formatTable.getFieldNumber(pos);

    // At the first position of a continuation part, the previous position is the last position of
    // the nearest earlier composite part. Anywhere else it is simply pos - 1.
    if (formatTable.isContinuous(fieldNo) && pos==formatTable.getStart(fieldNo) &&
      formatTable.isContinuousLeft(fieldNo))
    {
      for (fieldNo--; fieldNo >=0; fieldNo--)
      {
        if (formatTable.isContinuous(fieldNo))
          break;
      }

      return formatTable.getStart(fieldNo) + formatTable.getLength(fieldNo) - 1;
    }
    else // inside field
    {
      return pos - 1;
    }
  }

  /**
   * Gets the next position in the field
   */
  int nextInField(int pos)
  {
    int fieldNo = formatTable.getFieldNumber(pos);

    // Mirrors previousInField: from the last position of a part that continues right, jump to the
    // start of the next composite part.
    if (formatTable.isContinuous(fieldNo) && 
        pos == formatTable.getStart(fieldNo) + formatTable.getLength(fieldNo) - 1 &&
        formatTable.isContinuousRight(fieldNo))
    {
      int limit = formatTable.getNoOfInFields();

      for (fieldNo++; fieldNo < limit; fieldNo++)
      {
        if (formatTable.isContinuous(fieldNo))
          break;
      }

      return formatTable.getStart(fieldNo);
    }
    else // inside field
    {
      return pos + 1;
    }
  }

  /**
   * Gets the start location of the previous part of a composite field
   */
  int getPrevContinuousFieldPos(int offset)
  {
    int fieldNo;

    // Returns -1 unless offset lies in a part continuing left whose predecessor continues right.
    fieldNo = formatTable.getFieldNumber(offset);

    if(!formatTable.isInField(fieldNo, offset))
      return -1;

    if(!formatTable.isContinuousLeft(fieldNo))
      return -1;

    offset = formatTable.getStart(fieldNo);
    offset = previousInField(offset);

    fieldNo = formatTable.getFieldNumber(offset);

    if(!formatTable.isContinuousRight(fieldNo))
      return -1;

    return formatTable.getStart(fieldNo);
  }

  /**
   * Gets the start location of the next part of a composite field
   */
  int getNextContinuousFieldPos(int offset)
  {
    int fieldNo;

    // Returns -1 unless offset lies in a part continuing right whose successor continues left.
    fieldNo = formatTable.getFieldNumber(offset);
    if(!formatTable.isInField(fieldNo, offset))
     return -1;

    if(!formatTable.isContinuousRight(fieldNo))
      return -1;

    offset = formatTable.getStart(fieldNo) + formatTable.getLength(fieldNo)-1;
    offset = nextInField(offset);

    fieldNo = formatTable.getFieldNumber(offset);

    if(!formatTable.isContinuousLeft(fieldNo))
      return -1;

    return formatTable.getStart(fieldNo);
  }
}
