package com.fentaza.iConnect.util;

/**
 * <b>Notifier</b>
 * <P>The session owner's event service.</P>
 */
public interface Notifier {

  /**
   * Delivers an event to the session owner.
   * @param    e The event.
   */
  void event(Object e);
}
