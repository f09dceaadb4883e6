/*
 * Stand-in for the vendor's fastjson library (com.alibaba.fastjson.annotation.JSONField):
 * names the JSON key of a field; the Gson-based JSON stand-in honours it.
 */
package com.alibaba.fastjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface JSONField {
    String name() default "";
}
