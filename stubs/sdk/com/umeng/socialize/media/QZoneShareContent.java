package com.umeng.socialize.media;

/**
 * Stand-in for the umeng social SDK (no registry serves it): the content shared on this platform.
 */
public class QZoneShareContent extends BaseShareContent {
}
