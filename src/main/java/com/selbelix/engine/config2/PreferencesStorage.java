/*
 * Stores typed values (String, Long, Integer, Boolean) in the app's default SharedPreferences
 * under physical keys prefixed by scope: "shared_" for shared values, or the current app instance
 * id plus "_" for private ones, through one instance from getInstance. load, store, contains and
 * clear all map the logical key through keyFor and buildKey, and private-scope calls write nothing
 * or return null or false until onParamsChanged has supplied an app instance id. Creating the
 * instance first runs a one-time migration that copies legacy values, stored under plain or
 * "Configuration_"-prefixed keys, into the scoped layout, using the legacy app instance id found
 * in preferences rather than the current one.
 */
package com.selbelix.engine.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.NetworkConnectionReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A key-value storage on the default shared preferences, with keys scoped either to
 * the shared space or to the current app instance.
 */
public class PreferencesStorage implements StorageProvider, ConnectionListener{

    private Context context;
    /**
     * Private-scope prefix; null until onParamsChanged, which makes buildKey return null for every
     * Private key.
     */
    private String appInstanceId;
    public static PreferencesStorage instance = null;
    private ArrayList<String> tenantIds;

    private PreferencesStorage() {
        super();
        context = AppDelegate.getInstance().getApplicationContext();
        migrateLegacyPreferences();
    }

    public static synchronized PreferencesStorage getInstance() {
        if(instance == null)
            instance = new PreferencesStorage();

        return instance;
    }

    /**
     * Example: key "LastHeaderVersion" gives "shared_LastHeaderVersion" for Shared, and
     * "abc_LastHeaderVersion" for Private with instance "abc". A null key, a null instance or an
     * instance literally named "shared" yields null, which keeps private keys out of the shared
     * namespace.
     */
    private String buildKey(String key, String scopeWhenInstanceExists, StorageProvider.StorageScope scope){
        if (key == null)
            return null;

        String scopeToUse = null;

        switch (scope)
        {
            case Shared:
                scopeToUse = "shared";
                break;
            case Private:
                if(scopeWhenInstanceExists != null && !scopeWhenInstanceExists.equals("shared"))
                    scopeToUse = scopeWhenInstanceExists;
                break;
        }
        if (scopeToUse != null)
            return scopeToUse + "_" + key;

        return null;

    }

    private void writeValue(Object value, Class<?> valueType, String key){
        // A null key, as from a Private scope with no usable instance id, writes nothing at all.
        if (key != null) {
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();

            // Only these four boxed types are written; for any other class the editor commits with
            // no change, and the value must really be of the named class or the cast throws
            // ClassCastException.
            if (valueType.equals(String.class))
                ed.putString(key, (String) value);
            else if (valueType.equals(Long.class))
                ed.putLong(key, (Long) value);
            else if (valueType.equals(Integer.class))
                ed.putInt(key, (Integer) value);
            else if (valueType.equals(Boolean.class))
                ed.putBoolean(key, (Boolean) value);

            // commit writes synchronously, so a load right after store sees the value.
            ed.commit();

        }
    }
    /**
     * ToCurrentTenant writes a private value only under the legacy instance id; ToAllTenants also
     * writes it under every id in tenantIds.
     */
    private enum MigrationType {
        ToCurrentTenant,
        ToAllTenants
    }

    /*
    This function adds an item to the list of the values that will be migrated. A private value marked
    as "ToAllTenants" is written to every tenant, not only to the current one.
     */
    private void addMigrationEntry(ArrayList<Map<String, Object>> arrayList, String key, Class<?> type, StorageProvider.StorageScope type1, MigrationType privateMigrationType){
        // Entry layout read back elsewhere: "key" and "classType" drive the read loop in
        // migrateLegacyPreferences, "type" holds the target scope, and "privateMigrationType" is
        // read only by migrateEntry and is left out when null.
        Map<String, Object> newMce = new HashMap<>();
        newMce.put("key", key);
        newMce.put("type", type1);
        newMce.put("classType", type);

        if (privateMigrationType != null)
            newMce.put("privateMigrationType", privateMigrationType);

        arrayList.add(newMce);
    }

    /**
     * This function migrates a value to be associated to the current app tenant.
     */
    private void migrateEntry(Map<String, ?> migrationEntry, Object value, String key, Class<?> type, String currentTenant){
        StorageProvider.StorageScope migrationType = (StorageProvider.StorageScope) migrationEntry.get("type");

        // Shared values go through store, whose Shared key ignores any instance id, e.g.
        // "shared_DeviceUUID".
        if (migrationType == StorageProvider.StorageScope.Shared){
            // shared store
            store(value, key, type, StorageProvider.StorageScope.Shared);
        } else if (migrationType == StorageProvider.StorageScope.Private){
            // Apply only to the current tenant
            String nKey = buildKey(key, currentTenant, StorageProvider.StorageScope.Private);
            // With currentTenant null the key is null and writeValue drops the value, so private
            // legacy values are not carried over when no legacy instance id was found.
            writeValue(value, type, nKey);

            if (migrationEntry.get("privateMigrationType") != null && (MigrationType) migrationEntry.get("privateMigrationType") == MigrationType.ToAllTenants){
                // iterate over all tenants and also set them this value
                for (String tenantId : tenantIds){
                    // Each tenant gets its own "<tenant>_key" copy; none of the entries listed in
                    // migrateLegacyPreferences uses ToAllTenants.
                    nKey = buildKey(key, tenantId, StorageProvider.StorageScope.Private);
                    writeValue(value, type, nKey);
                }
            }
        }
    }

    private void migrateLegacyPreferences() {

        // The flag is stored before any value is copied, so a migration that fails partway is not
        // retried. Legacy keys are copied and left in place.
        if (!contains("DidPerformMigration_v1", StorageProvider.StorageScope.Shared)) {
            store(true, "DidPerformMigration_v1", Boolean.class, StorageProvider.StorageScope.Shared);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            ArrayList<Map<String, Object>> privateKeys = new ArrayList<>();
            // The first five entries land in the legacy instance's private keys; the rest are
            // Shared and land in "shared_" keys.
            addMigrationEntry(privateKeys, "NewVersionUpdateLastCancel", String.class, StorageProvider.StorageScope.Private, MigrationType.ToCurrentTenant);
            addMigrationEntry(privateKeys, "deferredUpdateRequired", Boolean.class, StorageProvider.StorageScope.Private, MigrationType.ToCurrentTenant);
            addMigrationEntry(privateKeys, "LastHeaderVersion", Long.class, StorageProvider.StorageScope.Private, MigrationType.ToCurrentTenant);
            addMigrationEntry(privateKeys, "appDisabledMessage", String.class, StorageProvider.StorageScope.Private, MigrationType.ToCurrentTenant);
            addMigrationEntry(privateKeys, "appUpdateUrl", String.class, StorageProvider.StorageScope.Private, MigrationType.ToCurrentTenant);
            addMigrationEntry(privateKeys, "last-opened-timestamp", Long.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "MallShouldDetectFingerprint", String.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "appInstanceId", String.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "number_of_apps", Integer.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "VisualizerNotFirstTime", Boolean.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "MnsInstallationId", String.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "GcmRegistrationId", String.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "GcmRegIdAppVersion", Integer.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "DeviceUUID", String.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "SelbelixLoginUsername", String.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "wixSession", String.class, StorageProvider.StorageScope.Shared, null);
            addMigrationEntry(privateKeys, "deep_link_app_id", String.class, StorageProvider.StorageScope.Shared, null);


            // Read before any private entry is migrated, since migrateEntry prefixes private keys
            // with it; e.g. a stored "xyz" sends "appUpdateUrl" to "xyz_appUpdateUrl".
            String oldAppInstanceId = sp.getString("appInstanceId", null);
            if (oldAppInstanceId == null)
                oldAppInstanceId = sp.getString("Configuration_appInstanceId", null);


            for (Map<String, Object> key : privateKeys){
                // prefer the value stored under the plain key
                String key1 = (String) key.get("key");
                Class<?> key2 = (Class<?>) key.get("classType");
                // contains is checked first because the typed getters return their default (null,
                // 0, false) for a missing key, which would otherwise migrate a value that was
                // never stored; a stored 0 or false is still migrated.
                Object dataRead = (sp.contains(key1)) ? ((key2.equals(String.class)) ? sp.getString(key1, null) :
                        (key2.equals(Long.class)) ? sp.getLong(key1, 0) :
                                (key2.equals(Integer.class)) ? sp.getInt(key1, 0) :
                                        (key2.equals(Boolean.class)) ? sp.getBoolean(key1, false) : null) : null;

                if (dataRead == null){
                    // if it's not set under the plain key, then it might be set under a "Configuration_" prefixed key, so try that instead
                    String key3 = "Configuration_" + key1;
                    if (sp.contains(key3)){
                        // A stored value whose type differs from classType makes the getter throw
                        // ClassCastException, ending the migration with its flag already set.
                        dataRead = (key2.equals(String.class)) ? sp.getString(key3, null) :
                                (key2.equals(Long.class)) ? sp.getLong(key3, 0) :
                                        (key2.equals(Integer.class)) ? sp.getInt(key3, 0) :
                                                (key2.equals(Boolean.class)) ? sp.getBoolean(key3, false) : null;
                    }

                }

                if (dataRead != null)
                    migrateEntry(key, dataRead, key1.replace("Configuration_", ""), key2, oldAppInstanceId);
            }

            // Entries here match by key prefix rather than exact key, for families of keys sharing
            // one stem.
            ArrayList<Map<String, Object>> perfixedKeys = new ArrayList<>();
            addMigrationEntry(perfixedKeys, "BasicFormView", String.class, StorageProvider.StorageScope.Shared, null);

            // Iterate over all settings
            // Any setting whose key starts with the key of a prefixed entry (with or without the "Configuration_" prefix) is migrated by that entry.

            Map<String, ?> allOtherValues = sp.getAll();
            // Example: "Configuration_BasicFormView_42" holding a String matches the entry and is
            // stored as "shared_BasicFormView_42"; a key already rewritten to "shared_..." does
            // not start with the stem and is left alone.
            for (String cKey : allOtherValues.keySet()){
                Object cValue = allOtherValues.get(cKey);
                // Skipped because cValue.getClass() below needs an object.
                if (cValue == null)
                    continue;

                String cKey2 = cKey.replace("Configuration_", "");

                for (Map<String, Object> migrationEntry : perfixedKeys){
                    // cKey is the stored preference key, cKey2 is the same key without the "Configuration_" prefix
                    String mKey1 = (String) migrationEntry.get("key");
                    // The value's runtime class decides how it is written, so a Float or
                    // string-set preference matching the stem is passed on, but writeValue stores
                    // nothing for it.
                    if (cKey.startsWith(mKey1) || cKey.startsWith("Configuration_" + mKey1))
                        migrateEntry(migrationEntry, cValue, cKey2, cValue.getClass(), oldAppInstanceId);
                }
            }
        }

    }

    private String keyFor(String key, StorageProvider.StorageScope scope)
    {
        return buildKey(key, appInstanceId, scope);
    }

    @Override
    public Object load(String key, Class<?> valueType, StorageProvider.StorageScope scope) {
        String nKey = keyFor(key, scope);

        Object retV = null;
        if (nKey != null)
        {
            // Checked first so absence returns null instead of a default like 0 or false; an
            // unsupported valueType still yields null for a present key.
            if (!PreferenceManager.getDefaultSharedPreferences(context).contains(nKey)){
                return null;
            }


            // read the value as the requested type
            if (valueType.equals(String.class))
                retV = PreferenceManager.getDefaultSharedPreferences(context).getString(nKey, null);
            else if (valueType.equals(Long.class))
                retV = PreferenceManager.getDefaultSharedPreferences(context).getLong(nKey, 0);
            else if (valueType.equals(Integer.class))
                retV = PreferenceManager.getDefaultSharedPreferences(context).getInt(nKey, 0);
            else if (valueType.equals(Boolean.class))
                retV = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(nKey, false);

        }

        return retV;
    }

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType type) {

    }

    @Override
    public void store(Object value, String key, Class<?> valueType, StorageProvider.StorageScope scope) {
        // store value depending if it's private or shared

        String nKey = keyFor(key, scope);

        // An unusable key makes this a silent no-op, the same as an unsupported type.
        writeValue(value, valueType, nKey);

    }

    @Override
    public void onParamsChanged(Map<String, Object> params) {
        // Both fields are replaced on every call, so params lacking these keys reset them to null
        // and switch private scope off; the tenant list must be an ArrayList of strings.
        appInstanceId = (String) params.get("persistency-app-instance-id");
        tenantIds = (ArrayList<String>) params.get("persistency-tenant-ids-migration");
    }

    @Override
    public void onOnlineChanged(boolean isOnline) {

    }

    @Override
    public boolean contains(String key, StorageProvider.StorageScope scope) {
        // tells whether a value exists for the key in this scope

        String nKey = keyFor(key, scope);

        // A null physical key, from a null key or an unusable private scope, reports false rather
        // than failing.
        if (nKey != null)
            return PreferenceManager.getDefaultSharedPreferences(context).contains(nKey);
        else
            return false;
    }

    @Override
    public void clear(String key, StorageProvider.StorageScope scope) {
        String nKey = keyFor(key, scope);


        if (nKey != null)
        {
            // Returns early when nothing is stored, so no editor is opened or committed for a
            // missing key.
            if (!PreferenceManager.getDefaultSharedPreferences(context).contains(nKey)){
                return ;
            }


            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
            ed.remove(nKey);
            ed.commit();

        }
    }

}
