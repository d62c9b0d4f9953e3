/*
 * Runs a minimal HTTP CONNECT proxy for tests on a free loopback port. One daemon thread accepts
 * clients one after another. For each client it reads up to the blank line that ends the request
 * header, records the request line and opens a plain socket to the host:port named there. It then
 * answers 200 and starts two daemon threads that copy bytes in each direction. close() only stops
 * new accepts; tunnels already open run until a side ends.
 */
package com.fentaza.iConnect.acl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

/** An HTTP CONNECT proxy on 127.0.0.1 that records each request line and tunnels to the target. */
public class TestProxy implements AutoCloseable {
  /**
   * A Vector, because the accept thread adds to it while the test thread reads it.
   */
  public final List<String> requests = new Vector<String>();
  /**
   * Port 0 takes any free port, and binding to loopback keeps the proxy off other interfaces; it
   * is opened at construction, so port() is valid at once.
   */
  private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());

  public TestProxy() throws IOException {
    Thread t = new Thread(() -> {
      try {
        while (true) {
          // The header is read and the target connected on this thread, so a second client waits
          // until the first one's tunnel is set up.
          tunnel(server.accept());
        }
      } catch (IOException e) {
        // closed
      }
    });
    // Daemon, so a proxy that is never closed does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
  }

  public int port() {
    return server.getLocalPort();
  }

  private void tunnel(Socket client) throws IOException {
    InputStream in = client.getInputStream();
    StringBuilder header = new StringBuilder();
    // Reads one byte at a time so that nothing past the header is used up; the client's next
    // bytes, such as a TLS hello, stay in the stream for the pipe.
    while (header.indexOf("\r\n\r\n") < 0) {
      header.append((char) in.read());
    }
    String request = header.substring(0, header.indexOf("\r\n"));
    requests.add(request);
    String target = request.split(" ")[1];
    int colon = target.lastIndexOf(':');
    Socket remote = new Socket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
    // Sent only after the connection to the target succeeded; if that fails, the exception ends
    // the accept loop.
    client.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
    pipe(in, remote.getOutputStream(), remote);
    pipe(remote.getInputStream(), client.getOutputStream(), client);
  }

  /**
   * Copies until end of stream or an I/O error, then closes the socket written to. Closing it also
   * ends the opposite pump's read, so either side ending tears down both directions.
   */
  private static void pipe(InputStream in, OutputStream out, Socket to) {
    Thread t = new Thread(() -> {
      byte[] b = new byte[4096];
      try {
        // read gives -1 at end of stream; with a non-empty buffer it never gives 0, so the loop
        // ends only at the end or on an exception.
        for (int n; (n = in.read(b)) > 0; ) {
          out.write(b, 0, n);
        }
      } catch (IOException e) {
        // one side closed
      }
      try {
        to.close();
      } catch (IOException e) {
        // already closed
      }
    });
    t.setDaemon(true);
    t.start();
  }

  public void close() throws IOException {
    // The blocked accept then throws, which ends the accept thread.
    server.close();
  }
}
