package com.umeng.socialize.sso;

/**
 * Stand-in for the umeng social SDK's platform handler (no registry serves the SDK): a platform
 * the app registers for sharing and sign-in.
 */
public class UMSsoHandler {

	private boolean added;

	/**
	 * Only sets a flag; umeng's version registers the platform with its SDK.
	 */
	public void addToSocialSDK() {
		added = true;
	}
}
