package com.ws.WinCam.utils.xml;

/**
 * Holds one Function reply: the command it answers, its status and its value, as the text of
 * their tags; each stays null until its tag is parsed.
 */
public class CmdInfo {

	private String cmd = null;
	private String status = null;
	private String value = null;

	/**
	 * Each setter stores the text exactly as given; a later call replaces the earlier value.
	 */
	public void setCmd(String cmd_) {
		cmd = cmd_;
	}

	public String getCmd() {
		return cmd;
	}

	public void setStatus(String status_) {
		status = status_;
	}

	public String getStatus() {
		return status;
	}

	public void setValue(String value_) {
		value = value_;
	}

	public String getValue() {
		return value;
	}
}
