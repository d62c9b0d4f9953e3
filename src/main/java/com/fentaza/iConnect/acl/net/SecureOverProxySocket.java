package com.fentaza.iConnect.acl.net;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Hashtable;

/**
 * <b>Secure Over Proxy Socket</b>
 * <P>A TLS connection to a host, tunnelled through an HTTP proxy with CONNECT.</P>
 */
public class SecureOverProxySocket extends SecureSocket {

  SecureOverProxySocket(InetAddress host, int port, String proxyName, int proxyPort, short[] suites, byte[][] trustedCerts, Hashtable clientCert) throws IOException {
    super(new ProxySocket(host, port, proxyName, proxyPort).getSocket(), host, port, suites, trustedCerts, clientCert);
  }
}
