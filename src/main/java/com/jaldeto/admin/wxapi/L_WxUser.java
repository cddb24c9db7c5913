/*
 * Plain public-field holder for a WeChat user's openid, unionid, wxname and headurl.
 */
package com.jaldeto.admin.wxapi;

/**
 * 微信用户信息
 */
public class L_WxUser {
    public String openid;
    public String unionid;
    public String wxname;
    public String headurl;
}
