/* Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core.SearchResult): whether a search found something. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {NO_ERROR, RESULT_NOT_FOUND, SEARCH_SERVER_INTERNAL_ERROR}

    public ERRORNO error = ERRORNO.NO_ERROR;
}
