/*
 * Fills its static blocks from whatever a parent sends: a plain dictionary, the values of an Item,
 * Category or Resource record, or the Value map of an "ItemUpdate" whose Type is "Update". Other
 * messages, and updates of any other Type, are ignored.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;

import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;

import java.util.HashMap;

public class GenericStaticBlocksCellView extends StaticBlocksView {
    public GenericStaticBlocksCellView(Context context) {
        super(context);
    }

    @Override
    public void sendMessage(String id, Object data, Module sender) {

         if (id.equals("Dictionary")) {
            updateBlocks(ValueParser.toMap(data), false);
         }
         else if (id.equals("Item") || id.equals("Category") || id.equals("Resource")) {
            Record item = (Record)data;
            updateBlocks(item.values, false);
         }
         else if (id.equals("ItemUpdate")) {
            OrderUpdate orderUpdate = (OrderUpdate)data;
            String t = (String)orderUpdate.values.get("Type");
            HashMap<String, Object> updatedValues = ValueParser.toMap(orderUpdate.values.get("Value"));
            if (t != null && updatedValues != null) {
                if (t.equals("Update")) {
                     // This is the only path that passes true to updateBlocks; the full-record
                     // cases pass false.
                     updateBlocks(updatedValues, true);
                }
            }
         }

    }
}
