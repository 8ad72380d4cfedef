package com.norbera.common;

/**
 * Result of an account registration started by UserProfileRegister.Register.
 */
public interface UserProfileRegisterHandler
{
	public void UserProfileRegisterSuccess();

	/**
	 * errCode is the server's nonzero code; errMsg is "" when the server sent none.
	 */
	public void UserProfileRegisterFailure(int errCode, String errMsg);
}
