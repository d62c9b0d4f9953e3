/*
 * Tests TelnetRecordHandler's TLS connections against a real TLS server socket on loopback. Once
 * per class, keytool makes four self-signed PKCS#12 stores in a temp directory. Each test serves
 * one of them, points a new TestOwner at the server, calls connectionOpen, and reads the owner's
 * events in order: "secure false", then the auth event, then "secure true" or an owner error. Once
 * connected, assertRecordsFlow sends two bytes through the handler and reads them at the server,
 * proving that data flows.
 */
package com.fentaza.iConnect.acl.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fentaza.iConnect.acl.TestOwner;
import com.fentaza.iConnect.acl.TestProxy;
import com.fentaza.iConnect.acl.net.telnet.TelnetRecordHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** TelnetRecordHandler's secure connections, against a TLS server on 127.0.0.1 with keys made by keytool. */
class SecureConnectionTest {
  /**
   * Must match the -storepass and -keypass given to keytool.
   */
  private static final char[] PASSWORD = "changeit".toCharArray();
  private static File dir;
  private static KeyStore server;
  private static KeyStore expired;
  private static KeyStore client;
  private static KeyStore otherHost;

  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private SSLServerSocket tls;
  private TestOwner owner;
  private TelnetRecordHandler handler;

  @BeforeAll
  static void makeKeys() throws Exception {
    dir = Files.createTempDirectory("iconnect-tls").toFile();
    server = keytool("server", "-validity", "30", "-ext", "SAN=ip:127.0.0.1");
    // Starts three days ago and is valid for one day, so it had expired two days before the test
    // runs.
    expired = keytool("expired", "-startdate", "-3d", "-validity", "1");
    client = keytool("client", "-validity", "30");
    otherHost = keytool("other", "-validity", "30", "-ext", "SAN=dns:other.test");
  }

  /** A PKCS#12 store holding a new self-signed RSA key pair, CN=alias, with keytool's options for its validity and names. */
  private static KeyStore keytool(String alias, String... options) throws Exception {
    File file = new File(dir, alias + ".p12");
    String[] base = { System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", alias, "-keyalg", "RSA",
      "-keysize", "2048", "-dname", "CN=" + alias, "-storetype", "PKCS12", "-keystore", file.getPath(),
      "-storepass", "changeit", "-keypass", "changeit" };
    String[] args = new String[base.length + options.length];
    System.arraycopy(base, 0, args, 0, base.length);
    System.arraycopy(options, 0, args, base.length, options.length);
    Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
    // keytool's merged output is not read; its exit status of 0 alone shows the store was made.
    p.getInputStream().close();
    assertEquals(0, p.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(file)) {
      store.load(in, PASSWORD);
    }
    return store;
  }

  private static byte[] der(KeyStore store) throws Exception {
    // The DER bytes of the certificate under the store's first alias, the only one keytool made.
    return store.getCertificate(store.aliases().nextElement()).getEncoded();
  }

  private static Hashtable trusting(KeyStore store) throws Exception {
    Hashtable roots = new Hashtable();
    roots.put("Format", "Aviva");
    // The roots table holds one DER certificate under Content.
    roots.put("Content", new byte[][] { der(store) });
    return roots;
  }

  @BeforeEach
  void setUp() throws Exception {
    owner = new TestOwner();
    owner.secure = true;
    // By default the handler trusts the server's own self-signed certificate.
    owner.trustedRoots = trusting(server);
    handler = new TelnetRecordHandler(owner, owner);
  }

  @AfterEach
  void tearDown() throws Exception {
    // The handler is closed before the server socket, and the executor is stopped last so a
    // pending accept is interrupted.
    handler.connectionClose();
    if (tls != null) {
      tls.close();
    }
    executor.shutdownNow();
  }

  /** Starts a TLS server presenting keys, requiring a client certificate that trustClients signs when given. */
  private Future<SSLSocket> serve(KeyStore keys, KeyStore trustClients) throws Exception {
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, PASSWORD);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // When no client store is given, the trust managers are never used, because client
    // authentication is not required.
    tmf.init(trustClients);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    tls = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
    // The 5-second accept timeout lets a test that expects no connection see the accept fail
    // rather than wait forever.
    tls.setSoTimeout(5000);
    tls.setNeedClientAuth(trustClients != null);
    // The owner's port has to be set before connectionOpen, which reads it.
    owner.port = tls.getLocalPort();
    // Accept and handshake run on the executor so that the test thread can drive the client side
    // at the same time.
    return executor.submit(() -> {
      SSLSocket s = (SSLSocket) tls.accept();
      s.setSoTimeout(5000);
      s.startHandshake();
      return s;
    });
  }

  private void assertRecordsFlow(SSLSocket peer) throws Exception {
    CommsRecord hi = new CommsRecord(2);
    hi.setByte((byte) 'h', 0);
    hi.setByte((byte) 'i', 1);
    handler.sendAscii(hi);
    byte[] b = new byte[2];
    // readFully blocks until both bytes arrive, or until the socket's 5-second timeout.
    new DataInputStream(peer.getInputStream()).readFully(b);
    assertArrayEquals(hi.getData(), b);
  }

  @Test
  void connectsWithTheRequestedCiphersuiteAndTrustedRoot() throws Exception {
    Future<SSLSocket> peer = serve(server, null);
    handler.connectionOpen(false);
    assertEquals("secure false", owner.next());
    assertEquals("auth true CN=server", owner.next());
    assertEquals("secure true", owner.next());
    SSLSocket s = peer.get(5, TimeUnit.SECONDS);
    assertEquals("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", s.getSession().getCipherSuite());
    assertRecordsFlow(s);
  }

  @Test
  void unsupportedCiphersuiteDoesNotConnect() throws Exception {
    Future<SSLSocket> peer = serve(server, null);
    owner.ciphersuite = 0x0005; // RC4, not offered
    handler.connectionOpen(false);
    assertEquals("secure false", owner.next());
    // The refusal reaches the owner as error 5 before any handshake.
    assertEquals("owner 5 Connection failed because the ciphersuite is not supported /Unsupported ciphersuite", owner.next());
    Exception e = assertThrows(Exception.class, () -> peer.get(10, TimeUnit.SECONDS));
    // The 10-second wait outlasts the 5-second accept timeout, so the future fails with the
    // server's SocketTimeoutException as its cause.
    assertEquals(SocketTimeoutException.class, e.getCause().getClass());
  }

  @Test
  void untrustedCertificateIsRefusedUnlessTheOwnerAcceptsIt() throws Exception {
    serve(server, null);
    owner.host = "twohosts.test"; // 127.0.0.1, then 127.0.0.2
    // Only the client certificate is trusted, so the server's certificate is not.
    owner.trustedRoots = trusting(client);
    handler.connectionOpen(false);
    assertEquals("secure false", owner.next());
    assertEquals("auth false CN=server", owner.next());
    assertEquals("owner 40000003 Connection failed because the certificate was not trusted /cert refused - untrusted", owner.next());

    handler.connectionClose();
    // The same server socket accepts the second attempt; this socket gets no read timeout, but the
    // accept still has the 5-second one.
    Future<SSLSocket> peer = executor.submit(() -> {
      SSLSocket s = (SSLSocket) tls.accept();
      s.startHandshake();
      return s;
    });
    // The owner now accepts the untrusted certificate when the auth event arrives, and the
    // connection completes.
    owner.acceptUntrusted = true;
    handler.connectionOpen(false);
    assertEquals("secure false", owner.next());
    assertEquals("auth false CN=server", owner.next());
    assertEquals("secure true", owner.next());
    assertRecordsFlow(peer.get(5, TimeUnit.SECONDS));
  }

  @Test
  void trustedCertificateOfAnotherHostIsNotTrusted() throws Exception {
    serve(otherHost, null);
    owner.trustedRoots = trusting(otherHost);
    handler.connectionOpen(false);
    assertEquals("secure false", owner.next());
    assertEquals("auth false CN=other", owner.next());
    assertEquals("owner 3 Connection failed because the certificate was not trusted /cert refused - untrusted", owner.next());
  }

  @Test
  void expiredCertificateIsRefused() throws Exception {
    serve(expired, null);
    // With no roots given, the expiry is what causes the refusal.
    owner.trustedRoots = null;
    handler.connectionOpen(false);
    assertEquals("secure false", owner.next());
    assertEquals("owner 4 Connection failed because the certificate has expired /Certificate has expired", owner.next());
  }

  @Test
  void presentsTheClientCertificate() throws Exception {
    Future<SSLSocket> peer = serve(server, client);
    Hashtable cert = new Hashtable();
    // The raw PKCS#12 file and its password make up the client certificate table.
    cert.put("Content", Files.readAllBytes(new File(dir, "client.p12").toPath()));
    cert.put("Password", "changeit");
    owner.clientCert = cert;
    handler.connectionOpen(false);
    assertEquals("secure false", owner.next());
    assertEquals("auth true CN=server", owner.next());
    assertEquals("secure true", owner.next());
    SSLSocket s = peer.get(5, TimeUnit.SECONDS);
    // The server sees the handler present CN=client.
    assertEquals("CN=client", ((X509Certificate) s.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName());
    assertRecordsFlow(s);
  }

  @Test
  void connectsWithTlsThroughTheProxy() throws Exception {
    try (TestProxy proxy = new TestProxy()) {
      Future<SSLSocket> peer = serve(server, null);
      // The TLS handshake runs through the proxy tunnel to the same server.
      owner.proxy = true;
      owner.proxyPort = proxy.port();
      handler.connectionOpen(false);
      assertEquals("secure false", owner.next());
      assertEquals("auth true CN=server", owner.next());
      assertEquals("secure true", owner.next());
      assertRecordsFlow(peer.get(5, TimeUnit.SECONDS));
      // The proxy's first request names the target as owner.host and the TLS server's port.
      assertEquals("CONNECT 127.0.0.1:" + owner.port + " HTTP/1.0", proxy.requests.get(0));
    }
  }
}
