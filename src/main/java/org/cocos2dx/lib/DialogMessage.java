package org.cocos2dx.lib;

/**
 * A message box the game asked for (showMessageBox): posted to the UI thread, where its tag comes
 * back to the game through onAlertViewClick when Ok is pressed.
 */
class DialogMessage {
	public String title;
	public String message;
	public int tag;

	public DialogMessage(String title, String message, int tag) {
		this.title = title;
		this.message = message;
		this.tag = tag;
	}
}
