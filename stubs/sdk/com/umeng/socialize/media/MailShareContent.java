package com.umeng.socialize.media;

/**
 * Stand-in for the umeng social SDK (no registry serves it): the content shared by e-mail.
 */
public class MailShareContent extends BaseShareContent {

	public MailShareContent(UMImage image) {
		setShareImage(image);
	}
}
