/*
 * Parses the host's outbound 5250 data stream one byte at a time as a resumable state machine, so
 * a record split across several calls to processOutboundDataStream continues where the previous
 * call stopped. The field outPendingState holds the parser's position. ESC_PENDING expects the
 * 0x04 escape, and CMD_PENDING reads the command byte and records it in the SNA object. Every
 * later state is routed by that stored command to writeToDisplay, wsfQuery, readFlds,
 * clearUnitAlt, writeErrorCode, roll or the inline restore-screen branch. These handlers update
 * the presentation space, its format table and error line, the keyboard state and the NPTUI
 * object, and a nonzero return code aborts the buffer with a D5250DataStreamError. When the SNA
 * layer reports the last element of a chain, the final state decides whether the record ended
 * cleanly, finishes a pending write to display, or applies buffered NPTUI restore data.
 */
package com.fentaza.iConnect.acl.emu;

import com.fentaza.iConnect.acl.ACL;
import com.fentaza.iConnect.acl.util.SessionOwner;

import java.io.ByteArrayOutputStream;

/**
 * This class processes the outbound 5250 DataStream received from the host.
 */
final class D5250Outbound implements ACL
{
    /**
     * Emulator that owns this parser. The constructor sets it, init uses it to fetch the
     * collaborators below, and it is called directly for sound, clearing and input-inhibit
     * updates.
     */
    private D5250Emu emu;
    /**
     * Collaborators fetched from the emulator by init. They stay null until init runs, so init
     * must come before clear or any data stream.
     */
    private D5250Oia oia;
    private D5250PS ps;
    private D5250Inbound inbound;
    private D5250Input input;
    private D5250Sna sna;
    private D5250Nptui nptui;
    private SessionOwner sessionOwner;

    /**
     * Parser states stored in outPendingState. processOutboundDataStream handles ESC_PENDING,
     * CMD_PENDING and the two error-window column states itself. Every other state is interpreted
     * by the handler picked from the current SNA command, so the same value can stand for
     * different positions under different commands.
     */
    public final static int ESC_PENDING = 0;
    public final static int CMD_PENDING = 1;
    public final static int CC_PENDING = 2;
    public final static int LUCB_PENDING = 3;
    public final static int FAR_PENDING = 4;
    public final static int RLEN_PENDING = 5;
    public final static int ROLL_PENDING = 6;
    public final static int ROW_PENDING = 7;
    public final static int COL_PENDING = 8;
    public final static int BYTE_PENDING = 9;
    public final static int LEN_PENDING = 10;
    public final static int RSRV_PENDING = 11;
    public final static int FRMT_PENDING = 12;
    public final static int RESQ_PENDING = 13;
    public final static int ERRL_PENDING = 14;
    public final static int DIN0_PENDING = 15;
    public final static int DIN1_PENDING = 16;
    public final static int DIN2_PENDING = 17;
    public final static int GRBG_PENDING = 18;
    public final static int FFW0_PENDING = 19;
    public final static int FFW1_PENDING = 20;
    public final static int FCW0_PENDING = 21;
    public final static int FCW1_PENDING = 22;
    public final static int FLEN_PENDING = 23;
    public final static int PARM_PENDING = 24;
    public final static int LSID_PENDING = 25;
    public final static int PAGE_PENDING = 26;
    public final static int TDLEN1_PENDING = 27;
    public final static int TDLEN2_PENDING = 28;
    public final static int TDDATA_PENDING = 29;
    public final static int SCREEN_PENDING = 30;
    public final static int FFT_PENDING = 31;
    public final static int DATA_PENDING = 32;
    public final static int EALEN_PENDING = 33;
    public final static int EAATTR_PENDING = 34;
    public final static int WDSFLEN1_PENDING = 35;
    public final static int WDSFLEN2_PENDING = 36;
    public final static int WDSFDATA_PENDING = 37;
    public final static int START_COL_PENDING = 38;
    public final static int END_COL_PENDING = 39;
    public final static int NPTUI_PENDING = 40;

    /**
     * Current parser state. It persists across calls so that a command split over several data
     * buffers resumes mid-field; setOutPendingState lets the caller reset it.
     */
    private int outPendingState;

    /**
     * Field control words written with the first FCW byte in the high half and the second in the
     * low half. For example, FCW_SELFCHECK10 is the pair 0xB1, 0xA0, one of the two self-check
     * pairs that FLEN_PENDING accepts.
     */
    private static final int FCW_RESEQUENCEMASK =           0x8000;
    private static final int FCW_MAGNETICREADER =           0x8101; 
    private static final int FCW_SELLIGHTPEN =              0x8102; 
    private static final int FCW_MAGANDSEL =                0x8103;
    private static final int FCW_SELLIGHTPENATT =           0x8106;
    private static final int FCW_IDEOGRAPHICONLY =          0x8200;
    private static final int FCW_IDEOGRAPHICEITHER =        0x8240;
    private static final int FCW_IDEOGRAPHICOPEN =          0x8280;
    private static final int FCW_IDEOGRAPHICOPEN2 =         0x82C0;
    private static final int FCW_TRANSPARENCYMASK =         0x8400;
    private static final int FCW_FWDEDGETRIGGER =           0x8501;
    private static final int FCW_SELFCHECK11 =              0xB140;
    private static final int FCW_SELFCHECK10 =              0xB1A0;

    /**
     * Command bytes read in CMD_PENDING and later matched against sna.getCommand() to route the
     * bytes that follow the command.
     */
    public final static byte CLR_FRM_TBL = (byte) 0x50;
    public final static byte CLR_UNIT = (byte) 0x40;
    public final static byte CLR_UNITALT = (byte) 0x20;
    public final static byte RESTORE_SCR = (byte) 0x12;
    public final static byte RESTORE_PARTIAL = (byte) 0x13;
    public final static byte ROLL = (byte) 0x23;
    public final static byte WR_ERR_CODE = (byte) 0x21;
    public final static byte WR_ERR_CODE_TO_WIN = (byte) 0x22;
    public final static byte WR_TO_DISPLAY = (byte) 0x11;
    public final static byte COPY_TO_PRT = (byte) 0x16;
    public final static byte RESEQUENCE = (byte)0x80; // resequence attribute
    public final static byte SELF_CHECK = (byte) 0xB1;
    /**
     * Set when a move-cursor (0x14) or insert-cursor (0x13) order arrives during a write to
     * display. At the end of the command they decide whether the cursor is sent home and whether a
     * home position is searched for; clear() resets both.
     */
    private boolean mcOrderReceived = false;
    private boolean icOrderReceived = false;

    /**
     * Zero means the last set-buffer-address order named column 0, the spot before the first
     * screen position. Field attributes then go to the out-of-screen attribute instead of the
     * buffer. This is the single byte that save and restore handle.
     */
    private byte sbacol = 0;	// set buffer address column number

    /**
     * Internal attribute stamped on each data byte written. A data byte recognised as an attribute
     * replaces it, and clear and each new write to display reset it to the value derived from
     * 0x20.
     */
    private int currentAttribute = D5250InternalAttr.fromDataStreamValues((byte) 0x20);
    private int currentAttrPosition = 0;
    /**
     * True when the field being defined by a start-of-field order is a fresh or FFW-zero entry in
     * the format table rather than a redefinition. FLEN_PENDING chooses its validation path by
     * this flag.
     */
    private boolean newField = false;

    /**
     * Three parameter bytes of a roll command: direction and travel, then top line, then bottom
     * line.
     */
    private byte[] rollData = new byte[3];
    /**
     * Two length bytes of a write structured field query, filled while icount counts down from 2.
     */
    private byte[] wsflen = new byte[2];
    private byte[] len = new byte[2];
    private byte[] fcw = new byte[2];
    private byte[] ffw = new byte[2];
    /**
     * FFW of the first segment of a continued entry field, copied back into ffw when later
     * segments (FCW second byte 2 or 3) arrive.
     */
    private byte[] continuousFfw = new byte[2];
    /**
     * Two control characters of a write to display. wrcc[0] is processed as soon as both have
     * arrived, and wrcc[1] when the command ends.
     */
    private byte[] wrcc = new byte[2];
    private byte order = 0; // last order code received

    // byte counts
    private int icount = 0;
    /**
     * Length of the screen area treated as changed. Most errors and command endings set it to the
     * full model size, and roll raises it to cover the rolled region.
     */
    private int screenChangedLength = 0;

    // row and column of the current address
    private int row = 0;
    private int col = 0;

    // to be used for RA &EA
    private int raLast = 0;
    /**
     * Last linear buffer address, inclusive, for repeat-to-address (raLast) and erase-to-address
     * (eaLast).
     */
    private int eaLast = 0;

    // transparent data byte count
    private int tdCount = 0;

    /**
     * Body of a write-to-display structured field after its two length bytes. wdsfCount counts the
     * bytes still missing.
     */
    private byte[] wdsfBuffer = null;
    private int wdsfCount = 0;

    /**
     * Number of format-table fields restored so far during a restore screen. leftOverBytes holds
     * the start of a 9-byte field entry that was cut off at the end of a buffer.
     */
    private int fftFieldsRestored = 0;
    private byte leftOverBytes[] = null;

    private byte weaType = 0;
    private byte weaAttr = 0;

    /**
     * Zero-based column window in the error line for write error code to window.
     */
    private int startCol = 0;
    private int endCol = 0;

    /**
     * Collects every byte after the screen image of a restore screen; the bytes are handed to
     * nptui at the end of the chain.
     */
    private ByteArrayOutputStream nptuiRestoreBuffer;
    
    /**
     * Stores the emulator only. init must be called afterwards, once the emulator can supply its
     * other parts.
     */
    D5250Outbound(D5250Emu emu)
    {
	this.emu = emu;
    }

    /**
     * Caches the emulator's components in fields. Every processing method relies on them, so this
     * must run before the first data stream.
     */
    void init()
    {
	oia = emu.getOIA();
	ps = emu.getPS();
	inbound = emu.getInbound();
	input = emu.getInput();
	sna = emu.getSNA();
	nptui = emu.getNPTUI();
	sessionOwner = emu.getSessionOwner();
    }

    /**
     * Resets the attribute, the out-of-screen attribute, sbacol and the cursor-order flags; clear
     * format table and start of header both call it. Setting sbacol to 1 makes later field
     * attributes land in the buffer until a set buffer address names column 0.
     */
    void clear()
    {
	currentAttribute = D5250InternalAttr.fromDataStreamValues((byte) 0x20);
	ps.setOutOfScrAttr((byte) 0x20);
	sbacol = 1;
	icOrderReceived = false;
	mcOrderReceived = false;
    }

    public void setOutPendingState(int state)
    {
	outPendingState = state;
    }

    /**
     * Size in bytes of the state that save writes and restore reads, which is only sbacol.
     */
    public int getSaveInfoLength()
    {
	return 1;
    }

    public int save(int offset, byte buffer[])
    {
	buffer[offset + 0] = sbacol;

	return 1;
    }

    /**
     * Reads back the byte written by save and returns how many bytes it consumed. The
     * restore-screen branch uses this return value to advance pos.
     */
    public int restore(int offset, byte buffer[])
    {
	sbacol = buffer[offset + 0];

	return 1;
    }

    /**
     * Process an outbound DataStream
     * 
     * @param data the outbound DataStream
     * @return	 null, if data was processed successfully.
     *			 Nonnull, the corresponding error, in which case data 
     *              is not processed completely.
     */
    D5250DataStreamError processOutboundDataStream(byte[] data)
    {
	// rc holds a handler's nonzero code, which becomes the second argument of the returned error.
	// The first argument is 4099 for a bad command or query and 4101 for failures inside a
	// command.
	int rc = 0;
	// Stays null, because every error leaves the method early through a return; reaching the end
	// therefore means success.
	D5250DataStreamError dataStreamError = null;
	int pos;
	int count = 0;
	byte c;

	// The restore branches advance pos inside the loop when they read several bytes at once,
	// leaving it on the last consumed byte; the loop increment then steps past it.
	for (pos = 0; pos < data.length; pos++)
	{
	    // get a byte from data stream
	    c = data[pos];

	    switch (outPendingState)
	    {
		// A record must begin with the 0x04 escape, and any other byte rejects the whole buffer.
		case ESC_PENDING:
		    switch (c)
		    {
			case 0x04:
			    outPendingState = CMD_PENDING;
			    continue;

			default:
			    // without the escape character the DataStream
			    //  will be considered invalid.
			    return(new D5250DataStreamError(4099, 257));
		    } // eo switch(data[pos])

		case CMD_PENDING:
		    // Recording the command first lets later bytes be routed by sna.getCommand(). Some
		    // cases below overwrite it again.
		    sna.setCommand(c);

		    switch (c)
		    {
			// all read operations
			case 0x42:	// read input fields
			case 0x52:	// read mdt fields
			case ((byte) 0x82): // read mdt fields alt

			    // Read commands only store their two control bytes. readFlds collects the bytes
			    // that follow and hands them, with a read type, to the SNA object.
			    sna.setDelayedCommand(c);
			    outPendingState = CC_PENDING;
			    icount = 2;
			    continue;

			case 0x72:
			case ((byte) 0x83):

			    // These commands are accepted only when the SNA layer marks the last element with
			    // change of direction. They carry no data here, so parsing waits for the next
			    // escape.
			    if (sna.outLastElm && sna.outChangeDir)
			    {
				outPendingState = ESC_PENDING;
				continue;
			    } else
			    {
				return(new D5250DataStreamError(2089, 256));
			    }

			case ((byte) 0xF3):	// write structured field (query)
			    outPendingState = LEN_PENDING;
			    icount = 2;
			    continue;

			case 0x02:
			    // 0x02 must also be the last byte of the buffer, since pos >= data.length - 1
			    // holds only when nothing follows it.
			    if (sna.outLastElm && sna.outChangeDir && pos >= data.length - 1)
				return null;
			    else
				return(new D5250DataStreamError(2089, 256));

			case 0x03:
			    if (sna.outLastElm && sna.outChangeDir)
				return null;
			    else
				return(new D5250DataStreamError(2089, 256));

			case WR_TO_DISPLAY:
			    {
				// In keyboard state 4 or 5, the format table is switched back to all fields and
				// the error line is cleared before the write. popKeyboardState returns the earlier
				// state, and input inhibit is lifted unless that state was 3 or the keyboard is
				// temporarily locked.
				int state = input.getKeyboardState();
				if (state == 5 || state == 4)
				{
				    ps.formatTable.switchToAllField();	// get all field when enter restore mode
				    ps.formatTable.restoreNoOfInFields();	// re-setup no_of_in_fields.
				    ps.errorLine.disable();
				    ps.errorLine.update(0, ps.getModelWidth());
				    // if not locked, input inhibit as well as field bits DC00-DFFF updated.
				    if (input.popKeyboardState() != 3 && !input.isTemporarilyLocked())
					emu.updateInputInhibit(0x00);
				}
				// Two control characters follow, and writeToDisplay stores them in wrcc while
				// icount counts down from 2. Each write to display starts at buffer address 0 with
				// the reset attribute.
				outPendingState = CC_PENDING;
				icount = 2;
				ps.setBufferAddress(0);
				currentAttribute = D5250InternalAttr.fromDataStreamValues((byte) 0x20);
				continue;
			    }

			case RESTORE_SCR:
			    break;

			case RESTORE_PARTIAL:
			    // Restore partial is recorded again as restore screen so the default branch
			    // handles it. pos += 2 skips the two bytes after the command byte before the loop
			    // increment.
			    sna.setCommand((byte) 0x12);	// treat restore partial as restore screen
			    pos += 2;
			    break;

			case CLR_UNITALT:
			    // The next byte is the clear-unit-alternate parameter, which clearUnitAlt checks.
			    outPendingState = PARM_PENDING;
			    continue;

			case WR_ERR_CODE:
			    {
				// Error code data is written into the error line. A pending AID is dropped and
				// keyboard state 3 moves to state 1. The buffer address is placed at the start of
				// the error line row, and icount 0 records that no data byte has arrived yet.
				outPendingState = DATA_PENDING;
				input.setOutstandingAid(false);
				if (input.getKeyboardState() == 3)
				{
				    input.setWarned(false);
				    input.setKeyboardState(1);
				    if (!input.isTemporarilyLocked())
				    {
					emu.updateInputInhibit(0x00);
				    }
				}

				ps.errorLine.setStartEndCols(0,0);
				input.exitPrehelp();
				icount = 0;
				ps.setBufferAddress(ps.getModelWidth() * ps.errorLine.getErrorLine());
				// always cause sound, model has not been changed yet
				emu.sound(2);
				continue;
			    }

			case WR_ERR_CODE_TO_WIN:
			    // Two column bytes follow, handled by START_COL_PENDING and END_COL_PENDING before
			    // the command dispatch.
			    outPendingState = START_COL_PENDING;
			    continue;		// fetch next character in buffer

			case ROLL:	// roll command
			    outPendingState = ROLL_PENDING;
			    // roll collects three parameter bytes into rollData, using icount to index them.
			    icount = 3;
			    continue;

			case CLR_UNIT:

			    sna.setCommand((byte) 0x00);
			    // The same exit from keyboard states 4 and 5 as for write to display, except that
			    // the error line also moves back to the last row and its state is reset.
			    if (input.getKeyboardState() == 4 || input.getKeyboardState() == 5)
			    {
				ps.formatTable.switchToAllField();	// get all field when enter restore mode
				ps.formatTable.restoreNoOfInFields();	// re-setup no_of_in_fields.
				ps.errorLine.disable();
				ps.errorLine.setErrorLine(ps.getModelHeight() - 1);
				ps.errorLine.setErrorState(0);
				ps.errorLine.update(0, ps.getModelWidth());
				// if not locked, input inhibit as well as field bits DC00-DFFF updated.
				if (input.popKeyboardState() != 3 && !input.isTemporarilyLocked() )
				    emu.updateInputInhibit(0x00);
			    }

			    // The keyboard goes to state 3 with insert off and input inhibited. processWtdCC2
			    // can later move it back to state 1.
			    input.resetKeyboardState(3);
			    emu.updateInsert(0);
			    emu.updateInputInhibit(1);
			    // A screen in model 5 is cleared and then set to model 2; screens in other models
			    // are only cleared.
			    if (ps.getScreenModel() == 5)
			    {
				emu.clear();
				ps.setScreenModel(2);
			    } else
				emu.clear();
			    screenChangedLength = ps.getModelSize();
			    outPendingState = ESC_PENDING;
			    continue;

			case CLR_FRM_TBL:	// clear format table
			    // Clear format table keeps the screen content but empties both format tables. It
			    // sets the cursor home to row 0, column 1 and moves the cursor there. The later
			    // clear() resets the attribute, sbacol and the cursor-order flags.
			    outPendingState = ESC_PENDING;
			    sna.setCommand((byte) 0x00);
			    input.resetKeyboardState(3);
			    emu.updateInsert(0);
			    emu.updateInputInhibit(1);
			    ps.errorLine.setErrorLine(ps.getModelHeight() - 1);
			    ps.formatTable.clear(); // initialize format table.
			    nptui.clearFormatTable();
			    ps.setCursorVertHomePosition(0);       
			    ps.setCursorHorzHomePosition(1);
			    ps.cursorHome();
			    ps.setCursorStyle(1);
			    // clear mc and ic order flags
			    clear();
			    input.setOutstandingAid(false);
			    continue;

			case 0x62:
			case 0x66:
			    // As for 0x02, the command must be the last byte of the buffer.
			    if (sna.outLastElm && sna.outChangeDir && pos >= data.length-1)
				return null;
			    else
				return(new D5250DataStreamError(2089, 256));

			default:
			    // expected write command, but command not in
			    // recognizable list
			    return(new D5250DataStreamError(4099, 257));
		    }	// eo switch(data)

		    // init "enter restore mode" state processing
		    outPendingState = LUCB_PENDING;
		    // The counter is reset because FFT_PENDING compares it with the number of fields
		    // announced in the restore data.
		    fftFieldsRestored = 0;
		    ps.formatTable.clear(); // initialize format table.
		    nptui.clear();
		    break;

		case START_COL_PENDING:
		    {
			// get starting col in error line to accept data
			if ((c & 0xFF) == 0 || (c & 0xFF) > ps.getModelWidth())
			{
			    return(new D5250DataStreamError(4099, 290));
			}
			// Stored zero-based, so a column byte of 1 gives startCol 0. A byte of 0, or one
			// beyond the model width, returns 290.
			startCol = (c & 0xFF) - 1;
			outPendingState = END_COL_PENDING;
		    }
		    break;

		case END_COL_PENDING:
		    {
			// get ending col in error line to accept data
			if ((c & 0xFF) == 0 || (c & 0xFF) > ps.getModelWidth())
			{
			    return(new D5250DataStreamError(4099, 290));
			}
			endCol = (c & 0xFF) - 1;
			// The window must span at least two columns, because end must exceed start. For
			// example, start byte 5 with end byte 5 returns 290.
			if (endCol <= startCol)
			{
			    return(new D5250DataStreamError(4099, 290));
			}

			// The same unlock and alarm as write error code, but the error line is limited to the
			// window and the buffer address starts at startCol within the error line row.
			outPendingState = DATA_PENDING;
			input.setOutstandingAid(false);
			if (input.getKeyboardState() == 3)
			{
			    input.setWarned(false);
			    input.setKeyboardState(1);
			    if (!input.isTemporarilyLocked())
			    {
			      emu.updateInputInhibit(0x00);
			    }
			}
			ps.errorLine.setStartEndCols(startCol, endCol);
			input.exitPrehelp();
			icount = 0;
			ps.setBufferAddress(ps.getModelWidth() * ps.errorLine.getErrorLine() + startCol);
			// always cause sound, model has not been changed yet
			emu.sound(2);
		    }
		    break;

		default:

		    // now process outbound data based on what command type we have.

		    switch (sna.getCommand())
		    {
			case ((byte) 0x82):	// read mdt fields (ALT)
			case ((byte) 0x42):	// read input fields
			case ((byte) 0x52):	// read modified fields

			    readFlds(c);
			    continue;

			case ((byte) 0xF3):	// query command (outbound)

			    rc = wsfQuery(c);

			    if (rc != 0)
			    {
				// rc contains error to be processed
				// make sure a good value of screen_changed_length
				screenChangedLength = ps.getModelSize();
				return(new D5250DataStreamError(4099, rc));
			    }
			    continue;

			case WR_TO_DISPLAY:

			    rc = writeToDisplay(c);

			    if (rc != 0)
			    {
				// A failed write also drops any pending AID before the error is reported.
				input.setOutstandingAid(false);
				// rc contains error to be processed
				// make sure a good value of screen_changed_length
				screenChangedLength = ps.getModelSize();
				return(new D5250DataStreamError(4101, rc));
			    }
			    continue;

			case RESTORE_SCR:
			    {
				// a partial restore is formatted like the restore screen message,
				// so it is handled as a restore screen.
				int readbytes = 0;

				// The restore stream is read in stages. In LUCB_PENDING each component restores
				// its saved block and returns its length. The format-table count is taken minus
				// one because the loop increment also advances pos.
				if (outPendingState == LUCB_PENDING)
				{
				    // The blocks are consumed in this fixed order (input, sna, oia, this parser,
				    // error line, format-table parameters), so the restore data must carry them in
				    // the same order.
				    readbytes= input.restore(pos,data);
				    pos += readbytes;

				    readbytes= sna.restore(pos,data);
				    pos += readbytes;

				    readbytes= oia.restore(pos,data);
				    pos += readbytes;

				    readbytes= restore(pos,data);
				    pos += readbytes;

				    readbytes= ps.errorLine.restore(pos,data);
				    pos += readbytes;

				    readbytes = ps.formatTable.restoreParams(pos,data);
				    pos += readbytes -1;
				    outPendingState = FFT_PENDING; //Ready for Format Table processing
				}
				else if (outPendingState == FFT_PENDING)
				{
				    // A 9-byte field entry split across two buffers is rebuilt from the saved tail
				    // of the previous buffer and the head of this one. For example, 4 saved bytes
				    // take 5 bytes from data, and pos moves 4 further so the loop increment lands
				    // just past them.
				    if (leftOverBytes != null)
				    {
					byte[] tempbuffer =  new byte[9];
					System.arraycopy(leftOverBytes, 0, tempbuffer, 0, leftOverBytes.length);
					System.arraycopy(data,pos,tempbuffer,leftOverBytes.length,9 - leftOverBytes.length);
					pos += 9 - leftOverBytes.length-1;
					readbytes = ps.formatTable.restoreField(fftFieldsRestored,0,tempbuffer);
					fftFieldsRestored++;
					leftOverBytes = null;
					tempbuffer = null;
				    }
				    else if (ps.formatTable.getNoOfFieldsToBeRestored() > 0 )
				    {     //If no of fields to be restored is > 0 then process the next field
					// The entry is restored in place only when more than nine bytes remain.
					// Otherwise the rest of the buffer is kept in leftOverBytes, and pos jumps to
					// the last byte so the loop ends.
					if (pos + 9 < data.length)
					{
					    readbytes = ps.formatTable.restoreField(fftFieldsRestored,pos,data);
					    pos += readbytes -1;
					    fftFieldsRestored++;
					}
					else //Waiting on more data to come in
					{
					    leftOverBytes = new byte[data.length-pos];
					    System.arraycopy(data,pos,leftOverBytes,0, data.length-pos);
					    pos+= data.length -pos -1;
					}
				    }
				    else
				    {
					outPendingState = SCREEN_PENDING; //Change to processing the Screen data.
					pos--;
				    }
				    // Once the counter reaches the announced number, the next byte begins the
				    // screen parameters.
				    if (fftFieldsRestored == ps.formatTable.getNoOfFieldsToBeRestored())
				    {
					outPendingState = SCREEN_PENDING; //Change to processing the Screen data.
				    }
				}
				else if (outPendingState == SCREEN_PENDING)
				{
				    // After the screen parameters, icount is set to the screen size and counts
				    // down the cells that restoreScreen has still to fill.
				    readbytes = ps.restoreParams(pos,data);
				    pos += readbytes -1;
				    icount = ps.getModelSize();
				    outPendingState  = FAR_PENDING;
				}
				else if (outPendingState == NPTUI_PENDING)  {
				    // Everything after the screen image is collected here and applied at the end
				    // of the chain.
				    restoreNptui(data[pos]);
				}
				else {
				    rc = restoreScreen(data[pos]);

				    if (rc != 0)
				    {
					screenChangedLength = ps.getModelSize();
					return new D5250DataStreamError(4101, rc);
				    }
				}
			    }
			    break;

			case CLR_UNITALT:

			    rc = clearUnitAlt(c);

			    if (rc != 0)
			    {
				// make sure a good value of screen_changed_length
				screenChangedLength = ps.getModelSize();
				return(new D5250DataStreamError(4101, rc));
			    }
			    continue;

			case WR_ERR_CODE:
			case WR_ERR_CODE_TO_WIN:

			    rc = writeErrorCode(c);

			    if (rc != 0)
			    {
				// rc contains error to be processed
				// make sure a good value of screen_changed_length
				screenChangedLength = ps.getModelSize();
				return(new D5250DataStreamError(4101, rc));
			    }
			    continue;

			case ROLL:

			    rc = roll(c);

			    if (rc != 0)
			    {
				// make sure a good value of screen_changed_length
				screenChangedLength = ps.getModelSize();
				return(new D5250DataStreamError(4101, rc));
			    }
			    continue;

			default:
			    continue;

		    }	// eo switch(sna.getCommand())
	    }	// eo switch(outPendingState)
	}	// eo for

	// The record is checked for completeness only at the last element of a chain in chain state 2.
	// Otherwise the current state is kept for the next buffer.
	if (sna.getLastElement() && sna.getChainState() == 2)
	{
	    // nptui and the emulator are notified before the final state is checked, so this happens
	    // even when an error is returned below.
	    nptui.endOfData();
	    // with this we can update irq status in emu thread
	    emu.updateDataReceived(1);

	    switch (outPendingState)
	    {
		case ESC_PENDING: 	// clean record mark. ready to accept new command
		case CMD_PENDING:

		    // everything is fine
		    break;

		// A write to display that ended without a trailing escape is finished here. The second
		// control character is applied, the cursor is homed under the same conditions as at the
		// escape order, and the whole screen is reported as altered.
		case DATA_PENDING:

		    switch (sna.getCommand())
		    {
			case ((byte) 0x11):		// wrt2Disp

			    processWtdCC2(wrcc[1]);

			    if (!mcOrderReceived && (input.getPrevKeyboardState() == 3 || input.getKeyboardState()== 3))
			    {
				if (!icOrderReceived)
				    ps.findCursorHomePosition();

				ps.cursorHome();
			    }
			    ps.updateCursor();

			    screenChangedLength = ps.getModelSize();
			    emu.screenAltered(0, ps.getModelSize());
			    break;

			case 0x21:		//wrt Err code - this command can be of size zero
			case 0x22:		//wrt Err code to window
			    // writeErrorCode sets icount to 1 when a data byte or an insert cursor arrives, so
			    // 0 means neither came.
			    if (icount == 0)
			    {
				return(new D5250DataStreamError(4101, 289));
			    }
			    break;

			default:
			    break;
		    }
		    break;

		case NPTUI_PENDING:
		    // A restore screen ends here. The collected bytes are applied, and only if nptui
		    // accepts them does completeRestore set the inhibit and redraw.
		    if (!applyRestoreNptui()) {
			return(new D5250DataStreamError(4101, 289));
		    }
		    completeRestore();
		    break;

		default:
		    // incomplete WTD? incomplete WEC? incomplete TD?
		    // improper function sequencing ?
		    // unexpected record mark ?
		    // anyway, screen undefined
		    {
			// make sure a good value of screen_changed_length
			screenChangedLength = ps.getModelSize();
			return(new D5250DataStreamError(4101, 289));
		    }
	    }
	}	// eo if(sna.getChainState() == 2)
	// Null means the buffer was processed without error.
	return dataStreamError;
    }

    /**
     * Process a write to display command
      *
     * @param c		a byte to be processed
     * @return         	0, byte processed successfully
     *			nonzero, the corresponding error code
     */
    private int writeToDisplay(byte c)
    {
	int fieldno = 0;
	int length = 0;

	switch (outPendingState)
	{
	    case CC_PENDING:

		// wrcc[2 - icount] fills index 0 and then index 1 as icount counts down from 2 to 1.
		wrcc[2 - icount] = c;
		icount--;
		if (icount == 0)
		{
		    // The state before the write is saved so that the end of the command can tell whether
		    // the keyboard was in state 3 before CC1 changed it.
		    input.setPrevKeyboardState(input.getKeyboardState());
		    processWtdCC1(wrcc[0]);
		    // unlock keyboard
		    if ((wrcc[1] & 0x08) == 0x08)
		    {
			// Bit 0x08 of the second control character also unlocks the keyboard. nptui is told
			// here, while processWtdCC2 handles the keyboard state at the end.
			nptui.unlock();
		    }
		    outPendingState = DATA_PENDING;
		}
		break;

	    case ROW_PENDING:
		{

		    if ((c & 0xff) == 0 || (c & 0xff) > ps.getModelHeight())
		    {
			return 290;
		    }

		    // Rows are one-based in the stream, so a row byte of 1 gives row 0. A byte of 0, or
		    // one beyond the model height, returns 290.
		    row = (c & 0xff) - 1;
		    outPendingState = COL_PENDING;

		}
		break;

	    case COL_PENDING:
		{
		    // The column byte completes the order stored in order. Each case converts it to a
		    // zero-based column and, where needed, to the linear address row * width + col.
		    switch (order)
		    {
			case 0x02:	// repeat to address
			    if ((c & 0xff) == 0 || (c & 0xff) > ps.getModelWidth())
			    {
				return 290;
			    }
			    col = (c & 0xff) - 1;
			    // For example, on an 80-column screen a row byte of 3 and a column byte of 10 give
			    // 2 * 80 + 9 = 169. The target must not lie before the current buffer address,
			    // otherwise 291 is returned.
			    raLast = ps.getModelWidth() * row + col;
			    if (raLast < ps.getBufferAddress())
			    {
				return 291;
			    }
			    outPendingState = BYTE_PENDING;
			    break;

			case 0x03:	// erase to address
			    if ((c & 0xff) == 0 || (c & 0xff) > ps.getModelWidth())
			    {
				return 290;
			    }
			    col = (c & 0xff) - 1;
			    eaLast = ps.getModelWidth() * row + col;
			    if (eaLast < ps.getBufferAddress())
			    {
				return 291;
			    }
			    outPendingState = EALEN_PENDING;
			    break;

			case 0x11:	// set buffer address

			    // For set buffer address, column 0 is allowed only with row 0. That addresses
			    // position 0 and leaves sbacol at 0, so later field attributes go out of screen.
			    if (c == 0x00 && row != 0 || ((c & 0xff) > ps.getModelWidth()))
			    {
				return 290;
			    }

			    sbacol = c;
			    col = ((c == 0x00) ? 0 : (c & 0xff) - 1);
			    ps.setBufferAddress(ps.getModelWidth() * row + col);
			    outPendingState = DATA_PENDING;

			    break;

			case 0x13:	// insert cursor
			    if((c & 0xff) == 0 || (c & 0xff) > ps.getModelWidth())
			    {
				return 290;
			    }
			    else
			    {
				col = (c & 0xff) - 1;
				// Insert cursor also makes this position the cursor home. icOrderReceived keeps
				// the end of the command from searching for a home position.
				ps.setCursorPosition(row * ps.getModelWidth() + col);
				ps.setCursorHorzHomePosition(col);
				ps.setCursorVertHomePosition(row);
				icOrderReceived = true;
				outPendingState = DATA_PENDING;
			    }
			    break;

			case 0x14:	// move cursor

			    if ((c & 0xff) == 0 || (c & 0xff) > ps.getModelWidth())
			    {
				return 290;
			    }
			    col = (c & 0xff) - 1;
			    ps.setCursorPosition(row * ps.getModelWidth() + col);
			    // Move cursor sets mcOrderReceived, which stops the end of the command from moving
			    // the cursor home.
			    mcOrderReceived = true;
			    outPendingState = DATA_PENDING;
			    break;

			default:
			    break;
		    }
		}
		break;

	    case BYTE_PENDING:

		// The buffer address is checked first, and an address already beyond the screen returns
		// 298.
		if (ps.getBufferAddress() >= ps.getModelSize())
		{
		    // rc contains error to be processed
		    return 298;
		}

		// The repeated byte is written from the current address up to raLast inclusive, with the
		// current attribute, and the address then moves past raLast.
		for (int i = ps.getBufferAddress(); i < raLast + 1; i++)
		{
		    ps.setData(i, c);
		    ps.setAttribute(i, currentAttribute);
		}
		ps.setBufferAddress(raLast + 1);
		outPendingState = DATA_PENDING;
		break;

	    case LEN_PENDING:

		// Start of header: the length byte must be 1 to 254, otherwise 299 is returned. The
		// keyboard is locked, both format tables are cleared, and the cursor home and error line
		// are reset before the header bytes are read.
		if ((c & 0xFF) >= 1 && (c & 0xFF) <= 0xFE)
		{
		    //icount is used next state
		    input.resetKeyboardState(3);
		    emu.updateInsert(0);
		    emu.updateInputInhibit(1);
		    ps.formatTable.clear();
		    nptui.clearFormatTable();
		    clear();

		    ps.setCursorHorzHomePosition(1);       
		    ps.setCursorVertHomePosition(0);
		    ps.setCursorStyle(1);
		    ps.errorLine.setErrorLine(ps.getModelHeight() - 1); // reset error line

		    // Each header byte decrements icount, and reaching 0 returns to data. For example, a
		    // length of 3 reads the reserved, format id and resequence bytes, then normal data
		    // resumes.
		    icount = ((int) c & 0xFF);
		    outPendingState = RSRV_PENDING;
		} else
		{
		    return 299; //Illegal Len value
		}
		break;

	    case RSRV_PENDING:

		icount--;
		if (icount == 0)
		{
		    outPendingState = DATA_PENDING;
		} else
		{
		    outPendingState = FRMT_PENDING;
		}
		break;

	    case FRMT_PENDING:

		ps.formatTable.setFormatId(c);

		icount--;
		if (icount == 0)
		{
		    outPendingState = DATA_PENDING;
		} else
		{
		    outPendingState = RESQ_PENDING;
		}
		break;

	    case RESQ_PENDING:

		ps.formatTable.setResequence(c);

		icount--;
		if (icount == 0)
		{
		    outPendingState = DATA_PENDING;
		} else
		{
		    outPendingState = ERRL_PENDING;
		}
		break;

	    case ERRL_PENDING:

		// A byte of 0 puts the error line on the last row; any other byte is a one-based row made
		// zero-based.
		if (c == 0x00)
		{
		    ps.errorLine.setErrorLine(ps.getModelHeight() - 1);
		} else
		{
		    ps.errorLine.setErrorLine(c - 1);
		}

		icount--;
		if (icount == 0)
		{
		    outPendingState = DATA_PENDING;
		} else
		{
		    outPendingState = DIN0_PENDING;
		}
		break;

	    case DIN0_PENDING:

		ps.formatTable.setDataIncl(0, c);

		icount--;
		if (icount == 0)
		{
		    outPendingState = DATA_PENDING;
		} else
		{
		    outPendingState = DIN1_PENDING;
		}
		break;

	    case DIN1_PENDING:

		ps.formatTable.setDataIncl(1, c);

		icount--;
		if (icount == 0)
		{
		    outPendingState = DATA_PENDING;
		} else
		{
		    outPendingState = DIN2_PENDING;
		}
		break;

	    case DIN2_PENDING:

		ps.formatTable.setDataIncl(2, c);

		icount--;
		if (icount == 0)
		{
		    outPendingState = DATA_PENDING;
		} else
		{
		    outPendingState = GRBG_PENDING;
		}
		break;

	    case GRBG_PENDING:

		// unsupported byte in the data stream
		// nothing to do.
		icount--;
		if (icount == 0)
		{
		    // Once the header runs past its known fields, the bytes are skipped here until the
		    // count set by the length byte is used up.
		    outPendingState = DATA_PENDING;
		}
		break;

	    case FFW0_PENDING:	// received start of field attr (in Data)

		// After start of field, an attribute byte means no FFW follows, while a byte whose top two
		// bits are 01 is the first FFW byte. Anything else returns 304.
		if (D5250InternalAttr.isAttr(c))
		{
		    // With sbacol 0 the attribute sits before the first screen position, so it becomes the
		    // out-of-screen attribute instead of a buffer cell.
		    if (sbacol == 0)
		    {
			int a = D5250InternalAttr.fromDataStreamValues(c);
			if (D5250InternalAttr.isInvisible(a))
			{
			    // imposible field follows invisible field
			    return 304;
			}
			ps.setOutOfScrAttr(c);
		    } else
		    {
			ps.setData(ps.getBufferAddress(), c);
			currentAttribute = D5250InternalAttr.fromDataStreamValues(c);
			currentAttrPosition = ps.getBufferAddress();
			ps.setAttribute(currentAttrPosition, currentAttribute);
		    }
		    outPendingState = FLEN_PENDING;

		    // icount 2 counts the two length bytes read in FLEN_PENDING.
		    icount = 2;
		    break;
		}
		if ((c & 0xC0) == 0x40)
		{
		    ffw[0] = c;	// receive first field format word
		    outPendingState = FFW1_PENDING;
		    break;
		}

		return 304;


	    case FFW1_PENDING:	// second byte of field format word

		ffw[1] = c;

		// The field is looked up at the position after the attribute byte, where its data starts.
		fieldno = ps.formatTable.getFieldNumber(ps.getBufferAddress() + 1);

		// If that position lies in a format-table field that nptui does not hold, an FFW-zero
		// field becomes new. Any other field must start exactly there, otherwise 294 is returned.
		if (ps.formatTable.isInField(fieldno,(ps.getBufferAddress() + 1)) && !nptui.contains(ps.getBufferAddress() + 1))
		{
		    if (ps.formatTable.isFFWZero(fieldno))
		    {
			input.resetKeyboardState(3);
			emu.updateInsert(0);
			emu.updateInputInhibit(1);
			newField = true;
		    } else
		    {
			if (ps.getBufferAddress() + 1 != ps.formatTable.getStart(fieldno))
			{
			    // imposible field switched attr following nonzero field
			    return 294;
			}
		    }
		} else
		{
		    if (fieldno == 255)
		    {
			// imposible field switched attr following imposible field
			return 294;
		    }

		    input.resetKeyboardState(3);
		    emu.updateInsert(0);
		    emu.updateInputInhibit(1);
		    // Otherwise the keyboard is locked and the FFW is stored on a table entry. A fieldno
		    // before the last input field is replaced; otherwise a new entry is appended after the
		    // last one.
		    if (fieldno < ps.formatTable.getNoOfInFields() - 1)
		    {
			// switched attr in the middle of field
			ps.formatTable.replaceNewField(fieldno);
		    } else
		    {
			// switched attr at the end of field
			fieldno = ps.formatTable.insertNewField(ps.formatTable.getNoOfInFields());
			newField = true;
		    }
		    ps.formatTable.setFFWLowByte(fieldno, ffw[0]);
		    ps.formatTable.setFFWHighByte(fieldno, ffw[1]);
		}
		outPendingState = FCW0_PENDING;
		break;

	    case FCW0_PENDING:	// first byte of field control word.

		// FCW pairs repeat until an attribute byte arrives. Each pair is applied in FCW1_PENDING,
		// and the state then returns here for another.
		if (D5250InternalAttr.isAttr(c))
		{
		    if (sbacol == 0)
		    {
			int a = D5250InternalAttr.fromDataStreamValues(c);
			if (D5250InternalAttr.isInvisible(a))
			{
			    // imposible field switched attr following invisible field
			    return 304;
			}
			ps.setOutOfScrAttr(c);
		    } else
		    {
			ps.setData(ps.getBufferAddress(), c);
			currentAttribute = D5250InternalAttr.fromDataStreamValues(c);
			currentAttrPosition = ps.getBufferAddress();
			ps.setAttribute(currentAttrPosition, currentAttribute);
		    }
		    outPendingState = FLEN_PENDING;

		    icount = 2;
		    break;
		}

		fcw[0] = c;
		outPendingState = FCW1_PENDING;
		break;


	    case FCW1_PENDING:

		fcw[1] = c;
		// FCWs apply to the last input field in the table, the entry just created or replaced.
		fieldno = ps.formatTable.getNoOfInFields() - 1;

		// Switch on the first FCW byte. The resequence, magnetic-stripe and self-check cases
		// return 309 for a field already marked continuous.
		switch (fcw[0])
		{
		    case RESEQUENCE:
			if (ps.formatTable.isContinuous(fieldno))
			{
			    return 309; //invalid field continuation
			}
			ps.formatTable.setResequence(fieldno,fcw[1]);
			break;

		    case (byte) 0x84:

			ps.formatTable.setTransparentEntryField(fieldno, true);
			break;

		    case (byte) 0x85:

			ps.formatTable.setForwardEdgeTriggerField(fieldno, true);
			break;

		    case (byte) 0x81:

			if (ps.formatTable.isContinuous(fieldno))
			{
			    return 309;	// invalid field continuation
			}
			// Second byte 1 enables the magnetic stripe reader, 2 or 6 the selector light pen, and
			// 3 both.
			switch (fcw[1])
			{
			    case 1:

				ps.formatTable.setMagneticStripReader(fieldno, true);
				break;
			    case 2:
			    case 6:
				ps.formatTable.setSelectorLightPenEnabled(fieldno, true);
				break;
			    case 3:

				ps.formatTable.setSelectorLightPenEnabled(fieldno, true);
				ps.formatTable.setMagneticStripReader(fieldno, true);
				break;
			    default:
				break;
			}

			break;

		    case (byte) 0xb1:

			if (ps.formatTable.isContinuous(fieldno))
			{
			    return 309; //invalid field continuation
			}
			ps.formatTable.setSelfCheck(fieldno, fcw[1]);
			break;

		    case (byte) 0x86:	// continued entry field

			// Second byte 1 starts a continued entry field: its FFW is saved, and the field must
			// carry none of the listed settings, otherwise 309. Bytes 3 and 2 reload the saved FFW
			// and pass their flags to setContinuous; any other value returns 309.
			switch (fcw[1])
			{
			    case 1:

				continuousFfw[0] = ffw[0];
				continuousFfw[1] = ffw[1];

				ps.formatTable.setContinuous(fieldno, false, true);
				// no allowed FCW is applicable to continued field
				if (ps.formatTable.getFirstInField() != 0)
				{
				    return 309;		// invalid field continuation
				}
				if (ps.formatTable.getSelfCheck(fieldno) != 0)
				{
				    return 309;		// invalid field continuation
				}
				if (ps.formatTable.getRightAdjMandFill(fieldno) != 0)
				{
				    return 309;		// invalid field continuation
				}
				if (ps.formatTable.getShiftType(fieldno) == 7)
				{
				    return 309;		// invalid field continuation
				}
				if (ps.formatTable.getShiftType(fieldno) == 6)
				{
				    return 309;		// invalid field continuation
				}
				if (ps.formatTable.isSelectorLightPenEnabled(fieldno))
				{
				    return 309;		// invalid field continuation
				}

				if (ps.formatTable.isMagneticStripReader(fieldno))
				{
				    return 309;		// invalid field continuation
				}
				break;

			    case 3:

				ffw[0] = continuousFfw[0];
				ffw[1] = continuousFfw[1];

				ps.formatTable.setContinuous(fieldno, true, true);
				break;

			    case 2:

				ffw[0] = continuousFfw[0];
				ffw[1] = continuousFfw[1];

				ps.formatTable.setContinuous(fieldno, true, false);
				break;

			    default:
				return 309;
			} // eo switch(fcw[1])

			break;

		    default:
			break;
		}

		outPendingState = FCW0_PENDING;
		break;

	    case FLEN_PENDING:	// length of field

		switch (icount)
		{
		    case 2:

			len[0] = c;
			icount--;
			break;


		    case 1:

			len[1] = c;

			// current attribute is applied over the field.
			length = (((len[0] << 8) & 0xFF00) | (len[1] & 0xFF));

			// When no FFW was received (both bytes still zero from start of field), only the
			// attribute is set and the format table is left unchanged.
			if (ffw[0] != 0 || ffw[1] != 0)
			{
			    if (newField)
			    {
				// A new field is validated before it is committed. On failure, the last table
				// entry is removed and 293 is returned.
				if (length == 0)
				{
				    // illegal start of field definition. zero length
				    ps.formatTable.removeField(ps.formatTable.getNoOfInFields() - 1);
				    return 293;
				} else if (ps.getBufferAddress() + length > ps.getModelSize())
				{
				    // illegal start of field definition. field falls off screen
				    ps.formatTable.removeField(ps.formatTable.getNoOfInFields() - 1);
				    return 293;
				} else if (length == 1 && (ffw[0] & 0x07) == 0x07)
				{
				    // illegal start of field definition. Only attribute
				    ps.formatTable.removeField(ps.formatTable.getNoOfInFields() - 1);
				    return 293;
				}

				// Self-check fields are limited to 33 positions, and their second FCW byte must be
				// 0xA0 or 0x40 (codes 391 and 392 otherwise).
				if (fcw[0] == SELF_CHECK)
				{
				    if (length > 33)
				    {
					// invalid FCW to support the given FFW
					ps.formatTable.removeField(ps.formatTable.getNoOfInFields() - 1);
					return 391;
				    }

				    if (fcw[1] != (byte) 0xA0 && fcw[1] != 0x40)
				    {
					// invalid FCW to support the given FFW
					ps.formatTable.removeField(ps.formatTable.getNoOfInFields() - 1);
					return 392;
				    }
				}

				fieldno = ps.formatTable.getNoOfInFields() - 1;

				ps.formatTable.setFFWHighByte(fieldno, ffw[1]);
				ps.formatTable.setFFWLowByte(fieldno, ffw[0]);

				// With sbacol 0 the field starts at position 0 because its attribute lies off
				// screen; otherwise the field starts one past the attribute.
				if (sbacol == 0)
				{
				    ps.formatTable.setStart(fieldno, 0);
				} else
				    ps.formatTable.setStart(fieldno, ps.getBufferAddress() + 1);

				ps.formatTable.setLength(fieldno, length);
				if (ps.formatTable.isModified(fieldno))
				{
				    ps.formatTable.incrementMasterMdt();
				}

				// For example, with the attribute at 100 and length 10, cells 100 to 109 take the
				// current attribute. Cell 111, just past the field's last cell 110, gets a 0x20
				// ending attribute, which also becomes current.
				for (int i = ps.getBufferAddress(); i < (ps.getBufferAddress() + length); i++)
				{
				    ps.setAttribute(i, currentAttribute);
				}

				if (ps.getBufferAddress() + length + 1 < ps.getModelSize())
				{
				    ps.setData(ps.getBufferAddress() + length + 1, (byte) 0x20);

				    currentAttribute = D5250InternalAttr.fromDataStreamValues((byte) 0x20);

				    ps.setAttribute(ps.getBufferAddress() + length + 1, currentAttribute);
				}

			    }
			    else
			    {
				fieldno = ps.formatTable.getFieldNumber(ps.getBufferAddress() + 1);

				ps.formatTable.setFFWHighByte(fieldno, ffw[1]);
				ps.formatTable.setFFWLowByte(fieldno, ffw[0]);

				if (sbacol == 0)
				{
				    ps.formatTable.setStart(fieldno, ps.getBufferAddress());
				} else
				    ps.formatTable.setStart(fieldno, ps.getBufferAddress() + 1);

				ps.formatTable.setLength(fieldno, length);
				// On redefinition the master MDT count follows the field's modified flag. It
				// counts up for a modified field and otherwise counts down, but not below zero.
				if (ps.formatTable.isModified(fieldno))
				{
				    ps.formatTable.incrementMasterMdt();
				} else if (ps.formatTable.getMasterMdt() > 0)
				{
				    ps.formatTable.decreaseMasterMdt();
				}

				for (int i = ps.getBufferAddress(); i < (ps.getBufferAddress() + length + 1); i++)
				{
				    ps.setAttribute(i, currentAttribute);
				}

				if (ps.getBufferAddress() + length + 1 < ps.getModelSize())
				{
				    ps.setData(ps.getBufferAddress() + length + 1, (byte) 0x20);

				    currentAttribute = D5250InternalAttr.fromDataStreamValues((byte) 0x20);

				    ps.setAttribute(ps.getBufferAddress() + length + 1, currentAttribute);
				}
			    }
			} // eo "if(ffw[0] != 0x00 || ffw[1] != 0x00)"

			// The buffer address then steps past the attribute byte to the first data position.
			// With sbacol 0 it stays put, since no attribute was placed on screen.
			if (sbacol != 0)
			{
			    ps.setBufferAddress(ps.getBufferAddress() + 1);
			}
			outPendingState = DATA_PENDING;

			break;

		    default:
			break;

		} // eo switch(icount)

		break;

	    case TDLEN1_PENDING:

		// The transparent data length is two bytes, high then low. The bytes that follow are
		// written as screen data even when they match order codes.
		tdCount = (c << 8) & 0xFF00;
		outPendingState = TDLEN2_PENDING;
		break;

	    case TDLEN2_PENDING:

		tdCount += (c & 0xFF);
		outPendingState = TDDATA_PENDING;
		break;

	    case TDDATA_PENDING:

		if (ps.getBufferAddress() >= ps.getModelSize())
		{
		    // rc contains error to be processed
		    return 298;
		}

		// set attribute byte if any
		if (D5250InternalAttr.isAttr(c))
		    currentAttribute = D5250InternalAttr.fromDataStreamValues(c);

		// put data at buffer address
		ps.setData(ps.getBufferAddress(), c);
		ps.setAttribute(ps.getBufferAddress(), currentAttribute);

		ps.setBufferAddress(ps.getBufferAddress() + 1);

		tdCount--;

		if (tdCount == 0)
		{
		    outPendingState = DATA_PENDING;
		}
		break;

	    case DATA_PENDING:

		// Order bytes switch the state; any other byte is screen data.
		switch (c)
		{
		    case 0x01:	// start of header
			order = c;
			outPendingState = LEN_PENDING;
			break;

		    case 0x02:
		    case 0x03:
		    case 0x11:
		    case 0x13:
		    case 0x14:
			// orders followed by a row/column address
			order = c;
			outPendingState = ROW_PENDING;
			break;

		    case 0x04:	// escape, end of this command

			// Escape ends the write to display and applies the second control character. Unless a
			// move cursor order came, the cursor goes home when the keyboard was or is in state 3,
			// and a home position is searched for only when no insert cursor order set one.
			processWtdCC2(wrcc[1]);

			if (!mcOrderReceived && (input.getPrevKeyboardState() == 3 || input.getKeyboardState()== 3))
			{
			    if (!icOrderReceived)
				ps.findCursorHomePosition();

			    ps.cursorHome();
			    ps.updateCursor();
			}

			screenChangedLength = ps.getModelSize();

			outPendingState = CMD_PENDING;
			break;

		    case 0x10:	// transparent data
			order = c;
			outPendingState = TDLEN1_PENDING;
			break;

		    case 0x15:	// write to display structured field
			order = c;
			outPendingState = WDSFLEN1_PENDING;
			break;

		    case 0x1D:	// start of field
			order = c;
			// Start of field resets the FFW, FCW and length collectors so that values from an
			// earlier field cannot carry into this one.
			ffw[0] = ffw[1] = 0;
			fcw[0] = fcw[1] = 0;
			len[0] = len[1] = 0;
			ps.formatTable.setResequence((byte) 0);
			newField = false;
			outPendingState = FFW0_PENDING;
			break;

		    default: // have normal data

			{
			    // Writing past the last screen position returns 298.
			    if (ps.getBufferAddress() >= ps.getModelSize())
			    {
				return 298;
			    }

			    // set attribute byte if any
			    if (D5250InternalAttr.isAttr(c))
				currentAttribute = D5250InternalAttr.fromDataStreamValues(c);

			    // put data at buffer address
			    if (order != 0x1D) {
				ps.setAttribute(ps.getBufferAddress(), currentAttribute);
			    }
			    ps.setData(ps.getBufferAddress(), c);
			    ps.setBufferAddress(ps.getBufferAddress() + 1);
			}
			break;
		}
		break;

	    case EALEN_PENDING:

		// The erase length byte counts itself, so icount is the number of further bytes to skip
		// before the erase. For example, a length of 2 leaves one byte, after which cells up to
		// eaLast are zeroed.
		icount = ((int) c & 0xFF) - 1;
		outPendingState = EAATTR_PENDING;
		break;

	    case EAATTR_PENDING:

		icount--;
		if (icount == 0)
		{
		    for(int i = ps.getBufferAddress(); i < eaLast + 1; i++)
		    {
			ps.setData(i, (byte) 0x00);
			ps.setAttribute(i,currentAttribute);
		    }
		    ps.setBufferAddress(eaLast + 1);

		    outPendingState = DATA_PENDING;
		}
		break;

	    case WDSFLEN1_PENDING:
		wdsfCount = (c << 8) & 0xFF00;
		outPendingState = WDSFLEN2_PENDING;
		break;

	    case WDSFLEN2_PENDING:

		wdsfCount += (c & 0xFF);
		// The structured-field length includes its own two bytes. Values below 4 return 272, and
		// the buffer holds the length minus 2; for example, 0x00 0x0A gives an 8-byte buffer.
		if (wdsfCount < 4)
		{
		    // rlen underflow
		    return 272;
		}

		outPendingState = WDSFDATA_PENDING;
		wdsfCount = wdsfCount - 2;
		wdsfBuffer = new byte[wdsfCount];
		break;

	    case WDSFDATA_PENDING:

		// wdsfBuffer.length - wdsfCount indexes upward from 0 as the count falls.
		wdsfBuffer[wdsfBuffer.length - wdsfCount] = c;
		wdsfCount--;
		if (wdsfCount == 0)
		{
		    // A complete field is passed to nptui, and its nonzero code is returned as the error.
		    int rc = nptui.doWDSFOrder(wdsfBuffer);
		    if (rc != 0) {
			return rc;
		    }
		    outPendingState = DATA_PENDING;
		}
		break;

	    default:
		break;
	}

	return 0;
    }

    /**
     * Write to display order with error code
     * @param c		a byte to be processed
     * @return         	0, byte processed successfully
     *			nonzero, the corresponding error code
     */
    private int writeErrorCode(byte c)
    {
	switch(outPendingState) 
	{
	    // Insert cursor inside a write error code: a row byte and then a column byte, both
	    // one-based, set the cursor position.
	    case ROW_PENDING:
		{

		    if ((c & 0xff) == 0 || (c & 0xff) > ps.getModelHeight())
		    {
			return 290;
		    }
		    row = (c & 0xff) - 1;
		    outPendingState = COL_PENDING;

		}
		break;
	    case COL_PENDING:

		if ((c & 0xff) == 0 || (c & 0xff) > ps.getModelWidth())
		{
		    return 290;
		}

		col = (c & 0xff) - 1;
		ps.setCursorPosition(row * ps.getModelWidth() + col);

		outPendingState = DATA_PENDING;
		break;
	    case DATA_PENDING:
		switch (c)
		{
		    case 0x04:	// escape, end of this command
			// The escape ends the command only after at least one data or insert-cursor byte; with
			// icount 0 it returns 298.
			if(icount == 0)
			    return 298;

			outPendingState = CMD_PENDING;
			return 0;
		    case 0x13: // insert cursor
			outPendingState = ROW_PENDING;
			icount = 1;
			return 0;
		    default:
			// Data must go into the error line row or below, otherwise 298 is returned. Each byte
			// is stored at its column, the address advances, and only that column is redrawn; for
			// example, address 1845 on 80 columns writes column 5.
			if(ps.getBufferAddress() < ps.getModelWidth() * ps.errorLine.getErrorLine())
			{
			    return 298;
			}
			ps.errorLine.setErrorData(ps.getBufferAddress() % ps.getModelWidth(),c);
			ps.setBufferAddress(ps.getBufferAddress() + 1);
			ps.errorLine.update((ps.getBufferAddress() - 1) % ps.getModelWidth(),1);
			icount = 1;
			return 0;
		}
	    default:
		break;
	}

	return 0;
    }

    /**
     * Collects the two control characters of a read command into the SNA object, the first when
     * icount is 2 and the second when it is 1. It then sets the read type (2 for 0x82, 0 for 0x42,
     * 1 for 0x52) and returns to ESC_PENDING.
     */
    void readFlds(byte c)
    {
	if ((2 - icount) == 0)
	    sna.setDelayedReadCC1(c);
	if ((2 - icount) == 1)
	    sna.setDelayedReadCC2(c);
	icount--;
	if (icount == 0)
	{
	    switch (sna.getCommand())
	    {
		case ((byte) 0x82):
		    sna.setReadType((byte) 2);
		    break;
		case ((byte) 0x42):
		    sna.setReadType((byte) 0);
		    break;
		case ((byte) 0x52):
		    sna.setReadType((byte) 1);
		    break;
		default:
		    sna.setReadType((byte) 0);
		    break;
	    }

	    outPendingState = ESC_PENDING;
	}
    }

    /**
     * Checks a write structured field query: two length bytes, then exactly 0xD9, 0x70 and 0x00 in
     * that order, tracked by icount counting down from 3 to 0. Any other byte or order returns
     * 257. After the final 0x00 the command is recorded as 0xF3 again and the parser waits for an
     * escape.
     */
    int wsfQuery(byte c)
    {

	switch (outPendingState)
	{
	    case LEN_PENDING:
		wsflen[2 - icount] = c;
		icount--;

		if (icount == 0)
		{
		    icount = 3;
		    outPendingState = DATA_PENDING;
		}
		break;

	    case DATA_PENDING:

		switch (c)
		{
		    case (byte) 0xD9:
			if (--icount != 2)
			{
			    return 257;
			}
			return 0;

		    case 0x00:
			if (--icount != 0)
			{
			    return 257;
			}
			sna.setCommand((byte) 0xF3);
			outPendingState = ESC_PENDING;
			return 0;

		    case (byte) 0x70:	// query command
			if (--icount != 1)
			{
			    return 257;
			}
			return 0;

		    default:
			return  257; // unknown write structured field
		}
	    default:
		break;
	}
	return 0;
    }

    /**
     * Accepts only parameter 0x00 or 0x40, otherwise 261. The keyboard is locked and the screen
     * cleared, with a non-model-5 screen then switched to model 5. The error line is reset to the
     * last row, disabled and given state 0.
     */
    private int clearUnitAlt(byte c)
    {
	if (c == 0x00 || (c == 0x40))
	{
	    input.resetKeyboardState(3);
	    emu.updateInsert(0);
	    emu.updateInputInhibit(1);

	    if (ps.getScreenModel() != 5)
	    {
		emu.clear();
		ps.setScreenModel(5);
	    } else
		emu.clear();

	    ps.errorLine.setErrorLine(ps.getModelHeight() - 1); // reset error line for restore screen data stream
	    ps.errorLine.disable();  // if exited "set error windows", error line will be disable.
	    ps.errorLine.setErrorState(0);
	} else
	{
	    return 261;
	}

	outPendingState = ESC_PENDING;
	sna.setCommand((byte) 0x00);
	return 0;
    }

    /**
     * Collects three bytes and then moves screen rows inside the window from the top line to the
     * bottom line, both one-based. The low five bits of the first byte give the travel and bit
     * 0x80 the direction, with each window or travel problem returning 300.
     */
    private int roll(byte c)
    {
	rollData[3 - icount] = c;
	icount--;
	if (icount == 0)
	{
	    // Do (Window) Checks
	    if (rollData[1] == 0)
	    {
		// Top line of window is 0
		return 300;
	    }
	    if (rollData[2] == 0)
	    {
		// Bottom line of window is 0
		return 300;
	    }
	    if (rollData[1] >= ps.getModelHeight())
	    {
		// Top line not less than the number of rows
		return 300;
	    }
	    if (rollData[2] > ps.getModelHeight())
	    {
		// Bottom line greater than the number of rows
		return 300;
	    }

	    if (rollData[1] >= rollData[2])
	    {
		// Top line greater than or equal to bottom line
		return 300;
	    }

	    // Do Roll Checks

	    int travel = rollData[0] & 0x1F;

	    if (travel > (rollData[2] - rollData[1]))
	    {
		// travel is greater than height of window
		return 300;
	    }

	    int buf_offs;
	    // For example, with top 2, bottom 5, travel 1 and 80 columns, len is 80 * (5 - 3 + 1) =
	    // 240. Rolling up copies 240 cells from offset 160 to offset 80.
	    int len = ps.getModelWidth() * (rollData[2] - (rollData[1]+travel) + 1);

	    // bit 0x80 of rollData[0] determines the direction
	    if ((rollData[0] & 0x80) == 0x80)
	    {
		// Roll Down
		int from = ps.getModelWidth() * (rollData[1] -1);
		buf_offs = ps.getModelWidth() * ((rollData[1] -1) + travel );
		// Copying from the last cell backward keeps the source rows intact while they overlap the
		// destination.
		for (int i = len - 1; i >= 0; i--)
		{
		    ps.setData(buf_offs + i , ps.getData(from + i));
		    ps.setAttribute(buf_offs + i , ps.getAttribute(from + i));
		}
	    }
	    else
	    {
		// Roll Up
		buf_offs = ps.getModelWidth() * (rollData[1] -1);
		int from = ps.getModelWidth() * ((rollData[1] -1) + travel );
		for (int i = 0; i < len; i++)
		{
		    ps.setData(buf_offs +i , ps.getData(from + i));
		    ps.setAttribute(buf_offs +i , ps.getAttribute(from + i));  
		}
	    }
	    // screenChangedLength grows to cover everything from the first written position to the end
	    // of the screen.
	    if ((ps.getModelSize() - buf_offs) > screenChangedLength)
	    {
		screenChangedLength = ps.getModelSize() - buf_offs;
	    }
	    outPendingState = ESC_PENDING;

	    sna.setCommand((byte) 0x00);
	    return 0;
	}   // eo if(icount == 0)
	return 0;
    }

    // returns an error (can be 0 too) after restoring the screen data
    private int restoreScreen(byte c)
    {
	int pScreen_start = 0;

	int scrsize = ps.getModelSize();
	int rwIdc = ps.getModelWidth();
	int iScreenLength = scrsize;

	switch (outPendingState)
	{

	    // Screen image bytes fill the buffer in order at position size minus icount. For example,
	    // with 1920 cells and icount 1920 the first byte lands at 0.
	    case FAR_PENDING:

		// 0x01 introduces a repeat count for the cell just written.
		if (c == 0x01)
		{
		    outPendingState = RLEN_PENDING; //Process a repeating set of data
		    return 0;
		}

		if (D5250InternalAttr.isAttr(c))
		    currentAttribute = D5250InternalAttr.fromDataStreamValues(c);
		ps.setData(iScreenLength - icount,c);
		ps.setAttribute(iScreenLength - icount,currentAttribute);

		icount--;

		if (icount <= 0)
		{
		    // When the last cell is filled, break falls out of the switch into the NPTUI
		    // collection setup below.
		    break;
		}
		return 0;

	    case RLEN_PENDING:
		{
		    int c_as_int = (int) c & 0xff;
		    int repeat = c_as_int;

		    // A count byte of 0 means 256 repetitions.
		    if (c_as_int == 0x00) repeat = 256;

		    if (icount - repeat < 0) // repeated data would run past the end of the screen
		    {
			emu.clear();
			screenChangedLength = scrsize;
			input.resetKeyboardState(1);
			return 295;
		    }
		    // The repeated value is the cell just written, at position size - icount - 1, and its
		    // attribute becomes current when it is one.
		    byte value = ps.getData(iScreenLength - icount - 1);

		    if (D5250InternalAttr.isAttr(value))
			currentAttribute = D5250InternalAttr.fromDataStreamValues(value);

		    for (int i = 0; i < repeat; i++)
		    {
			ps.setData((iScreenLength - icount) + i, value);
			ps.setAttribute((iScreenLength - icount) + i, currentAttribute);
		    }

		    icount -= (repeat);

		    if (icount <= 0)
		    {
			break;
		    }
		    outPendingState = FAR_PENDING;
		    return 0;
		}

	    default:
		break;
	}

	// Reached only after the whole screen is filled. The remaining bytes of the record go to the
	// NPTUI buffer.
	screenChangedLength = scrsize;
	outPendingState = NPTUI_PENDING;
	beginRestoreNptui();
	return 0;
    }

    /**
     * Starts a fresh buffer for each restore so that bytes from an earlier restore are not applied
     * again.
     */
    private void beginRestoreNptui() {
	nptuiRestoreBuffer = new ByteArrayOutputStream();
    }

    private void restoreNptui(byte c){
	nptuiRestoreBuffer.write(c);
    }

    /**
     * Returns false when nptui rejects the collected bytes. The caller then reports error 289 and
     * skips completeRestore.
     */
    private boolean applyRestoreNptui() {
	return nptui.restore(nptuiRestoreBuffer.toByteArray());
    }

    /**
     * Sets input inhibit from the restored keyboard state: 1 for states 3 and 5, 2 for state 4,
     * and 0 otherwise. It then ends the command and reports the whole screen as altered before
     * updating the cursor.
     */
    private void completeRestore(){
	int k = input.getKeyboardState();

	switch(k) {
	    case 3: case 5:
		emu.updateInputInhibit(1);
		break;
	    case 4:
		emu.updateInputInhibit(2);
		break;
	    default:
		emu.updateInputInhibit(0);
		break;
	}
	outPendingState = ESC_PENDING;
	sna.setCommand((byte)0x00);
	emu.screenAltered(0,ps.getModelSize());
	ps.updateCursor();
    }


    private void copyToPrinter(byte PrinterLSID, byte MaxLines)
    {
	System.out.println("Copy TO Printer");
    }

    /**
     * Clears the modified flag on each non-bypass input field and lowers the master MDT count by
     * one per such field, never below zero.
     */
    private void resetMdtNonBypass()
    {
	for (int fieldNo = 0; fieldNo < ps.formatTable.getNoOfInFields(); fieldNo++)
	{
	    if (!ps.formatTable.isBypassField(fieldNo))
	    {
		ps.formatTable.setMdt(fieldNo, false);
		if (ps.formatTable.getMasterMdt() > 0)
		{
		    ps.formatTable.decreaseMasterMdt();
		}
	    }
	}
    }

    /**
     * Clears every field's modified flag and sets the master count straight to 0.
     */
    private void resetMdtAll()
    {
	for (int fieldNo = 0; fieldNo < ps.formatTable.getNoOfInFields(); fieldNo++)
	{
	    ps.formatTable.setMdt(fieldNo, false);
	}
	ps.formatTable.setMasterMdt(0);
    }

    /**
     * Zeroes the data of modified non-bypass fields. In keyboard state 7 the zeros go to the error
     * line data at the field's offsets instead of the screen.
     */
    private void eraseInput()
    {
	for (int fieldNo = 0; fieldNo < ps.formatTable.getNoOfInFields(); fieldNo++)
	{
	    if (ps.formatTable.isModified(fieldNo) && !ps.formatTable.isBypassField(fieldNo))
	    {
		int buf_offs = ps.formatTable.getStart(fieldNo);
		int len = ps.formatTable.getLength(fieldNo);
		if (input.getKeyboardState() != 7)
		{
		    for (int i = 0; i < len; i++)
		    {
			ps.setData(buf_offs + i, (byte) 0x00);
		    }
		} else
		{
		    for (int i = 0; i < len; i++)
		    {
			ps.errorLine.setErrorData(buf_offs + i, (byte) 0x00);
		    }
		}
	    }
	}
    }

    /**
     * Zeroes every non-bypass field whose FFW is not zero, whether it is modified or not.
     */
    private void eraseAll()
    {
	for (int fieldNo = 0; fieldNo < ps.formatTable.getNoOfInFields(); fieldNo++)
	{
	    if (!ps.formatTable.isFFWZero(fieldNo) && !ps.formatTable.isBypassField(fieldNo))
	    {
		int buf_offs = ps.formatTable.getStart(fieldNo);
		int len = ps.formatTable.getLength(fieldNo);
		for (int i = 0; i < len; i++)
		    ps.setData(buf_offs + i, (byte) 0x00);
	    }
	}
    }


    /***
     * This method processes the CC1 command byte for the Write to display
     * and the Write to Display structured field
     */
    public void processWtdCC1(byte ccone)
    {
	// The top three bits of CC1 select the action; for example, 0x40 gives 2, which locks the
	// keyboard and resets the MDT of non-bypass fields. Every value from 1 to 7 locks the
	// keyboard, turns insert off and drops a pending AID, while 0 does nothing.
	int cclvalue = (ccone >> 5) & 0x7;

	switch(cclvalue)
	{
	    case 1:
		input.resetKeyboardState(3);
		emu.updateInsert(0);
		emu.updateInputInhibit(1);
		input.setOutstandingAid(false);
		break;
	    case 2:
		input.resetKeyboardState(3);
		emu.updateInsert(0);
		emu.updateInputInhibit(1);
		input.setOutstandingAid(false);

		resetMdtNonBypass();
		break;
	    case 3:
		input.resetKeyboardState(3);
		emu.updateInsert(0);
		emu.updateInputInhibit(1);
		input.setOutstandingAid(false);

		resetMdtAll();
		break;

	    case 4:
		input.resetKeyboardState(3);
		emu.updateInsert(0);
		emu.updateInputInhibit(1);
		input.setOutstandingAid(false);

		eraseInput();

		// The screen is redrawn after the erase.
		ps.update();
		break;

	    case 5:

		input.resetKeyboardState(3);
		emu.updateInsert(0);
		emu.updateInputInhibit(1);
		input.setOutstandingAid(false);

		resetMdtNonBypass();

		eraseAll();
		ps.update();
		break;
	    case 6:

		input.resetKeyboardState(3);
		emu.updateInsert(0);
		emu.updateInputInhibit(1);
		input.setOutstandingAid(false);

		eraseInput();
		resetMdtNonBypass();

		ps.update();
		break;
	    case 7:

		input.resetKeyboardState(3);
		emu.updateInsert(0);
		emu.updateInputInhibit(1);
		input.setOutstandingAid(false);

		resetMdtAll();
		eraseAll();
		ps.update();

		break;
	    default:
		break;
	}
    }


    /**
     * Applies the second control character at the end of a write to display. Bit 0x08 moves a
     * keyboard in state 3 to state 1, and also homes the cursor unless a move cursor order came.
     * Bit 0x04 calls emu.sound(2). Bit 0x02 turns message waiting off and 0x01 turns it on, so
     * with both set it ends on.
     */
    public void processWtdCC2(byte cctwo)
    {
	if((cctwo & 0x08) == 0x08)
	{
	    if (input.getKeyboardState() == 3)
	    {
		if(!mcOrderReceived)
		{
		    if(!icOrderReceived)
			ps.findCursorHomePosition();
		    ps.cursorHome();
		    ps.updateCursor();
		}
		input.setOutstandingAid(false);
		input.setWarned(false);
		input.resetKeyboardState(1);
		if (!input.isTemporarilyLocked())
		{
		    emu.updateInputInhibit(0x00);
		}
	    }
	}
	if((cctwo & 0x04) == 0x04)
	{ 
	    emu.sound(2);
	}
	if((cctwo & 0x02) == 0x02)
	{ 
	    emu.updateMessageWaiting(0);
	}
	if((cctwo & 0x01) == 0x01)
	{ 
	    emu.updateMessageWaiting(1);
	}
    }
}
