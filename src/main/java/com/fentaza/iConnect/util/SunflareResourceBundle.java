package com.fentaza.iConnect.util;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * <b>Sunflare Resource Bundle</b>
 * <P>The base of every message bundle of the library. A component's bundle is the class
 * <code>&lt;package&gt;.res.&lt;component&gt;</code>, with one subclass per language (<code>_de</code>, <code>_fr</code>, ...).</P>
 */
public abstract class SunflareResourceBundle extends ListResourceBundle {

  /**
   * Retrieves the text of a key from the bundle of the given component, for the default locale.
   * @param    key The key of the text.
   * @param    origin The component whose bundle holds the key.
   * @return    The localized text.
   */
  public static String getString(String key, Class origin) {
    String name = origin.getName();
    int dot = name.lastIndexOf('.');
    String bundle = name.substring(0, dot + 1) + "res" + name.substring(dot);
    return ResourceBundle.getBundle(bundle).getString(key);
  }
}
