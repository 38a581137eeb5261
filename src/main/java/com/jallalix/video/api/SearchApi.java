/*
 * Sends a search request to a URL supplied by the caller and returns an Observable of the
 * unwrapped search result, with schedulers applied by RetrofitClient.
 */
package com.jallalix.video.api;

import com.jalmelio.netlib.api.RetrofitClient;
import com.jalmelio.netlib.entity.ApiResultEntity;
import com.jallalix.video.presentation.search.pojo.SearchResultPOJO;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

public class SearchApi {

    /**
     * 搜索
     *
     * @param keyWord 搜索接口地址
     * @return Observable
     */
    public static Observable<SearchResultPOJO> search(String keyWord) {
        return RetrofitClient.applySchedulers(getSearchService().searchByUrl(keyWord));
    }

    public interface SearchService {

        @GET
        Observable<ApiResultEntity<SearchResultPOJO>> searchByUrl(@Url String url);
    }

    /**
     * The holder class puts off creating the Retrofit service until getSearchService first touches
     * it; class initialization then creates it exactly once.
     */
    private static class SearchServiceHolder {
        static final SearchService service;

        static {
            service = RetrofitClient.getInstance()
                    .createService(SearchService.class);
        }
    }

    public static SearchService getSearchService() {
        return SearchServiceHolder.service;
    }
}
