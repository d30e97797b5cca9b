package com.selbelix.engine.helpers;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {

    /**
     * Returns a Map, List or plain value. It returns null when reading or parsing fails, after
     * printing the stack trace.
     */
    public static Object parseStream(InputStream stream)
    {
        Object result = null;
        try {
            result = unwrapJsonValue(readStreamToJson(stream));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * JSON null becomes Java null, objects become HashMap and arrays become List, all recursively.
     * Strings, numbers and booleans pass through unchanged.
     */
    private static Object unwrapJsonValue(Object value) throws JSONException
    {
        Object result = null;
        if(value == JSONObject.NULL)
           result = null;
        else if ( value instanceof  JSONObject)
            result = jsonObjectToMap((JSONObject)value);
        else if ( value instanceof  JSONArray)
            result =  jsonArrayToList((JSONArray)value);
        else
        {
            result = value;
        }
        return result;
    }

    /**
     * Returns null when the file is not found. The parsed value goes through ValueParser.toMap.
     */
    public static HashMap<String, Object> loadMapFromFile(String file, Context context)
    {
        HashMap<String, Object> result = null;
        try {
            File cachedFile = FileUtils.getFile(file, context);
            InputStream json = new BufferedInputStream(new FileInputStream(cachedFile));
            try {
                result = ValueParser.toMap(parseStream(json));
            } finally {
                json.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static HashMap<String, Object> safeJsonToMap(JSONObject json)
    {
        HashMap<String, Object> result = null;
        try {
            result = jsonObjectToMap(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Keeps element order; JSON null elements become null entries.
     */
    public static List jsonArrayToList(JSONArray json) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < json.length(); i++)
        {
            list.add(unwrapJsonValue(json.get(i)));
        }
        return list;
    }


    /**
     * Any exception, including a missing asset, is swallowed and yields null.
     */
    public static HashMap<String, Object> loadMapFromAssets(String jsonFile, Context context)
    {
        HashMap<String, Object> result = null;
        try{
            InputStream json = context.getAssets().open(jsonFile);
            try {
                result= ValueParser.toMap(parseStream(json));
            } finally {
                json.close();
            }
        }
        catch(Exception e)
        {

        }
        return result;
    }


    /**
     * Key order is not kept, since HashMap iteration order is unspecified.
     */
    public static HashMap<String, Object> jsonObjectToMap(JSONObject json) throws JSONException
    {
        HashMap<String, Object> result = new HashMap<String, Object>();
        Iterator<String> it = json.keys();
        while(it.hasNext())
        {
            String key = it.next();
            result.put(key, unwrapJsonValue(json.get(key)));
        }
        return result;
    }

    /**
     * Lines are joined without separators, which is harmless because JSON newlines are only
     * whitespace. The text must be a JSON object; the reader uses the platform default charset.
     */
    public static JSONObject readStreamToJson(InputStream json) throws IOException, JSONException {
        InputStreamReader rd = new InputStreamReader(json);
        BufferedReader br = new BufferedReader(rd);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null)
            sb.append(line);

        return JSONObjectInstrumentation.init(sb.toString());
    }


}
