/*
 * Reads a telnet socket on its own daemon thread and passes each byte through a state machine. The
 * bytes come out as NVT text, binary records ended by IAC EOR, option commands and
 * subnegotiations, and each is handed to the listener on that same thread. startRead has to come
 * first. stopRead ends delivery without an error, and suspend and resume hold delivery back; all
 * of these share this object's lock with deliver. The handler's one timer runs on the socket read
 * timeout: startTimer sets a deadline, run shortens the read timeout to it, and checkTimer fires
 * the timer once that time has passed.
 */
package com.fentaza.iConnect.acl.net.telnet;

import com.fentaza.iConnect.acl.diag.Logger;
import com.fentaza.iConnect.acl.net.CommsRecord;
import com.fentaza.iConnect.acl.util.SessionOwner;
import com.fentaza.iConnect.acl.util.SocketBasedTimer;
import com.fentaza.iConnect.util.SunflareResourceBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * <b>Telnet Record Reader</b>
 * <P>The thread that reads a telnet socket, parses the telnet commands and delivers what it receives to the
 * listener. It also runs the handler's timers on the socket's read timeout.</P>
 */
class TelnetRecordReader implements Runnable {
  public static final String RES_STREAMREADERR = "STREAMREADERR";
  public static final String RES_BADSUBNEGCMD  = "BADSUBNEGCMD";
  public static final String RES_SUBNEGTOOLONG = "SUBNEGTOOLONG";

  private static final int ERROR_STREAM_READ = 7;
  private static final int ERROR_BAD_SUBNEG_CMD = 8;
  private static final int ERROR_SUBNEG_TOO_LONG = 9;

  private static final int IAC = 0xFF;
  private static final int DONT = 0xFE;
  private static final int DO = 0xFD;
  private static final int WONT = 0xFC;
  private static final int WILL = 0xFB;
  private static final int SB = 0xFA;
  private static final int EOR = 0xEF;
  private static final int SE = 0xF0;
  private static final int TIMING_MARK = 6;

  // parser states
  private static final int DATA = 0;
  private static final int COMMAND = 1;
  private static final int OPTION = 2;
  private static final int SUBNEG = 3;
  private static final int SUBNEG_COMMAND = 4;

  private final TelnetRecordHandler handler;
  private final TelnetRecordListener listener;
  private final Socket socket;
  private final TelnetTracer tracer;
  private final Logger logger;
  private Thread thread;
  /**
   * Volatile because stopRead clears it from another thread while run tests it outside any lock.
   */
  private volatile boolean reading = false;
  private boolean suspended = false;
  /**
   * True while a delivery is blocked because delivery is suspended; isBusy reports this flag.
   */
  private boolean waiting = false;

  /**
   * The state lasts across reads, so a command split over two reads still parses: FF at the end of
   * one buffer and EF at the start of the next still ends a record.
   */
  private int state = DATA;
  private int command;
  private boolean subnegTooLong;
  private final ByteArrayOutputStream nvt = new ByteArrayOutputStream();
  private final ByteArrayOutputStream record = new ByteArrayOutputStream();
  private final ByteArrayOutputStream subneg = new ByteArrayOutputStream();

  private SocketBasedTimer timer;
  /**
   * The absolute time in milliseconds when the timer is due; it counts only while timer is not
   * null.
   */
  private long deadline;

  TelnetRecordReader(SessionOwner owner, TelnetRecordHandler handler, TelnetRecordListener listener, Socket socket, TelnetTracer tracer) {
    this.handler = handler;
    this.listener = listener;
    this.socket = socket;
    this.tracer = tracer;
    logger = owner.accessLoggerService();
  }

  /** Starts the reading thread. */
  synchronized void startRead() {
    reading = true;
    thread = new Thread(this, "TelnetRecordReader");
    // A daemon thread, so a blocked read does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  /** Stops reading: nothing more is delivered, and no error is reported. */
  synchronized void stopRead() {
    reading = false;
    // Wakes a blocked deliver, which then sees reading is false and returns without delivering.
    notifyAll();
  }

  /** Holds delivery back. */
  synchronized void suspend() {
    suspended = true;
  }

  /** Lets held delivery go. */
  synchronized void resume() {
    suspended = false;
    notifyAll();
  }

  /** @return    True while received data waits undelivered. */
  synchronized boolean isBusy() {
    return waiting;
  }

  /** Runs a timer, in place of the one running. */
  synchronized void startTimer(SocketBasedTimer timer) {
    this.timer = timer;
    // Replaces any timer already running, which then never fires.
    deadline = System.currentTimeMillis() + timer.getDelay();
  }

  /** Stops a timer if it is the one running. */
  synchronized void stopTimer(SocketBasedTimer timer) {
    // Compares by identity, so stopping a timer that was already replaced leaves the new one
    // running.
    if (this.timer == timer) {
      this.timer = null;
    }
  }

  public void run() {
    // The handler's receive record size sets the size of each read and also the limit on a
    // subnegotiation.
    byte[] buffer = new byte[handler.getReceiveRecordSize()];
    try {
      InputStream in = socket.getInputStream();
      while (reading) {
        synchronized (this) {
          // A timeout of 0 blocks without limit. With a timer, the timeout is the time left, but
          // never below 1, because 0 would mean no timeout. If the deadline passed 5 ms ago,
          // max(1, -5) gives 1.
          socket.setSoTimeout(timer == null ? 0 : (int) Math.max(1, deadline - System.currentTimeMillis()));
        }
        int length = 0;
        try {
          // A timeout leaves length at 0, so this pass only checks the timer.
          length = in.read(buffer);
        } catch (SocketTimeoutException ste) {
          // a timer is due
        }
        // End of stream (-1) is raised as an IOException, so it is reported like any read error.
        if (length < 0) {
          throw new IOException("connection closed by the server");
        }
        if (length > 0) {
          tracer.received(buffer, length);
          parse(buffer, length);
        }
        checkTimer();
      }
    } catch (IOException ioe) {
      // After stopRead, a failing read is not reported.
      if (reading) {
        reportError(ERROR_STREAM_READ, RES_STREAMREADERR, ioe);
      }
    }
  }

  private void checkTimer() {
    SocketBasedTimer expired = null;
    synchronized (this) {
      // The timer is cleared under the lock so it fires once. The callback runs outside the lock,
      // so other threads can still suspend, resume or stop meanwhile.
      if (timer != null && System.currentTimeMillis() >= deadline) {
        expired = timer;
        timer = null;
      }
    }
    if (expired != null && reading) {
      expired.getListener().timeExpired(expired);
    }
  }

  private void parse(byte[] buffer, int length) {
    for (int i = 0; i < length; i++) {
      int b = buffer[i] & 0xFF;
      switch (state) {
        case DATA:
          if (b == IAC) {
            state = COMMAND;
          } else {
            data(b);
          }
          break;
        case COMMAND:
          // The state goes back to DATA first, so any command byte not matched below is dropped.
          // IAC IAC gives one literal 0xFF data byte.
          state = DATA;
          if (b == IAC) {
            data(b);
          } else if (b == EOR) {
            // EOR ends a record only in binary receive; otherwise it is ignored. Pending NVT text
            // goes out first, so the order of arrival is kept.
            if (handler.isBinaryReceive()) {
              deliverNvt();
              final CommsRecord r = toRecord(record);
              deliver(() -> listener.receivedRecord(r));
            }
          } else if (b == DO || b == DONT || b == WILL || b == WONT) {
            command = b;
            state = OPTION;
          } else if (b == SB) {
            subneg.reset();
            subnegTooLong = false;
            state = SUBNEG;
          }
          break;
        case OPTION:
          state = DATA;
          deliverNvt();
          // WILL or WONT TIMING-MARK goes to the handler as its reply, not to the listener.
          if ((command == WILL || command == WONT) && b == TIMING_MARK) {
            handler.receivedDoTimingMarkRsp();
          } else {
            final byte c = (byte) command;
            final byte o = (byte) b;
            deliver(() -> listener.receivedCommand(c, o));
          }
          break;
        case SUBNEG:
          if (b == IAC) {
            state = SUBNEG_COMMAND;
          } else {
            subnegData(b);
          }
          break;
        case SUBNEG_COMMAND:
          state = SUBNEG;
          if (b == IAC) {
            subnegData(b);
          } else if (b == SE) {
            state = DATA;
            // A subnegotiation that grew too long is dropped at SE; its error was reported when
            // the limit was passed.
            if (!subnegTooLong) {
              deliverNvt();
              final CommsRecord r = toRecord(subneg);
              deliver(() -> listener.receivedSubnegotiation(r));
            }
          } else {
            // Any other byte after IAC inside a subnegotiation abandons it and reports an error.
            // The collected bytes stay until the next SB resets them.
            state = DATA;
            reportError(ERROR_BAD_SUBNEG_CMD, RES_BADSUBNEGCMD, null);
          }
          break;
      }
    }
    // NVT text is flushed at the end of every read, while binary record bytes wait for their EOR.
    deliverNvt();
  }

  private void data(int b) {
    if (handler.isBinaryReceive()) {
      record.write(b);
    } else {
      nvt.write(b);
    }
  }

  private void subnegData(int b) {
    if (subnegTooLong) {
      return;
    }
    subneg.write(b);
    // The byte that takes the size past the limit is kept, the flag is set and the error is
    // reported once. Later bytes are dropped until SE.
    if (subneg.size() > handler.getReceiveRecordSize()) {
      subnegTooLong = true;
      reportError(ERROR_SUBNEG_TOO_LONG, RES_SUBNEGTOOLONG, null);
    }
  }

  private void deliverNvt() {
    if (nvt.size() > 0) {
      final CommsRecord r = toRecord(nvt);
      deliver(() -> listener.receivedNvt(r));
    }
  }

  /**
   * Copies the bytes out and resets the stream, so the next record starts empty.
   */
  private static CommsRecord toRecord(ByteArrayOutputStream bytes) {
    byte[] data = bytes.toByteArray();
    bytes.reset();
    CommsRecord r = new CommsRecord(data.length);
    System.arraycopy(data, 0, r.getData(), 0, data.length);
    return r;
  }

  /** Delivers on this thread once delivery is not held back. */
  private void deliver(Runnable delivery) {
    synchronized (this) {
      waiting = true;
      // The loop re-checks after each wake-up; resume or stopRead ends the wait.
      while (suspended && reading) {
        try {
          wait();
        } catch (InterruptedException ie) {
          // An interrupt drops this delivery.
          return;
        }
      }
      waiting = false;
      if (!reading) {
        return;
      }
    }
    // Runs outside the lock, so the listener may call suspend, stopRead or startTimer from inside
    // its callback.
    delivery.run();
  }

  private void reportError(int error, String key, Exception e) {
    // The message is looked up by key in the resource bundle for this class, logged as fatal and
    // passed to the listener under "TELNET".
    String msg = SunflareResourceBundle.getString(key, TelnetRecordReader.class);
    logger.writeFatal("TELNET", error, msg, e);
    listener.reportIOException("TELNET", error, msg, e);
  }
}
