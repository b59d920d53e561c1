package com.bridanor.common.custom;

/**
 * 页面的分页状态（BaseFragmentActivity 为每个页面持有一个）。
 */
public class Page {
}
