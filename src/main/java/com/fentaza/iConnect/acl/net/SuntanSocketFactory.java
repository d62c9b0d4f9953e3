package com.fentaza.iConnect.acl.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;

/**
 * <b>Suntan Socket Factory</b>
 * <P>Makes the connections of a session: plain (direct), through an HTTP proxy, TLS, and TLS through a proxy.</P>
 */
public class SuntanSocketFactory {

  /**
   * Connects directly to a host.
   * @param    host The host's address.
   * @param    port The host's port.
   * @return    The connection.
   */
  public static PlainSocket createPlainSocket(InetAddress host, int port) throws IOException {
    return new PlainSocket(new Socket(host, port));
  }

  /**
   * Connects to a host through an HTTP proxy.
   * @param    host The host's address.
   * @param    port The host's port.
   * @param    proxyName The proxy's host name.
   * @param    proxyPort The proxy's port.
   * @return    The connection.
   */
  public static ProxySocket createProxySocket(InetAddress host, int port, String proxyName, int proxyPort) throws IOException {
    return new ProxySocket(host, port, proxyName, proxyPort);
  }

  /**
   * Connects to a host with TLS.
   * @param    host The host's address.
   * @param    port The host's port.
   * @param    suites The IANA ids of the ciphersuites to enable.
   * @param    trustedCerts The DER certificates to trust, or null for the JVM's default trust store.
   * @param    clientCert "Content" (a PKCS#12 key store) and "Password", or null for no client certificate.
   * @return    The connection.
   * @throws    IOException "Certificate has expired" for a server certificate past its validity.
   */
  public static SecureSocket createSecureSocket(InetAddress host, int port, short[] suites, byte[][] trustedCerts, Hashtable clientCert) throws IOException {
    return new SecureSocket(new Socket(host, port), host, port, suites, trustedCerts, clientCert);
  }

  /**
   * Connects to a host with TLS through an HTTP proxy.
   * @param    host The host's address.
   * @param    port The host's port.
   * @param    proxyName The proxy's host name.
   * @param    proxyPort The proxy's port.
   * @param    suites The IANA ids of the ciphersuites to enable.
   * @param    trustedCerts The DER certificates to trust, or null for the JVM's default trust store.
   * @param    clientCert "Content" (a PKCS#12 key store) and "Password", or null for no client certificate.
   * @return    The connection.
   * @throws    IOException "Certificate has expired" for a server certificate past its validity.
   */
  public static SecureOverProxySocket createSecureOverProxySocket(InetAddress host, int port, String proxyName, int proxyPort,
      short[] suites, byte[][] trustedCerts, Hashtable clientCert) throws IOException {
    return new SecureOverProxySocket(host, port, proxyName, proxyPort, suites, trustedCerts, clientCert);
  }
}
