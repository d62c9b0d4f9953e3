/*
 * Drives TelnetRecordHandler against a real loopback ServerSocket that plays the host, with one
 * TestOwner passed as both constructor arguments; its fields set connection options and its next()
 * returns listener events as strings, in order. Each test opens the handler, accepts the peer
 * socket, then writes or reads raw Telnet bytes and checks what the peer saw or which events
 * arrived. tearDown closes the handler before the server.
 */
package com.fentaza.iConnect.acl.net.telnet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentaza.iConnect.acl.TestOwner;
import com.fentaza.iConnect.acl.TestProxy;
import com.fentaza.iConnect.acl.net.CommsRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TelnetRecordHandlerTest {
  private ServerSocket server;
  private TestOwner owner;
  private TelnetRecordHandler handler;

  @BeforeEach
  void setUp() throws IOException {
    server = new ServerSocket();
    // Accepted sockets take this receive buffer size, which must be set before bind; a small
    // window makes unread data back up into the handler sooner.
    server.setReceiveBufferSize(4096);
    server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    // A handler that never connects fails accept after ten seconds instead of hanging the test.
    server.setSoTimeout(10000);
    owner = new TestOwner();
    owner.port = server.getLocalPort();
    handler = new TelnetRecordHandler(owner, owner);
  }

  @AfterEach
  void tearDown() throws IOException {
    handler.connectionClose();
    server.close();
  }

  private Socket open() throws Exception {
    // The owner must report "secure false" before the peer is accepted.
    handler.connectionOpen(false);
    assertEquals("secure false", owner.next());
    Socket peer = server.accept();
    peer.setSoTimeout(10000);
    return peer;
  }

  /**
   * Each int is cast to its low byte, so 0xFF is stored as -1.
   */
  static CommsRecord record(int... bytes) {
    CommsRecord r = new CommsRecord(bytes.length);
    for (int i = 0; i < bytes.length; i++) {
      r.setByte((byte) bytes[i], i);
    }
    return r;
  }

  static byte[] bytes(int... values) {
    return record(values).getData();
  }

  static byte[] read(Socket peer, int n) throws IOException {
    byte[] b = new byte[n];
    // Blocks for exactly n bytes; any extra bytes stay unread.
    new DataInputStream(peer.getInputStream()).readFully(b);
    return b;
  }

  @Test
  void opensAndCloses() throws Exception {
    Socket peer = open();
    handler.connectionClose();
    // -1 means the peer saw end of stream.
    assertEquals(-1, peer.getInputStream().read());
  }

  @Test
  void refusedConnectionRetriesEachAddressThenStops() throws Exception {
    owner.host = "twohosts.test"; // 127.0.0.1 and 127.0.0.2, src/test/resources/hosts
    // Binding and then closing yields a port with no listener, so every connect is refused.
    ServerSocket s = new ServerSocket(0);
    owner.port = s.getLocalPort();
    s.close();

    handler.connectionOpen(false);
    assertEquals("secure false", owner.next());
    assertTrue(owner.next().startsWith("owner 40000001 Connection establishment failed /"));
    // Each retry moves to the next address; the third call finds none left.
    handler.connectionOpen(true);
    assertEquals("secure false", owner.next());
    assertTrue(owner.next().startsWith("owner 1 Connection establishment failed /"));
    handler.connectionOpen(true);
    assertEquals("owner 1 Connection establishment failed /retry list maximum reached", owner.next());
  }

  @Test
  void connectsThroughHttpProxy() throws Exception {
    try (TestProxy proxy = new TestProxy()) {
      owner.proxy = true;
      owner.proxyPort = proxy.port();
      Socket peer = open();
      handler.sendAscii(record('h', 'i'));
      assertArrayEquals(bytes('h', 'i'), read(peer, 2));
      // The proxy got a CONNECT for the target port, so "hi" reached the peer through the tunnel.
      assertEquals("CONNECT 127.0.0.1:" + owner.port + " HTTP/1.0", proxy.requests.get(0));
    }
  }

  @Test
  void sendsNvtAsGivenAndBinaryEscapedWithEor() throws Exception {
    Socket peer = open();
    handler.sendAscii(record(0xFF, 0xFB, 0x00));
    assertArrayEquals(bytes(0xFF, 0xFB, 0x00), read(peer, 3));
    // 0xFF is doubled and, with both flags set here, IAC EOR is appended: 01 FF 02 becomes 01 FF
    // FF 02 FF EF.
    handler.sendBinary(record(0x01, 0xFF, 0x02), true, true);
    assertArrayEquals(bytes(0x01, 0xFF, 0xFF, 0x02, 0xFF, 0xEF), read(peer, 6));
  }

  @Test
  void receivesNvtCommandsSubnegotiationsAndRecords() throws Exception {
    OutputStream out = open().getOutputStream();
    // "hi" is NVT text, FF FD 00 is DO 0 (253 0), and the subnegotiation's doubled FF collapses,
    // giving 1801ff.
    out.write(bytes('h', 'i', 0xFF, 0xFD, 0x00, 0xFF, 0xFA, 0x18, 0x01, 0xFF, 0xFF, 0xFF, 0xF0, 0xFF, 0xFB, 0x06));
    assertEquals("nvt 6869", owner.next());
    assertEquals("command 253 0", owner.next());
    assertEquals("subneg 1801ff", owner.next());
    handler.setBinaryReceive(true);
    // With binary receive on, IAC EOR closes the record and FF FF unescapes, giving 01ff02.
    out.write(bytes(0x01, 0xFF, 0xFF, 0x02, 0xFF, 0xEF));
    // WILL TIMING-MARK went to the handler, not to the listener
    assertEquals("record 01ff02", owner.next());
  }

  @Test
  void reportsBadSubnegotiationsAndTheServerClosing() throws Exception {
    Socket peer = open();
    OutputStream out = peer.getOutputStream();
    // Inside a subnegotiation, FF followed by 01 is neither a doubled FF nor SE.
    out.write(bytes(0xFF, 0xFA, 0x18, 0xFF, 0x01));
    assertEquals("error 8 Invalid command in negotiation ", owner.next());
    out.write(bytes(0xFF, 0xFA));
    // One byte over the limit between SB and SE.
    out.write(new byte[TelnetRecordHandler.DEFAULT_RECEIVE_RECORD_SIZE + 1]);
    out.write(bytes(0xFF, 0xF0));
    assertEquals("error 9 Subnegotiation too long ", owner.next());
    peer.close();
    assertEquals("error 7 Connection failure ", owner.next());
  }

  @Test
  void keepAliveNop() throws Exception {
    owner.keepAliveType = 1;
    owner.keepAliveFrequency = 1;
    Socket peer = open();
    // Reading two NOPs shows that they repeat.
    assertArrayEquals(bytes(0xFF, 0xF1, 0xFF, 0xF1), read(peer, 4));
  }

  @Test
  void keepAliveTimingMarkRestartsOnReplyAndTimesOutWithout() throws Exception {
    owner.keepAliveType = 2;
    owner.keepAliveFrequency = 1;
    owner.keepAliveTimer = 1;
    Socket peer = open();
    assertArrayEquals(bytes(0xFF, 0xFD, 0x06), read(peer, 3));
    // Replying WILL TIMING-MARK restarts the cycle; the second DO gets no reply and times out.
    peer.getOutputStream().write(bytes(0xFF, 0xFB, 0x06));
    assertArrayEquals(bytes(0xFF, 0xFD, 0x06), read(peer, 3));
    assertEquals("error 6 Timed out waiting for the TIMING-MARK response from the server ", owner.next());
  }

  @Test
  void nestedSuspendHoldsDeliveryUntilTheLastResume() throws Exception {
    Socket peer = open();
    // Nesting needs a matching resume for each suspend.
    handler.suspendReceive();
    handler.suspendReceive();
    peer.getOutputStream().write('x');
    // Polls for up to 5 s (100 × 50 ms) until the held byte marks the handler busy.
    for (int i = 0; i < 100 && !handler.isBusy(); i++) {
      Thread.sleep(50);
    }
    assertTrue(handler.isBusy());
    handler.resumeReceive();
    assertNull(owner.events.poll(200, TimeUnit.MILLISECONDS));
    handler.resumeReceive();
    // 78 is 'x', delivered only after the second resume.
    assertEquals("nvt 78", owner.next());
    assertFalse(handler.isBusy());
  }

  @Test
  void sendQueueReportsBusyWhilePeerDoesNotRead() throws Exception {
    Socket peer = open();
    CommsRecord kb = new CommsRecord(1024);
    String last = null;
    // Sends 1 KB records, up to 64 MB, until the owner reports busy. Every 64 sends it pauses and
    // drains the events, keeping only the last.
    for (int sent = 0; sent < 65536 && !"busy true".equals(last); sent++) {
      handler.sendBinary(kb, false, true);
      if (sent % 64 == 63) {
        Thread.sleep(50);
        for (String e; (e = owner.events.poll()) != null; ) {
          last = e;
        }
      }
    }
    assertEquals("busy true", last);
    InputStream in = peer.getInputStream();
    // Reading the peer empties the queue; a daemon thread does not keep the JVM alive.
    Thread drain = new Thread(() -> {
      try {
        while (in.read(new byte[65536]) > 0) { }
      } catch (IOException e) {
        // closed
      }
    });
    drain.setDaemon(true);
    drain.start();
    assertEquals("busy false", owner.next());
  }
}
