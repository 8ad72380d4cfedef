package com.norbera.common;

/**
 * One selector of a SelectorSet: field name, value (";" alternatives, "a##-##b" ranges) and a wrapper string.
 */
public class SelectorVal {

	/**
	 * Fields start as "" rather than null, so the getters return null only if a setter was given
	 * null.
	 */
	private String name = "";
	private String value = "";
	private String wrapper = "";

	public SelectorVal() {
	}

	public String GetName() {
		return name;
	}

	public void SetName(String name) {
		this.name = name;
	}

	public String GetValue() {
		return value;
	}

	public void SetValue(String value) {
		this.value = value;
	}

	public String GetWrapper() {
		return wrapper;
	}

	public void SetWrapper(String wrapper) {
		this.wrapper = wrapper;
	}
}
