/*
 * Receives update progress reports; eventType is one of the constants below, and FAIL is the only
 * negative value.
 */
package com.renbemex.uniplatform.update;

public interface IUpdateEventListener {

    static final int STARTING = 0;
    static final int DONE = 1;
    static final int PROGRESS = 2;
    static final int FOUND = 3;
    static final int FAIL = -1;

    void onUpdateEvent(String message, int progress, String appId, int eventType);


}
