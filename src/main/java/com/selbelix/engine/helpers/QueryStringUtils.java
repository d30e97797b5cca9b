package com.selbelix.engine.helpers;

import com.selbelix.engine.cart.model.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Converts between nested HashMap/ArrayList structures and bracketed query strings such as
 * a[b][c]=v.
 */
public class QueryStringUtils {
	/**
	 * Builds a query string on the basis of the parameters object. 
	 * HashMaps, ArrayLists and Records are flattened; any other object
	 * is written as its string value.
	 */	
	 public static String buildQuery(Object object,String name){	 	
	 	String ret="";
	 	 if (object instanceof HashMap<?,?>){
	 		 HashMap<String, Object> map=(HashMap<String, Object>)object;
	 		 ret=flattenMap(map,name);
	 	 }
	 	 else if (object instanceof ArrayList<?>){
	 		 ArrayList<Object> list = (ArrayList<Object>) object;
	 		 ret=flattenList(list,name);
	 	 }
	 	 else if (object instanceof Record){
	 		 Record queryObject=(Record)object;
	 		 ret=flattenMap(queryObject.values,name);
	 	 }
	 	 else{
	 		String val=(object instanceof String)?(String)object:object.toString();
	 		val=UrlUtils.urlEncode(val);
	 		// The value is URL-encoded but the name is not, and every pair ends in '&'. For
	 		// example 'a b' named q gives "q=a%20b&". A null object fails at toString.
	 		ret=name.concat(String.format(Locale.US, "=%s&", val));
	 	 }	 	
	 	return ret;
	 }	
	 
	/**
	 * Merges the query parameters of the stringUrl into the query parameters of the url. <br>
	 * If overwrite is false, parameters already present in the url are kept. 
	 */
	public static String mergeQueryParams(String stringUrl,String url, boolean overwrite){
		HashMap<String, String> params=new HashMap<String, String>();
		// First we get the current params from the url
		String urlQuery=QueryStringUtils.stripQuery(url);
		// Pairs without exactly one '=' are dropped: "k=", "k" and "k=a=b" all vanish. Values are
		// copied without decoding.
		String[] pairs=urlQuery.split("&");
		// Parse each pair in the query string
		for (String pair:pairs) {
			String[] keyValue = pair.split("=");
			if (keyValue != null && keyValue.length == 2) {
				String v = keyValue[1];
				params.put(keyValue[0],v);
			}
		}
		stringUrl=QueryStringUtils.stripQuery(stringUrl);
		String[] stringUrlPairs=stringUrl.split("&");
		for (String pair:stringUrlPairs){
			String[] keyValue = pair.split("=");
			if (keyValue != null && keyValue.length == 2){
				String p=keyValue[0];
				String v = keyValue[1];
				if (overwrite || params.get(p)==null){
					params.put(p, v);
				}
			}
		}
		// Keeps url up to its first '?' and appends the merged pairs in HashMap order. url "x?a=1"
		// with stringUrl "y?a=2&b=3" and no overwrite gives "x?a=1&b=3&".
		String[] urls=url.split("\\?");
		String ret="";
		if (urls.length==0) return ret;
		StringBuilder sb=new StringBuilder(urls[0]);
		sb.append("?");
		for (String newKey:params.keySet()){
			String value=params.get(newKey);
			sb.append(String.format(Locale.US, "%s=%s&", newKey,value));
		}		
		return sb.toString();
	}
	 
	 /**
	  * Given a path in the query string format and a HashMap containing the values of the query returns the value located at the path.<br>
	  * For instance: <br>
	  * The query of the parameters["products"] is "gender=f&images[1][url]=test&images[0][signed_url]=xdwefr". <br>
	  * QueryStringUtils.getQueryValue("images[0][signed_url]", parameters["products"]) will return "xdwefr".
	  */
	 public static String getQueryValue(String path,HashMap<String,Object> queryMap){
		 ValueHolder<Object> lastContainer=new ValueHolder<Object>(null);
		 ValueHolder<String> lastKey=new ValueHolder<String>(null);
		 // Resolving creates any missing containers, so a lookup can add empty entries to
		 // queryMap.
		 resolvePath(path, queryMap, lastContainer, lastKey);
		 String ret;
		 if (lastContainer.value==null){
			 ret=null;
		 }
		 else if (lastContainer.value instanceof HashMap<?,?>){
			 HashMap<String,Object> map=(HashMap<String,Object>)lastContainer.value;
			 Object retObject=map.get(lastKey.value);
			 ret=retObject==null?null:retObject.toString();
		 }
		 else if (lastContainer.value instanceof ArrayList<?>){
			 ArrayList<Object> arrayList=(ArrayList<Object>)lastContainer.value;
			 try{
				 int index=Integer.valueOf(lastKey.value);
				 // An out-of-range or non-numeric index yields null, through this check or the
				 // catch below.
				 if (index<0 || index>arrayList.size()) return null;
				 Object value=arrayList.get(index);
				 return value==null?null:value.toString();
			 }catch (Exception e) {
				 ret=null;
			}
		 }
		 else{
			 ret=null;
		 }
		 return ret;		 
	 }
	 
	 /**
	  * Given an arrayList and a name builds a query string with the elements of the arrayList. 
	  * @return String - Query String
	  */
	 public static String flattenList(ArrayList<?> arrayList, String name){
		 StringBuilder retBuilder = new StringBuilder();
		 for (int i=0; i<arrayList.size(); ++i) {
			 Object item = arrayList.get(i);
			 // Elements are named by position, so ids with [5, 7] gives "ids[0]=5&ids[1]=7&".
			 // parseQuery reads these back as a map keyed "0" and "1".
			 String newName = name.concat(String.format(Locale.US, "[%d]", i));
			 retBuilder.append(QueryStringUtils.buildQuery(item, newName));
		 }
		 return retBuilder.toString();
	 }
	 
	 /**
	  * Given a queryDictionary containing either a String, a HashMap or an ArrayList and a name builds the corresponding query string.
	  * @return String - Query String
	  */
	 public static String flattenMap(HashMap<String,Object> queryDictionary,String name){
		 StringBuilder retBuilder = new StringBuilder();
		 for (String key : queryDictionary.keySet()) {
			 // An empty or null name leaves top-level keys bare. Nested keys are bracketed and not
			 // encoded, so {a:{b:"x y"}} gives "a[b]=x%20y&".
			 String newName = (name == null || name.equals("")) ? key : name.concat(String.format(Locale.US, "[%s]", key));
			 retBuilder.append(buildQuery(queryDictionary.get(key), newName));
		 }
		 return retBuilder.toString();
	 }
	 
	 /**
	  * Builds a HashMap containing the query information.
	  * Assumes that the string is a valid query string. 
	  * @return HashMap<String, Object>
	  */
	 public static HashMap<String, Object> parseQuery(String queryString){
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (queryString == null) return map;

		// A query string looks like key1=value1&key2=value2&...		
		String[] pairs=queryString.split("&");
		// Parse each pair in the query string
		for (String pair:pairs) {
			// Only "key=value" pairs with one '=' and a non-empty value are kept. Values are
			// decoded, keys are not, and a repeated key overwrites the earlier one.
			String[] keyValue = pair.split("=");
			if (keyValue != null && keyValue.length == 2) {
				String value = UrlUtils.urlDecode(keyValue[1]);
				QueryStringUtils.putValue(keyValue[0],map,value);
			}
		}
		return map;
	 }
	 
	 /**
	  * Unescapes the values of the passed HashMap and returns the new dictionary as a new object.
	  * @return HashMap<String, Object>
	  */
	 public static HashMap<String, Object> unescapeMap(HashMap<String, Object> flattenMap){
		 HashMap<String, Object> newDict = new HashMap<String, Object>();
		 if (flattenMap == null) return newDict;
		 for (String key : flattenMap.keySet()) {
			 // Every value must be a String or null, and null becomes "". Keys are read as paths,
			 // so "a[b]" becomes nested.
			 String value = (String) flattenMap.get(key);
			 QueryStringUtils.putValue(key, newDict, UrlUtils.urlDecode(value));
		 }
		 return newDict;
	 }
	 
	 /**
	  * Used to sequentially resolve a given path.<br>
	  * In particular returns in the lastContainer variable the last object which is an HashMap or 
	  * an ArrayList, i.e. the last object which supports the put(key,value) or add(value) operations.<br>
	  * Returns the last key of the path in the lastKey variable.<br>
	  * If during resolving part of the path is not found in the container that object is newly created.<br>
	  * For instance, if the path is "images[0][url]", queryDict["images"][0] is returned in the lastContainer and "url" in the lastKey.
	  */
	 public static void resolvePath(String path,HashMap<String, Object> queryDict,ValueHolder<Object> lastContainer,ValueHolder<String> lastKey){
		Object lastObject = queryDict;
		// "images[0][url]" becomes "images[0[url" and then {images, 0, url}. A trailing "[]" is
		// lost to split, so "a[]" resolves like "a".
		path = path.replace("]", "");
		String[] indexes = path.split("\\[");
		int lastIndex = indexes.length-1;
		for (int i=0; i<indexes.length; ++i) {
			String index = indexes[i];
			if (i == lastIndex) { // If it's the last path component
				lastContainer.value = lastObject;
				lastKey.value = index;
			} else {
				String nextIndex = indexes[i+1];
				if (lastObject instanceof HashMap<?, ?>) {
					HashMap<String, Object> lastHashMap = (HashMap<String, Object>) lastObject;
					Object potential = lastHashMap.get(index);
					if (potential != null) {
						lastObject = potential;
					} else {
						Object newObject = null;
						// An empty next component, from a "[]" inside the path, starts a list;
						// anything else starts a map keyed by that text.
						if (nextIndex.equals("")) { 
							 // We will index the following data as an array
							newObject = new ArrayList<Object>();
						} else {
							 // We will index the following data as a dictionary
							 newObject = new HashMap<String, Object>();
						}
						lastHashMap.put(index, newObject);
						lastObject = newObject;
					}
				} else if (lastObject instanceof ArrayList<?>) { // array list
					// Lists are never indexed: each pass appends a new container, so
					// "a[][b]=1&a[][c]=2" gives [{b=1},{c=2}].
					Object newObject;
					if (nextIndex.equals("")) { 
						// We will index the following data as an array
						newObject = new ArrayList<Object>();
					} else {
						// We will index the following data as a dictionary
						newObject = new HashMap<String, Object>();
					}
					ArrayList<Object> lastList = (ArrayList<Object>)lastObject;
					lastList.add(newObject);
					lastObject = newObject;
				}
			}
		}			 
	 }
	 
	 /**
	  * Put in a dictionary a value wrt a certain path.
	  */
	 public static void putValue(String path,HashMap<String, Object> queryDict, String value){
		 ValueHolder<Object> lastContainer=new ValueHolder<Object>(null);
		 ValueHolder<String> lastKey=new ValueHolder<String>(null);
		 resolvePath(path, queryDict, lastContainer, lastKey);
		 // A list container gets the value appended and lastKey is ignored. If the path ends on a
		 // plain value, as "a[b]=2" after "a=1", nothing is stored.
		 if (lastContainer.value != null) {
			 if (lastContainer.value instanceof HashMap<?,?>) {
				 HashMap<String,Object> obj = (HashMap<String,Object>)lastContainer.value;
				 obj.put((String)lastKey.value,value);
			 }
			 else if (lastContainer.value instanceof ArrayList<?>) {
				 ArrayList<Object> obj = (ArrayList<Object>)lastContainer.value;
				 obj.add(value);
			 }
		 }
		 return;
	 }
	 
	 /**
	  * Given an HashMap returns the query string associated
	  * @return String - The query string
	  */
	 public static String encodeMap(HashMap<String,String> queryDictionary){
		 StringBuilder builder = new StringBuilder();
		 for (String key : queryDictionary.keySet()) {
			 // Both keys and values are encoded here, unlike flattenMap, and the output ends with
			 // '&'.
			 builder.append(UrlUtils.urlEncode(key));
			 builder.append("=");
			 String value = queryDictionary.get(key);
			 builder.append(UrlUtils.urlEncode(value));
			 builder.append("&");
		 }
		 return builder.toString();
	 }
	 
	 /**
	  * Obtains the query parameters of a string and builds a HashMap of that query parameters.
	  */
	 public static HashMap<String, Object> parseUrlQuery(String stringUrl){
		 String queryString = stripQuery(stringUrl);
		 return parseQuery(queryString);
	 }
	 
	 /**
	  * Returns the part of a url after its last '?'.
	  */
	 private static String stripQuery(String url){
		 // Returns the text after the last '?', or the whole string when there is none. "p?x?a=1"
		 // gives "a=1".
		 String[] urls = url.split("\\?");
		 return urls[urls.length-1];		 
	 }
	 
	 public static String toQueryString(HashMap<String, Object> parameters){
		// An empty name keeps top-level keys unbracketed.
		return flattenMap(parameters, "");
	 }
	 

}
