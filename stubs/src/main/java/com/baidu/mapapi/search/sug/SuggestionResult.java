// Stand-in for the Baidu Map SDK's SuggestionResult; no suggestion search is ever asked.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
