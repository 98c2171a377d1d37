/*
 * Finds the city part of a place string by looking up its prefixes or suffixes in the
 * application's citysSet map. Keys longer than four characters are tried from the front first, and
 * shorter ones from the end first. Each strategy falls back to the other when it finds nothing. A
 * null key gives null, and so does a key with no match.
 */
package talvevan.android.util;

import android.util.Log;

import talvevan.android.act.MainApplication;

public class CityOperateUtil {
	public static String getSearchCity(String cityKey)
	{
		if(cityKey==null) return null;
		// Example: a six-character key goes to posMatchWork, and a three-character key goes to
		// revMatchWork.
		if(cityKey.length()>4)
		{
			return posMatchWork(cityKey);
		}
		else
		{
			// check contrast city fist
		    return revMatchWork(cityKey);
		}
		
	}
	
	public static String posMatchWork(String cityKey)
	{
		String sSearchInCity=posMatch(cityKey);
		if(sSearchInCity==null)
		{
			sSearchInCity=revMatch(cityKey);
		}
		return sSearchInCity;
	}
	
	public static String revMatchWork(String cityKey)
	{
		String sSearchInCity=revMatch(cityKey);
		if(sSearchInCity==null)
		{
			sSearchInCity=posMatch(cityKey);
		}
		return sSearchInCity;
	}
	public static String posMatch(String cityKey)
	{
		String sSearchInCity=null;
		// Prefixes grow one character at a time, capped at 20 characters and at the key's current
		// length.
		for(int iLoop=1;iLoop<=20;iLoop++)
		{
			 if(iLoop>cityKey.length())
			 {
				 break;
			 }
			String temCity=cityKey.substring(0, iLoop);
			String sret=MainApplication.getInstance().citysSet.get(temCity);
			if(sret!=null)
			{
				// A prefix whose map value contains 省 is taken as a province. Both the value and
				// the prefix are removed from the key, and the scan goes on over the shortened
				// key, so a city that follows the province can still match.
				if(sret.contains("省"))
				{
					cityKey=cityKey.replace(sret,"");
				    cityKey=cityKey.replace(temCity, "");
				    iLoop=1;
				    continue;
					
				}
				else
				{
					sSearchInCity=temCity;
					 Log.v("XIM", "Transform to zhengfu 4:"+sSearchInCity);
					 break;
				}
			}
		}
		return sSearchInCity;
	}
	
	public static String revMatch(String cityKey)
	{
		String sSearchInCity=null;
		for(int iLoop=1;iLoop<=20;iLoop++)
		{
			 if(iLoop>cityKey.length())
			 {
				 break;
			 }
			// Suffixes grow leftwards from the last character, and the shortest suffix found in
			// the map wins. For key ABC it tries C, then BC, then ABC.
			String temCity=cityKey.substring(cityKey.length()-iLoop,cityKey.length());
			String sret=MainApplication.getInstance().citysSet.get(temCity);
			if(sret!=null)
			{
				sSearchInCity=temCity;
				break;
			}
		}
		return sSearchInCity;
	}
}
