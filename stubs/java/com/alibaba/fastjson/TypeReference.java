/*
 * Stand-in for the vendor's fastjson library (com.alibaba.fastjson.TypeReference): captures the
 * generic type of an anonymous subclass, e.g. new TypeReference<Map<String, String>>() {}.
 */
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeReference<T> {

    private final Type type;

    protected TypeReference() {
        Type superClass = getClass().getGenericSuperclass();
        type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
