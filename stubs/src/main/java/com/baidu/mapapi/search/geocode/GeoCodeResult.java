// Stand-in for the Baidu Map SDK's GeoCodeResult (address to position); no forward geocode is ever asked.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
