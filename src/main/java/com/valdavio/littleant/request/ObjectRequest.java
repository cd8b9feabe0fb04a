package com.valdavio.littleant.request;

import com.android.volley.VolleyError;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of one server call: T is the element type, R the parsed answer (QXResponse of T or of
 * a List of T). Every step does nothing unless overridden. getType() is R as the anonymous
 * subclass declares it (it may hold type variables when made in generic code, which then sets
 * it), or null for a plain ObjectRequest.
 */
public class ObjectRequest<T, R> {
    private Type type;

    public ObjectRequest() {
        Type t = getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            type = ((ParameterizedType) t).getActualTypeArguments()[1];
        }
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void onRequestStart() {
    }

    public void onResponse(R response) {
    }

    public void onErrorResponse(VolleyError error) {
    }
}
