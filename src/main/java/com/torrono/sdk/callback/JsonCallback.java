/*
 * Turns an HTTP response body into the subclass's type argument with Gson, then passes only the
 * unwrapped payload to the abstract onSuccess(T).
 */
package com.torrono.sdk.callback;

import adsdk.internal.core.network.callback.AbstractCallback;
import adsdk.internal.core.network.model.ResponseData;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonCallback<T> extends AbstractCallback<T> {

    public abstract void onSuccess(T data);

    // Resolves the generic type argument used to parse the response body.
    private Type getType() {
        Class clazz = this.getClass();
        Type type = clazz;
        try {
            // For an anonymous `new JsonCallback<Foo>(){}` no interfaces are declared, so indexing
            // [0] throws and the catch reads Foo from the generic superclass instead.
            type = ((ParameterizedType) clazz.getGenericInterfaces()[0]).getActualTypeArguments()[0];
        } catch (Throwable e) {
            type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        }

        return type;
    }

    @Override
    public void onSuccess(ResponseData<T> responseData) {
        // Drops the ResponseData wrapper so subclasses receive just its data field.
        this.onSuccess(responseData.data);
    }

    @Override
    public T convertResponse(Response response) {
        try {
            JsonReader reader = new JsonReader(response.body().charStream());
            Object result = (new Gson()).fromJson(reader, this.getType());
            return (T) result;
        } finally {
            // Runs whether parsing succeeds or throws, so the response is always released.
            response.close();
        }
    }
}
