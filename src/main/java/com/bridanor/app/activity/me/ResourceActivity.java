package com.bridanor.app.activity.me;

import com.bridanor.common.base.BaseActivity;

/**
 * 我的资源
 */
public class ResourceActivity extends BaseActivity {
}
