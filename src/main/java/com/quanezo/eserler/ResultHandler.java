/*
 * Callback that receives either the typed result of an operation or its exception.
 */
package com.quanezo.eserler;

public interface ResultHandler<T> {

    public void onSuccess(T result);

    public void onFailure(Exception e);

}
