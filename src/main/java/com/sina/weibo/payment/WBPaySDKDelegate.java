package com.sina.weibo.payment;

/**
 * Callbacks the embedding app supplies: URL opening, user identity, language.
 */
public interface WBPaySDKDelegate {
	public boolean openURL(String url);
	
	/**
	 * 微博的UID
	 * @return
	 */
	public String getUID();
	
	/**
	 * 微博的公共参数gsid
	 * @return
	 */
	public String getGSID();
	
	
	/**
	 * 当前的语言
	 * @return
	 */
	public String getLanguage();
}
