/*
 * Fills one UMSocialService, obtained for the "com.umeng.share" descriptor, with share handlers
 * and per-platform content built from a ShareModel. configSharePlatforms registers SSO handlers
 * for Sina and Tencent Weibo, then WeChat, WeChat circle, SMS and email handlers. setShareContent
 * builds one content object per platform and hands each to setShareMedia on that same controller.
 * For both WeChat targets, a target URL containing "enterpriseIndex" is turned into a WeChat OAuth
 * authorize URL whose state holds the original query values. getUMSocialService exposes the
 * configured controller to the caller.
 */
package com.bridanor.common.webview;

import android.app.Activity;

import com.bridanor.common.appclass.AppRString;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.StringUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {

	private String TAG = "ShareUtil";
	
	/**
	 * 友盟分享控制器
	 */
	final private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Context used for the UMImage objects and the WeChat handlers; it is kept for the life of
	 * this object.
	 */
	private Activity activity;
	public ShareUtil(Activity activity) {
		super();
		this.activity = activity;
		GLogUtil.info(TAG, "ShareUtil constractor");
	}

	public void configSharePlatforms() {
		// 配置需要分享的相关平台
		
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 设置腾讯微博SSO handler
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
		this.addWXPlatform();
		this.addSMS();
		this.addEmail();

	}

	/**
	 * Titles and text come straight from the model. A link or network image is added only when
	 * StringUtil.isEmpty reports the model's value as non-empty.
	 */
	public void setShareContent(ShareModel model) {
		
		// Stays null without an image URL, so every image step below is skipped.
		UMImage urlImage =null;
		if(!StringUtil.isEmpty(model.getImageUrl()))
		{
			urlImage = new UMImage(this.activity, model.getImageUrl());// 网络图片
		}

		// ---微信分享
		
		UMImage logoImage = new UMImage(activity, GResource.getInstance().getDrawableId("logo2"));
		
		// 单独设置微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(model.getContent());
		weixinContent.setTitle(model.getTitle());
			
		if(!StringUtil.isEmpty(model.getTargetUrl()))
			{
			String targetUrl = model.getTargetUrl();
			// 企业主页链接改为微信网页授权地址，参数拼入state
			if (targetUrl.indexOf("enterpriseIndex")!=-1) {
				GLogUtil.info(TAG,"targetUrl1:"+targetUrl);
				// For example, "a/enterpriseIndex.html?circleId=12&qrcodmobile=138" gives the
				// query "circleId=12&qrcodmobile=138", then "12&138", then the state "12_-_138".
				// A URL without a query gives an empty state.
				String ur = targetUrl.replace("?", "-_-");
				// Marking ? before splitting keeps it out of String.split's regex. parts[1] is the
				// text between the first and second ?.
				String[] parts = ur.split("-_-");
				// Only the names circleId and qrcodmobile are stripped. Any other key keeps its
				// value with = removed, so a=1 becomes a1.
				String state = (parts.length > 1 ? parts[1] : "").replace("circleId", "");
				state = state.replace("qrcodmobile", "");
				state = state.replace("=", "");
				state = state.replace("&", "_-_");
				
				
				GLogUtil.info(TAG,"state:"+state);
				// Template with APPID, REDIRECTURL and STATE placeholders that the replace calls
				// below fill in. It requests scope snsapi_base.
				targetUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=APPID&redirect_uri=REDIRECTURL&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
				String appid = "YOUR_WX_APP_ID";
				// The redirect address is already percent-encoded because it sits inside the
				// authorize URL as a query value.
				String url = "http%3a%2f%2fportal.example%2fmobile%2fapp%2fphone%2fwx7%2fappnewsq%2fenterpriseIndex1.html";
				
				targetUrl = targetUrl.replace("APPID", appid);
				targetUrl = targetUrl.replace("REDIRECTURL", url);
				// STATE is filled last, so text in the state is never touched by the earlier
				// placeholder replacements.
				targetUrl = targetUrl.replace("STATE", state);
				GLogUtil.info(TAG,"targetUrl2:"+targetUrl);
			}
			
			// URLs without "enterpriseIndex" are passed through unchanged.
			weixinContent.setTargetUrl(targetUrl);
			
		}

		if(urlImage!=null)
		{
			weixinContent.setShareImage(urlImage);
		}
		// 设置微信好友分享的内容
		mController.setShareMedia(weixinContent);

		// ---朋友圈分享
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(model.getContent());
		circleMedia.setTitle(model.getTitle());
		if(urlImage!=null)
		{
			circleMedia.setShareMedia(urlImage);
		}
		if(!StringUtil.isEmpty(model.getTargetUrl()))
		{
			String targetUrl = model.getTargetUrl();
			// Same rewrite as for WeChat friends; change both copies together so the two WeChat
			// targets keep opening the same page.
			if (targetUrl.indexOf("enterpriseIndex")!=-1) {
				GLogUtil.info(TAG,"targetUrl1:"+targetUrl);
				String ur = targetUrl.replace("?", "-_-");
				String[] parts = ur.split("-_-");
				String state = (parts.length > 1 ? parts[1] : "").replace("circleId", "");
				state = state.replace("qrcodmobile", "");
				state = state.replace("=", "");
				state = state.replace("&", "_-_");
				
				GLogUtil.info(TAG,"state:"+state);
				targetUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=APPID&redirect_uri=REDIRECTURL&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
				String appid = "YOUR_WX_APP_ID";
				String url = "http%3a%2f%2fportal.example%2fmobile%2fapp%2fphone%2fwx7%2fappnewsq%2fenterpriseIndex1.html";
				
				targetUrl = targetUrl.replace("APPID", appid);
				targetUrl = targetUrl.replace("REDIRECTURL", url);
				targetUrl = targetUrl.replace("STATE", state);
				GLogUtil.info(TAG,"targetUrl2:"+targetUrl);
			}
			
			
			circleMedia.setTargetUrl(targetUrl);
		}
		mController.setShareMedia(circleMedia);

		// ---QQ空间分享
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(model.getContent());
		if(!StringUtil.isEmpty(model.getTargetUrl()))
		{
			// QZone and QQ receive the model's link unchanged, without the WeChat rewrite; QQ gets
			// no image.
			qzone.setTargetUrl(model.getTargetUrl());
		}
		qzone.setTitle(model.getTitle());
		if(urlImage!=null)
		{
			qzone.setShareMedia(urlImage);
		}
		mController.setShareMedia(qzone);

		// ---腾讯QQ分享
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(model.getTitle());
		qqShareContent.setShareContent(model.getContent());
		if(!StringUtil.isEmpty(model.getTargetUrl()))
		{
			qqShareContent.setTargetUrl(model.getTargetUrl());
		}
		
		mController.setShareMedia(qqShareContent);

		// ---腾讯微博分享
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setShareContent(model.getContent());
		// Tencent Weibo and Sina Weibo content carry text only, with no title, link or image.
		mController.setShareMedia(tencent);

		// ---新浪微博分享
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(model.getContent());
		mController.setShareMedia(sinaContent);

		// ----邮件分享
		MailShareContent mail = new MailShareContent(logoImage);
		// Mail content is built around the bundled "logo2" drawable; the network image is also set
		// when one exists.
		mail.setTitle(model.getTitle());
		mail.setShareContent(model.getContent());
		if(urlImage!=null)
		{
			mail.setShareImage(urlImage);
		}
		
		mController.setShareMedia(mail);

		// ----短信分享
		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(model.getContent());
		if(urlImage!=null)
		{
			sms.setShareImage(urlImage);
		}
		mController.setShareMedia(sms);
	}

	/**
	 * 添加微信平台分享
	 */
	public void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		Log.LOG = true;
		AppRString appRString =AppRString.getInstance(activity);	
		// The app id and secret are string resources looked up by the package name plus ".appid"
		// and ".appsecret".
		String appId = appRString.getRString(appRString.getPackageName() + ".appid");
		String appSecret = appRString.getRString(appRString.getPackageName() + ".appsecret");
		
		
		System.out.println("aaaaa:" + appId);
		
		// Two handlers with the same credentials are registered: one for WeChat chats and one that
		// setToCircle(true) marks for the circle.
		UMWXHandler wxHandler = new UMWXHandler(activity, appId,appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	private void setWxSharecontent(ShareModel model)
	{
	}

	/**
	 * 添加短信平台分享
	 */
	public void addSMS() {
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	/**
	 * 
	 * 添加邮件平台分享
	 */
	public void addEmail() {
		// 添加email
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}

	public UMSocialService getUMSocialService() {
		// This is the controller that configSharePlatforms and setShareContent filled.
		return mController;
	}

}
