package com.fentaza.iConnect.acl;

/**
 * <b>ACL</b>
 * <P>Marks the components of the host access component library.</P>
 */
public interface ACL {
}
