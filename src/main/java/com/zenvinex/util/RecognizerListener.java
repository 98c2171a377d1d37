package com.zenvinex.util;

import java.util.ArrayList;

/**
 * Recognition callback: error reports a numeric code, and stop delivers a list of strings.
 */
public interface RecognizerListener {
	
	public void error(int errorcode);
	
	public void stop(ArrayList<String> xmls);

}
