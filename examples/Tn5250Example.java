/*
 * An example of the caller's part: a session owner that opens a telnet connection to a TN5250 host,
 * agrees BINARY and EOR, hands each record to D5250Emu and prints the screen after each.
 *
 * Usage: java -cp target/classes Tn5250Example HOST PORT [Normal|Alternate]
 */
import com.fentaza.iConnect.acl.diag.Logger;
import com.fentaza.iConnect.acl.emu.D5250DataStreamError;
import com.fentaza.iConnect.acl.emu.D5250Emu;
import com.fentaza.iConnect.acl.net.CommsRecord;
import com.fentaza.iConnect.acl.net.telnet.TelnetRecordHandler;
import com.fentaza.iConnect.acl.net.telnet.TelnetRecordListener;
import com.fentaza.iConnect.acl.property.ClientAuthenticationPropertyIF;
import com.fentaza.iConnect.acl.property.HostPropertyIF;
import com.fentaza.iConnect.acl.property.KeepAlivePropertyIF;
import com.fentaza.iConnect.acl.property.ScreenModelPropertyIF;
import com.fentaza.iConnect.acl.property.SecurityPropertyIF;
import com.fentaza.iConnect.acl.property.TrustedRootCAsPropertyIF;
import com.fentaza.iConnect.acl.util.SessionOwner;
import com.fentaza.iConnect.acl.util.SocketBasedTimer;
import com.fentaza.iConnect.acl.util.SocketBasedTimerListener;
import com.fentaza.iConnect.acl.util.Translator;
import com.fentaza.iConnect.util.Notifier;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

public class Tn5250Example implements SessionOwner, HostPropertyIF, SecurityPropertyIF, TrustedRootCAsPropertyIF,
    ClientAuthenticationPropertyIF, KeepAlivePropertyIF, ScreenModelPropertyIF, Notifier, TelnetRecordListener,
    SocketBasedTimerListener {
  /**
   * Telnet command bytes as signed Java bytes, matched against the raw bytes the reader passes to
   * receivedCommand.
   */
  private static final byte DO = (byte) 0xFD, DONT = (byte) 0xFE, WILL = (byte) 0xFB, WONT = (byte) 0xFC;
  /**
   * Telnet option numbers: BINARY is 0 and END-OF-RECORD is 25, the only options this owner
   * accepts.
   */
  private static final byte BINARY = 0, EOR = 25;

  private final String host;
  private final int port;
  private final String screenModel;
  private final Logger logger = new Logger();
  private final Translator translator = new Translator();
  /**
   * Either error report counts it down; main waits on it, so the first report ends the session.
   */
  private final CountDownLatch closed = new CountDownLatch(1);
  /**
   * The handler gets this object as both owner and listener, so commands, records and errors all
   * come back here.
   */
  private final TelnetRecordHandler handler = new TelnetRecordHandler(this, this);
  private final D5250Emu emu;
  private int agreed = 0; // the host's WILL BINARY (1) and WILL EOR (2) answered with DO

  Tn5250Example(String host, int port, String screenModel) {
    this.host = host;
    this.port = port;
    this.screenModel = screenModel;
    // The emulator is told of the connection before main opens it, so it is set up before any
    // record reaches receive.
    emu = new D5250Emu(this);
    emu.connected();
  }

  public static void main(String[] args) throws Exception {
    // The screen model defaults to "Normal" when there is no third argument.
    Tn5250Example example = new Tn5250Example(args[0], Integer.parseInt(args[1]), args.length > 2 ? args[2] : "Normal");
    example.handler.connectionOpen(false);
    // Blocks until a report method counts the latch down, then closes the connection.
    example.closed.await();
    example.handler.connectionClose();
  }

  private void send(byte command, byte option) {
    // Builds IAC, command, option; send(DO, EOR) writes FF FD 19.
    CommsRecord answer = new CommsRecord(3);
    answer.setByte((byte) 0xFF, 0);
    answer.setByte(command, 1);
    answer.setByte(option, 2);
    handler.sendAscii(answer);
  }

  // TelnetRecordListener
  public void receivedCommand(byte command, byte option) {
    // Any other option is refused with WONT or DONT.
    boolean wanted = option == BINARY || option == EOR;
    // DO asks this side to enable an option, so it is answered with WILL or WONT. WILL offers the
    // host's side, so it is answered with DO or DONT. DONT and WONT get no reply.
    if (command == DO) {
      send(wanted ? WILL : WONT, option);
    } else if (command == WILL) {
      send(wanted ? DO : DONT, option);
      // WILL BINARY sets bit 1 and WILL EOR sets bit 2, giving 3. Other options OR in 0, and a
      // repeated WILL changes nothing.
      agreed |= (option == BINARY) ? 1 : (option == EOR) ? 2 : 0;
      // Until both are agreed, the reader collects data as NVT text, which receivedNvt drops.
      handler.setBinaryReceive(agreed == 3);
    }
  }

  public void receivedRecord(CommsRecord data) {
    // A non-null result is printed in hex through its toString, for example 1005 0122; otherwise
    // the screen text is printed.
    D5250DataStreamError error = emu.receive(data.getData());
    System.out.println(error != null ? "data stream error " + error : emu.getScreenText());
  }

  public void receivedNvt(CommsRecord data) { }
  public void receivedSubnegotiation(CommsRecord data) { }
  public void reportBusy(boolean busy) { }

  /**
   * Read errors, including the server closing the connection, end the session.
   */
  public void reportIOException(String command, int error, String description, Exception e) {
    System.out.println("connection ended: " + description);
    closed.countDown();
  }

  // SessionOwner
  public void reportSunflareIOException(String command, int error, String msg, Exception e) {
    System.out.println("connection failed: " + msg + (e != null ? e.getMessage() : ""));
    closed.countDown();
  }

  public Logger accessLoggerService() { return logger; }
  /**
   * This object is both the notifier and the timer listener; event and timeExpired do nothing.
   */
  public Notifier accessNotifierService() { return this; }
  public Translator accessTranslatorService() { return translator; }
  public SocketBasedTimerListener accessSocketBasedTimerService() { return this; }
  public void event(Object e) { }
  public void timeExpired(SocketBasedTimer timer) { }

  // properties: host and port, screen model; no proxy, no TLS, no keep-alive
  public String getHostName() { return host; }
  public int getHostPort() { return port; }
  public String getScreenModel() { return screenModel; }
  /**
   * These return false, zero or null throughout: no TLS, proxy, trusted roots, client certificate
   * or keep-alive values are supplied.
   */
  public boolean isSecure() { return false; }
  public boolean isProxy() { return false; }
  public int getCiphersuite() { return 0; }
  public String getProxyName() { return null; }
  public int getProxyPort() { return 0; }
  public Hashtable getTrustedRootCAs() { return null; }
  public boolean isClientAuthenticationEnable() { return false; }
  public Hashtable getClientCertificate() { return null; }
  public int getKeepAliveType() { return 0; }
  public int getKeepAliveFrequency() { return 0; }
  public int getKeepAliveTimer() { return 0; }
}
