/*
 * Helpers for loose data trees whose nodes are HashMaps, ArrayLists or leaf values.
 * getOrCreateList turns a map entry into a list and stores the list back in the map. deepEquals,
 * listsEqual and mapsEqual call each other recursively to compare two trees. deepEquals treats a
 * one-element list as equal to its only element when the other side is not a list.
 */
package com.selbelix.engine.helpers;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionUtils {

    /**
     * A missing key, a null value or an empty string gives null, or a new empty list stored under
     * key when isCreate is true. An existing ArrayList is returned as the same instance, so edits
     * show in the map. Any other value is wrapped in a new one-item list and stored even when
     * isCreate is false. For example, {"tags": "a"} becomes {"tags": ["a"]}.
     */
    public static ArrayList<Object> getOrCreateList(HashMap<String, Object> map, String key, boolean isCreate) {
        Object obj = map.get(key);
        ArrayList<Object> returnedList = null;

        if (obj == null) {
            if (!isCreate) {
                returnedList = null;
            } else {
                returnedList = new ArrayList<>();
                map.put(key, returnedList);
            }
        } else if (obj instanceof ArrayList) {
            returnedList = (ArrayList<Object>)obj;
        } else if (obj instanceof String && ((String) obj).length() == 0) {
            if (!isCreate) {
                returnedList = null;
            } else {
                returnedList = new ArrayList<>();
                map.put(key, returnedList);
            }
        } else {
            returnedList = new ArrayList<>();
            returnedList.add(obj);
            map.put(key, returnedList);
        }

        return returnedList;
    }


    public static boolean deepEquals(Object data, Object otherData) {
        if (data == otherData)
            return true;

        if (data == null || otherData == null)
            return false;

        // Convert single-item lists to values.
        if (data instanceof ArrayList && ((ArrayList<Object>)data).size() == 1 && !(otherData instanceof ArrayList)) {
            data = ((ArrayList<Object>)data).get(0);
        }
        if (otherData instanceof ArrayList && ((ArrayList<Object>)otherData).size() == 1 && !(data instanceof ArrayList)) {
            otherData = ((ArrayList<Object>)otherData).get(0);
        }

        if (data instanceof HashMap) {
            if (!(otherData instanceof HashMap)) {
                return false;
            }

            if (!CollectionUtils.mapsEqual((HashMap<String,Object>)data, (HashMap<String,Object>)otherData)) {
                return false;
            }
        } else if (data instanceof ArrayList) {
            if (!(otherData instanceof ArrayList)) {
                return false;
            }

            if (!CollectionUtils.listsEqual((ArrayList<Object>)data, (ArrayList<Object>)otherData)) {
                return false;
            }
        } else {
            // Leaves use equals, so Integer 1 and Long 1 differ, and so do "1" and 1.
            if (!data.equals(otherData)) {
                return false;
            }
        }

        return true;
    }

    public static boolean listsEqual(ArrayList<Object> list1, ArrayList<Object> list2) {
        if (list1 == list2)
            return true;

        if (list1 == null || list2 == null)
            return false;

        // Lists must have the same length, and elements are compared in order.
        if (list1.size() != list2.size()) {
            return false;
        }

        for (int i=0; i<list1.size(); i++) {
            if (!CollectionUtils.deepEquals(list1.get(i), list2.get(i))) {
                return false;
            }
        }

        return true;
    }

    public static boolean mapsEqual(HashMap<String, Object> map1, HashMap<String, Object> map2) {
        if (map1 == map2)
            return true;

        if (map1 == null || map2 == null)
            return false;

        if (map1.size() != map2.size()) {
            return false;
        }

        for (String key : map1.keySet()) {
            Object obj1 = map1.get(key);
            Object obj2 = map2.get(key);

            // A null from map2 means the key is absent there or maps to null. Either way the maps
            // are unequal, even if map1 also holds null for that key. Together with the size
            // check, this makes the key sets match.
            if (obj2 == null) {
                return false;
            }

            if (!CollectionUtils.deepEquals(obj1, obj2)) {
                return false;
            }
        }

        return true;
    }
}
