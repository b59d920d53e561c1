/* 原生界面调用的页面函数；原生接口为 window.WebViewHelper */
var app = window.WebViewHelper;

function setUser2LocalStorage(userId, tokenId, hyName, bindName, userType, password) {
	localStorage.setItem("userId", userId);
	localStorage.setItem("tokenId", tokenId);
	localStorage.setItem("hyName", hyName);
	localStorage.setItem("bindName", bindName);
	localStorage.setItem("userType", userType);
}

function loadParam(memberCode, memberCode2, roleCode, companyCode, companyName, orgCode, memberCompany,
		operatorCode, userType, roleName, operatorIdentity, operatorUser) {
	localStorage.setItem("memberCode", memberCode);
	localStorage.setItem("companyName", companyName);
}

function refresh() {
}

function bdjReflush() {
}

function loadPage() {
	location.reload();
}

function setSelectValue(keyword, value) {
	var field = document.getElementById(keyword);
	if (field) {
		field.value = value;
	}
}

var gUtil = {
	fireEventDoc: function (name) {
		document.dispatchEvent(new Event(name));
	}
};

function openPage(url, title) {
	app.openPage(JSON.stringify({page: "main", url: url, title: title, hflag: "0", rflag: "0"}));
}
