package com.selbelix.engine.cart.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single filter predicate.
 */
public class Filter extends Record {

    /**
     * An empty predicate with no Field, which addFilter would ignore.
     */
    public Filter() {
        super();
    }

    /**
     * The map is shared, not copied, as in Record(HashMap).
     */
    public Filter(HashMap<String, Object> values) {
        super(values);
    }

    /**
     * Find a predicate related to a specific field in a list of filters. A predicate matches if its "Field"
     * property equals the field name.
     *
     * @param filters the filters to search
     * @param fname the field name
     * @return the matching filter, or null
     */
    public static Filter findFilter(ArrayList<Filter> filters, String fname) {

        // Returns the first match, so an earlier duplicate for the same field shadows later ones.
        for (Filter f : filters) {
            HashMap<String, Object> predicate = f.values;
            String predicateFieldname = (String) predicate.get("Field");
            if (predicateFieldname != null) {
                if (predicateFieldname.equals(fname))
                    return f;
            }
        }

        return null;
    }

    /**
     * Add a predicate to a list of predicates. Each predicate is its own json {"Field", "Relation", "Value"}. The
     * list is modified in place. If adding a field already in the given list, replaces the values of that
     * predicate rather than adding a new one. Predicates without a field are ignored.
     *
     * @param filters the list to modify
     * @param filter the filter to add
     */
    public static void addFilter(ArrayList<Filter> filters, Filter filter) {

        HashMap<String, Object> predicate = filter.values;
        String name = (String) predicate.get("Field");
        // Without a Field there is nothing to match or replace on, so the filter is dropped.
        if (name == null)
            return;

        Filter existingFilter = findFilter(filters, name);
        // The existing Filter object keeps its identity but gets a deep copy of the new values. A
        // new filter goes into the list by reference.
        if (existingFilter!=null)
            existingFilter.setValues(filter.values);
        else
            filters.add(filter);
    }

    /**
     * Add a collection of filters to a list of predicates, one by one as in addFilter.
     *
     * @param filters the list to modify
     * @param filtersToAdd the filters to add
     */
    public static void addFilters(ArrayList<Filter> filters, ArrayList<Filter> filtersToAdd) {

        // Later entries for the same field replace earlier ones, so the last one wins.
        for (Filter f : filtersToAdd)
            addFilter(filters, f);
    }

    /**
     * Checks what is filled in this filter and returns a newly created predicate representing it, or this filter
     * if neither a category nor a title is set.
     *
     * @return the predicate
     */
    public Filter buildFilter() {

        // When neither key is set, this same object is returned and not a copy.
        Filter predicate = this;
        String title = (String) values.get("Title");
        String categoryId = (String) values.get("CategoryId");

        // CategoryId takes precedence. With both CategoryId "12" and Title "shoe" set, the result
        // is {Field: CategoryId, Relation: Equal, Value: "12"}.
        if (categoryId!=null) {
            predicate = new Filter();
            predicate.values.put("Field", "CategoryId");
            predicate.values.put("Relation", "Equal");
            predicate.values.put("Value", categoryId);
        }

        else if (title!=null) {
            predicate = new Filter();
            predicate.values.put("Field", "Title");
            predicate.values.put("Relation", "Contains");
            predicate.values.put("Value", title);
        }

        return predicate;
    }

}
