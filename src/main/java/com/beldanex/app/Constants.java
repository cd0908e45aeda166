/*
 * Shared string keys, result codes and server addresses, used unqualified by the activities that
 * implement this interface.
 */
package com.beldanex.app;

public interface Constants {
	String LOG_TAG = "PTA";
	String NO_PHOTO = "No Photo";
    String NO_BRAND = "No Brand";
    String DATA = "data";
	String STATUS = "result";
	String ERROR = "error";
	String SUCCESS = "success";
	String NO_INTERNET_CONNECTION = "no_internet_connection";
	String HTTP_STATUS_ERROR = "http_status_code_error";
	String NO_JSON_DATA = "no_json_data";
	String COUNT = "count";

    String BASE_URL = "http://app-host.example/app/wp-content/uploads/2016/03/";
    /**
     * A request address is built by appending a numeric post id and then one of the suffixes
     * below.
     */
    String PREFIX_POST_ID_DATA = "http://app-host.example/app/api/get_post/?id=";
    String SUFFIX_EXCLUDE_AUTHOR = "&exclude=author";
    String SUFFIX_PDF = "&include=custom_fields";
    String GET_ALL_POST_IDS = "http://app-host.example/app/api/get_posts/?include=id";
}
