package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.DataCallback;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.FieldValidator;
import com.selbelix.engine.helpers.HintEditText;
import com.selbelix.engine.helpers.SelectField;
import com.selbelix.engine.helpers.ValueHolder;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.theme.ResourceCache;
import com.selbelix.engine.widget.CrystalButton;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Form view module
 */
public class BasicFormView extends LinearViewModule implements DataCallback, SelectField.OnSelectionChangedListener {
    protected ArrayList<HashMap<String, Object>> dependentFieldMaps;
    protected ArrayList<ViewGroup> fieldLayouts;
    protected HashSet<Integer> dependencyFieldIndexes;
    protected int fieldPadding;

    private HashMap<String, Integer> lineIndexes;
    protected boolean reportFormChanges;

    public BasicFormView(Context context) { super(context); }
    public BasicFormView(Context context, AttributeSet attrs) { super(context, attrs); }
    public BasicFormView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /**
     * Returns the view with the given field index
     * @param i The index for that view
     * @return The view with the given index
     */
    private View findFieldView(int i) {
        // Every created field view gets the id field index + 10000, and click and selection
        // handlers subtract 10000 to get the index back. For example, field 3 has view id 10003.
        // Label fields get no id, so this returns null for them.
        return findViewById(i + 10000);
    }

    /**
     * Creates a switch field
     * @param field The field object
     * @param index The index of the field
     * @param line The line layout where views of a single line is kept
     */
    private void createSwitchField(HashMap<String, Object> field, int index, LinearLayout line) {
        String fieldLabel = (String) field.get("Label");
        if (fieldLabel != null) {
            View label = createFieldLabel(field);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            line.addView(label, params);
        }

        Switch fieldView = new Switch(getContext());
        fieldView.setId(index + 10000);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.65f);
        line.addView(fieldView, params);

        int verticalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, getResources().getDisplayMetrics());
        line.setPadding(fieldPadding, verticalPadding, fieldPadding, verticalPadding);
        line.setVerticalGravity(Gravity.CENTER_VERTICAL);

        fieldView.setOnCheckedChangeListener(new BasicFormCheckListener(this, index));
        // The listener is attached before the default is set, so it is notified for the initial
        // false-to-true change. It is notified again if a persisted "false" unchecks the switch.
        // Any persisted value other than "true" counts as false.
        fieldView.setChecked(true);

        String persistency = (String) field.get("Persistency");
        if (persistency != null) {
            String persistedValue = loadPersistedValue(field);
            if (persistedValue != null) {
                fieldView.setChecked(persistedValue.equals("true"));
            }
        }
    }

    /**
     * Checks whether the line holding the field is missing or hidden
     * @param field Field object
     * @return True if the field's line is missing or hidden, otherwise false
     */
    private boolean isFieldHidden(HashMap<String, Object> field) {
        int fieldLineIdx = -1;
        if (lineIndexes.containsKey(getLineId(field))) {
            fieldLineIdx = lineIndexes.get(getLineId(field));
        }

        if (fieldLineIdx > -1 && fieldLineIdx < fieldLayouts.size()) {
            ViewGroup lineLayout = fieldLayouts.get(fieldLineIdx);
            if (lineLayout == null || lineLayout.getVisibility() == View.GONE) {
                return true;
            }
        }

        return false;
    }

    private String getLineId(HashMap<String, Object> field) {
        // The line key is the map's full string form, so it depends on every entry. Two field maps
        // with identical contents share one key, and the later index replaces the earlier one in
        // lineIndexes.
        String name = field.toString();
        Log.i("BasicFormView", "getLineIdForField returning: " + name);
        return name;
    }

    /**
     * Formats and returns a key for persisting a field value
     * @param field Field object
     * @return The persistence key for the field
     */
    String buildStorageKey(HashMap<String, Object> field) {
        int moduleId = getModuleData().moduleId;
        String fieldName = (String) field.get("Name");
        // Example: module 42 with field Name "email" gives "BasicFormView_42_email". A null Name
        // formats as "null", so this never returns null.
        return String.format(Locale.US, "%s_%d_%s", "BasicFormView", moduleId, fieldName);
    }

    /**
     * Returns the value of a field from the UI
     * @param field Field object
     * @param index The index of the field
     * @return The value of the field in UI
     */
    String readFieldValue(HashMap<String, Object> field, int index) {
        String value = null;

        String type = (String) field.get("Type");
        if (type == null) {
            return value;
        }

        View fieldView = findViewById(index + 10000);
        if (fieldView == null) {
            return value;
        }

        // The Text id sits on the HintEditText wrapper, while the Password id sits on a plain
        // EditText. Both branches are needed. An empty text gives "", never null.
        if (type.equals("Text") || type.equals("Password")) {
            if (fieldView instanceof EditText) {
                EditText editText = (EditText)fieldView;
                value = editText.getText().toString();
            } else if (fieldView instanceof HintEditText) {
                HintEditText editText = (HintEditText)fieldView;
                value = editText.getText();
            }

            if (value == null) {
                value = "";
            }

        } else if (type.equals("Select")) {
            // This cast assumes any view with a Select field's id is a SelectField; the same
            // applies to Switch below. Other types, such as Label, Button or Image, return null
            // and are left out of the values.
            value = ((SelectField)fieldView).getValue();
            if (value == null) {
                value = "";
            }

        } else if (type.equals("Switch")) {
            if (((Switch)fieldView).isChecked()) {
                value = "true";
            } else {
                value = "false";
            }
        }

        return value;
    }

    /**
     * Creates new dependent fields for the field with the given index
     * @param idx Index of the field whose dependencies will be refreshed
     */
    void refreshDependentFields(int idx) {
        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return;
        }

        for (int i = 0; i < fields.size(); i++) {
            HashMap<String, Object> field = ValueParser.toMap((fields.get(i)));
            if (field == null || isFieldSkipped(field)) {
                continue;
            }

            Integer dependencyIndex = ValueParser.toInteger(field.get("DependsOnField"));
            if (dependencyIndex == null || dependencyIndex != idx) {
                continue;
            }

            // This indexes fieldLayouts by the position in the field list. That matches only while
            // buildFields added one line per field.
            ViewGroup line = fieldLayouts.get(i);
            String dependencyValue = (String) field.get("DependsOnValue");
            HashMap<String, Object> newField = resolveDependentField(field, idx);

            if (newField != null) {
                // Make sure the line is visible
                line.setVisibility(View.VISIBLE);

                // Only fields without DependsOnValue are torn down and rebuilt, because their
                // Values or overrides can change with each controller value. A DependsOnValue
                // field whose line is already populated keeps its view, since createField ignores
                // populated lines. Only its visibility changes.
                if (dependencyValue == null) {
                    line.removeAllViews();

                    String lineId = getLineId(field);
                    lineIndexes.put(lineId, i);
                }

                createField(newField, i, (LinearLayout)line);

            } else {
                // Make sure the line is hidden
                line.setVisibility(View.GONE);

                // Hiding also resets the value: text becomes empty, a Switch goes to false and a
                // Select gets selectValue(null). A stale value therefore cannot come back if the
                // line is shown again.
                setFieldValue(field, i, null);
            }
        }
    }

    /**
     * Retrieves the corresponding field and executes its action
     * @param v The corresponding view for a field
     */
    void handleViewClick(View v) {
        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return;
        }

        int index = v.getId() - 10000;
        HashMap<String, Object> field = ValueParser.toMap(getListItem(fields, index));

        if (field != null) {
            handleAction(field);
        }
    }

    /**
     * @see com.selbelix.engine.helpers.SelectField.OnSelectionChangedListener
     * @param select
     */
    @Override
    public void onSelectionChanged(SelectField select) {
        // Dependents are rebuilt before the change is reported. This lets the report reflect the
        // newly shown or hidden lines.
        onDependencyChanged(select.getId() - 10000);

        if (reportFormChanges) {
            sendFormUpdate("Change");
        }
    }

    /**
     * Gathers the values of all fields in a map and sends that to the parent
     * module
     */
    void sendFormUpdate(String cause) {
        Module p = null;
        if (getModuleData().owner != null) {
            p = getModuleData().owner.get();
        }
        if (p == null) {
            return;
        }

        // Values are collected before validation. If the form is invalid, a toast is shown and
        // nothing is sent. Without a parent module, nothing is sent and no toast appears.
        HashMap<String, Object> values = getFieldValues();

        // Verify if form is valid
        if (!isFormValid()) {
            String errorMessage = getResources().getString(R.string.invalid_input);
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        OrderUpdate order = new OrderUpdate();
        order.values.put("Type", "Update");
        order.values.put("Value", values);
        if (cause != null) {
            order.values.put("Cause", cause);
        }

        ModuleManager.getInstance().notifyListener("FormUpdate", order, this, p);
    }

    /**
     * Overrides the sendMessage method of base module
     * @param message The type of message being received
     * @param data The data being sent with the message
     * @param sender The module sending the message
     */
    @Override
    public void sendMessage(String message, Object data, Module sender) {
        if (message.equals("FormUpdate")) {
            Module p = null;
            if (getModuleData().owner != null) {
                p = getModuleData().owner.get();
            }

            // Updates coming from the parent itself are not forwarded back to it, which stops a
            // parent-child echo. A null sender is still forwarded.
            if (sender == null || !sender.equals(p)) {
                if (p != null) {
                    ModuleManager.getInstance().notifyListener("FormUpdate", data, this, p);
                }
            }
        } else if (message.equals("LogoutEvent")) {
            clearUntilLogoutFields("Logout");
        }
    }

    /**
     * Sets the options for the SelectField with the given index
     * @param options New options for the field
     * @param index Index of the field
     */
    void setSelectOptions(ArrayList<Object> options, int index) {
        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return;
        }

        HashMap<String, Object> field = ValueParser.toMap(getListItem(fields, index));
        if (field == null) {
            return;
        }

        View fieldView = findViewById(index + 10000);
        if (fieldView == null) {
            return;
        }

        String viewType = (String) field.get("Type");
        if (viewType == null || !viewType.equals("Select")) {
            return;
        }

        ((SelectField)fieldView).setItems(options);
    }

    /**
     * Creates a form field for text typed fields
     * @param field Field object
     * @param index Index of the field
     * @param line The line layout where views of a single line is kept
     */
    void createTextField(HashMap<String, Object> field, int index, LinearLayout line) {
        HintEditText editText = new HintEditText(getContext());
        line.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int floatingColor = getModuleData().getColor2("FloatingText", Color.WHITE);
        // White is the "not configured" sentinel, so a white floating-text or border color is
        // never applied.
        if (floatingColor != Color.WHITE)
            editText.setMinimizedHintColor(floatingColor);

        int borderColor = getModuleData().getColor2("Border", Color.WHITE);
        if (borderColor != Color.WHITE) {
            editText.setEditTextFocusColor(borderColor);
        }

        editText.setHint((String) field.get("Label"));
        EditText edit = editText.getEditText();
        // The id goes on the HintEditText wrapper, not the inner EditText, so lookups by index
        // return the wrapper.
        editText.setId(index + 10000);

        edit.setSingleLine(true);
        edit.setMaxLines(1);
        edit.setHorizontallyScrolling(true);
        edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        String validation = (String) field.get("Validation");
        if (validation != null) {
            switch (validation) {
                case "Email":edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);break;
                case "Phone": edit.setInputType(InputType.TYPE_CLASS_PHONE);break;
                case "Zipcode": edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);break;
                case "NotEmpty": break;//nothing special here
                case "Number": edit.setInputType(InputType.TYPE_CLASS_NUMBER);break;
            }
            // Any non-null Validation gets a validator. An unknown value keeps the default input
            // type.
            editText.setFieldValidator(new FormValidator(this, field, index, edit));
        }

        String persistency = (String) field.get("Persistency");
        if (persistency != null) {
            String persistedValue = loadPersistedValue(field);
            if (persistedValue != null) {
                editText.setText(persistedValue);
            }
        }
    }

    /**
     * Sets the value of a field on the UI
     * @param field Field object
     * @param index Index of the field
     * @param value New value for the field
     */
    void setFieldValue(HashMap<String, Object> field, int index, String value) {
        String type = (String) field.get("Type");

        if (type == null) {
            return;
        }

        View fieldView = findViewById(index + 10000);
        if (fieldView == null) {
            return;
        }

        // Set the value
        if (type.equals("Text") || type.equals("Password")) {

            if (fieldView instanceof EditText) {
                EditText editText = (EditText) fieldView;
                editText.setText(value);
            } else if (fieldView instanceof HintEditText) {
                HintEditText editText = (HintEditText) fieldView;
                editText.setText(value);
            }

        } else if (type.equals("Select")) {
            Log.i("Persistent", "Updating value for SelectField: " + value);
            ((SelectField)fieldView).selectValue(value);

        } else if (type.equals("Switch")) {
            boolean checkedValue = "true".equals(value)? true:false;
            Switch switchView = (Switch)fieldView;
            // setChecked is skipped when the state already matches, so the check listener fires
            // only for real changes. A null value means false.
            if (switchView.isChecked() != checkedValue) {
                switchView.setChecked(checkedValue);
            }
        }
    }

    /**
     * Creates a label field
     * @param field Field object
     * @param line The line layout where views of a single line is kept
     */
    void createLabelField(HashMap<String, Object> field, LinearLayout line) {
        TextView labelView = new TextView(getContext());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        labelView.setTextColor(getModuleData().getColor2("Text", 0xff999999));
        labelView.setText((String) field.get("Label"));

        line.setWeightSum(1.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        line.addView(labelView, params);

        int verticalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, getResources().getDisplayMetrics());
        // The bottom padding is zero, so a label sits close to the field below it.
        line.setPadding(fieldPadding, verticalPadding, fieldPadding, 0);
        line.setVerticalGravity(Gravity.CENTER_VERTICAL);

        String textAlign = (String) field.get("LabelTextAlign");
        if (textAlign != null) {
            switch (textAlign) {
                case "Left": labelView.setGravity(Gravity.LEFT); break;
                case "Right": labelView.setGravity(Gravity.RIGHT); break;
                case "Center": labelView.setGravity(Gravity.CENTER_HORIZONTAL); break;
            }
        }
    }

    /**
     * @see com.selbelix.engine.asset.DataCallback
     * @param data
     * @param tag
     */
    @Override
    public void onSuccess(HashMap<String, Object> data, Object tag) {
        if (data == null || tag == null || !(tag instanceof Integer)) {
            return;
        }

        // The tag is the field index that createField passed to loadPlist. The whole response is
        // kept so resolveDependentField can read DependedFields later, and its Values become the
        // select options.
        int idx = ((Integer)tag).intValue();
        dependentFieldMaps.set(idx, data);

        ArrayList options = ValueParser.toList(data.get("Values"));
        setSelectOptions(options, idx);
    }

    /**
     * Persists the given value in the shared preferences storage
     * @param field Field object
     * @param value The value being persisted
     */
    void persistValue(HashMap<String, Object> field, String value) {
        String key = buildStorageKey(field);
        if (key != null) {
            PreferencesStorage.getInstance().store(value, key, String.class, StorageProvider.StorageScope.Shared);
        }
    }

    /**
     * Runs the field value against the validation method
     * @param text The text being validated
     * @param field The hashmap for that field
     * @param resultText In case of an error, the message to be displayed to the users
     * @return True if text is valid, false otherwise
     */
    boolean validateField(String text, HashMap<String, Object> field, int index, ValueHolder<String> resultText) {

        boolean valid = true;
        View line = fieldLayouts.get(index);
        // A hidden or missing line is always valid, so required rules do not block a form whose
        // dependent field is not shown.
        if (line == null || line.getVisibility() == View.GONE) {
            return true;
        }

        String validation = (String) field.get("Validation");
        Log.i("BasicFormView", "Validation: " + validation + " for value: " + text + " for field: " + field.toString());
        if (validation == null) {
            return true;
        }

        switch (validation) {
            // Zipcode is checked only for being non-empty, and Number is not checked here at all.
            case "Zipcode":
            case "NotEmpty": valid = FieldValidator.validateRequired(ValueParser.toStr(field.get("Label")), text, resultText);break;
            case "Email": valid = FieldValidator.validateEmail(text, resultText);break;
            case "Phone": valid =  FieldValidator.validatePhone(text, resultText);break;
            case "Number": break;
        }

        return valid;
    }

    /**
     * Returns a generic object from the array list by index
     * @param list The reference to the array list
     * @param index index of the object in array list
     * @return a T object from the given array list
     */
    Object getListItem(ArrayList<?> list, int index) {
        Object item = null;

        if (index >= 0 && index < list.size()) {
            item = list.get(index);
        }

        return item;
    }

    /**
     * Gets a field and returns an object for the new field it depends on.
     * @param fieldMap Map for the dependent field
     * @param index Index for the dependent field
     * @return A field object
     */
    HashMap<String, Object> resolveDependentField(HashMap<String, Object> fieldMap, int index) {
        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        HashMap<String, Object> field = ValueParser.toMap(getListItem(fields, index));

        if (field == null) {
            return null;
        }

        // The key is the controlling field's current value. Text and Select give "" when empty,
        // and a Switch gives "true" or "false". Null means the controller has no view or has an
        // unsupported type, and the dependent is then hidden.
        String key = readFieldValue(field, index);
        if (key == null) {
            return null;
        }

        HashMap<String, Object> overrides = ValueParser.toMap(fieldMap.get("DependsOverride"));
        String valuesKey = ValueParser.toStr(fieldMap.get("DependsOnValuesKey"));
        String dependentValue = ValueParser.toStr(fieldMap.get("DependsOnValue"));
        // A field that declares none of the three dependency keys is never shown.
        if (overrides == null && valuesKey == null && dependentValue == null) {
            return null;
        }

        // HashMap.clone is shallow, so nested lists and maps are shared with the configured field.
        // Only top-level entries are replaced below.
        HashMap<String, Object> newField = ValueParser.toMap(fieldMap.clone());
        if (valuesKey != null) {
            // The values come from the response loaded through the controller's ValuesUrl, at
            // DependedFields[DependsOnValuesKey][controller value].Values. Any missing level hides
            // the field.
            HashMap<String, Object> data = (HashMap<String, Object>) getListItem(dependentFieldMaps, index);
            if (data == null) {
                return null;
            }

            HashMap<String, Object> dependentFields = ValueParser.toMap(data.get("DependedFields"));
            if (dependentFields == null) {
                return null;
            }

            HashMap<String, Object> group = ValueParser.toMap(dependentFields.get(valuesKey));
            if (group == null) {
                return null;
            }

            HashMap<String, Object> f = ValueParser.toMap(group.get(key));
            if (f == null) {
                return null;
            }

            ArrayList<Object> dependentValues = ValueParser.toList(f.get("Values"));
            if (dependentValues == null) {
                return null;
            }

            newField.put("Values", dependentValues);
        }

        // This applies even after Values were resolved. For example, with DependsOnValue "US", the
        // field shows only while the controller reads exactly "US".
        if (dependentValue != null && !dependentValue.equals(key)) {
            return null;
        }

        if (overrides != null) {
            // With overrides present, every controller value needs its own entry. A value without
            // one hides the field even if the other checks passed.
            HashMap<String, Object> override = ValueParser.toMap(overrides.get(key));
            if (override == null) {
                return null;
            }

            Set<String> keys = override.keySet();

            for (String k : keys) {
                newField.put(k, override.get(k));
            }
        }

        return newField;
    }

    /**
     * Creates new dependent fields for the field with the given index
     * @param index Index of the field whose dependencies will be refreshed
     */
    void onDependencyChanged(int index) {
        // Only indexes recorded as some field's DependsOnField during buildFields trigger a
        // refresh.
        if (!dependencyFieldIndexes.contains(index)) {
            return;
        }

        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return;
        }

        HashMap<String, Object> field = ValueParser.toMap(getListItem(fields, index));
        if (field == null) {
            return;
        }

        refreshDependentFields(index);
    }

    /**
     * Clears all the persistent fields marked as "UntilLogout"
     * @param event the event which triggers this method
     */
    void clearUntilLogoutFields(String event) {
        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return;
        }

        for (int i = 0; i < fields.size(); i++) {
            HashMap<String, Object> field = ValueParser.toMap(fields.get(i));
            if (field == null) {
                continue;
            }

            String status = (String) field.get("Persistency");
            if (status != null) {
                if (status.equals("UntilLogout")) {
                    if (event.equals("Logout")) {
                        // Only the stored value is removed. The value shown in the form stays
                        // until the form is rebuilt or set again.
                        removePersistentValue(field);
                    }
                }
            }
        }
    }

    /**
     * Does nothing
     * Empty implementation to fulfil DataCallback contract
     * @param cause The error cause object.
     * @param tag Any object used to distinguish this error call
     */
    @Override
    public void onFailure2(Throwable cause, Object tag) {

    }

    /**
     * Removes the persisted value for a field
     * @param field Field object @return void @see PreferencesStorage
     */
    void removePersistentValue(HashMap<String, Object> field) {
        String key = buildStorageKey(field);
        if (key != null) {
            PreferencesStorage.getInstance().clear(key, StorageProvider.StorageScope.Shared);
        }
    }

    /**
     * Creates a form field for password typed fields
     * @param field Field object
     * @param index Index of the field
     * @param line The line layout where views of a single line is kept
     */
    void createPasswordField(HashMap<String, Object> field, int index, LinearLayout line) {
        View label = createFieldLabel(field);
        // The label is always added here, even when Label is null.
        line.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.35f));

        EditText fieldView = new EditText(getContext());
        fieldView.setId(index + 10000);

        fieldView.setSingleLine();
        fieldView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        fieldView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fieldView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        fieldView.setTransformationMethod(PasswordTransformationMethod.getInstance());

        line.addView(fieldView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.65f));

        String persistency = (String) field.get("Persistency");
        if (persistency != null) {
            String persistedValue = loadPersistedValue(field);
            if (persistedValue != null) {
                fieldView.setText(persistedValue);
            }
        }
    }

    /**
     * Checks to see if a form is filled validly.
     * @return true if form is valid, otherwise false.
     */
    boolean isFormValid() {
        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return true;
        }

        boolean validForm = true;
        for (int i = 0; i < fields.size(); i++) {
            HashMap<String, Object> field = ValueParser.toMap(fields.get(i));
            if (field == null) {
                continue;
            }

            // Hidden lines count as valid. Only HintEditText and SelectField views are checked;
            // Switch, Password and button fields always pass. The loop does not stop at the first
            // failure, so isValid is called on every checked field.
            if (isFieldHidden(field)) {
                continue;
            }

            View line = findFieldView(i);

            if (line != null) {
                if (line instanceof HintEditText) {
                    boolean isValid = ((HintEditText) line).isValid();
                    if (!isValid) {
                        validForm = false;
                    }
                } else if (line instanceof SelectField) {
                    boolean isValid = ((SelectField) line).isValid();
                    if (!isValid) {
                        validForm = false;
                    }
                }
            }
        }

        return validForm;
    }

    @Override
    public void setUp() {
        // lineIndexes and fieldPadding must be set before buildFields, because each new line uses
        // both.
        lineIndexes = new HashMap<>();

        getModuleData().loaded = true;
        setOrientation(LinearLayout.VERTICAL);
        fieldPadding = DensityUtils.dpToPx(10.0f);
        setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));

        reportFormChanges = false;
        Boolean reportChanges = ValueParser.toBoolean(getModuleData().data.get("ReportFormChanges"));
        if (reportChanges != null && reportChanges) {
            reportFormChanges = true;
        }

        buildFields();

        ModuleManager.getInstance().addListener("LogoutEvent", this);
    }

    /**
     * Gets the persisted value for a field
     * @param field Field object
     * @return The corresponding value for the field from PreferencesStorage
     */
    String loadPersistedValue(HashMap<String, Object> field) {
        String key = buildStorageKey(field);
        return key != null ? (String) PreferencesStorage.getInstance().load(key, String.class, StorageProvider.StorageScope.Shared) : null;
    }

    /**
     * Gets the values of all persistent fields and persists them
     */
    void savePersistentValues() {
        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return;
        }

        for (int i = 0; i < fields.size(); i++) {
            HashMap<String, Object> field = ValueParser.toMap(fields.get(i));
            if (field != null) {
                String persistency = (String) field.get("Persistency");

                if (persistency != null) {
                    String value = readFieldValue(field, i);
                    if (value == null) {
                        continue;
                    }

                    if (isFieldSkipped(field)) {
                        continue;
                    }

                    Log.i("Persistency", "Saving persistent value for field: " + field.get("Name"));
                    persistValue(field, value);
                }
            }
        }
    }

    /**
     * Creates a button field
     * @param field Field object
     * @param index index of the field
     * @param line The line layout where views of a single line is kept
     */
    void createSubmitButton(HashMap<String, Object> field, int index, LinearLayout line) {
        Button button = new Button(getContext());
        button.setId(index + 10000);

        String label = (String) field.get("Label");
        if (label == null) {
            label = getResources().getString(R.string.submit);
        }

        button.setText(label);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        button.setTextColor(getModuleData().getColor2("ButtonTitle", Color.WHITE));
        button.setBackgroundColor(getModuleData().getColor2("ButtonBackground", 0xff666666));
        button.setGravity(Gravity.CENTER);
        button.setTypeface(ResourceCache.getInstance().getTypeface("System"));

        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);

        button.setOnClickListener(new BasicFormSubmitListener(this));

        line.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
        line.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates a label for fields
     * @param field Field object
     * @return TextView representation of the label
     */
    TextView createFieldLabel(HashMap<String, Object> field) {
        TextView label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        label.setTextColor(getModuleData().getColor2("Title", Color.BLACK));
        label.setText((String)field.get("Label"));
        return label;
    }

    /**
     * Builds fields for the form
     */
    void buildFields() {
        fieldLayouts = new ArrayList<>();
        dependentFieldMaps = new ArrayList<>();
        dependencyFieldIndexes = new HashSet<>();

        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return;
        }

        for (int i = 0; i < fields.size(); i++) {
            HashMap<String, Object> field = ValueParser.toMap(fields.get(i));
            if (field == null) {
                continue;
            }

            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setPadding(fieldPadding, fieldPadding / 2, fieldPadding, 0);
            fieldLayouts.add(line);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fits its contents.
            addView(line, -1, -2);

            // The line is registered under the field as configured, before any dependent
            // resolution replaces it. isFieldHidden and getLineLayout must therefore be given the
            // configured map.
            lineIndexes.put(getLineId(field), i);

            Integer dependencyIndex = ValueParser.toInteger(field.get("DependsOnField"));
            if (dependencyIndex != null) {
                dependencyFieldIndexes.add(dependencyIndex);
                // The controlling field is looked up by its index and its current UI value is
                // read. Only a controller with a lower index has a view at this point, and no
                // ValuesUrl data has loaded yet. Dependents that need either start out as an
                // empty, visible line until refreshDependentFields runs.
                field = resolveDependentField(field, dependencyIndex);
                if (field == null) {
                    // One entry is added per non-null field on either branch. This keeps
                    // dependentFieldMaps position-aligned with fieldLayouts, which onSuccess
                    // relies on when it calls set(idx).
                    dependentFieldMaps.add(null);
                    continue;
                }
            }

            createField(field, i, line);

            // No loaded values yet for this field
            dependentFieldMaps.add(null);
        }
    }

    /**
     * Creates a button field
     * @param field Field object
     * @param index index of the field
     * @param line The line layout where views of a single line is kept
     */
    void createButtonField(HashMap<String, Object> field, int index, LinearLayout line) {
        CrystalButton button = new CrystalButton(getContext());
        button.setId(index + 10000);

        button.setText((String)field.get("Label"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        button.setTextColor(getModuleData().getColor2("ButtonTitle", Color.WHITE));
        button.setTintColor(getModuleData().getColor2("ButtonBackground", 0xff666666));

        button.setOnClickListener(new BasicFormClickListener(this));

        line.setWeightSum(1.0f);
        line.setGravity(Gravity.RIGHT);
        line.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.65f));
    }

    /**
     * Saves all persistency values and sends form update
     */
    void submit() {
        // Values are persisted before validation runs in sendFormUpdate. They are saved, and
        // the keyboard is hidden, even when the form is invalid and no update is sent.
        savePersistentValues();
        sendFormUpdate("Submit");
        BaseViewController.hideKeyboard(this);
    }

    /**
     * Checks the field and executes the corresponding action
     * @param field Field object
     */
    void handleAction(HashMap<String, Object> field) {
        Integer moduleId = ValueParser.toInteger(field.get("Module"));
        HashMap<String, Object> action = ValueParser.toMap(field.get("Action"));
        String target = (String)field.get("Title");

        // Navigate
        if (moduleId != null) {
            ModuleManager.getInstance().openConnectedActivity(moduleId, this, true, target);
        }

        // Notify the listeners of the action
        if (action != null) {
            String actionType = (String)action.get("Type");
            Integer actionModuleId = ValueParser.toInteger(action.get("Module"));

            if (actionType != null) {
                Module actionModule = null;

                // An action without its own Module goes to the parent. The notified module may be
                // null when neither resolves. Navigation and the action can both happen for the
                // same field.
                if (actionModuleId != null) {
                    actionModule = ModuleManager.getInstance().resolveModule(actionModuleId, this);
                } else if (getModuleData().owner != null) {
                    actionModule = getModuleData().owner.get();
                }

                ModuleManager.getInstance().notifyListener("Action", actionType, this, actionModule);
            }
        }
    }


    void createImageField(HashMap<String, Object> field, int index, LinearLayout line) {
        String fieldLabel = (String) field.get("Label");
        if (fieldLabel != null) {
            View label = createFieldLabel(field);
            line.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.35f));
        }

        AssetImageView assetView = new AssetImageView(getContext());
        // NoCache loads the image from its URL each time the field is built.
        assetView.setImageFromUrl((String) field.get("ContentUrl"), AssetLoader.CachePolicy.NoCache);
        assetView.setId(index + 10000);

        assetView.setOnClickListener(new BasicFormFieldClickListener(this));

        line.setWeightSum(1.0f);
        line.setGravity(Gravity.RIGHT);
        line.addView(assetView, new LinearLayout.LayoutParams(0, DensityUtils.dpToPx(32.0f), 0.65f));
    }

    public ViewGroup getLineLayout(HashMap<String, Object> field) {
        ViewGroup l = null;

        Integer lineIndex = lineIndexes.get(getLineId(field));
        // Returns null for a field map that was never registered or whose index has no line.
        if (lineIndex == null) return l;

        if (lineIndex >= 0 && lineIndex < fieldLayouts.size()) {
            l = fieldLayouts.get(lineIndex);
        }

        return l;
    }

    /**
     * Creates a Select field
     * @param field Field object
     * @param index Index of the field
     * @param line The line layout where views of a single line is kept
     */
    void createSelectField(HashMap<String, Object> field, int index, LinearLayout line) {
        SelectField selectField = new SelectField(getContext());
        Object values = field.get("Values");

        String value = null;
        String persistency = (String) field.get("Persistency");
        if (persistency != null) {
            value = loadPersistedValue(field);
        }

        selectField.setPlaceholderLabel((String) field.get("Label"));
        // A String Values names an asset option list. Anything else is cast to a list, so a Values
        // of another type throws here. A persisted value becomes the initial selection.
        if (values != null && values instanceof String) {
            String dependencyName = (String) values;
            selectField.setAssetOptions((String) field.get("Label"), dependencyName, value);
        } else {
            selectField.setOptions((String) field.get("Label"), (ArrayList)values, value);
        }

        int fieldHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());

        RelativeLayout spacerLayout = new RelativeLayout(getContext());

        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fieldHeight);
        spacerParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
        spacerParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
        spacerLayout.setLayoutParams(spacerParams);

        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics());

        selectField.setLayoutParams(rLayoutParams);
        spacerLayout.addView(selectField);

        spacerLayout.setBackgroundResource(R.drawable.form_field_bg);

        // The id is set on the inner SelectField, not the spacer, so findViewById by index returns
        // the SelectField.
        selectField.setId(index + 10000);
        selectField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        // This routes selection changes to onSelectionChanged, which refreshes dependents and may
        // report the change.
        selectField.selectListener = this;

        line.addView(spacerLayout);
    }

    /**
     * Creates the field view, adds it to its proper position, and registers its event listeners
     * @param field The schema for the field being created
     * @param index The index of the field being created
     * @param line The line layout where views of a single line is kept
     */
    synchronized void createField(HashMap<String, Object> field, int index, LinearLayout line) {

        // A line is filled only once. Callers that want to rebuild a line must call removeAllViews
        // first, as refreshDependentFields does for fields without DependsOnValue.
        if (line.getChildCount() > 0) {
            Log.e("BasicFormView", "Create Field called for a populated line. " + field);
            return;
        }

        String fieldType = (String) field.get("Type");

        if (fieldType != null) {
            switch (fieldType) {
                case "Select": createSelectField(field, index, line);break;
                case "Text": createTextField(field, index, line);break;
                case "Label": createLabelField(field, line);break;
                case "Button": createButtonField(field, index, line);break;
                case "Submit": createSubmitButton(field, index, line);break;
                case "Password": createPasswordField(field, index, line);break;
                case "Switch": createSwitchField(field, index, line);break;
                case "Image": createImageField(field, index, line);break;
            }

            String valuesUrl = ValueParser.toStr(field.get("ValuesUrl"));
            if (valuesUrl != null) {
                // Loading is asynchronous. The result arrives in onSuccess, tagged with this
                // index. An unknown or missing Type still triggers the load but leaves the line
                // empty.
                AssetLoader.getInstance().loadPlist(valuesUrl, this, index);
            }
        }
    }

    /**
     * This virtual function to tell whether a specific field shall be part of the final json or not
     * @param field The field being evaluated
     * @return True if the field is not expected to be part of the form values, otherwise false
     */
    public boolean isFieldSkipped(HashMap<String, Object> field) {
        // Subclasses override this to leave fields out of dependency refresh and persistence.
        // Here, no field is skipped.
        return false;
    }

    /**
     * Returns all the values in the fields
     * @return the map of name-value pairs for all fields
     */
    HashMap<String, Object> getFieldValues() {
        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return null;
        }

        HashMap<String, Object> map = new HashMap<>();

        for (int i = 0; i < fields.size(); i++) {
            HashMap<String, Object> field = ValueParser.toMap(fields.get(i));

            if (field == null) {
                continue;
            }

            // Hidden lines, unnamed fields and views without a value are left out. If two fields
            // share a Name, the later one wins. Returns null only when the module has no Fields
            // list.
            if (isFieldHidden(field)) {
                continue;
            }

            String fieldName = (String) field.get("Name");
            if (fieldName == null) {
                continue;
            }

            String value = readFieldValue(field, i);
            if (value == null) {
                continue;
            }

            map.put(fieldName, value);
        }

        return map;
    }

    /**
     * Sets the values for all fields
     * @param values The key-value pairs for setting the values of fields
     */
    void setFieldValues(HashMap<String, Object> values) {
        ArrayList fields = ValueParser.toList(getModuleData().data.get("Fields"));
        if (fields == null) {
            return;
        }

        for (int i = 0; i < fields.size(); i++) {
            HashMap<String, Object> field = ValueParser.toMap(fields.get(i));

            if (field == null) {
                continue;
            }

            String fieldName = (String) field.get("Name");
            if (fieldName == null) {
                continue;
            }

            // The values map must not be null, and its entries must be Strings or the cast throws.
            // Fields missing from the map keep their current value.
            String value = (String) values.get(fieldName);
            if (value == null) {
                continue;
            }

            setFieldValue(field, i, value);
        }
    }
}
