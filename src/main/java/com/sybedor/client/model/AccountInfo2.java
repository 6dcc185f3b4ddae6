package com.sybedor.client.model;

import java.io.Serializable;

/**
 * 与具体应用对应的账户信息
 */
public class AccountInfo2 implements Serializable {

	/**
	 * 分配给自己应用的APP名称
	 */
	public String title;
	
	/**
	 * 应用的简述
	 */
	public String summary;
	
	/**
	 * 该应用的ID
	 */
	public String id;
	
	/**
	 * 首页URL
	 */
	public String url;
	
	/**
	 * 应用图标的URL
	 */
	public String path;
	
	/**
	 * 分配给自己应用的APP作者
	 */
	public String author;
	
}
