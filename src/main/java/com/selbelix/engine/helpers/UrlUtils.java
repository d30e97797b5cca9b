/*
 * UTF-8 URL encoding and decoding that return an empty string for null input, plus a null-or-empty
 * string check.
 */
package com.selbelix.engine.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtils {
	public static String urlEncode(String target) {
		String ret = "";
		
		try {
			// Spaces become %20 instead of URLEncoder's "+", so "a b" encodes to "a%20b".
			if (target == null)
				ret = "";
			else
				ret = URLEncoder.encode(target, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Do nothing
		}
		
		return ret;
	}
	
	public static String urlDecode(String target) {
		String s = "";
		try {
			// URLDecoder also turns "+" into a space, so both encodings of a space decode the
			// same.
			if (target == null)
				s = "";
			else
				s = URLDecoder.decode(target, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		
		return s;
	}

	public static boolean isEmpty(String s){
		return s==null || s.equals("")?true:false;
	}

}
