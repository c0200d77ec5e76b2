// Stand-in for the maker's HTTP library (not to be had): the result of a request, typed by the
// bean the reply is parsed into (read from the subclass's type argument).
package com.sina.simplehttp.http.common;

public abstract class SimpleHttpCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(Throwable e, boolean isNetworkError);
}
