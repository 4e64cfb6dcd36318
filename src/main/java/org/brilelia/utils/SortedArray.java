/*
 * Fixed-capacity buffer that hands out its best elements in batches. add fills it, and each
 * sortSplitArray call sorts a front window, returns its first items and compacts the leftovers to
 * the front.
 * fSortedSize counts the elements handed out since the last full sort.
 */
package org.brilelia.utils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 固定容量的数组, 分批对数据排序并输出排在前面的数据
 * 
 * @param <G>
 */
public class SortedArray<G>
{
	private Comparator<G> fSorter;

	private G[] fDataArray;

	private int fDataLen;

	/**
	 * 已经排序的数量
	 */
	private int fSortedSize;

	@SuppressWarnings("unchecked")
	public SortedArray(Class<G> aClass, Comparator<G> aSorter, int aSize)
	{
		this.fSorter = aSorter;
		fDataArray = (G[]) Array.newInstance(aClass, aSize);
		fSortedSize = 0;
	}

	public final boolean add(G aValue)
	{
		ExceptionUtils.checkNull_Message(aValue, "value is null!");
		//存满了
		if(fDataLen == fDataArray.length)
			return false;
		fDataArray[fDataLen] = aValue;
		fDataLen++;
		return true;
	}

	/**
	 * 总共的元素个数
	 * 
	 * @return
	 */
	public final int size()
	{
		return fDataLen;
	}

	/**
	 * 对数据进行排序输出,输出前aOutLen个数据,其他数据被填满前面的位置
	 * 
	 * @param aOutLen
	 * @param aCheckLen
	 * @return
	 */
	public final G[] sortSplitArray(int aOutLen, int aCheckLen)
	{
		// 检查数据长度
		ExceptionUtils.assertFormat(aCheckLen == fDataLen,
				"datalen error ,datalen=%d,checklen=%d", fDataLen, aCheckLen);
		//如果输出的数量大于总的数据量,这里的逻辑就大体上不对了
		ExceptionUtils.assertFormat(aOutLen < fDataLen,"OutLen=>DataLen");
		//如果快超过最大容器了
		if(fSortedSize+aOutLen >= this.fDataArray.length)
		{
			// 只对有效数据排序,尾部是空位
			Arrays.sort(fDataArray, 0, fDataLen, fSorter);
			fSortedSize = 0;
		}
		//取出需要排序的数据的长度
		int fSortSize = Math.min(aOutLen, aCheckLen/2)+aOutLen;
		//最多不能超过总共的长度
		if(fSortSize>aCheckLen)
			fSortSize = aCheckLen;
		// Only the first min(aOutLen, aCheckLen/2)+aOutLen elements are sorted, capped at
		// aCheckLen. With capacity 10, ten elements and aOutLen 3, a window of 6 is sorted and
		// its first 3 are returned. Its items 3..5 move to slots 0..2, old slots 6..9 move to
		// 3..6, slots 7..9 are nulled, and fDataLen becomes 7.
		@SuppressWarnings("unchecked")
		G[] fSortArray = Arrays.copyOfRange(fDataArray, 0, fSortSize);
		Arrays.sort(fSortArray, fSorter);
		int fStartIndex = aOutLen;
		int fCopySize = fSortSize-fStartIndex;
		System.arraycopy(fSortArray, fStartIndex, fDataArray, 0, fCopySize);
		fStartIndex = fCopySize;
		fCopySize = aCheckLen - fSortSize;
		System.arraycopy(fDataArray, fSortSize, fDataArray, fStartIndex, fCopySize);
		Arrays.fill(fDataArray, aCheckLen-aOutLen, fDataArray.length,null);
		fDataLen = aCheckLen - aOutLen;
		fSortedSize += aOutLen;
		// Only the first aOutLen are returned; they are the ones removed from the buffer.
		return Arrays.copyOf(fSortArray, aOutLen);
	}

	public final void clear()
	{
		Arrays.fill(fDataArray, 0, fDataArray.length, null);
		fDataLen = 0;
	}
}
