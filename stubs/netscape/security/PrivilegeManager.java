/*
 * Stand-in for Netscape's browser VM class netscape.security.PrivilegeManager.
 * That VM is a host program these machines lack; this plain stand-in only lets the
 * library compile and run. It grants nothing and returns.
 */
package netscape.security;

public class PrivilegeManager {

  /** Grants nothing: there is no Netscape VM here. */
  public static void enablePrivilege(String privilege) {
  }
}
