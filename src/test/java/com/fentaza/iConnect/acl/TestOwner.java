/*
 * Stands in for the application around a session in tests. It answers the host, proxy, security,
 * client-certificate, keep-alive and screen-model queries from its public fields. It also turns
 * each callback it gets into a one-line string on a shared blocking queue: owner errors, secure
 * and auth events, busy reports, telnet records, commands, subnegotiations and I/O errors. A test
 * sets the fields before it opens a connection or builds an emulator, then reads the strings in
 * arrival order with next(). Callbacks may come from connection threads, and the
 * LinkedBlockingQueue lets them add while the test thread waits.
 */
package com.fentaza.iConnect.acl;

import com.fentaza.iConnect.acl.diag.Logger;
import com.fentaza.iConnect.acl.net.CommsRecord;
import com.fentaza.iConnect.acl.net.telnet.TelnetRecordListener;
import com.fentaza.iConnect.acl.property.ClientAuthenticationPropertyIF;
import com.fentaza.iConnect.acl.property.HostPropertyIF;
import com.fentaza.iConnect.acl.property.KeepAlivePropertyIF;
import com.fentaza.iConnect.acl.property.ScreenModelPropertyIF;
import com.fentaza.iConnect.acl.property.SecurityPropertyIF;
import com.fentaza.iConnect.acl.property.TrustedRootCAsPropertyIF;
import com.fentaza.iConnect.acl.util.AuthEvent;
import com.fentaza.iConnect.acl.util.SecureEvent;
import com.fentaza.iConnect.acl.util.SessionOwner;
import com.fentaza.iConnect.acl.util.SocketBasedTimer;
import com.fentaza.iConnect.acl.util.SocketBasedTimerListener;
import com.fentaza.iConnect.acl.util.Translator;
import com.fentaza.iConnect.util.Notifier;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A session owner, its properties and a telnet listener, that record what they are told as events. */
public class TestOwner implements SessionOwner, HostPropertyIF, SecurityPropertyIF, TrustedRootCAsPropertyIF,
    ClientAuthenticationPropertyIF, KeepAlivePropertyIF, ScreenModelPropertyIF, Notifier, TelnetRecordListener,
    SocketBasedTimerListener {
  public String host = "127.0.0.1";
  public int port;
  public boolean secure;
  public boolean proxy;
  /**
   * Left as is, SecureConnectionTest expects the negotiated suite to be
   * TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256.
   */
  public int ciphersuite = 0xC02F;
  public String proxyName = "127.0.0.1";
  public int proxyPort;
  /**
   * Returned as is to the connection; a null table means no trusted roots are given.
   */
  public Hashtable trustedRoots;
  /**
   * Being non-null is what turns client authentication on.
   */
  public Hashtable clientCert;
  public int keepAliveType;
  public int keepAliveFrequency;
  public int keepAliveTimer;
  public String screenModel = "Normal";
  public boolean acceptUntrusted;
  /**
   * One string per callback, in the order received; tests compare the exact text, so changing a
   * format below breaks their expected strings.
   */
  public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
  private final Logger logger = new Logger();

  /** The next event, waiting up to 10 seconds for it. */
  public String next() throws InterruptedException {
    // A null from the timed poll means nothing arrived in ten seconds, and the AssertionError
    // fails the test instead of letting it hang.
    String e = events.poll(10, TimeUnit.SECONDS);
    if (e == null) {
      throw new AssertionError("no event");
    }
    return e;
  }

  /**
   * Two lowercase hex digits per byte, with no separators; for example, bytes 0x0A and 0xFF give
   * "0aff".
   */
  public static String hex(byte[] data) {
    StringBuilder s = new StringBuilder();
    for (byte b : data) {
      // The mask turns the signed byte into 0..255, so (byte) 0xFF prints as ff.
      s.append(String.format("%02x", b & 0xFF));
    }
    return s.toString();
  }

  public Logger accessLoggerService() { return logger; }
  /**
   * The owner is its own notifier and timer listener, so events from those services end up on the
   * same queue.
   */
  public Notifier accessNotifierService() { return this; }
  public Translator accessTranslatorService() { return new Translator(); }
  public SocketBasedTimerListener accessSocketBasedTimerService() { return this; }
  public void reportSunflareIOException(String command, int error, String msg, Exception e) {
    // The error code is written in hex, so error 5 reads "owner 5" and a code with high bits set
    // reads like "owner 40000003". A null exception gives the text "null" after the slash.
    events.add("owner " + Integer.toHexString(error) + " " + msg + "/" + (e == null ? null : e.getMessage()));
  }

  public String getHostName() { return host; }
  public int getHostPort() { return port; }
  public boolean isSecure() { return secure; }
  public boolean isProxy() { return proxy; }
  public int getCiphersuite() { return ciphersuite; }
  public String getProxyName() { return proxyName; }
  public int getProxyPort() { return proxyPort; }
  public Hashtable getTrustedRootCAs() { return trustedRoots; }
  /**
   * Enabled exactly when a client certificate table is set.
   */
  public boolean isClientAuthenticationEnable() { return clientCert != null; }
  public Hashtable getClientCertificate() { return clientCert; }
  public int getKeepAliveType() { return keepAliveType; }
  public int getKeepAliveFrequency() { return keepAliveFrequency; }
  public int getKeepAliveTimer() { return keepAliveTimer; }
  public String getScreenModel() { return screenModel; }

  /**
   * Only secure and auth events are recorded; any other notification is dropped without a trace.
   */
  public void event(Object e) {
    if (e instanceof SecureEvent) {
      events.add("secure " + ((SecureEvent) e).isSecure());
    } else if (e instanceof AuthEvent) {
      AuthEvent a = (AuthEvent) e;
      // The Subject property is recorded as given, such as "CN=server". The line is added before
      // the accept decision, so it appears whether or not the certificate gets accepted.
      events.add("auth " + a.isTrusted() + " " + a.getCertProps().get("Subject"));
      // Accepts whatever isTrusted says, so a test can check the path where an untrusted
      // certificate is let through.
      if (acceptUntrusted) {
        a.setAccepted(true);
      }
    }
  }

  public void reportBusy(boolean busy) { events.add("busy " + busy); }
  public void receivedNvt(CommsRecord data) { events.add("nvt " + hex(data.getData())); }
  public void receivedRecord(CommsRecord data) { events.add("record " + hex(data.getData())); }
  /**
   * The command is printed unsigned (0xFB gives 251), but the option byte is printed as a signed
   * Java byte.
   */
  public void receivedCommand(byte command, byte option) { events.add("command " + (command & 0xFF) + " " + option); }
  public void receivedSubnegotiation(CommsRecord data) { events.add("subneg " + hex(data.getData())); }
  /**
   * Unlike the owner report, the code here is decimal and the exception's message is not included.
   */
  public void reportIOException(String command, int error, String description, Exception e) {
    events.add("error " + error + " " + description);
  }
  /**
   * Timer expirations are ignored, so keep-alive timing never adds events.
   */
  public void timeExpired(SocketBasedTimer timer) { }
}
