/*
 * Runs the TN5250 host program on a free port in its own thread, runs the example client against
 * it with System.out captured, and then checks the printed text: the sign-on screen, then the
 * CPF1120 error line after it, "X II" after that line, and "terminal sent fffb00".
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/** The start: the example against the TN5250 host stand-in and the screens file, as the README runs them. */
class Tn5250ExampleTest {

  @Test
  void printsTheSignOnScreenThenTheErrorLine() throws Exception {
    int port;
    // Binding port 0 lets the system pick a free port; the socket is closed so the host can bind
    // that port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    String[] hostArgs = { String.valueOf(port), "examples/signon.screens" };
    Thread host = new Thread(() -> {
      try {
        tn5250.Tn5250Host.main(hostArgs);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try {
      host.start();
      // Gives the host time to start listening before the example connects.
      Thread.sleep(500);
      Tn5250Example.main(new String[] { "127.0.0.1", String.valueOf(port) });
      host.join(10000);
    } finally {
      // Restored in finally, so output goes back to the console even when the example throws.
      System.setOut(out);
    }
    String text = captured.toString("UTF-8");
    int signOn = text.indexOf("               User . . . . :");
    int error = text.indexOf("\n CPF1120 - User QUSER does not exist.");
    assertTrue(signOn >= 0 && error > signOn, text);
    // The search starts at the error line, so "X II" must appear after it.
    assertTrue(text.indexOf("X II", error) > error, text);
    assertTrue(text.contains("terminal sent fffb00"), text);
  }
}
