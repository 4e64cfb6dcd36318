/*
 * A Map that answers lookups from an internal HashMap while a parallel list records entries in
 * insertion order, so they can be read back by position. Every mutating method updates both
 * structures: new keys are appended to the list, existing keys have their list entry's value
 * replaced in place, and removed keys are dropped from the list. keys, values, indexOf, indexOfKey
 * and assignToList follow list order, whereas keySet and entrySet return read-only views of the
 * HashMap in hash order, so the list cannot be bypassed.
 */
package org.brilelia.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HashMapList<K, V> implements Map<K, V> {
    /**
     * 组合HashMap.
     */
    private HashMap<K, V> fHashMap;
    /**
     * 保存Key和Value的顺序.
     */
    private List<Map.Entry<K, V>> fHashList;

    public HashMapList() {
        fHashMap = new HashMap<K, V>();
        fHashList = new ArrayList<Map.Entry<K, V>>();
    }

    public HashMapList(int initialCapacity, float loadFactor) {
        fHashMap = new HashMap<K, V>(initialCapacity, loadFactor);
        fHashList = new ArrayList<Map.Entry<K, V>>();
    }

    public HashMapList(int initialCapacity) {
        fHashMap = new HashMap<K, V>(initialCapacity);
        fHashList = new ArrayList<Map.Entry<K, V>>();
    }

    /**
     * The list is filled from the copied HashMap, so its order is the HashMap's iteration order,
     * not the order of m.
     */
    public HashMapList(Map<? extends K, ? extends V> m) {
        fHashMap = new HashMap<K, V>(m);
        fHashList = new ArrayList<Map.Entry<K, V>>();
        for (Map.Entry<K, V> fItem : fHashMap.entrySet()) {
            fHashList.add(new prvListItem(fItem.getKey(), fItem.getValue()));
        }
    }

    @Override
    public int size() {
        return fHashMap.size();
    }

    @Override
    public boolean isEmpty() {
        return fHashMap.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return fHashMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return fHashMap.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return fHashMap.get(key);
    }

    /**
     * Compares keys in a null-safe way, so a null key can be stored and found in the list just as
     * HashMap allows.
     */
    private boolean testKey(Map.Entry<K, V> aItem, K aKey) {
        if (aItem == null) {
            return false;
        }
        if (aItem.getKey() == null && aKey == null) {
            return true;
        }
        if (aItem.getKey() == null || aKey == null) {
            return false;
        }
        return aItem.getKey().equals(aKey);
    }

    /**
     * Scans the whole list, O(n), and keeps the entry at its original position; only the value
     * changes.
     */
    private void replaceKeyValue(K key, V value) {
        for (Map.Entry<K, V> fItem : fHashList) {
            if (testKey(fItem, key) == false) {
                continue;
            }
            fItem.setValue(value);
        }
    }

    /**
     * Removes only the first match, which is enough because put never adds a second entry for an
     * existing key.
     */
    private void deleteListKey(K key) {
        for (int i = 0; i < fHashList.size(); i++) {
            Map.Entry<K, V> fItem = fHashList.get(i);
            if (testKey(fItem, key) == false) {
                continue;
            }
            fHashList.remove(i);
            return;
        }
    }

    @Override
    public V put(K key, V value) {
        // The membership test must run before fHashMap.put, otherwise a new key would already look
        // present and never be appended to the list.
        if (fHashMap.containsKey(key) == true) {
            replaceKeyValue(key, value);
        } else {
            fHashList.add(new prvListItem(key, value));
        }
        return fHashMap.put(key, value);
    }

    @Override
    public V remove(Object key) {
        if (fHashMap.containsKey(key) == true) {
            // The unchecked cast is only used for the equals comparison in testKey, so it does not
            // fail at runtime for a key of another type.
            deleteListKey((K) key);
        }
        return fHashMap.remove(key);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> t) {
        // 添加到顺序列表,已存在的Key只替换Value
        for (Map.Entry<? extends K, ? extends V> fItem : t.entrySet()) {
            if (fItem == null) {
                continue;
            }
            if (fHashMap.containsKey(fItem.getKey()) == true) {
                replaceKeyValue(fItem.getKey(), fItem.getValue());
            } else {
                fHashList.add(new prvListItem(fItem.getKey(), fItem.getValue()));
            }
        }
        // The list is updated per entry first, because putAll on the HashMap alone would not keep
        // order; duplicate keys in t keep their first position.
        fHashMap.putAll(t);
    }

    @Override
    public void clear() {
        fHashMap.clear();
        fHashList.clear();
    }

    @Override
    public Set<K> keySet() {
        return Collections.unmodifiableMap(fHashMap).keySet();
    }

    /**
     * Returns a new list in insertion order, unlike keySet, which follows HashMap order.
     */
    public Collection<K> keys() {
        Collection<K> result = new ArrayList<K>();
        for (Map.Entry<K, V> fItem : fHashList) {
            result.add(fItem.getKey());
        }
        return result;
    }

    @Override
    public Collection<V> values() {
        Collection<V> result = new ArrayList<V>();
        for (Map.Entry<K, V> fItem : fHashList) {
            result.add(fItem.getValue());
        }
        return result;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return Collections.unmodifiableMap(fHashMap).entrySet();
    }

    /**
     * Positions run from 0 to size()-1 in insertion order; an out-of-range index throws
     * IndexOutOfBoundsException from the list.
     */
    public V indexOf(int aIndex) {
        return fHashList.get(aIndex).getValue();
    }

    public K indexOfKey(int aIndex) {
        return fHashList.get(aIndex).getKey();
    }

    /**
     * List entry holding its own key and value copy, separate from the HashMap's entries, which is
     * why put and putAll must update it through replaceKeyValue.
     */
    private class prvListItem implements Map.Entry<K, V> {
        private K fKey;
        private V fValue;

        public prvListItem(K aKey, V aValue) {
            fKey = aKey;
            fValue = aValue;
        }

        @Override
        public K getKey() {
            return fKey;
        }

        @Override
        public V getValue() {
            return fValue;
        }

        @Override
        public V setValue(V value) {
            fValue = value;
            return fValue;
        }
    }

    /**
     * 将Key赋值到目标List.
     *
     * @param aList
     *            要赋值的目标LIST
     */
    public final void assignToList(List<K> aList) {
        // Appends to aList without clearing it, in insertion order.
        for (Map.Entry<K, V> fEntry : fHashList) {
            aList.add(fEntry.getKey());
        }
    }

    public static void main(String[] args) {
        try {
            HashMapList<String, String> ff = new HashMapList<String, String>();
            for (int i = 0; i < 20; i++) {
                ff.put("key" + i, "v_" + i);
            }
            for (int i = 20; i < 100; i++) {
                ff.put("key" + i, "v_" + i);
            }
            // Prints key0=v_0 through key99=v_99 in that order, showing indexed access follows
            // insertion order rather than hash order.
            for (int i = 0; i < ff.size(); i++) {
                System.out.println(String.format("%s=%s", ff.indexOfKey(i), ff.indexOf(i)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
