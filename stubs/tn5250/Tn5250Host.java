/*
 * Stand-in for an IBM i TN5250 server, which these machines lack. A plain stand-in, not a host:
 * it listens on a loopback port, asks the terminal for BINARY and EOR and waits for its answers,
 * then sends the 5250 records of a file (one record a line in hex; # starts a comment), each with the
 * RFC 1205 header added (opcode Put/Get), 0xFF doubled and IAC EOR after it. It prints what the terminal
 * sends, and closes when the file is done.
 *
 * Usage: java -cp target/classes tn5250.Tn5250Host PORT FILE
 */
package tn5250;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class Tn5250Host {
  private static final int IAC = 0xFF, DO = 0xFD, WILL = 0xFB, EOR = 0xEF, BINARY = 0, EOR_OPTION = 25;

  public static void main(String[] args) throws IOException {
    List<String> lines = Files.readAllLines(Paths.get(args[1]));
    try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
      System.out.println("listening on " + server.getLocalSocketAddress());
      try (Socket terminal = server.accept()) {
        InputStream in = terminal.getInputStream();
        OutputStream out = terminal.getOutputStream();
        out.write(new byte[] { (byte) IAC, (byte) DO, BINARY, (byte) IAC, (byte) WILL, BINARY,
          (byte) IAC, (byte) DO, EOR_OPTION, (byte) IAC, (byte) WILL, EOR_OPTION });
        out.flush();

        // wait for the four answers: IAC, then a command, then an option
        for (int answers = 0; answers < 4; answers++) {
          byte[] answer = new byte[3];
          for (int i = 0; i < 3; i++) {
            int b = in.read();
            if (b < 0) {
              throw new IOException("terminal closed the connection");
            }
            answer[i] = (byte) b;
          }
          System.out.println("terminal sent " + hex(answer, answer.length));
        }
        Thread printer = new Thread(() -> {
          byte[] b = new byte[4096];
          try {
            for (int n; (n = in.read(b)) > 0; ) {
              System.out.println("terminal sent " + hex(b, n));
            }
          } catch (IOException e) {
            // closed
          }
        });
        printer.setDaemon(true);
        printer.start();

        for (String line : lines) {
          String data = line.replaceAll("\\s", "");
          if (data.isEmpty() || data.startsWith("#")) {
            continue;
          }
          out.write(record(data));
          out.flush();
          System.out.println("sent a record of " + data.length() / 2 + " bytes");
        }
      }
    }
  }

  /** The record: header (length, type 12A0, reserved, variable length 4, flags, opcode 3), data, 0xFF doubled, IAC EOR. */
  private static byte[] record(String hex) {
    int length = 10 + hex.length() / 2;
    byte[] header = { (byte) (length >> 8), (byte) length, 0x12, (byte) 0xA0, 0, 0, 4, 0, 0, 3 };
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < length; i++) {
      int b = (i < 10) ? header[i] & 0xFF : Integer.parseInt(hex.substring(2 * (i - 10), 2 * (i - 10) + 2), 16);
      out.write(b);
      if (b == IAC) {
        out.write(IAC);
      }
    }
    out.write(IAC);
    out.write(EOR);
    return out.toByteArray();
  }

  private static String hex(byte[] b, int length) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < length; i++) {
      s.append(String.format("%02x", b[i] & 0xFF));
    }
    return s.toString();
  }
}
