/*
 * Integration tests against a MariaDB database described by a class-path properties file. Before
 * each test the provider is built and the resource script test.sql is run, so every test starts
 * from the rows that script creates. The tests cover updates, queries, batches that commit or roll
 * back, SQL compile checks, database type equality and table sequences. The tests need that
 * database to be reachable.
 */
package org.brilelia.utils.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.brilelia.utils.VarParam;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLProviderTest {

	@Rule
	public TemporaryFolder fTemp = new TemporaryFolder();

	private ReadWriteSQLProvider fTools;

	@Before
	public void init() throws Exception {
		// The properties must describe MariaDB; any other type fails the assertion before any SQL
		// runs.
		SQLConProviderBase fProvider = SQLConProviderBase.newFromResource("org.brilelia.utils.sql.test.testCon.properties");
		assertEquals(DatabaseType.C_iValueName_Mariadb, fProvider.getDatabaseType().getType());
		fTools = new ReadWriteSQLProvider();
		fTools.init(fProvider);
		try (Connection fCon = fTools.getConnectionByWrite()) {
			SQLUtils.execResourceSQL(fCon, ReadWriteSQLProvider.class, "test/test.sql");
		}
	}

	/**
	 * Returns the names of rows 1 to 3 in id order. The null second argument means no batch is
	 * used.
	 */
	private List<String> names() throws Exception {
		SQLQueryFetch_Result<List<String>> fFetch = new SQLQueryFetch_Result<List<String>>() {
			@Override
			public void doFetch(ResultSet aRs) throws SQLException {
				while (aRs.next()) {
					fResult.add(aRs.getString(1));
				}
			}
		};
		fFetch.setResult(new ArrayList<String>());
		fTools.execQuery("select name from test where id in (?,?,?) order by id", null, fFetch, 1, 2, 3);
		return fFetch.getResult();
	}

	@Test
	public void queryUpdateAndBatch() throws Exception {
		fTools.SampleUpdate(fTools);
		fTools.SampleQuery(fTools);
		// After the sample update, row 1 reads 张三 while rows 2 and 3 keep the script's values. The
		// batch sample then changes rows 2 and 3.
		assertEquals(List.of("张三", "b", "c"), names());
		fTools.SampleBatch(fTools);
		assertEquals(List.of("张三", "李四", "王五"), names());
	}

	@Test
	public void failedBatchRollsBackAndBadSQLIsReported() throws Exception {
		IBatchCon fBatch = fTools.startBatch(false);
		fTools.execUpdate("update test set name=? where id=?", fBatch, "x", 2);
		// Ending with false drops the batch's update, so row 2 still reads "b".
		fTools.endBatch(fBatch, false);
		assertEquals("b", names().get(1));
		IBatchCon fLost = fTools.startBatch(false);
		fTools.execUpdate("update test set name=? where id=?", fLost, "y", 3);
		// The batch's connection is closed by hand, so committing it must fail. Even on that
		// failure the batch no longer holds a connection.
		fLost.getBatchCon().close();
		try {
			fTools.endBatch(fLost, true);
			fail();
		} catch (SQLException ex) {
			assertNull(fLost.getBatchCon());
		}
		VarParam<String> fError = new VarParam<String>();
		// Invalid SQL gives false, with the error text put into fError. Valid SQL gives true, and
		// no error holder is needed.
		assertFalse(fTools.testComplieSQL("select nothing from nowhere", fError));
		assertTrue(fTools.testComplieSQL("select name from test", null));
	}

	@Test
	public void typesCompareByCodeAndSettingsExport() {
		HashSet<DatabaseType> fTypes = new HashSet<DatabaseType>(List.of(DatabaseType.newMySQL()));
		// A MySQL type and a MariaDB type are equal in a HashSet, so equality depends on the type
		// code they share. equals(null) returns false rather than throwing.
		assertTrue(fTypes.contains(new DatabaseType(DatabaseType.C_iValueName_Mariadb)));
		assertFalse(DatabaseType.newMySQL().equals(null));
		SQLConProviderBase fProvider = new SQLConProviderBase();
		fProvider.setDriverURL("org.mariadb.jdbc.Driver");
		assertEquals("org.mariadb.jdbc.Driver", fProvider.exportToJSon(null).getString("driverurl"));
	}

	@Test
	public void sequencesSaveAndLoad() throws Exception {
		TableSequnceBase fSequnce = new TableSequnceBase();
		fTools.setTableSequnce(fSequnce);
		IBatchCon fBatch = fTools.startBatch(true);
		// The first sequence for "test" is 10001. Asking for an array of 3 returns its first
		// value, 10002, which reserves 10002 to 10004; all four values appear in the batch log.
		assertEquals(10001, fBatch.newSequnce("test"));
		assertEquals(10002, fBatch.newSequnceArray("test", 3));
		fTools.endBatch(fBatch, true);
		assertArrayEquals(new Long[] { 10001L, 10002L, 10003L, 10004L }, fBatch.getTableSequnceLogs("test"));
		String fFile = new File(fTemp.getRoot(), "seq.json").getPath();
		fSequnce.saveToFile(fFile);
		TableSequnceBase fLoaded = new TableSequnceBase();
		fLoaded.loadFromFile(fFile);
		// After saving and reloading, the next value continues at 10005. The name "Test" finds the
		// "test" sequence, so the lookup ignores case.
		assertEquals(10005, fLoaded.newSequnce("Test"));
	}
}
