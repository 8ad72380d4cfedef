package com.norbera.common;

/**
 * Handler of a DefinesSpeakerView: photo download finished or failed, photo tapped.
 */
public interface DefinesSpeakerViewHandler
{
	/**
	 * Both download callbacks pass the photo url, so the handler can tell which request ended.
	 */
	void OnDefinesSpeakerViewUpdate(String url);
	void OnDefinesSpeakerViewUpdateFailed(String url);
	void OnDefinesSpeakerImageClick();
}
