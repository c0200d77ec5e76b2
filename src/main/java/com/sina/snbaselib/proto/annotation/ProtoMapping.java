/*
 * Marks a field with one required string value that stays readable through reflection at run time.
 */
package com.sina.snbaselib.proto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtoMapping {

    String value();
}
