/*
 * Deep-copies trees of HashMaps and Lists and merges one map into another. Maps are copied into
 * new HashMaps, and any List is copied into a new ArrayList. All other values, including other Map
 * types, are shared by reference.
 */
package com.selbelix.engine.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class NestedMapUtils {

    public static Object deepCopy(Object data) {
        Object newData = data;
        if (data instanceof HashMap) {
            newData = deepCopyMap((HashMap<String, Object>) data);
        } else if (data instanceof List) {
            newData = deepCopyList((List<Object>) data);
        }

        return newData;
    }

    public static HashMap<String, Object> deepCopyMap(HashMap<String, Object> map) {
        HashMap<String, Object> newMap = new HashMap<>();

        for (String key : map.keySet()) {
            newMap.put(key, deepCopy(map.get(key)));
        }

        return newMap;
    }

    public static List<Object> deepCopyList(List<Object> list) {
        List<Object> newList = new ArrayList<>();

        for (Object obj : list) {
            newList.add(deepCopy(obj));
        }

        return newList;
    }

    /**
     * A null otherMap does nothing. When dontOverwrite is set, any key already in base is skipped,
     * even if it holds null. Incoming values are deep-copied, so base never shares containers with
     * otherMap. For example, with base {a:{x:1}} and other {a:{y:2}}, a deep merge gives
     * {a:{x:1,y:2}}. A shallow merge gives {a:{y:2}}. With dontOverwrite set, base stays
     * {a:{x:1}}.
     */
    public static void merge (HashMap<String, Object> base, HashMap<String, Object> otherMap, boolean dontOverwrite, boolean deep) {
        if (otherMap != null) {
            for (String key : otherMap.keySet()) {
                if (!base.containsKey(key) || !dontOverwrite) {

                    Object mergingObject = deepCopy(otherMap.get(key));

                    if (!deep) {
                        base.put(key, mergingObject);
                    } else {
                        Object baseObject = base.get(key);
                        if (baseObject instanceof HashMap && mergingObject instanceof HashMap) {
                            merge((HashMap<String, Object>)baseObject, (HashMap<String, Object>)mergingObject, dontOverwrite, true);
                        } else {
                            base.put(key, mergingObject);
                        }
                    }
                }
            }
        }
    }
}
