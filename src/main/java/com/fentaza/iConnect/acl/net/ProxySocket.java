package com.fentaza.iConnect.acl.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * <b>Proxy Socket</b>
 * <P>A connection to a host tunnelled through an HTTP proxy with CONNECT.</P>
 */
public class ProxySocket extends PlainSocket {

  ProxySocket(InetAddress host, int port, String proxyName, int proxyPort) throws IOException {
    super(new Socket(proxyName, proxyPort));
    try {
      String target = host.getHostAddress();
      if (target.indexOf(':') >= 0) {
        target = "[" + target + "]";
      }
      target += ":" + port;
      socket.getOutputStream().write(("CONNECT " + target + " HTTP/1.0\r\nHost: " + target + "\r\n\r\n").getBytes("ISO-8859-1"));
      socket.getOutputStream().flush();

      // read the reply's header, byte by byte so that nothing of the tunnel is read
      InputStream in = socket.getInputStream();
      StringBuffer header = new StringBuffer();
      while (!header.toString().endsWith("\r\n\r\n")) {
        int c = in.read();
        if (c < 0) {
          throw new IOException("Proxy closed the connection");
        }
        header.append((char) c);
      }
      String status = header.substring(0, header.indexOf("\r\n"));
      String[] words = status.split(" ");
      if (words.length < 2 || !words[1].startsWith("2")) {
        throw new IOException("Proxy refused: " + status);
      }
    } catch (IOException ioe) {
      socket.close();
      throw ioe;
    }
  }
}
