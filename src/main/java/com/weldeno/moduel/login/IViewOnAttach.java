/*
 * Lets a caller ask whether a view is still attached.
 */
package com.weldeno.moduel.login;

public interface IViewOnAttach {
    boolean isAttached();
}
