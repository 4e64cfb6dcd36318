package org.brilelia.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void hashMapListKeepsInsertionOrder() {
        HashMapList<String, Integer> list = new HashMapList<String, Integer>();
        list.put("b", 1);
        list.put("a", 2);
        list.put("b", 3);
        assertEquals(Arrays.asList("b", "a"), new ArrayList<String>(list.keys()));
        assertEquals(Integer.valueOf(3), list.indexOf(0));
        list.remove("b");
        assertEquals("a", list.indexOfKey(0));
    }
}
