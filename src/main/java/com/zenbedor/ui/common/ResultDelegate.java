package com.zenbedor.ui.common;

/**
 * The outcome of a request: true when it succeeded.
 */
public interface ResultDelegate {
    void onResult(boolean bsuccess);
}
