package com.fentaza.iConnect.acl.util;

/**
 * <b>Socket Based Timer</b>
 * <P>A timer that the telnet reader runs on its socket's read timeout.</P>
 */
public class SocketBasedTimer {
  private int delay;
  private final SocketBasedTimerListener listener;

  /**
   * Class constructor.
   * @param    delay The period in milliseconds.
   * @param    listener Told when the period runs out.
   * @throws    IllegalArgumentException For a period of 0 or less.
   */
  public SocketBasedTimer(int delay, SocketBasedTimerListener listener) {
    setDelay(delay);
    this.listener = listener;
  }

  /**
   * Sets the period.
   * @param    delay The period in milliseconds.
   * @throws    IllegalArgumentException For a period of 0 or less.
   */
  public void setDelay(int delay) {
    if (delay <= 0) {
      throw new IllegalArgumentException("delay " + delay);
    }
    this.delay = delay;
  }

  /** @return    The period in milliseconds. */
  public int getDelay() {
    return delay;
  }

  /** @return    The listener told when the period runs out. */
  public SocketBasedTimerListener getListener() {
    return listener;
  }
}
