/*
 * Static helpers for object arrays and lists. They cover null-tolerant emptiness and index checks,
 * growing and appending to arrays, copying between lists and arrays, merging, and keeping a
 * descending top-N list. Generic arrays are built through java.lang.reflect.Array, from either a
 * caller-supplied Class or the runtime component type of an existing array, so results keep a
 * concrete element type rather than Object[]. No state is kept; each method works only on its
 * arguments, and several treat null and zero-length arrays alike as blank.
 */
package org.brilelia.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

/**
 * 数组处理工具。
 */
public class ArrayUtils {

    /**
     * 测试是否空白数组。
     * @param aArray 数组。
     */
    public static boolean isBlankArray(byte[] aArray) {
        // The byte[] overload keeps the same rule as the generic one below: null and zero length
        // both count as blank.
        if (aArray == null)
            return true;
        if (aArray.length <= 0)
            return true;
        return false;
    }

    /**
     * 测试是否不是空白数组。
     * @param aArray 数组。
     */
    public static <T> boolean isNoBlankArray(T[] aArray) {
        // Delegates to the generic isBlankArray, so a null array counts as blank and yields false
        // here.
        return !isBlankArray(aArray);
    }

    /**
     * 测试索引是否越界、及数组是空白数组。
     * @param aArray 数组。
     * @param aIndex 索引。
     */
    public static <T> boolean isOutOfArray(T[] aArray, int aIndex) {
        // A null or empty array counts as out of range for every index, so callers need no
        // separate blank check.
        if (isBlankArray(aArray)) return true;
        // For an array of length 3, index 3 or more returns true and index 2 returns false.
        if (aArray.length <= aIndex) {
            return true;
        }
        return false;
    }

    /**
     * 取指定索引值。
     * @param aArray 数组。
     * @param aIndex 索引。
     * @param aDefault 缺省值。
     * @return 如果数组为空白数组、或者索引越界，则返回缺省值。否则返回数组中的指定索引项。
     */
    public static <T> T indexOfArray(T[] aArray, int aIndex, T aDefault) {
        // Blank arrays yield aDefault before any index is read, e.g. indexOfArray(null, 0, "x")
        // returns "x".
        if (isBlankArray(aArray)) {
            return aDefault;
        }
        // An index below 0 or at or past the end also yields aDefault: with length 2, index 2
        // gives aDefault and index 1 gives the second item.
        if (aIndex < 0 || aIndex >= aArray.length) {
            return aDefault;
        } else {
            return aArray[aIndex];
        }
    }

    /**
     * 测试是否空白数组。
     * @param aArray 数组。
     */
    public static <T> boolean isBlankArray(T[] aArray) {
        if (aArray == null)
            return true;
        if (aArray.length <= 0)
            return true;
        return false;
    }

    /**
     * 测试是否空白项数组。
     * @param aArray 数组。
     * @return 如果是空数组 或者 可所有元素都是空引用、则返回true。
     */
    public static <T> boolean isBlankItemArray(T[] aArray) {
        if (aArray == null)
            return true;
        if (aArray.length <= 0)
            return true;
        // Scans until the first non-null item: for {null, null, "a"} it returns false at index 2,
        // and for {null, null} it falls through to true.
        for (int i = 0; i < aArray.length; i++) {
            T fItem = aArray[i];
            if (fItem != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 数组扩容操作。
     * @param aArray 数组。
     * @param aClass 类型。
     * @param aSize 数组需要的最小容量。
     * @return 如果指定数组的长度不小于指定的容量，则直接返回它。否则新建长度为指定容量的数组、并且指定数组的元素被复制到新数组头部后返回它。
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] testArrayExtend(T[] aArray, Class<T> aClass, int aSize) {
        T[] fArray = null;

        // A null or zero-length source is treated as empty, so a fresh array of aSize is allocated
        // and nothing is copied.
        if (aArray != null && aArray.length > 0) {
            // When the array is already big enough the same instance comes back, so the caller may
            // get its own array or a new one and must use the return value.
            if (aArray.length >= aSize) {
                return aArray;
            }
            fArray = (T[]) Array.newInstance(aClass, aSize);
            // Old items fill the head of the new array and the tail stays null, e.g. length 2
            // grown to 5 leaves indices 2 to 4 null.
            System.arraycopy(aArray, 0, fArray, 0, aArray.length);
        } else {
            fArray = (T[]) Array.newInstance(aClass, aSize);
        }
        return fArray;
    }

    /**
     * 扩充数组。
     * @param aArray 要扩充的目标数组。
     * @param aAppend 要增加在数组尾的加项。
     * @return 将指定数组的所有元素复制到新的数组。然后将待加加项添加到扩充的新数组中，返回它。使用后，要加的元素位于数组的末端。
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] expendArrayAndAppend(T[] aArray, T aAppend) {
        // aArray must not be null, since its length and class are read directly; every call
        // allocates a new array one slot longer.
        int fSize = aArray.length;

        fSize += 1;
        // The new array uses the runtime component type of aArray, so a String[] comes back as a
        // String[], and aAppend must be storable in that type.
        final T[] fArray = (T[]) Array.newInstance(aArray.getClass().getComponentType(), fSize);
        System.arraycopy(aArray, 0, fArray, 0, aArray.length);
        // For a length-2 input fSize is 3, so aAppend lands at index 2.
        fArray[fSize - 1] = aAppend;

        return fArray;
    }

    /**
     * 将List 列表转换成数组。
     * @param aList 列表。
     * @param aClass 类型。
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] listToArray(List<T> aList, Class<T> aClass) {
        // A null list maps to null rather than to an empty array.
        if (aList == null) return null;

        T[] fArray = (T[]) Array.newInstance(aClass, aList.size());
        // The array is sized exactly to the list, so List.toArray fills and returns this same
        // instance, typed by aClass.
        fArray = aList.toArray(fArray);
        return fArray;
    }

    /**
     * 将数组元素增加到列表中。
     * @param aList 列表。
     * @param aArray 要加入列表的数组。
     * @throws RuntimeException
     */
    public static final <T> void putArrayToList(List<T> aList, T[] aArray) {
        // Defaults to accepting null items.
        putArrayToList(aList, aArray, true);
    }

    /**
     * 将数组元素增加到列表中。
     * @param aList 列表。
     * @param aArray 要加入列表的数组。
     * @param aAllowNull 是否允许空引用。
     * @throws RuntimeException 如果不允许空引用，并且有项为空引用。
     */
    public static final <T> void putArrayToList(List<T> aList, T[] aArray, boolean aAllowNull) {
        // A null array adds nothing; aList itself must not be null when aArray has items.
        if (aArray == null) return;
        for (int i = 0; i < aArray.length; i++) {
            if (!aAllowNull && aArray[i] == null) {
                // Nulls are reported with their index through ExceptionUtils.raiseExceptionFormat;
                // items before that index are already in aList.
                ExceptionUtils.raiseExceptionFormat("Array[%d] is null!", i);
            }
            aList.add(aArray[i]);
        }
    }

    /**
     * 是否包含在数组中。
     * @param aArray 源数组。
     * @param aValue 查找为值。
     * @return 如果数组中包含此值，则返回true；否则false。
     */
    public static <T> boolean isContains(T[] aArray, T aValue) {
        for (T fItem : aArray) {
            // Compares with equals in array order and stops at the first match; null matches null.
            if (fItem == null ? aValue == null : fItem.equals(aValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 合并数组。
     * @param aArray1 数组1。
     * @param aArray2 数组2。
     * @return 将两个数组合并，并返回。其中数组2的项，位于数组1的项之后，组成一个新数组。
     */
    public static Object[] mergeArray(Object[] aArray1, Object[] aArray2) {
        // If either array is null the other is returned as is, without a copy; when both are
        // non-null the result is always a new Object[].
        if (aArray1 == null) return aArray2;
        if (aArray2 == null) return aArray1;

        Object[] retObj = new Object[aArray1.length + aArray2.length];
        System.arraycopy(aArray1, 0, retObj, 0, aArray1.length);
        // aArray2 starts at offset aArray1.length, e.g. lengths 2 and 3 give a 5-slot array with
        // aArray2 at indices 2 to 4.
        System.arraycopy(aArray2, 0, retObj, aArray1.length, aArray2.length);

        return retObj;
    }

    /**
     * 对TOP N 项进行过滤。
     * 该算法自动保持整个列表的项，数目小于指定TOP 值。
     * @param aItem 项。
     * @param aList 列表。
     * @param aCount 指定TOPN 值。
     * @return 如果当前项加入成功，则返回 true；否则为 false。
     */
    public static <T extends Comparable<T>> boolean filterTop(T aItem, List<T> aList, int aCount) {
        //如果给的对象为 null 表示不做比较
        if (aItem == null) {
            return false;
        }

        // An empty list takes the item directly and skips the trim below.
        if (aList.size() <= 0) {
            aList.add(aItem);
            return true;
        }

        boolean fAdded = false;
        // Keeps the list in descending order: aItem goes before the first non-null entry it
        // compares greater than, and equal items go after existing ones.
        for (int i = 0; i < aList.size(); i++) {
            T fItem = aList.get(i);
            if (fItem != null && aItem.compareTo(fItem) > 0) {
                aList.add(i, aItem);
                fAdded = true;
                break;
            }
        }
        // An item that is not greater than any entry is appended at the end.
        if (!fAdded) {
            aList.add(aItem);
            fAdded = true;
        }

        // Drops the last, smallest entry whenever the size reaches aCount: with aCount 3 and list
        // [9, 5], adding 7 gives [9, 7, 5] and then [9, 7]; adding 1 drops 1 itself and returns false.
        if (aList.size() >= aCount) {
            fAdded = aList.remove(aList.size() - 1) != aItem;
        }

        return fAdded;

    }

    /**
     * 取数组中空白元素对应的索引值。
     * @param aArry 数组。
     * @return 如果找到了空引用的数组项目，则返回其对应的索引；否则返回 -1。
     */
    public static final <T> int getBlankItemIndex(T[] aArry) {
        // Returns the index of the first null, e.g. 1 for {"a", null, null}, or -1 when there is
        // none.
        for (int i = 0; i < aArry.length; i++) {
            T fItem = aArry[i];
            if (fItem == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将列表导出为数组。
     * @param aList 列表。
     * @param aBlankToNull 如果该列表是空LIST，是否返回空引用。
     * @param aClass 类型，此列表必须是同一种类型的列表。
     * @return 将列表导出为数组。
     */
    @SuppressWarnings("unchecked")
    public static final <T> T[] exportToArry(List<T> aList, boolean aBlankToNull, Class<T> aClass) {
        if (aList == null) return null;
        // An empty list gives null only when aBlankToNull is set; otherwise it gives a zero-length
        // array of aClass.
        if (aList.size() <= 0 && aBlankToNull) return null;

        T[] fArray = (T[]) Array.newInstance(aClass, aList.size());
        fArray = aList.toArray(fArray);
        return fArray;
    }

    /**
     * 取数组长度，它可以安全地处理NULL情况。
     * @param aArray 数组。
     */
    public static final <T> int arrayLen(T[] aArray) {
        // Null counts as length 0, so callers can loop on the result without a null check.
        if (aArray == null) {
            return 0;
        } else {
            return aArray.length;
        }
    }

    /**
     * 对SET、LIST等可合并的容器，提供附加元素的功能。
     * @param aSource 源容器。
     * @param aDest 目标容器。
     */
    public static final <T> void arrayAddAll(Collection<T> aSource, Collection<? extends T> aDest) {
        // Elements flow from aDest into aSource; a null aDest leaves aSource unchanged, but
        // aSource itself must not be null.
        if (aDest == null) return;
        aSource.addAll(aDest);
    }
}
