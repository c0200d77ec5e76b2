// Stand-in for the maker's HTTP library (not to be had): form-body and query-string parameters.
package com.sina.simplehttp.http.common.params;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> bodyParams = new LinkedHashMap<>();
    private final Map<String, List<String>> queryParams = new LinkedHashMap<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addQueryStringParameter(String name, List<String> values) {
        queryParams.put(name, values);
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public Map<String, List<String>> getQueryStringParams() {
        return queryParams;
    }
}
