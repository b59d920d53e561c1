package com.umeng.socialize.sso;

/**
 * Stand-in for the umeng social SDK (no registry serves it): this platform's handler.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
