/*
 * Builds a description of the running device. A lazily created shared instance maps
 * Build.VERSION.SDK_INT to a readable release name through a table filled in the constructor.
 * getDeviceInfo combines that name with device, model, default locale and the engine version from
 * ApiVersions into a map. getDeviceInfoString renders that map as one "key: value" line per entry.
 * The constructor is public, so callers can also build separate instances, each with its own
 * table.
 */
package com.selbelix.engine.helpers;

import android.os.Build;

import com.selbelix.engine.config.ApiVersions;
import com.selbelix.engine.config2.ConfigurationManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/*
* AndroidVersionInfo.java
* This class is used to fetch information about the device and the Android version the user is using.
*/
public class AndroidVersionInfo {
    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls cannot create two instances.
     */
    private static AndroidVersionInfo instance;
    
    private String[] versionNames;
    public AndroidVersionInfo(){
    	
		// Indexed directly by API level: slot 0 stays null and levels 1 through 23 are filled, so
		// the array size has to grow if more names are added.
		this.versionNames = new String[24];
    	versionNames[1] = "1.0 API 1";
        versionNames[2] = "1.1 API 2";
        versionNames[3] = "1.5 Cupcake API 3";
        versionNames[4] = "1.6 Donut API 4";
        versionNames[5] = "2.0 Eclair API 5";
        versionNames[6] = "2.0.1 Eclair API 6";
        versionNames[7] = "2.1 Eclair API 7";
        versionNames[8] = "2.2 - 2.2.3 Froyo API 8";
        versionNames[9] = "2.3 - 2.3.2 Gingerbread API 9";
        versionNames[10] = "2.3.3 - 2.3.7 Gingerbread API 10";
        versionNames[11] = "3.0 Honeycomb API 11";
        versionNames[12] = "3.1 Honeycomb API 12";
        versionNames[13] = "3.2 Honeycomb API 13";
        versionNames[14] = "4.0 - 4.0.2 Ice Cream Sandwich API 14";
        versionNames[15] = "4.0.3 - 4.0.4 Ice Cream Sandwich API 15";
        versionNames[16] = "4.1 Jelly Bean API 16";
        versionNames[17] = "4.2 Jelly Bean API 17";
        versionNames[18] = "4.3 Jelly Bean API 18";
        versionNames[19] = "4.4 KitKat API 19";
        versionNames[20] = "4.4 KitKat with wearable extensions API 20";
        versionNames[21] = "5.0 Lollipop API 21";
        versionNames[22] = "5.1 Lollipop API 22";
        versionNames[23] = "6.0 Marshmallow API 23";
    	
    	
    }

	
	public static synchronized AndroidVersionInfo getInstance() {
        if (instance == null) {
            instance = new AndroidVersionInfo();
        }

        return instance;
    }
	
	
	private String getVersionName(){
		
		int versionInt = Build.VERSION.SDK_INT;
		
		String versionName;

        // Levels above the table fall back to a generic label, e.g. SDK_INT 26 gives "API 26".
        // Values below 1 get the invalid label instead of reading the empty slot 0.
        if(versionInt < 1)
        	versionName = "Invalid SDK Int";
        else if(versionInt <= 23)
        	versionName = versionNames[versionInt];
        else
        	versionName = "API " + versionInt;
        
		return versionName;
	}
	
	
	/**
	 * Each call returns a new HashMap, so the locale and engine version are read afresh every
	 * time.
	 */
	public Map<String, String> getDeviceInfo() {
        Map<String, String> infoMap = new HashMap<String, String>();

        String device = Build.DEVICE;
        String model = Build.MODEL;
        String androidVersion = getVersionName();
        String locale = Locale.getDefault().toString();

        // add version from ApiVersions
        String codebaseVersion = ApiVersions.getEngineVersion(ConfigurationManager.getInstance());
        
        infoMap.put("Device",device);
        infoMap.put("Model",model);
        infoMap.put("Android Version",androidVersion);
        infoMap.put("Locale",locale);
        // This key is spelled with two spaces between the words, and lookups by key must use the
        // same spelling.
        infoMap.put("Codebase  Version",codebaseVersion);

        return infoMap;
    }
	
	public String getDeviceInfoString(){
		Map<String, String> infoMap = getDeviceInfo();
		StringBuilder sb = new StringBuilder();
		Set<String> keys = infoMap.keySet();
		// HashMap iteration order is unspecified, so the order of lines in the result is not
		// fixed.
		for(String key : keys){
			sb.append(key + ": " + infoMap.get(key) + "\n");
		}
		return sb.toString();
	}
	
	

}
