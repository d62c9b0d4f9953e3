package com.fentaza.iConnect.acl.net.telnet;

import com.fentaza.iConnect.acl.diag.Logger;
import com.fentaza.iConnect.acl.net.CommsRecord;
import com.fentaza.iConnect.acl.util.SessionOwner;
import com.fentaza.iConnect.util.SunflareResourceBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * <b>Telnet Record Writer</b>
 * <P>Queues what is sent to a telnet server, and drains the queue on a thread of its own. The handler is told
 * busy past the high water mark of queued bytes, and not busy once back down to the low one.</P>
 */
class TelnetRecordWriter implements Runnable {
  public static final String RES_STREAMREADERR = "STREAMREADERR";

  private static final int ERROR_STREAM_WRITE = 7;

  private final TelnetRecordHandler handler;
  private final TelnetRecordListener listener;
  private final Socket socket;
  private final TelnetTracer tracer;
  private final Logger logger;
  // byte[] to write, or Object[] {command, Integer error, description, exception} to report
  private final Vector queue = new Vector();
  private int queuedBytes = 0;
  private int hiWaterMark = TelnetRecordHandler.DEFAULT_SEND_QUEUE_CAPACITY;
  private int loWaterMark = TelnetRecordHandler.DEFAULT_SEND_QUEUE_CAPACITY / 2;
  private boolean busy = false;

  TelnetRecordWriter(SessionOwner owner, TelnetRecordHandler handler, TelnetRecordListener listener, Socket socket, TelnetTracer tracer) {
    this.handler = handler;
    this.listener = listener;
    this.socket = socket;
    this.tracer = tracer;
    logger = owner.accessLoggerService();
    Thread thread = new Thread(this, "TelnetRecordWriter");
    // A daemon thread, so the writer does not keep the JVM running.
    thread.setDaemon(true);
    thread.start();
  }

  void setHiWaterMark(int value) {
    hiWaterMark = value;
  }

  void setLoWaterMark(int value) {
    loWaterMark = value;
  }

  /** Sends the bytes of a record as they are. */
  void sendNvt(CommsRecord data) {
    // The clone keeps the queued bytes apart from the record if the caller reuses it.
    enqueue(data.getData().clone());
  }

  /** Sends a record with each 0xFF doubled, ended with IAC EOR when endRecord. */
  void sendBinary(CommsRecord data, boolean endRecord) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] d = data.getData();
    for (int i = 0; i < d.length; i++) {
      bytes.write(d[i]);
      // 0xFF is IAC, so it is doubled as data. 01 FF 02 goes out as 01 FF FF 02, then FF EF when
      // endRecord is set.
      if (d[i] == (byte) 0xFF) {
        bytes.write(0xFF);
      }
    }
    if (endRecord) {
      bytes.write(0xFF);
      bytes.write(0xEF);
    }
    enqueue(bytes.toByteArray());
  }

  /** Hands an error to the listener, after what is queued. */
  void reportIOException(String command, int error, String description, Exception exception) {
    synchronized (this) {
      // Errors queue behind pending writes, so the listener gets them in order. They do not count
      // toward queuedBytes.
      queue.addElement(new Object[] { command, Integer.valueOf(error), description, exception });
      notifyAll();
    }
  }

  private void enqueue(byte[] bytes) {
    boolean report;
    synchronized (this) {
      queue.addElement(bytes);
      queuedBytes += bytes.length;
      // Busy is reported only when the total crosses the high mark. With high 100 and low 50, 60
      // then 50 bytes makes 110 and reports busy once; draining to 50 or less reports not busy
      // once.
      report = !busy && queuedBytes > hiWaterMark;
      busy |= report;
      notifyAll();
    }
    // The handler is called outside this lock, because run takes the handler's lock before this
    // one; calling it under this lock would take them in the opposite order.
    if (report) {
      handler.reportBusy(true);
    }
  }

  public void run() {
    try {
      OutputStream out = socket.getOutputStream();
      // The timed wait lets a closed socket end the loop within about a second even when nothing
      // is queued.
      while (!socket.isClosed()) {
        Object item;
        synchronized (this) {
          if (queue.isEmpty()) {
            wait(1000);
            continue;
          }
          item = queue.firstElement();
          queue.removeElementAt(0);
        }
        if (item instanceof byte[]) {
          byte[] bytes = (byte[]) item;
          // The write is done outside this lock, so senders never wait on a slow socket.
          out.write(bytes);
          out.flush();
          tracer.sent(bytes, bytes.length);
          // under the handler's lock, as senders enqueue, so that the reports reach it in the order of the changes
          synchronized (handler) {
            boolean report;
            synchronized (this) {
              // Bytes count as queued until written, including the item in flight.
              queuedBytes -= bytes.length;
              report = busy && queuedBytes <= loWaterMark;
              busy &= !report;
            }
            if (report) {
              handler.reportBusy(false);
            }
          }
        } else {
          Object[] e = (Object[]) item;
          listener.reportIOException((String) e[0], ((Integer) e[1]).intValue(), (String) e[2], (Exception) e[3]);
        }
      }
    } catch (InterruptedException ie) {
      // ends the writer
    } catch (IOException ioe) {
      // An exception after the socket is closed is the normal end and is not reported.
      if (!socket.isClosed()) {
        String msg = SunflareResourceBundle.getString(RES_STREAMREADERR, TelnetRecordWriter.class);
        logger.writeFatal("TELNET", ERROR_STREAM_WRITE, msg, ioe);
        listener.reportIOException("TELNET", ERROR_STREAM_WRITE, msg, ioe);
      }
    }
  }
}
