package com.fentaza.iConnect.acl.util;

import java.io.IOException;

/**
 * <b>Sunflare IO Exception</b>
 * <P>An I/O error of a session.</P>
 */
public class SunflareIOException extends IOException {
}
