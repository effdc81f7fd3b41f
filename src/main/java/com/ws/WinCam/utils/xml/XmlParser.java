/*
 * Parses an XML reply stream into one of three result holders, chosen by its root element: LIST
 * goes to FileInfo, Function to CmdInfo and STARBURST to WSInfo. start builds a pull parser and
 * moves to the root tag, then hands off to the parse method for that root. That method walks
 * events until it meets the root's name again. start returns GET_FILELIST, the reply's Cmd number,
 * or GET_ERROR. Results live in static fields shared by every instance and replaced on each
 * successful start, so callers read them through the getters right after start returns.
 */
package com.ws.WinCam.utils.xml;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser {
	private String TAG = "XmlParser";
	
	/**
	 * Returned for a LIST root. The other two roots return their parsed Cmd number instead, so
	 * callers tell the cases apart by value.
	 */
	public static int GET_FILELIST = 0x0bc7;
	/**
	 * Returned on every failure path. It is never assigned here, so it holds the int default 0.
	 */
	public static int GET_ERROR;
	
	/**
	 * Passed to require, where a null namespace is not checked. Namespace processing is switched
	 * off in start anyway.
	 */
	private static String ns = null;
	private static FileInfo fileInfo;
	private static CmdInfo cmdInfo;
	private static WSInfo wsInfo;
	private static XmlPullParser xmlPullParser;
	
    private String XML_LIST = "LIST";
    private String XML_NAME = "NAME";
    private String XML_FPATH = "FPATH";
    private String XML_SIZE = "SIZE";
    private String XML_TIMECODE = "TIMECODE";
    private String XML_TIME = "TIME";
    private String XML_ATTR = "ATTR";

    private String XML_FUNCTION = "Function";
    private String XML_CMD = "Cmd";
    private String XML_STATUS = "Status";
    private String XML_VALUE = "Value";
        
    private String XML_WS_TITLE = "STARBURST";
    private String XML_WS_CMD = "CMD";
    private String XML_WS_RECTIME = "RECTIME";
    private String XML_WS_IMFLIP = "IMFLIP";
    private String XML_WS_TIMELAPSE = "TIMELAPSE";
    private String XML_WS_RECAUDIO = "RECAUDIO";
    private String XML_WS_USB = "USB";
    private String XML_WS_DATE = "DATE";
    /**
     * Same text as XML_TIME. There is no clash, because parseFileList and parseWS each compare
     * names only against their own constants.
     */
    private String XML_WS_TIME = "TIME";
    private String XML_WS_TOTAL = "TOTAL";
    private String XML_WS_USED = "USED";
    private String XML_WS_REMAIN = "REMAIN";
    private String XML_WS_LOCK = "LOCK";
    private String XML_WS_LOCK_SIZE = "LOCKSIZE";
    
    
    public int start(InputStream in) {
		try {
		    // A null encoding in setInput lets the parser detect it from the stream. nextTag skips
		    // the prolog and whitespace to the root start tag and throws if the first significant
		    // event is not a tag.
		    xmlPullParser = Xml.newPullParser();
		    xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		    xmlPullParser.setInput(in, null);
		    xmlPullParser.nextTag();
		} catch (Exception e) {
		    e.printStackTrace();
		    return GET_ERROR;
		}

		// Try each known root element in turn; a mismatch falls through to the next
		try {
			// require throws when the root has another name. The empty catch swallows that, so
			// control falls to the next root check.
			xmlPullParser.require(XmlPullParser.START_TAG, ns, XML_LIST);
            LOGD("[" + xmlPullParser.getName() + "] [" + xmlPullParser.getDepth() + "]");
			if (xmlPullParser.getName().equals(XML_LIST)) {
				parseFileList(xmlPullParser);
				return GET_FILELIST;
			}
		} catch (Exception e) {
		}
		
		
		try {
			xmlPullParser.require(XmlPullParser.START_TAG, ns, XML_FUNCTION);
			if (xmlPullParser.getName().equals(XML_FUNCTION)) {
				parseFunction(xmlPullParser);
				// A null or non-numeric Cmd throws NumberFormatException, which is caught below.
				// The STARBURST check then fails on the same root, so start returns GET_ERROR.
				return Integer.parseInt(cmdInfo.getCmd(), 10);
			}
		} catch (Exception e) {
		}
		

		try {
			xmlPullParser.require(XmlPullParser.START_TAG, ns, XML_WS_TITLE);
			if (xmlPullParser.getName().equals(XML_WS_TITLE)) {
				parseWS(xmlPullParser);
				return Integer.parseInt(wsInfo.getCmd(), 10);
			}
		} catch (Exception e) {
		}
		

		return GET_ERROR;       
    }
    
    public FileInfo getFileInfo() {
    	return fileInfo;
    }
    
    public CmdInfo getCmdInfo() {
    	return cmdInfo;
    }
    
    public WSInfo getWsInfo() {
    	return wsInfo;
    }

    /**
     * Advances one event at a time and dispatches on element names. End tags also carry names, so
     * the closing LIST tag ends the loop. Nameless events such as whitespace text reset nothing
     * and raise error_times. Five in a row stop the loop, and any named event resets the count. An
     * exception ends parsing but keeps every entry collected so far.
     */
    private void parseFileList(XmlPullParser xmlPullParser) {
    	try {
    		String name;
	        int error_times = 0;
	        fileInfo = new FileInfo();
	            
	        while (true) {
	        	xmlPullParser.next();
				name = xmlPullParser.getName();
				if (name != null) {
		            error_times = 0;
	
					if (name.equals(XML_NAME)) {
		                fileInfo.setFileName(readText(xmlPullParser, XML_NAME));
		        	} else if (name.equals(XML_FPATH)) {
		        		String path = readText(xmlPullParser, XML_FPATH);
		        		StringBuilder buffer = new StringBuilder();
		        		boolean flag = false;
		        		
		        		// Drop everything before the first ':' or '/', then convert backslashes to slashes
		        		for (int i = 0; i < path.length(); i++) {
		        			if (flag) {
			        			if (path.charAt(i) == '\\') {
			        				buffer.append('/');
			        			} else {
			        				buffer.append(path.charAt(i));
			        			}
		        			} else {
		        				// The first ':' is dropped, while a first '/' is kept. For
		        				// example, "A:\DCIM\a.mov" becomes "/DCIM/a.mov". A path with
		        				// neither character yields an empty string.
		        				if ((path.charAt(i) == ':') ||
		        					(path.charAt(i) == '/')) {
		        					if (path.charAt(i) != ':')
		        						buffer.append(path.charAt(i));
			        				flag = true;
		        				}
		        			}
		        		}
		        		
		                fileInfo.setFilePath(buffer.toString());
					} else if (name.equals(XML_SIZE)) {
						String size = readText(xmlPullParser, XML_SIZE);
		                // Parses as a signed int, then masks to an unsigned 32-bit value in a
		                // long, so "-1" is stored as 4294967295. Text above 2147483647, such as
		                // "3000000000", still throws and ends the whole listing.
		                fileInfo.setFileSize(Integer.parseInt(size, 10) & 0xffffffffL);
						LOGD("File size [" + (Integer.parseInt(size, 10) & 0xffffffffL) + "]");
					} else if (name.equals(XML_TIMECODE)) {
						// The text is read only to step past the element and is discarded.
						readText(xmlPullParser, XML_TIMECODE);
					} else if (name.equals(XML_TIME)) {
						String time = readText(xmlPullParser, XML_TIME);
		                fileInfo.setFileDate(time);
					} else if (name.equals(XML_ATTR)) {
		                // Non-numeric text throws here and ends the listing, leaving the lists
		                // possibly unequal in length.
		                int attr = Integer.parseInt(readText(xmlPullParser, XML_ATTR), 10);
		                fileInfo.setFileAttrib(attr);
					} else if (name.equals(XML_LIST)) {
						LOGD("Parsing finish");
						break;
		        	}
				} else {
					LOGE("parseFileList null");
					error_times++;
					if (error_times >= 5)
						break;
				}
				LOGE("name [" + name + "]");
	        }
		} catch (Exception e) {
			LOGE(e.toString());
		}
    }
    
    /**
     * Uses the same loop and nameless-event limit as parseFileList. Returns 1 at the closing
     * Function tag, and 0 after five nameless events in a row or an exception. start does not use
     * the return value.
     */
    private int parseFunction(XmlPullParser xmlPullParser) {
    	try {
    		String name;
	        int error_times = 0;
	        cmdInfo = new CmdInfo();
	            
	        while (true) {
	        	xmlPullParser.next();
				name = xmlPullParser.getName();
				if (name != null) {
		            error_times = 0;
	
					if (name.equals(XML_CMD)) {
		                cmdInfo.setCmd(readText(xmlPullParser, XML_CMD));
		        	} else if (name.equals(XML_STATUS)) {
		        		cmdInfo.setStatus(readText(xmlPullParser, XML_STATUS));
					} else if (name.equals(XML_VALUE)) {
						cmdInfo.setValue(readText(xmlPullParser, XML_VALUE));
					} else if (name.equals(XML_FUNCTION)) {
						return 1;
		        	}
				} else {
					LOGE("parseFunction null");
					error_times++;
					if (error_times >= 5)
						break;
				}
	        }
		} catch (Exception e) {
			LOGE(e.toString());
		}
    	
    	return 0;
    }
    
    
    /**
     * Unlike the other two loops, it keeps no count of nameless events, so it ends only at the
     * closing STARBURST tag or on an exception. Every int field goes through Integer.parseInt, and
     * any non-numeric value stops filling the fields that follow it.
     */
    private int parseWS(XmlPullParser xmlPullParser) {
    	try {
	        String name;
	        wsInfo = new WSInfo();
	            
	        while (true) {
	        	xmlPullParser.next();
				name = xmlPullParser.getName();
				if (name != null) {
					if (name.equals(XML_WS_CMD)) {
		                wsInfo.setCmd(readText(xmlPullParser, XML_WS_CMD));
					} else if (name.equals(XML_WS_RECTIME)) { 
		                wsInfo.setRecTime(Integer.parseInt(readText(xmlPullParser, XML_WS_RECTIME)));
					} else if (name.equals(XML_WS_IMFLIP)) { 
		                wsInfo.setImgFlip(Integer.parseInt(readText(xmlPullParser, XML_WS_IMFLIP)));
					} else if (name.equals(XML_WS_TIMELAPSE)) { 
		                wsInfo.setTimeLapse(Integer.parseInt(readText(xmlPullParser, XML_WS_TIMELAPSE)));
					} else if (name.equals(XML_WS_RECAUDIO)) { 
		                wsInfo.setRecAudio(Integer.parseInt(readText(xmlPullParser, XML_WS_RECAUDIO)));
					} else if (name.equals(XML_WS_USB)) { 
		                wsInfo.setUSBMode(Integer.parseInt(readText(xmlPullParser, XML_WS_USB)));
					} else if (name.equals(XML_WS_DATE)) { 
		                wsInfo.setDevDate(readText(xmlPullParser, XML_WS_DATE));
					} else if (name.equals(XML_WS_TIME)) { 
		                wsInfo.setDevTime(readText(xmlPullParser, XML_WS_TIME));
					} else if (name.equals(XML_WS_TOTAL)) { 
		                wsInfo.setSDCardTotal(Integer.parseInt(readText(xmlPullParser, XML_WS_TOTAL)));
					} else if (name.equals(XML_WS_USED)) { 
		                wsInfo.setSDCardUsed(Integer.parseInt(readText(xmlPullParser, XML_WS_USED)));
					} else if (name.equals(XML_WS_REMAIN)) { 
		                wsInfo.setSDCardRemain(Integer.parseInt(readText(xmlPullParser, XML_WS_REMAIN)));
					} else if (name.equals(XML_WS_LOCK)) { 
		                wsInfo.setSDCardLock(Integer.parseInt(readText(xmlPullParser, XML_WS_LOCK)));
					} else if (name.equals(XML_WS_LOCK_SIZE)) { 
		                wsInfo.setSDCardLockSize(Integer.parseInt(readText(xmlPullParser, XML_WS_LOCK_SIZE)));
					} else if (name.equals(XML_WS_TITLE)) {
						return 1;
		        	}
				}
	        }
		} catch (Exception e) {
			LOGE(e.toString());
		}
    	
    	return 0;
    }
    
    /**
     * Expects the parser on the title start tag. It leaves the parser on the matching end tag, so
     * the caller's next() moves past the element. If no text event follows the start tag, the
     * initial empty text is returned. Any mismatch is logged and returns whatever text was read.
     */
    private String readText(XmlPullParser parser, String title) {
    	String text = "";
    	try {
	        parser.require(XmlPullParser.START_TAG, ns, title);
	        if (parser.next() == XmlPullParser.TEXT) {
	            text = parser.getText();
	            // nextTag steps from the text to the end tag. It throws if a child element or
	            // other non-whitespace content comes first, and the catch below then logs it.
	            parser.nextTag();
	            LOGD("readText [" + text + "]");
	        }
	        parser.require(XmlPullParser.END_TAG, ns, title);
    	} catch (Exception e) {
    		LOGE(e.toString());
    	}
    	
    	return text;
    }

    private void LOGD(String log) {
    	Log.d(TAG, log);
    }
    
    private void LOGE(String log) {
    	Log.e(TAG, log);
    }
}
