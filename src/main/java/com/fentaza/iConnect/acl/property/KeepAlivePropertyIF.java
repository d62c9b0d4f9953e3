package com.fentaza.iConnect.acl.property;

/**
 * <b>Keep Alive Property</b>
 * <P>How a telnet session keeps its connection alive.</P>
 */
public interface KeepAlivePropertyIF {

  /** @return    0 none, 1 IAC NOP, 2 IAC DO TIMING-MARK. */
  int getKeepAliveType();

  /** @return    Seconds between two keep-alives. */
  int getKeepAliveFrequency();

  /** @return    Seconds to wait for the TIMING-MARK reply. */
  int getKeepAliveTimer();
}
