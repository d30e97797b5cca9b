/*
 * Keeps a checkout form in step with the current order. On an "Order" message it may first hide
 * the whole form by a field/value rule in the module data. It then copies order values into the
 * matching named fields and shows or hides each field's line by that field's own rule. The order
 * is kept so that isFieldSkipped can later report the same hidden lines, and no field counts as
 * skipped before an order has arrived. Other messages go to the base form.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.helpers.QueryStringUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckoutFormView extends BasicFormView {

    /**
     * Order from the most recent "Order" message that got as far as the field loop; null until
     * then, which makes isFieldSkipped return false for every field.
     */
    private OrderItems lastOrder;

    public CheckoutFormView(Context context) {
        super(context);
    }

    public CheckoutFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckoutFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A field is hidden when the order's value under the rule's Field differs from the rule's
     * Value or is missing, and Negate flips that. Example: Field "Delivery", Value "Pickup", order
     * holds "Ship", so diff is true: hidden without Negate, shown with Negate true. No rule, or a
     * rule lacking Field or Value, gives false.
     */
    private boolean isHidden(HashMap<String, Object> field, OrderItems order) {

        boolean hidden = false;
        HashMap<String, Object> visibility = ValueParser.toMap(field.get("OptionalVisibility"));
        if (visibility != null) {
            String visibilityField = ValueParser.toStr(visibility.get("Field"));
            String visibilityValue = ValueParser.toStr(visibility.get("Value"));
            if (visibilityField != null && visibilityValue != null) {
                String currentValue = ValueParser.toStr(order.values.get(visibilityField));
                boolean diff = !(currentValue != null && currentValue.equals(visibilityValue)); // true means current value is different/null than filter value
                // Without a Negate key the rule is not inverted.
                boolean negate = visibility.containsKey("Negate") ? ValueParser.toBoolean(visibility.get("Negate")) : false;
                hidden = negate ? !diff : diff;
            }
        }
        return hidden;
    }

    @Override
    public void sendMessage(String id, Object data, Module sender) {

        if (id.equals("Order")) {
            // hide the whole form
            OrderItems order = (OrderItems)data;
            // The form-level rule has no Negate: the form stays visible only on an exact match,
            // otherwise it goes GONE and the method returns before field values and lastOrder are
            // touched.
            HashMap<String, Object> visibility1 = ValueParser.toMap(getModuleData().data.get("OptionalVisibility"));
            if (visibility1 != null) {
                String visibilityField = ValueParser.toStr(visibility1.get("Field"));
                String visibilityValue = ValueParser.toStr(visibility1.get("Value"));
                if (visibilityField != null && visibilityValue != null) {
                    boolean ok = false;
                    String currentValue = ValueParser.toStr(order.values.get(visibilityField));
                    if (currentValue != null && currentValue.equals(visibilityValue)) {
                        ok = true;
                    }

                    if (!ok) {
                        setVisibility(View.GONE);
                        return;
                    }
                    setVisibility(View.VISIBLE);
                }
            }

            // Holds only the values actually found in the order, so fields with no order value
            // keep whatever they already show.
            HashMap<String, Object> data2 = new HashMap<>();
            ArrayList<Object> fields = ValueParser.toList(getModuleData().data.get("Fields"));
            if (fields != null) {

                for (Object fieldObject:fields) {
                    HashMap<String, Object> field = ValueParser.toMap(fieldObject);
                    if (field != null) {
                        String name = (String)field.get("Name");
                        if (name != null) {
                            // The field's Name is the key used to look up its value in the order's
                            // values.
                            String value = QueryStringUtils.getQueryValue(name, order.values);
                            if (value != null) {
                                data2.put(name, value);
                            }
                            // The line is hidden here when its rule matches and shown again
                            // otherwise; lines without a rule are left as they are.
                            if (isHidden(field, order)) {
                                // optional field
                                ViewGroup line = getLineLayout(field);
                                if (line != null) {
                                    line.setVisibility(View.GONE);
                                }
                            } else if (field.get("OptionalVisibility") != null) {
                                ViewGroup line = getLineLayout(field);
                                if (line != null) {
                                    line.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                // setFieldValues is skipped when no field found a value.
                if (data2.size() > 0) {
                    setFieldValues(data2);
                }

                // Stored only when a Fields list exists, so isFieldSkipped judges against the last
                // order that was applied to the fields.
                lastOrder = order;
            }
        }
        else {
            super.sendMessage(id, data, sender);
        }
    }

    @Override
    public boolean isFieldSkipped(HashMap<String, Object> field) {
        // Applies the same rule as the line hiding above, so a field whose line the last order hid
        // counts as skipped.
        return lastOrder == null ? false : isHidden(field, lastOrder);
    }
}
