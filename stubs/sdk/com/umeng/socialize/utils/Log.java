package com.umeng.socialize.utils;

/**
 * Stand-in for the umeng social SDK's log switch (no registry serves the SDK).
 */
public class Log {
	public static boolean LOG = false;
}
