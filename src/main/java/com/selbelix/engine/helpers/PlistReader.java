package com.selbelix.engine.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads Apple-style XML property lists from raw resources, assets or files into nested HashMap and
 * ArrayList values.
 */
public class PlistReader {
	/**
	   * Plist underlying object is an HashMap
	   * @param plistXmlFileName the name of the plist raw resource; a trailing extension is ignored
	   * @param a_context context whose resources hold the plist
	   * @return the root map, or null if it could not be loaded
	   */
	  public static HashMap<String, Object> loadPlistResource(String plistXmlFileName, Context a_context)
	  {
	    // Stays null if anything below throws, because every exception is swallowed.
	    HashMap<String, Object> root = null ;
	    try {
	      Resources res = a_context.getResources();
	      // Splits on the last dot only, so "a.b.plist" gives "a.b"; a name with no dot is used
	      // whole.
	      String[] names = plistXmlFileName.split("\\.(?=[^\\.]+$)") ;
	      // An unknown name yields id 0, and openRawResource then throws, so the method returns
	      // null.
	      int id = res.getIdentifier(names[0], "raw", a_context.getPackageName()) ;
	      InputStream is = res.openRawResource(id);
	      try {
	        root = readPlistStream(is) ;
	      } finally {
	        is.close();
	      }
	    } catch( Exception e ){}
	      
	    return root ;		 
	  }

	  public static HashMap<String, Object> readPlistStream(InputStream is)
	  {
		Object plistObj = parseXmlPlist(is) ;
		// parseXmlPlist returns null on failure, and that null is what toMap receives.
		return ValueParser.toMap(plistObj) ;
	  }
	  
	  
	  public static HashMap<String, Object> loadPlistAsset( String a_assetName, Context a_context )
	  {
	    InputStream is;
	    HashMap<String, Object> root = null ;
	    try {
	      is = a_context.getAssets().open(a_assetName);
	      try {
	        root = readPlistStream(is) ;
	      } finally {
	        is.close();
	      }
	    } catch( Exception e ){}

	    return root ;
	  }

	  public static HashMap<String, Object> loadPlistFile( String file, Context a_context )
	  {
		HashMap<String, Object> root = null ;
		try {			
		    File f = FileUtils.getFile(file, a_context) ;
			InputStream in = new BufferedInputStream(new FileInputStream(f));
			try {
				root = readPlistStream(in) ;
			} finally {
				in.close();
			}
		} catch( Exception e ){}
	    return root ;
	  }

	  /**
	   * A method that parses Iphone compatible xml Plist files
	   *
	   * @param in stream of the Plist XML
	   * @return the root-object of this plist file - will be a HashMap, ArrayList, String etc.
	   */
	  public static Object parseXmlPlist(InputStream in){
	    Object root = null;
	    try {
	      PlistXmlParser parser = new PlistXmlParser( in );
	      root = parser.getRoot() ;
	    } catch ( Exception ex ){
	    }
	    return root;
	  }	  

	/**
	 * Builds the value tree from pull events, keeping a stack of the dicts and arrays still open.
	 */
	static class PlistXmlParser {

		protected Object root = null;

		/**
		 *
		 * @param inputStream InputStream to the .plist file that should be parsed
		 */
		public PlistXmlParser( InputStream inputStream ){
			this.parse( inputStream );
		}

		/**
		 * @return The root-object of this plist. Most this will be a HashMap or ArrayList 
		 */
		public Object getRoot() {
			return this.root;
		}

		/**
		 * Parses the XML file and extracts the PList from it.
		 */
		public void parse( InputStream inputStream ) {
			XmlPullParser xmlParser = Xml.newPullParser();
			// Not cleared after use: each dict entry takes the text of the most recently read key
			// element.
			String key = null;
			Object currentObj = null;
			try 
			{
				
				xmlParser.setInput( inputStream, null );
				int eventType = xmlParser.getEventType();

				Stack<Object> stack = new Stack<Object>();

				while( eventType != XmlPullParser.END_DOCUMENT) 
				{ 
					switch(eventType){
					case XmlPullParser.START_TAG :
						String tagName = xmlParser.getName();
						// Reset for every start tag, so unrecognised elements such as the outer
						// plist element add nothing to the tree.
						currentObj = null;

						if ( tagName.equalsIgnoreCase( "dict" ) ) {
							currentObj = new HashMap<String, Object>();

						}else if ( tagName.equalsIgnoreCase( "array" ) ) {
							currentObj = new ArrayList<Object>();

						}else if ( tagName.equalsIgnoreCase( "integer" ) ) {
							// Integer.valueOf throws on text that is not an int, such as
							// "3000000000"; parsing stops there, and root keeps whatever was built
							// so far.
							currentObj = Integer.valueOf( xmlParser.nextText() );

						}else if ( tagName.equalsIgnoreCase( "real" ) ) {
							currentObj = Float.valueOf( xmlParser.nextText() );

						}else if ( tagName.equalsIgnoreCase( "string" ) ) {
							currentObj = new String( xmlParser.nextText() );

						}else if ( tagName.equalsIgnoreCase( "key" ) ) {
							key = xmlParser.nextText();

						}else if ( tagName.equalsIgnoreCase( "true" ) ) {
							// Booleans become Integer 1 and 0, not Boolean.
							currentObj = 1;

						}else if ( tagName.equalsIgnoreCase( "false" ) ) {
							currentObj = 0;

						}//end of if-key- ...

						if ( currentObj != null){
							// The first value seen becomes the root.
							if ( stack.isEmpty() ) {
								this.root = currentObj;
							}else{
								Object topObj = stack.peek();
								if ( HashMap.class.isInstance( topObj ) ) {
									// A value inside a dict is dropped if no key has been read
									// yet.
									if ( null != key ) {
										@SuppressWarnings("unchecked")
										HashMap<String, Object> topMap = (HashMap<String, Object>) topObj;
										topMap.put( key, currentObj );
									}//end of if
								}else if ( ArrayList.class.isInstance ( topObj ) ){
									@SuppressWarnings( "unchecked" )
									ArrayList<Object> topArr = (ArrayList<Object>) topObj;
									topArr.add( currentObj );
								}//end of elseif
							}//end of else
						}//end of if

						// Only containers are pushed, so following values nest inside them until
						// their end tag.
						if ( HashMap.class.isInstance ( currentObj ) || 
								ArrayList.class.isInstance ( currentObj ) ) {

							stack.push(currentObj);
						}//end of if
						break;

					case XmlPullParser.END_TAG  :

						String tmpTagName = xmlParser.getName();
						// Only container end tags pop; the empty check keeps an unmatched end tag
						// from throwing.
						if( ( tmpTagName.equalsIgnoreCase( "dict" ) ||
								tmpTagName.equalsIgnoreCase( "array" ) )  &&
								!stack.empty()  )
						{
							stack.pop();
						}
					default :
						//none
					}//end of switch

					eventType = xmlParser.next();
				}//end of while
			} 
			catch ( Exception ex ){
				ex.printStackTrace();
			}
		}//end of parse method

	}
}
