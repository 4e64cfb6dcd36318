/*
 * Hands out per-table sequence numbers, one at a time or as a run of aCount.
 */
package org.brilelia.utils.sql;

public interface ITableSequnce {

	long newSequnce(String aTableName);

	long newSequnceArray(String aTableName, int aCount);

}
