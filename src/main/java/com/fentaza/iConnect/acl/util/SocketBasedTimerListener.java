package com.fentaza.iConnect.acl.util;

/**
 * <b>Socket Based Timer Listener</b>
 * <P>Told when a SocketBasedTimer runs out.</P>
 */
public interface SocketBasedTimerListener {

  /**
   * Notifies of the end of the time period of a timer.
   * @param    timer The timer that ran out.
   */
  void timeExpired(SocketBasedTimer timer);
}
