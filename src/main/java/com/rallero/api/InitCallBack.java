package com.rallero.api;

public interface InitCallBack {
    /**
     * @param update true when an update dialog follows; updateDialogClosed is called once it closes
     */
    void initFinished(boolean update);

    void updateDialogClosed();
}
