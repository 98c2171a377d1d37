// Stand-in for the Baidu Map SDK's PoiDetailResult; no detail search is ever asked.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
