/*
 * Lenient conversions for loosely typed values. The parse methods return a default instead of
 * throwing. The to methods pass null through and cast or convert other values. getNested walks
 * nested HashMaps by key, and mapOf and stringMapOf build maps from alternating key and value
 * arguments.
 */
package com.selbelix.engine.helpers;

import java.util.ArrayList;
import java.util.HashMap;

public class ValueParser {

    public static float parseFloatOr(String str, float defaultValue) {
        float res = defaultValue;
        if (str != null) {
            try {
                res = Float.parseFloat(str);
            } catch (NumberFormatException e) {}
        }

        return res;
    }

    /**
     * The string is parsed as a float and then rounded, so "2.5" gives 3 and "1e3" gives 1000.
     */
    public static int parseIntOr(String str, int defaultValue) {
        int res = defaultValue;
        if (str != null) {
            try {
                res = Math.round(Float.parseFloat(str));
            } catch (NumberFormatException e) {}
        }

        return res;
    }

    public static long parseLongOr(String str, long defaultValue) {
        long res = defaultValue;
        if (str != null) {
            try {
                // This parse is strict, so "2.5" falls back to the default.
                res = Long.parseLong(str);
            } catch (NumberFormatException e) {}
        }

        return res;
    }

    public static Boolean toBoolean(Object value) {
        // Any non-null value goes through its toString. Boolean.TRUE gives true, and 0 or "yes"
        // gives false.
        return value != null ? parseBooleanOr(value.toString(), false) : null;
    }

    public static Integer toInteger(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof Number) {
            // Numbers truncate while strings round, so 2.7 gives 2 but "2.7" gives 3. An
            // unparsable string gives 0, not null.
            return ((Number)value).intValue();
        } else {
            return parseIntOr(value.toString(), 0);
        }
    }

    /**
     * Every key except the last must lead to a HashMap; any other step gives null. For example,
     * getNested(m, "a", "b") returns m.a.b. At least one key is required.
     */
    public static Object getNested(HashMap<String, Object> map, String ... keys) {
        HashMap<String, Object> nestedMap = map;
        if (nestedMap != null) {
            for (int i=0; i<keys.length - 1; i++) {
                nestedMap = toMap(nestedMap.get(keys[i]));
                if (nestedMap == null) {
                    break;
                }
            }

            if (nestedMap != null) {
                return nestedMap.get(keys[keys.length - 1]);
            }
        }
        return null;
    }

    public static Number toNumber(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Number) {
            return (Number) value;
        } else {
            // A non-Number comes back as a Float, and text that does not parse gives 0.
            return parseFloatOr(value.toString(), 0);
        }
    }

    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Long) {
            return (Long) value;
        } else {
            // This path parses strictly, so Integer 5 gives 5 while Double 2.5 gives 0.
            return parseLongOr(value.toString(), 0L);
        }
    }

    public static String toStr(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof String) {
            return (String) value;
        } else {
            return value.toString();
        }
    }

    public static HashMap<String, Object> toMap(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof HashMap) {
            // Only HashMap counts, so any other Map type gives null.
            return (HashMap) value;
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<Object> toList(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof ArrayList) {
            return (ArrayList<Object>)value;
        } else {
            return null;
        }
    }

    public static String numberToString(Number number) {
        // Whole values print without a fraction, so 3.0 gives "3" and 2.5 gives "2.5". number must
        // not be null.
        if (number.floatValue() == number.intValue()) {
            return Integer.toString(number.intValue());
        } else {
            return number.toString();
        }
    }

    public static HashMap<String, Object> mapOf(Object ... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // An empty or odd-length argument list gives an empty map. Each key must be a String or
        // the cast throws, and a repeated key keeps its last value.
        if (keysAndValues != null && keysAndValues.length > 0 && keysAndValues.length % 2 == 0) {
            for (int i=0; i<keysAndValues.length; i+= 2) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }

        return map;
    }

    public static HashMap<String, String> stringMapOf(String ... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        if (keysAndValues != null && keysAndValues.length > 0 && keysAndValues.length % 2 == 0) {
            for (int i=0; i<keysAndValues.length; i+= 2) {
                map.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }

        return map;
    }

    /**
     * The default applies only to null. Any other string is true only if it starts with 1, t or T,
     * so "10" and "True" give true, while "" and "yes" give false.
     */
    public static boolean parseBooleanOr(String str, boolean defaultValue) {
        boolean res = defaultValue;
        if (str != null) {
            if (str.startsWith("1")) {
                res = true;
            } else if (str.startsWith("t")) {
                res = true;
            } else if (str.startsWith("T")) {
                res = true;
            } else {
                res = false;
            }
        }

        return res;
    }
}
