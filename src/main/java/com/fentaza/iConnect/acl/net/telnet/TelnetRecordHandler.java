package com.fentaza.iConnect.acl.net.telnet;

import com.fentaza.iConnect.acl.ACL;
import com.fentaza.iConnect.acl.diag.Logger;
import com.fentaza.iConnect.acl.net.CommsRecord;
import com.fentaza.iConnect.acl.net.PlainSocket;
import com.fentaza.iConnect.acl.net.ProxySocket;
import com.fentaza.iConnect.acl.net.SecureOverProxySocket;
import com.fentaza.iConnect.acl.net.SecureSocket;
import com.fentaza.iConnect.acl.net.SuntanSocketFactory;
import com.fentaza.iConnect.acl.property.ClientAuthenticationPropertyIF;
import com.fentaza.iConnect.acl.property.HostPropertyIF;
import com.fentaza.iConnect.acl.property.KeepAlivePropertyIF;
import com.fentaza.iConnect.acl.property.SecurityPropertyIF;
import com.fentaza.iConnect.acl.property.TrustedRootCAsPropertyIF;
import com.fentaza.iConnect.acl.util.AuthEvent;
import com.fentaza.iConnect.acl.util.SecureEvent;
import com.fentaza.iConnect.acl.util.SessionOwner;
import com.fentaza.iConnect.acl.util.SocketBasedTimer;
import com.fentaza.iConnect.acl.util.SocketBasedTimerListener;
import com.fentaza.iConnect.acl.util.SunflareIOException;
import com.fentaza.iConnect.util.Ciphersuite;
import com.fentaza.iConnect.util.Environment;
import com.fentaza.iConnect.util.Notifier;
import com.fentaza.iConnect.util.SunflareResourceBundle;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;

import netscape.security.PrivilegeManager;

/**
 * <b>Telnet Record Handler</b>
 * <P>The TelnetRecordHandler class manages a Telnet socket over either a Secure, Proxy or Plain (direct) connection.</P>
 */
public class TelnetRecordHandler implements ACL, SocketBasedTimerListener {
  public static final String RES_SOCKETCREATEERR      = "SOCKETCREATEERR";
  public static final String RES_CIPHERSUITEERR       = "CIPHERSUITEERR";
  public static final String RES_CERT_UNTRUSTED_CLOSEERR    = "CERTUNTRUSTEDCLOSEERR";
  public static final String RES_CERT_EXPIRED_CLOSEERR      = "CERTEXPIREDCLOSEERR";
  public static final String RES_TM_RSP_TIMEOUT        = "TMRSPTIMEOUTERR";
  public static final String RES_DEVINUSESUBERR       = "DEVINUSESUBERR";

  //**********************************Member Declarations******************************************
  protected TelnetRecordListener  listener;
  private TelnetRecordReader    reader;
  private TelnetRecordWriter    writer;
  private Socket          socket;
  private InetAddress[]      hosts;
  /**
   * -1 means no resolved address list. Otherwise it indexes hosts.
   */
  private int           hostsIndex = -1;
  protected SessionOwner      sessOwner;
  private boolean         binaryReceive = false;
  private int           receiveRecordSize = 2048;
  private int           sendRecordSize = 1024;
  private int           suspendCount = 0;
  private int           sendQueueCapacity = 8192;
  protected Logger        logger;
  private TelnetTracer      tracer;
  private SocketBasedTimer    timerFrequency = null;
  private SocketBasedTimer    timerMarkRsp = null;
  /**
   * Holds which timer is currently running. The initial 0 means the frequency timer.
   */
  private int           timerType;
  private static final int    FREQUENCY_TIMER = 0;
  private static final int    TIMINGMARK_RSP_TIMER = 1;
  private int           keepAliveType;
  private int           frequencyTimer;
  private int           timingMarkRspTimer;
  private static final int    ERROR_SOCKET_CREATION = 1;
  private static final int    ERROR_SOCKET_CLOSE = 2;
  private static final int    ERROR_CERT_UNTRUSTED = 3;
  private static final int    ERROR_CERT_EXPIRED  = 4;
  private static final int    ERROR_CIPHERSUITE_UNSUPPORTED = 5;
  private static final int    ERROR_TM_RSP_TIMEOUT = 6;
  public static final int     DEFAULT_RECEIVE_RECORD_SIZE = 2048;
  public static final int     DEFAULT_SEND_RECORD_SIZE = 1024;
  public static final int     DEFAULT_SEND_QUEUE_CAPACITY = 8192;

  //**********************************Constructor/Destructor**************************************//
  /**
   * Class constructor. Constructs an instance of the TelnetRecordHandler class.
   *
   */
  protected TelnetRecordHandler() {
  }

  /**
   * Class constructor. Constructs an instance of the TelnetRecordHandler class.
   * @param    owner The entity that owns this session object.
   */
  protected TelnetRecordHandler(SessionOwner owner) {
    this();

    // save the session owner
    sessOwner = owner;

    // get a handle to the logger service
    logger = sessOwner.accessLoggerService();

    // Relies on the owner passed in. The no-argument constructor leaves owner, logger and tracer
    // null.
    tracer = new TelnetTracer(sessOwner);
  }

  /**
   * Class constructor. Constructs an instance of the TelnetRecordHandler class.
   * @param    owner The entity that owns this session object.
   * @param    listener Callback reference to the listener for received data.
   */
  public TelnetRecordHandler(SessionOwner owner, TelnetRecordListener listener) {
    this(owner);

    this.listener = listener;
  }

  //**********************************Operations*****************************************************//

  /**
   * Set the size of the Receive Buffer. Defaults to DEFAULT_RECEIVE_RECORD_SIZE.
   */
  public synchronized void setReceiveRecordSize(int size) {
    receiveRecordSize = size;
  }

  /**
   * Retrieves the size of the receive buffer.
   * @return    The size of the receive buffer.
   */
  public int getReceiveRecordSize() {
    return receiveRecordSize;
  }

  /**
   * Set the size of the Send Buffer. Defaults to DEFAULT_SEND_RECORD_SIZE.
   */
  public synchronized void setSendRecordSize(int size) {
    sendRecordSize = size;
  }

  /**
   * Retrieves the size of the send buffer.
   * @return    The size of the send buffer.
   */
  public int getSendRecordSize() {
    return sendRecordSize;
  }

  /**
   * Sets the flag indicating whether or not the receipt of records is being done in binary mode.
   * @param    binaryReceive Flag which indicates that this will be a binary type of communication.
   */
  public synchronized void setBinaryReceive(boolean binaryReceive) {
    this.binaryReceive = binaryReceive;
  }

  /**
   * Returns a flag indicating whether or not the receipt of records should be done in binary mode.
   * @return    Flag which indicates that this will be a binary type of communication.
   */
  public boolean isBinaryReceive() {
    return binaryReceive;
  }

  /**
   * Open a connection to the Telnet server.
   * @param    retry Input parameter indicating if this is a retry and hence use the next address in the IP list
   */
  public synchronized void connectionOpen(boolean retry) throws SunflareIOException {
    // set default values
    binaryReceive = false;
    // Every open resets these to their defaults, so sizes or binary mode set before connecting are
    // overwritten. Suspend nesting also starts again from zero.
    receiveRecordSize = DEFAULT_RECEIVE_RECORD_SIZE;
    sendRecordSize = DEFAULT_SEND_RECORD_SIZE;
    suspendCount = 0;
    sendQueueCapacity = DEFAULT_SEND_QUEUE_CAPACITY;

    // open the socket for plain (direct), proxy or secure communications
    boolean         connectionOk = true;
    Exception         exception = null;
    String          msg = null;
    int           error = 0;
    Class           origin = TelnetRecordHandler.class;

    // Resolve and save the host name
    if (retry) {
      // A retry moves on to the next resolved address without resolving again.
      hostsIndex++;
      // Fails once the index has moved past the last address. With three addresses, a retry from
      // index 2 moves to 3, and 4 > 3 ends the list. The list is then cleared, so the next open
      // must be a fresh resolve.
      if((hostsIndex + 1) > hosts.length) {
        hosts = null;
        hostsIndex = -1;
        exception = new IOException("retry list maximum reached");
        msg = SunflareResourceBundle.getString(RES_SOCKETCREATEERR, origin);
        error = ERROR_SOCKET_CREATION;
        logger.writeFatal("TELNET", error, msg, exception);
        sessOwner.reportSunflareIOException("TELNET", error, msg, exception);
        return;
      }
    } else {
      try {
        // platform 1 needs the connect privilege before resolving and connecting
        if (Environment.getPlatform() == 1) {
          PrivilegeManager.enablePrivilege("UniversalConnectWithRedirect");
        }
        hosts = InetAddress.getAllByName(((HostPropertyIF) sessOwner).getHostName());
        // A fresh open resolves every address for the host and starts from the first.
        hostsIndex = 0;
      } catch (IOException ioe) {
        hosts = null;
        hostsIndex = -1;
        exception = ioe;
        msg = SunflareResourceBundle.getString(RES_SOCKETCREATEERR, origin);
        error = ERROR_SOCKET_CREATION;
        logger.writeFatal("TELNET", error, msg, exception);
        sessOwner.reportSunflareIOException("TELNET", error, msg, exception);
        return;
      }
    }

    // Listeners are told the link is insecure before any attempt. The secure event is sent only
    // after the certificate has been accepted.
    sendSecureEvent(false);

    if (((SecurityPropertyIF) sessOwner).isSecure() && ((SecurityPropertyIF) sessOwner).isProxy()) {

      // secure over proxy
      SecureOverProxySocket   sops = null;

      try {
        // check that the requested ciphersuite is supported
        int suite = ((SecurityPropertyIF) sessOwner).getCiphersuite();
        // The configured suite id is narrowed to a short and offered as the only suite.
        short suites[] = { (short) suite };
        // The connection is refused up front unless the configured suite is in the supported list.
        // A null list counts as unsupported.
        Ciphersuite[] ciphers = Ciphersuite.getSupported();
        boolean supported = false;

        if (ciphers != null) {
          for (int i=0, length=ciphers.length; i<length; i++) {
            Ciphersuite cipher = ciphers[i];
            supported = (suite == cipher.id) & (cipher != null);
            if (supported) {
              break;
            }
          }
        }
        
        if (!supported) {
          exception = new IOException("Unsupported ciphersuite");
          msg = SunflareResourceBundle.getString(RES_CIPHERSUITEERR, origin);
          error = ERROR_CIPHERSUITE_UNSUPPORTED;
          connectionOk = false;
        }
        if(supported) {
          byte[][] certs = null;
          Hashtable clientCertProperties  = null;
          Hashtable trustedRootCAsProperties = null;

          trustedRootCAsProperties = ((TrustedRootCAsPropertyIF) sessOwner).getTrustedRootCAs();
          // Root certificates are passed on only when the property uses the one format recognised
          // here. Otherwise certs stays null.
          if ((trustedRootCAsProperties != null) && (trustedRootCAsProperties.get("Format").equals("Aviva"))) {
            try {
              certs = (byte [][])(trustedRootCAsProperties.get("Content"));
            } catch (ClassCastException e) {
              // not a certificate array, leave as null
            }
          }
          // else leave as null

          if (((ClientAuthenticationPropertyIF) sessOwner).isClientAuthenticationEnable()) {
            clientCertProperties = ((ClientAuthenticationPropertyIF) sessOwner).getClientCertificate();
          }      
        
          // Connects to the current resolved address through the configured proxy.
          sops = SuntanSocketFactory.createSecureOverProxySocket(hosts[hostsIndex], ((HostPropertyIF) sessOwner).getHostPort(),
                ((SecurityPropertyIF) sessOwner).getProxyName(), ((SecurityPropertyIF) sessOwner).getProxyPort(), suites, certs, clientCertProperties);

          socket = sops.getSecureSocket();

          boolean trusted = sops.isTrusted();
          // The notifier's listeners decide whether the server certificate is acceptable. A
          // refusal fails the open even though the socket already exists.
          connectionOk = sendAuthEvent(trusted, sops.getCertProps());

          if (!(connectionOk)) { // Fall over case
            exception = new IOException("cert refused - untrusted");
            msg = SunflareResourceBundle.getString(RES_CERT_UNTRUSTED_CLOSEERR, origin);
            error = makeRetryCode(ERROR_CERT_UNTRUSTED);
          }
          // Cert okay fall through to normal processing
        }
      } catch (IOException ioe) {

        connectionOk = false;
        exception = ioe;

        // Only this exact exception message is treated as an expired certificate. Any other
        // IOException is reported as a socket creation error.
        if ("Certificate has expired".equals(ioe.getMessage())) {
          error = makeRetryCode(ERROR_CERT_EXPIRED);
          msg = SunflareResourceBundle.getString(RES_CERT_EXPIRED_CLOSEERR, origin);
        } else {
          msg = SunflareResourceBundle.getString(RES_SOCKETCREATEERR, origin);
          error = makeRetryCode(ERROR_SOCKET_CREATION);
        }
      }

      if (connectionOk) {
        sendSecureEvent(true);
      }
    } else if (((SecurityPropertyIF) sessOwner).isSecure()) { // secure
      SecureSocket          ss = null;

      try {
        Hashtable clientCertProperties  = null;
        Hashtable trustedRootCAsProperties = null;
        // inspect the trusted certs
        byte[][] certs = null;

        // check that the requested ciphersuite is supported
        int suite = ((SecurityPropertyIF) sessOwner).getCiphersuite();
        short suites[] = { (short) suite };
        Ciphersuite[] ciphers = Ciphersuite.getSupported();
        boolean supported = false;

        if (ciphers != null) {
          for (int i=0, length = ciphers.length; i < length; i++) {
            Ciphersuite cipher = ciphers[i];
            supported = (suite == cipher.id) & (cipher != null);
            if (supported) {
              break;
            }
          }
        }
        if (!supported) {
          exception = new IOException("Unsupported ciphersuite");
          msg = SunflareResourceBundle.getString(RES_CIPHERSUITEERR, origin);
          error = ERROR_CIPHERSUITE_UNSUPPORTED;
          connectionOk = false;
        }
        if (supported) {
          trustedRootCAsProperties = ((TrustedRootCAsPropertyIF) sessOwner).getTrustedRootCAs();
          if ((trustedRootCAsProperties != null) && (trustedRootCAsProperties.get("Format").equals("Aviva"))) {
            try {
              certs = (byte [][])(trustedRootCAsProperties.get("Content"));
            } catch (ClassCastException e) {
              // not a certificate array, leave as null
            }
          }
          // else leave as null

          if (((ClientAuthenticationPropertyIF) sessOwner).isClientAuthenticationEnable()) {
            clientCertProperties = ((ClientAuthenticationPropertyIF) sessOwner).getClientCertificate();
          }

          ss = SuntanSocketFactory.createSecureSocket(hosts[hostsIndex], ((HostPropertyIF) sessOwner).getHostPort(), suites, certs, clientCertProperties);
          socket = ss.getSecureSocket();
          boolean trusted = ss.isTrusted();
          connectionOk = sendAuthEvent(trusted, ss.getCertProps());

          if (!(connectionOk)) { // Fall over case
            exception = new IOException("cert refused - untrusted");
            msg = SunflareResourceBundle.getString(RES_CERT_UNTRUSTED_CLOSEERR, origin);
            error = makeRetryCode(ERROR_CERT_UNTRUSTED);
          }
        }
        // Cert okay fall through to normal processing
      } catch (IOException ioe) {
        connectionOk = false;
        exception = ioe;

        if ("Certificate has expired".equals(ioe.getMessage())) {
          error = makeRetryCode(ERROR_CERT_EXPIRED);
          msg = SunflareResourceBundle.getString(RES_CERT_EXPIRED_CLOSEERR, origin);
        } else {
          msg = SunflareResourceBundle.getString(RES_SOCKETCREATEERR, origin);
          error = makeRetryCode(ERROR_SOCKET_CREATION);
        }
      }

      if (connectionOk) {
        sendSecureEvent(true);
      }
    } else if (((SecurityPropertyIF) sessOwner).isProxy()) { // proxy
      ProxySocket           ps = null;

      try {
        ps = SuntanSocketFactory.createProxySocket(hosts[hostsIndex], ((HostPropertyIF) sessOwner).getHostPort(), ((SecurityPropertyIF) sessOwner).getProxyName(), ((SecurityPropertyIF) sessOwner).getProxyPort());
        socket = ps.getSocket();
      } catch (IOException ioe) {
        exception = ioe;
        connectionOk = false;
        msg = SunflareResourceBundle.getString(RES_SOCKETCREATEERR, origin);
        error = makeRetryCode(ERROR_SOCKET_CREATION);
      }
    } else { // plain (direct)
      PlainSocket           ps = null;

      try {
        ps = SuntanSocketFactory.createPlainSocket(hosts[hostsIndex], ((HostPropertyIF) sessOwner).getHostPort());
        socket = ps.getSocket();
      } catch (IOException ioe) {
        exception = ioe;
        connectionOk = false;
        msg = SunflareResourceBundle.getString(RES_SOCKETCREATEERR, origin);
        error = makeRetryCode(ERROR_SOCKET_CREATION);
      }
    }

    // report any problems and return
    if (!(connectionOk)) {
      // Failures are logged and reported to the owner rather than thrown. No reader, writer or
      // timers are created for a failed open.
      logger.writeFatal("TELNET", error, msg, exception);
      sessOwner.reportSunflareIOException("TELNET", error, msg, exception);
      return;
    }

    // prepare the tracer object
    tracer.clearByteCounters();

    // instantiate a new worker objects
    writer = new TelnetRecordWriter(sessOwner, this, listener, socket, tracer);
    // The writer must exist before setSendQueueCapacity, which dereferences it.
    reader = new TelnetRecordReader(sessOwner, this, listener, socket, tracer);

    // set the desired size of the send queue
    setSendQueueCapacity(sendQueueCapacity);

    // create Keep Alive timers
    keepAliveType = ((KeepAlivePropertyIF) sessOwner).getKeepAliveType();

    // Keep-alive type 0 means none, 1 means periodic NOP, and 2 means DO TIMING-MARK with a
    // response deadline. Property values are in seconds, and the timers take milliseconds.
    if ( keepAliveType != 0 ) {
      try {
      // Keep Alive frequency timer
      frequencyTimer = ((KeepAlivePropertyIF) sessOwner).getKeepAliveFrequency();
      timerFrequency = new SocketBasedTimer(frequencyTimer * 1000, this);

      // Receive DO Timing Mark Response timer
      if (keepAliveType == 2) {
        timingMarkRspTimer = ((KeepAlivePropertyIF) sessOwner).getKeepAliveTimer();
        timerMarkRsp = new SocketBasedTimer(timingMarkRspTimer * 1000, this);
      }

      startTimer(FREQUENCY_TIMER);
      } catch (IllegalArgumentException iae) {
        timerFrequency = null;
        timerMarkRsp = null;
      }
    }
    else {
      timerFrequency = null;
      timerMarkRsp = null;
    }

    // start the reader only
    reader.startRead();
  }

  protected boolean hasMoreAddress() {
    // With no resolved list there is never another address to try.
    if (hosts == null) {
      return false;
    }
    return ((hostsIndex + 1) < hosts.length);
  }

  /** Flags the error code as retryable when further host addresses remain. */
  protected int makeRetryCode(int error) {
    // Bit 30 (0x40000000) marks the error as retryable while another resolved address remains; for
    // example ERROR_SOCKET_CREATION (1) becomes 0x40000001. The check uses the current hostsIndex,
    // so it must run before any retry advances the index.
    return (hasMoreAddress() ? error | 0x40000000 : error );
  }

  private void sendSecureEvent(boolean secure) {
    SecureEvent e = new SecureEvent(secure);
    Notifier notifier = sessOwner.accessNotifierService();
    notifier.event(e);
  }

  private boolean sendAuthEvent(boolean trusted, Hashtable props) {
    AuthEvent e = new AuthEvent(trusted, props);
    Notifier notifier = sessOwner.accessNotifierService();
    notifier.event(e);
    return e.isAccepted();
  }


  /**
   * Close the connection to the Telnet server.
   */
  public synchronized void connectionClose() throws SunflareIOException {
    // stop all timers
    if (timerType == FREQUENCY_TIMER && timerFrequency != null) {
      // Only the timer recorded as running is stopped, since at most one is armed at a time. This
      // has to happen before the reader is stopped, because the timers run through it.
      reader.stopTimer(timerFrequency);
    } else if (timerType == TIMINGMARK_RSP_TIMER && timerMarkRsp != null) {
      reader.stopTimer(timerMarkRsp);
    }
    timerFrequency = null;
    timerMarkRsp = null;

    // stop the reader
    if (reader != null) {
      reader.stopRead();
      reader = null;
    }
    // just discard the writer
    writer = null;

    // finally close the socket
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException ioe) {
        // do nothing
      }
    }
    // The socket reference is dropped even when close fails.
    socket = null;
  }

  /**
   * Send a CommsRecord to the server.
   * @param  data The record to send to the Telnet server.
   */
  public synchronized void sendAscii(CommsRecord data) {
    // Sending is a no-op once the connection is closed, and all send failures are swallowed.
    try {
      if (writer != null) {
        writer.sendNvt(data);
      }
    } catch (Throwable e) {
    }
  }

  /**
   * Send a CommsRecord to the server.
   * @param  data The record to send to the Telnet server.
   */
  public synchronized void sendBinary(CommsRecord data, boolean beginRecord, boolean endRecord) {
    try {
      if (writer != null) {
        writer.sendBinary(data, endRecord);
      }
    } catch (Throwable e) {
    }
  }

  /**
   * Send an Exception to the Listener.
   */
  public void reportIOException(String command, int errorNumber, String description, Exception exception) {
    try {
      // Once the connection is closed the writer is null and nothing is reported.
      writer.reportIOException(command, errorNumber, description, exception);
    } catch (Throwable e) {
    }
  }

  /**
   * Used to send an asynchronous 'WILL' response to the server.
   * @param  value The value representing the option to validate.
   */
  protected void sendWill(byte value) {
    CommsRecord data = new CommsRecord(3);
    // Option negotiation starts with IAC (255, written as the signed byte -1). -5 is WILL (251).
    data.setByte((byte) -1, 0);
    data.setByte((byte) -5, 1);
    data.setByte(value, 2);
    sendAscii(data);
  }

  /**
   * Used to send an asynchronous 'WONT' response to the server.
   * @param  value The value representing the option to invalidate.
   */
  protected void sendWont(byte value) {
    CommsRecord data = new CommsRecord(3);
    data.setByte((byte) -1, 0);
    // -4 is WONT (252).
    data.setByte((byte) -4, 1);
    data.setByte(value, 2);
    sendAscii(data);
  }

  /**
   * Used to send an asynchronous 'DO' response to the server.
   * @param  value The value representing the option to evaluate.
   */
  protected void sendDo(byte value) {
    CommsRecord data = new CommsRecord(3);
    data.setByte((byte) -1, 0);
    // -3 is DO (253).
    data.setByte((byte) -3, 1);
    data.setByte(value, 2);
    sendAscii(data);
  }

  /**
   * Used to send an asynchronous 'DONT' response to the server.
   * @param  value The value representing the option to reject.
   */
  protected void sendDont(byte value) {
    CommsRecord data = new CommsRecord(3);
    data.setByte((byte) -1, 0);
    // -2 is DONT (254).
    data.setByte((byte) -2, 1);
    data.setByte(value, 2);
    sendAscii(data);
  }

  /**
   * Sets the maximum capacity the Send Queue can grow.
   * @param  value The value to apply as send queue capacity
   */
  public void setSendQueueCapacity(int value) {
    writer.setHiWaterMark(value);
    // The low mark is half the high mark; the default 8192 gives 4096.
    writer.setLoWaterMark(value/2);
  }

  /**
   * Suspend (prevent) receiving of data.
   * @see com.fentaza.iConnect.acl.net.telnet.TelnetRecordHandler#resumeReceive()
   */
  public synchronized void suspendReceive() {
    // Suspends nest. The reader is suspended only on the first call, but the count grows even with
    // no reader.
    if ((suspendCount++ == 0) && (reader != null)) {
      reader.suspend();
    }
  }

  /**
   * Resume (enable) receiving of data.
   * @see com.fentaza.iConnect.acl.net.telnet.TelnetRecordHandler#suspendReceive()
   */
  public synchronized void resumeReceive() {
    // The reader resumes only when the count returns to zero. Extra resumes are ignored, so the
    // count never goes below zero.
    if ((suspendCount > 0) && (--suspendCount == 0) && (reader != null)) {
      reader.resume();
    }
  }

  public boolean isBusy() {
    // Reports not busy when there is no open connection.
    if (reader != null)
      return reader.isBusy();
    else
      return false;
  }

  public void reportBusy(boolean busy) {
    listener.reportBusy(busy);
  }
  //**********************************SocketBasedTimerListener Methods*******************************//

  /**  Notifies of the end of the time period associated with the specified Timer. */
  public void timeExpired(SocketBasedTimer timer) {
    // When the owner has no timer service, the expiry is ignored and no timer is re-armed.
    if (sessOwner.accessSocketBasedTimerService() == null)
      return;

    // send a Ping command (NOP option)
    if (timerType == FREQUENCY_TIMER) {
      if (keepAliveType == 1) {
        // Type 1 sends IAC NOP (255 241) and re-arms the frequency timer.
        CommsRecord nopPacket = new CommsRecord(2);
        nopPacket.setByte((byte) 255, 0);
        nopPacket.setByte((byte) 241, 1);
        sendAscii(nopPacket);
        startTimer(FREQUENCY_TIMER);
      } else if (keepAliveType == 2) {
        // Type 2 sends DO TIMING-MARK (option 6) and arms the response deadline instead of the
        // frequency timer.
        sendDo((byte) 6);
        startTimer(TIMINGMARK_RSP_TIMER);
      }
    } else {
      // report that DO Timing Mark Response timed-out
      String msg = SunflareResourceBundle.getString(RES_TM_RSP_TIMEOUT, TelnetRecordHandler.class);
      // The response timer expired before the server answered the timing mark. This is reported as
      // fatal through the writer.
      logger.writeFatal("TELNET", ERROR_TM_RSP_TIMEOUT, msg);
      reportIOException("TELNET", ERROR_TM_RSP_TIMEOUT, msg, null);
    }
  }

  /**  Receive a DO Timing Mark Response */
  public void receivedDoTimingMarkRsp() {
    try {
    // Acts only while the response deadline is running. A late or unsolicited reply leaves the
    // timers untouched.
    if (timerType == TIMINGMARK_RSP_TIMER && timerMarkRsp != null) {
      reader.stopTimer(timerMarkRsp);
      // The round trip succeeded, so the next keep-alive period starts.
      startTimer(FREQUENCY_TIMER);
    }
  } catch (Throwable e) {
  }
  }

  /** Start either Keep Alive Frequency or Timing Mark Response timer */
  private void startTimer(int type) {
    try {
      if (type == FREQUENCY_TIMER && timerFrequency != null) {
        // Timer objects are reused, so the delay is set again on every start.
        timerFrequency.setDelay(frequencyTimer * 1000);
        reader.startTimer(timerFrequency);
      } else if (type == TIMINGMARK_RSP_TIMER && timerMarkRsp != null) {
        timerMarkRsp.setDelay(timingMarkRspTimer * 1000);
        reader.startTimer(timerMarkRsp);
      }
      // The type is recorded even when that timer is null. It is not recorded if starting the
      // timer throws.
      timerType = type;
    } catch (Throwable e) {
    }
  }

}
