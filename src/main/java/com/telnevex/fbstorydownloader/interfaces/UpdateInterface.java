/*
 * Upload status callbacks: onEvent takes an EventsName code, and onProgress reports megabytes
 * uploaded against the total.
 */
package com.telnevex.fbstorydownloader.interfaces;

public interface UpdateInterface {
    /**
     * int code
     * <b>EventsName.ON_START</b>
     * <b>EventsName.ON_CANCELED</b>
     * <b>EventsName.ON_FAILED</b>
     * <b>EventsName.ON_SUCCESSFUL</b>
     * */
    void onEvent(int code);
    void onProgress(double uploadedMb, double totalMb);
}
