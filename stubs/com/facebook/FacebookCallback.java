// Stand-in for the Facebook login SDK: outcome of a login (stubs/, see README).
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
