/*
 * Runnable demonstration of the lazy-load cache: doLoadData fills keys 0 to 4 and prints on each
 * load, while main reads keys 0 to 3 once a second and prints each value.
 */
package org.brilelia.utils;

import java.io.IOException;
import java.sql.SQLException;

public class Cache_LazyLoad_test extends Cache_LazyLoad<Integer, String> {


	public static void main(String[] args) {
		Cache_LazyLoad_test ftest = new Cache_LazyLoad_test();

		for (int i = 0; i < 1000; i++) {
			// i % 4 cycles through keys 0, 1, 2, 3.
			int fIndex = i % 4;
			try {
				System.out.println(ftest.getValue(fIndex));
				Thread.sleep(1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/*
	 * 加载数据,子类需要实现此抽象方法。
	 * @throws IOException
	 * @throws SQLException
	 * @see org.brilelia.utils.Cache_LazyLoad#doLoadData()
	 */
	@Override
	protected void doLoadData() throws IOException, SQLException {
		System.out.println("doLoadData");
		this.fHashMap.put(0, "000");
		this.fHashMap.put(1, "aaa");
		this.fHashMap.put(2, "bbb");
		this.fHashMap.put(3, "ccc");
		this.fHashMap.put(4, "ddd");
	}

}
