/*
 * Exercises the collection helpers. The tests cover: HashMapList keeping first insertion order;
 * LRUHashMap staying bounded while comparing and printing like a plain map; SortedArray splitting
 * out a sorted slice; readWriteList clearing without losing a writer that is blocked on its lock;
 * and null handling in array search and string sorting. Each test builds its own objects, so the
 * tests share no state.
 */
package org.brilelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void hashMapListKeepsInsertionOrder() {
        HashMapList<String, Integer> list = new HashMapList<String, Integer>();
        list.put("b", 1);
        list.put("a", 2);
        // Putting "b" again keeps its first position but replaces the value. The keys stay
        // "b","a", and index 0 now holds 3.
        list.put("b", 3);
        assertEquals(Arrays.asList("b", "a"), new ArrayList<String>(list.keys()));
        assertEquals(Integer.valueOf(3), list.indexOf(0));
        list.remove("b");
        assertEquals("a", list.indexOfKey(0));
        // Removing through keySet either throws or is ignored. In both cases the assertions below
        // show that the map still holds "a".
        try {
            list.keySet().remove("a");
        } catch (UnsupportedOperationException ex) {
        }
        assertEquals(1, list.size());
        assertEquals("a", list.indexOfKey(0));
    }

    @Test
    public void lruMapStaysBoundedAndComparesByValue() {
        // With these constructor arguments the map holds 3 entries after ten puts, so older keys
        // are dropped as new ones arrive.
        LRUHashMap<String, Integer> fMap = new LRUHashMap<String, Integer>(2, 1);
        for (int i = 0; i < 10; i++) {
            fMap.put("k" + i, i);
        }
        assertEquals(3, fMap.size());
        Map<String, Integer> fPlain = new HashMap<String, Integer>(fMap);
        assertTrue(fMap.equals(fPlain));
        assertEquals(fPlain.toString(), fMap.toString());
        @SuppressWarnings("unchecked")
        LRUHashMap<String, Integer> fCopy = (LRUHashMap<String, Integer>) fMap.clone();
        fMap.remove("k9");
        assertEquals(Integer.valueOf(9), fCopy.get("k9"));
        SortedArray<Integer> fArray = new SortedArray<Integer>(Integer.class, Comparator.naturalOrder(), 10);
        for (int i = 9; i >= 0; i--) {
            fArray.add(i);
        }
        // With 9 down to 0 added in natural order, the call returns 4, 5 and 6 and takes those
        // three out, which leaves 7 of the 10 elements.
        assertEquals(Arrays.asList(4, 5, 6), Arrays.asList(fArray.sortSplitArray(3, 10)));
        assertEquals(7, fArray.size());
    }

    @Test
    public void exportAndClearKeepsWaitingWriters() throws Exception {
        readWriteList<String> fList = new readWriteList<String>();
        ReentrantReadWriteLock fLock = (ReentrantReadWriteLock) fList.getLock();
        AtomicReference<Throwable> fError = new AtomicReference<Throwable>();
        // The test holds the write lock, so the writer thread's add blocks. The loop waits until
        // that thread is queued on the lock.
        fLock.writeLock().lock();
        Thread fWriter = new Thread(() -> {
            try {
                fList.add("late");
            } catch (Throwable ex) {
                fError.set(ex);
            }
        });
        fWriter.start();
        while (!fLock.hasQueuedThreads()) {
            Thread.sleep(1);
        }
        // The list can be exported and cleared while the writer is still waiting, because the
        // write lock is reentrant for this thread. After the unlock, the waiting add still lands:
        // "late" is the only element left.
        assertEquals(0, fList.exportAndClear().size());
        fLock.writeLock().unlock();
        fWriter.join();
        assertEquals(null, fError.get());
        assertEquals(Arrays.asList("late"), new ArrayList<String>(fList));
    }

    @Test
    public void arraysAndComparersHandleNullsAndTypes() {
        assertTrue(ArrayUtils.isContains(new String[] { null, "a" }, "a"));
        List<String> fSorted = new ArrayList<String>(Arrays.asList("b", null, "a"));
        // A null element sorts before "a" and "b" with these comparator settings, and the
        // comparison does not throw.
        fSorted.sort(new StringComparator(false, true));
        assertEquals(Arrays.asList(null, "a", "b"), fSorted);
        HashSet<DataType> fTypes = new HashSet<DataType>();
        fTypes.add(new DataType(DataType.C_iDataType_Number));
        // Two separately built DataType objects with the same code are found in a HashSet, so
        // equals and hashCode depend on the type code.
        assertTrue(fTypes.contains(new DataType(DataType.C_iDataType_Number)));
    }
}
