/*
 * State of one batched transaction: its shared connection, the auto-commit flag to restore, the
 * read-only choice, a string-keyed value map and the sequence numbers issued per table.
 */
package org.brilelia.utils.sql;

import java.sql.Connection;
import java.util.HashMap;

public interface IBatchCon extends ITableSequnce {

	boolean getOldBatchAutoCommit();

	Connection getBatchCon();

	void setBatchCon(Connection aBatchCon);

	boolean getReadOnly();

	void setOldBatchAutoCommit(boolean aOldBatchAutoCommit);

	HashMap<String, ClientLinkValueInfo> getClientLinkValueHash();

	Long[] getTableSequnceLogs(String aTableName);
}
