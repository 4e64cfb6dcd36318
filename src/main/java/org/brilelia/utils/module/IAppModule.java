/*
 * Module contract: an id, message lookup by index with optional formatting, and debug output by
 * message index.
 */
package org.brilelia.utils.module;

/**
 * 模块接口
 */
public interface IAppModule {

    int getMoudleId();

    String getMessage(int aMsgIndex);

    String getMessageFmt(int aMsgIndex, Object... args);

    void outDebug(int aMsgIndex);

    void outDebugFmt(int aMsgIndex, Object... args);

}
