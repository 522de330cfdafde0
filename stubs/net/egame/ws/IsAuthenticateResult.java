/*
 * Holds an isAuthenticate answer: a success flag, an error code and message, and a session GUID,
 * bound to XML by field.
 */
package net.egame.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the agent service's answer to isAuthenticate (its client is not available here).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IsAuthenticateResult {

	private boolean isSucceed;
	private int errorCode;
	private String errorMessage;
	private String sessionGUID;

	public boolean isIsSucceed() {
		return isSucceed;
	}

	public void setIsSucceed(boolean isSucceed) {
		this.isSucceed = isSucceed;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getSessionGUID() {
		return sessionGUID;
	}

	public void setSessionGUID(String sessionGUID) {
		this.sessionGUID = sessionGUID;
	}
}
