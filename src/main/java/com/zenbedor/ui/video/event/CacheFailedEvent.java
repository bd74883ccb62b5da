/*
 * Carries one int error code, stored in a public field at construction.
 */
package com.zenbedor.ui.video.event;

public class CacheFailedEvent {
    public int ErrCode;

    public CacheFailedEvent(int errCode) {
        ErrCode = errCode;
    }
}
