package com.fentaza.iConnect.acl.property;

/**
 * <b>Screen Model Property</b>
 * <P>The screen size of a display session.</P>
 */
public interface ScreenModelPropertyIF {

  /** @return    "Normal" (24x80) or "Alternate" (27x132). */
  String getScreenModel();
}
