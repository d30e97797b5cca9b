package com.selbelix.engine.helpers;

import android.util.Log;

import java.util.Comparator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class MaskTriggers {

  /**
   * Keys sort shortest first, so shorter triggers are tried before longer ones; lengths include
   * any regex: or prefix: tag.
   */
  protected TreeMap<String, String> triggers = new TreeMap<String, String>(new LengthComparator());

  public class LengthComparator implements Comparator {

    public int compareByLength(String s1, String s2) {
      int byLength = s1.length() - s2.length();
      // equal-length triggers must stay distinct keys
      return byLength != 0 ? byLength : s1.compareTo(s2);
    }

    @Override public int compare(Object o1, Object o2) {
      return compareByLength((String) o1, (String) o2);
    }
  }

  /**
   * @param value  the value via which to find the best match via the triggers
   * @param holder receives the matched trigger; may be null.
   * @return the value associated to the trigger that best matches the specified value, or null.
   */
  public String getBestMatch(String value, ValueHolder<String> holder) {
    String result = null;
    // Returns on the first match in length order, so the shortest matching trigger wins, not the
    // longest.
    for (String trigger : triggers.keySet()) {
      if (matches(trigger, value)) {
        Log.v("selbelix",
            String.format(Locale.US, "MaskTriggers getBestMatch found match %s with value %s and triggers: %s",
                triggers.get(trigger), value, triggers.toString()));
        if (holder != null) holder.value = trigger;
        return triggers.get(trigger);
      }
    }
    Log.v("selbelix",
        String.format(Locale.US, "MaskTriggers getBestMatch no match found! with value %s and triggers: %s",
            value, triggers.toString()));
    return null;
  }

  /**
   * @param trigger trigger to add to our list.
   * @param url     value that the trigger refers to.
   */
  public void addTrigger(String trigger, String url) {
    // Adding an existing trigger again replaces its value.
    triggers.put(trigger, url);
  }

  boolean matches(String trigger, String value) {
    if (trigger == null || value == null) return false;
    
    // regex: matches anywhere in the value through find; prefix: and bare triggers must match at
    // the start. A null trigger or value never matches.
    if (trigger.startsWith("regex:")) {
      Pattern pattern = Pattern.compile(trigger.substring("regex:".length()));
      return pattern.matcher(value).find();
    } else if (trigger.startsWith("prefix:")) {
      return value.startsWith(trigger.substring("prefix:".length()));
    } else {
      return value.startsWith(trigger);
    }
  }
}
