package com.fentaza.iConnect.acl.net;

import com.fentaza.iConnect.util.Ciphersuite;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * <b>Secure Socket</b>
 * <P>A TLS connection to a host, with only the given ciphersuites enabled. The server's chain is checked against
 * the trusted certificates, and its identity against the host's name as the session gave it (as HTTPS does), without
 * failing the handshake: the result is isTrusted(), and the session owner decides.</P>
 */
public class SecureSocket {
  private final SSLSocket secureSocket;
  private boolean trusted = false;
  private boolean expired = false;
  private X509Certificate serverCert;

  SecureSocket(Socket socket, InetAddress host, int port, short[] suites, byte[][] trustedCerts, Hashtable clientCert) throws IOException {
    try {
      // the trust of the given roots, or of the JVM's default trust store when none are given
      KeyStore roots = null;
      if (trustedCerts != null) {
        roots = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty key store, which must happen before entries are set.
        roots.load(null, null);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < trustedCerts.length; i++) {
          // The index keeps each alias unique, so no certificate replaces another.
          roots.setCertificateEntry("root" + i, cf.generateCertificate(new ByteArrayInputStream(trustedCerts[i])));
        }
      }
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null key store makes the factory use the JVM's default trust store.
      tmf.init(roots);
      final X509ExtendedTrustManager pkix = (X509ExtendedTrustManager) tmf.getTrustManagers()[0];

      KeyManager[] keys = null;
      if (clientCert != null) {
        char[] password = ((String) clientCert.get("Password")).toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream((byte[]) clientCert.get("Content")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        keys = kmf.getKeyManagers();
      }

      SSLContext context = SSLContext.getInstance("TLS");
      // This manager never throws, so an untrusted chain still completes the handshake. It only
      // records trust and expiry for the owner to judge.
      context.init(keys, new TrustManager[] { new X509ExtendedTrustManager() {
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
          serverCert = chain[0];
          try {
            // Expiry is checked on its own, so it is known whatever the chain check says.
            serverCert.checkValidity();
          } catch (GeneralSecurityException e) {
            expired = true;
          }
          try {
            // Passing the socket lets the delegate check the host name under the HTTPS
            // identification set below.
            pkix.checkServerTrusted(chain, authType, socket);
            trusted = true;
          } catch (GeneralSecurityException e) {
            trusted = false;
          }
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
          // Without a socket the delegate has no endpoint to check the host name against.
          checkServerTrusted(chain, authType, (Socket) null);
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
          checkServerTrusted(chain, authType, (Socket) null);
        }
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
        }
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
        }
        public X509Certificate[] getAcceptedIssuers() {
          return pkix.getAcceptedIssuers();
        }
      } }, null);

      // enable only the given suites (their ids are unsigned 16-bit)
      Vector names = new Vector();
      Ciphersuite[] supported = Ciphersuite.getSupported();
      for (int i = 0; i < suites.length; i++) {
        for (int j = 0; j < supported.length; j++) {
          // Ids above 0x7FFF are negative as a short. (short) 0xC02F is -16337, and the mask
          // restores 0xC02F. Unsupported ids are skipped.
          if (supported[j].id == (suites[i] & 0xFFFF)) {
            names.addElement(supported[j].name);
          }
        }
      }
      String[] enabled = new String[names.size()];
      names.copyInto(enabled);

      // the host's name as the session gave it, else its address (InetAddress.toString does no reverse lookup)
      String name = host.toString();
      name = name.substring(0, name.indexOf('/'));
      // autoClose true: closing the TLS socket also closes the plain one.
      secureSocket = (SSLSocket) context.getSocketFactory().createSocket(socket, name.length() > 0 ? name : host.getHostAddress(), port, true);
      secureSocket.setEnabledCipherSuites(enabled);
      SSLParameters parameters = secureSocket.getSSLParameters();
      parameters.setEndpointIdentificationAlgorithm("HTTPS");
      secureSocket.setSSLParameters(parameters);
      // The handshake runs here, so serverCert, trusted and expired are set before the constructor
      // returns.
      secureSocket.startHandshake();
    } catch (GeneralSecurityException gse) {
      // On failure the plain socket is closed, since no SecureSocket is handed back to own it.
      socket.close();
      throw new IOException(gse.toString());
    } catch (IOException ioe) {
      socket.close();
      throw ioe;
    }
    // An expired certificate ends the connection even when trusted, unlike an untrusted one, which
    // is left to the owner.
    if (expired) {
      secureSocket.close();
      throw new IOException("Certificate has expired");
    }
  }

  /** @return    The TLS socket. */
  public SSLSocket getSecureSocket() {
    return secureSocket;
  }

  /** @return    True when the trusted roots sign the server's certificate and it names the host. */
  public boolean isTrusted() {
    return trusted;
  }

  /** @return    The server certificate's subject, issuer, serial number and validity. */
  public Hashtable getCertProps() {
    Hashtable props = new Hashtable();
    // serverCert is set by the handshake the constructor completed.
    props.put("Subject", serverCert.getSubjectX500Principal().getName());
    props.put("Issuer", serverCert.getIssuerX500Principal().getName());
    props.put("SerialNumber", serverCert.getSerialNumber().toString(16));
    props.put("NotBefore", serverCert.getNotBefore());
    props.put("NotAfter", serverCert.getNotAfter());
    return props;
  }
}
