package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the umeng social SDK (no registry serves it): the content shared on WeChat.
 */
public class WeiXinShareContent extends BaseShareContent {
}
