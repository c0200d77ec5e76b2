// Stand-in for the maker's HTTP library (not to be had): names the parser of a response bean.
package com.sina.simplehttp.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpResponse {
    Class<?> parser();
}
