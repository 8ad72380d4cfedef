package com.norbera.common;

/**
 * One credential rule for downloads: HTTP Basic for a domain ("EP_AUTH_TYPE_BASIC") or
 * credentials posted as form fields ("EP_AUTH_TYPE_POST").
 */
public class EPAuth
{
	/**
	 * Package-private fields, set only by the constructor.
	 */
	String type;
	String domain;
	String user;
	String pass;

	public EPAuth(String type, String domain, String user, String pass)
	{
		this.type = type;
		this.domain = domain;
		this.user = user;
		this.pass = pass;
	}
}
