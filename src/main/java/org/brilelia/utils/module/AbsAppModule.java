/*
 * Base for application modules that look up text by module id plus message index through a shared
 * MessageManager, and reuse that text for debug logging and error exceptions. setMsgMgr must run
 * before any message, log or exception method, because each of them dereferences fMsgMgr.
 */
package org.brilelia.utils.module;

import org.brilelia.utils.ErrorCodeException;
import org.brilelia.utils.LogUtils;
import org.brilelia.utils.MessageManager;

public abstract class AbsAppModule implements IAppModule {
	protected MessageManager fMsgMgr;

	protected int fMoudleId;

	public MessageManager getMsgMgr() {
		return fMsgMgr;
	}

	public void setMsgMgr(MessageManager aMsgMgr) {
		fMsgMgr = aMsgMgr;
	}

	public final int getMoudleId() {
		return fMoudleId;
	}

	public final String getMessage(int aMsgIndex) {
		return fMsgMgr.getMessage(fMoudleId, aMsgIndex);
	}

	public final String getMessageFmt(int aMsgIndex, Object... args) {
		return fMsgMgr.getMessageFmt(fMoudleId, aMsgIndex, args);
	}

	public final void outDebug(int aMsgIndex) {
		LogUtils.outLog(fMoudleId, getMessage(aMsgIndex));
	}

	public final void outDebugFmt(int aMsgIndex, Object... args) {
		LogUtils.outLogFmt(fMoudleId, getMessageFmt(aMsgIndex, args));
	}

	/**
	 * The error code doubles as the message index, so every error code needs a message entry under
	 * this module's id.
	 */
	public ErrorCodeException newErrorCodeException(int aErrorCode) {
		return new ErrorCodeException(aErrorCode, getMessage(aErrorCode));
	}

	public ErrorCodeException newErrorCodeExceptionFmt(int aErrorCode, Object... args) {
		return new ErrorCodeException(aErrorCode, getMessageFmt(aErrorCode, args));
	}

}
