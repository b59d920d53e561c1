/*
 * Holds the logged-in user's account, role, company and session details as strings. It is filled
 * by Gson or by the two convenience constructors and read back through plain getters and setters.
 * The @Expose fields are the ones Gson reads and writes when built with
 * excludeFieldsWithoutExposeAnnotation; taburl has no mark and is skipped in that mode. Any field
 * that is never set stays null. The class is also Serializable, so an instance can be passed
 * through Java serialization as one object.
 */
package com.bridanor.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserInfoModel implements Serializable{
	/**
	 * A fixed serialVersionUID keeps the stream identifier unchanged when fields are added or
	 * removed. Older serialized data then still matches this class rather than failing with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6636359179240773751L;

	//登陆用户ID
	@Expose
	private String userId;

	//登陆帐号
	@Expose
	private String userCode;
	
	//用户名称
	@Expose
	private String userName;
	
	//登陆密码
	@Expose
	private String password;
	
	//行业代码
	@Expose
	private String hydm;
	
	//行业名称
	@Expose
	private String hyName;
	
	//登陆成功的TOKEN
	@Expose
	private String tokenId;
	
	private String taburl;
	
	//用户头像存放路径大
	@Expose
	private String largeLogo;
	
	//用户头像存放路径中
	@Expose
	private String middleLogo;
	
	//用户头像存放路径小
	@Expose
	private String smallLogo;
	
	//角色编码
	@Expose
	private String roleCode;
	
	//角色名称
	@Expose
	private String roleName;
	
	//用户标识
	@Expose
	private String userType;
	
	//电话号
	@Expose
	private String phoneNo;
	
	@Expose
	private String memberCode;
	
	@Expose
	private String companyCode;
	
	@Expose
	private String companyName;
	

	@Expose
	private String memberCompany;
	
	@Expose
	private String operatorCode;
	
	@Expose
	private String orgCode;
	
	@Expose
	private String operatorIdentity;
	
	@Expose
	private String operatorUser;
	
	@Expose
	private String appUser;

	@Expose
	private String bindName;
	
	@Expose
	private String bindId;

	@Expose
	private String sessionid;

	@Expose
	private String sessionidTo;

	@Expose
	private String userPhoto;//用户头像
	/**
	 * Gson uses a no-argument constructor when one exists, so a deserialized model starts with all
	 * fields null and is then filled from the JSON.
	 */
	public UserInfoModel() {
	}

	/**
	 * Builds a model holding only the user ID, account code, token and bind ID; every other field,
	 * including userName and password, stays null.
	 */
	public UserInfoModel(String userId, String userCode, String tokenId,String bindId) {
		this.userId = userId;
		this.userCode = userCode;
		this.tokenId = tokenId;
		this.bindName = bindName;
	    this.bindId = bindId;
	}

	/**
	 * Builds a model from the login fields, from user ID through token. Logos, role, company, bind
	 * and session fields stay null.
	 */
	public UserInfoModel(String userId,String userCode,String userName,String  password,String hydm,
			String hyName,String tokenId) {
		this.userId = userId;
		this.userCode = userCode;
		this.userName = userName;
		this.password = password;
		this.hydm = hydm;
		this.hyName = hyName;
		this.tokenId = tokenId;

	}


	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}


	public String getHydm() {
		return hydm;
	}

	public void setHydm(String hydm) {
		this.hydm = hydm;
	}

	public String getHyName() {
		return hyName;
	}

	public void setHyName(String hyName) {
		this.hyName = hyName;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getLargeLogo() {
		return largeLogo;
	}

	public void setLargeLogo(String largeLogo) {
		this.largeLogo = largeLogo;
	}

	public String getMiddleLogo() {
		return middleLogo;
	}

	public void setMiddleLogo(String middleLogo) {
		this.middleLogo = middleLogo;
	}

	public String getSmallLogo() {
		return smallLogo;
	}

	public void setSmallLogo(String smallLogo) {
		this.smallLogo = smallLogo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getSessionidTo() {
		return sessionidTo;
	}

	public void setSessionidTo(String sessionidTo) {
		this.sessionidTo = sessionidTo;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getMemberCode() {
		return memberCode;
	}

	public void setMemberCode(String memberCode) {
		this.memberCode = memberCode;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getMemberCompany() {
		return memberCompany;
	}

	public void setMemberCompany(String memberCompany) {
		this.memberCompany = memberCompany;
	}

	public String getOperatorCode() {
		return operatorCode;
	}

	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getOperatorIdentity() {
		return operatorIdentity;
	}

	public void setOperatorIdentity(String operatorIdentity) {
		this.operatorIdentity = operatorIdentity;
	}

	public String getOperatorUser() {
		return operatorUser;
	}

	public void setOperatorUser(String operatorUser) {
		this.operatorUser = operatorUser;
	}

	public String getAppUser() {
		return appUser;
	}

	public void setAppUser(String appUser) {
		this.appUser = appUser;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {this.userPhoto = userPhoto;	}

	public String getTaburl() {
		return taburl;
	}

	public void setTaburl(String taburl) {
		this.taburl = taburl;
	}
}
