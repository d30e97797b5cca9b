/*
 * Searches a list of content maps for the first entry whose "Id" equals the given id, and returns
 * either its "Content" or its "ContentUrl" string. Both helpers scan the same way: a null list or
 * entries that are not maps give nothing, and null comes back when no id matches.
 */
package com.selbelix.engine.cart.model;

import com.selbelix.engine.helpers.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentLookup extends Record {

    public ContentLookup() {
        super();
    }

    public ContentLookup(HashMap<String, Object> values) {
        super(values);
    }


    public static String findContent(ArrayList<Object> c, String id) {
        if (c!=null) {
            for (Object o : c) {
                HashMap<String, Object> content = ValueParser.toMap(o);
                if (content!=null) {
                    String currId = ValueParser.toStr(content.get("Id"));
                    if (currId!=null) {
                        // currId.equals(id) is false for a null id, so looking up a null id always
                        // returns null.
                        if (currId.equals(id))
                            return (String) content.get("Content");
                    }
                }
            }
        }
        return null;
    }

    public static String findContentUrl(ArrayList<Object> c, String id) {
        if (c!=null) {
            for (Object o : c) {
                HashMap<String, Object> content = ValueParser.toMap(o);
                if (content!=null) {
                    String currId = ValueParser.toStr(content.get("Id"));
                    if (currId!=null) {
                        if (currId.equals(id))
                            return (String) content.get("ContentUrl");
                    }
                }
            }
        }
        return null;
    }
}
