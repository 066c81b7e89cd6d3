/*
 * Guards an IRequestListener with two gates. Results are dropped silently once the view is no
 * longer attached, and this check runs first. After cancel(), results go to onCanceled instead of
 * handleSuccess or handleFailed; the flag is never reset.
 */
package com.weldeno.http;

import com.weldeno.moduel.login.IViewOnAttach;

public abstract class CancelabelRequest<T> implements ICancelable, IRequestListener<T> {
    IViewOnAttach view;
    boolean cancel;

    public CancelabelRequest(IViewOnAttach view) {
        this.view = view;
    }

    @Override
    public void cancel() {
        cancel = true;
    }

    @Override
    public void success(T t) {
        if (!view.isAttached()) {
            return;
        }
        if (cancel) {
            onCanceled();
            return;
        }
        handleSuccess(t);
    }

    public abstract void handleSuccess(T t);

    @Override
    public void failed(int code, String s) {
        if (!view.isAttached()) {
            return;
        }
        if (cancel) {
            onCanceled();
            return;
        }
        handleFailed(code, s);
    }

    public abstract void handleFailed(int code, String s);

    public abstract void onCanceled();
}
