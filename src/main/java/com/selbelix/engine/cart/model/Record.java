package com.selbelix.engine.cart.model;

import com.selbelix.engine.helpers.NestedMapUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * A record backed by a key-value map.
 */
public class Record {
    /**
     * Starts with an empty map of its own, so merges and puts are valid right away.
     */
    public Record() {
        values = new HashMap<>();
    }

    /**
     * Create a Record based on a key-value map.
     * @param values Data for the Record
     */
    public Record(HashMap<String, Object> values) {
        // The map is stored as is, so changes through either reference show through the other.
        this.values = values;
    }

    /**
     * Create a Record based on a key-value map.
     * @param values Data for the Record
     * @param copy whether the map is deep-copied or used as is
     */
    public Record(HashMap<String, Object> values, boolean copy) {
        // With copy set, later changes to the caller's map no longer reach this record.
        if (!copy)
            this.values = values;
        else
            this.values = NestedMapUtils.deepCopyMap(values);
    }

    /**
     * Nested values are themselves HashMaps and lists, and the merge and lookup helpers rely on
     * that.
     */
    public HashMap<String, Object> values;

    /**
     * Merges the values of a record into the given map.
     * @param oldMap the map to modify
     * @param other the record to add
     */
    public static void mergeRecordInto(HashMap<String, Object> oldMap, Record other, boolean onlyNotExistingField, boolean deepMerge) {
        // A null record leaves oldMap untouched; oldMap itself must not be null.
        if (other!=null)
            mergeMapInto(oldMap, other.values, onlyNotExistingField, deepMerge);
    }


    /**
     * Merges the provided map into another map.
     * @param oldMap the map to modify
     * @param other the map to add
     */
    public static void mergeMapInto(HashMap<String, Object> oldMap,
                                    HashMap<String, Object> other,
                                    boolean onlyNotExistingField,
                                    boolean deepMerge) {
        if (other!=null) {
            Set<String> fields = other.keySet();
            for (String f : fields) {
                // A key that is present counts as existing even when its value is null, so it is
                // kept. With onlyNotExistingField set, the deep-merge branch below only ever sees
                // new keys, so it reduces to a plain put.
                if (oldMap.containsKey(f) && onlyNotExistingField)
                    continue;

                // The value is copied before it is stored, so oldMap never shares nested maps or
                // lists with other.
                Object childCopy = NestedMapUtils.deepCopy(other.get(f));
                if (!deepMerge) {
                    // shallow merge, only add / override a field
                    oldMap.put(f, childCopy);
                }
                else {
                    // Deep merge

                    Object oldValue = oldMap.get(f);
                    // Replace if any of the two fields is not a map
                    if (!(oldValue instanceof HashMap) || !(childCopy instanceof HashMap))
                        oldMap.put(f, childCopy);
                    else {
                        // Both sides are maps here, so their keys merge one level down instead of
                        // the whole map being replaced.
                        HashMap<String, Object> oldAsMap = (HashMap)oldValue;
                        HashMap<String, Object> childAsMap = (HashMap)childCopy;
                        mergeMapInto(oldAsMap, childAsMap, onlyNotExistingField, true);
                    }
                }
            }
        }
    }

    /**
     * Merges the given record into this one.
     * @param other the record to add
     */
    public void mergeRecord(Record other, boolean onlyNotExistingField, boolean deepMerge) {
        Record.mergeRecordInto(this.values, other, onlyNotExistingField, deepMerge);
    }

    public void setValues(HashMap<String, Object> values) {
        // Null empties the current map in place, which is also seen by anyone sharing it.
        // Otherwise this record gets a deep copy and the old map is left alone.
        if (values==null)
            this.values.clear();
        else
            this.values = NestedMapUtils.deepCopyMap(values);
    }

    public void mergeMap(HashMap<String, Object> mapToMerge, boolean onlyNotExistingField, boolean deepMerge) {
        mergeMapInto(this.values, mapToMerge, onlyNotExistingField, deepMerge);
    }

}
