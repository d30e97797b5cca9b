package com.selbelix.engine.config;

import android.util.Log;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.UrlUtils;
import com.selbelix.engine.helpers.ValueParser;

import java.util.HashMap;

public class UrlRewriter
{

    public static String rewriteTopologyUrl(String oldUrl) {
        if(oldUrl.startsWith("topology://") == false) {
            return null;
        }

        String strippedUrl = oldUrl.replace("topology://","");

        String args[] = strippedUrl.split("/");

        if (args.length == 0)
            return null;

        String moduleName = args[0];
        String apiVersion = ApiVersions.getApiVersion(ConfigurationManager.getInstance(), moduleName);
        if(apiVersion == null || apiVersion.length() == 0)
            return null;

        String path = args[args.length - 1];
        HashMap<String, Object> temp = ValueParser.toMap(ValueParser.getNested(ConfigurationManager.getInstance().getSettingsMap(), new String[]{"topology", moduleName, apiVersion}));
        if (args.length > 2) {
            for (int i = 1; i < args.length - 1; i++) {
                temp = ValueParser.toMap(temp.get(args[i]));
            }
        }

        Object topologyUrl = temp.get("url");

        String query = buildSettingsQuery(moduleName);
        String result = topologyUrl + "/" + path + "?app-instance-id="+ConfigurationManager.getInstance().getBaseUrl()+"&version=1.0.0" + query;

        Log.i("ConfUrlRewriter","Topology Url Detected! " + oldUrl + " rewritten to: " + result);
        return result;
    }

    /**
     * Returns the module's topology text prefixed with "&" so it extends the query, or "" when
     * UrlUtils reports it empty.
     */
    private static String buildSettingsQuery(String moduleName) {
        String query = ConfigurationManager.getInstance().getTopology(moduleName);
        if(UrlUtils.isEmpty(query)) {
            return "";
        }
        return "&" +query;
    }
}
