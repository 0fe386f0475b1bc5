/*
 * Pairs a string payload with an integer event code.
 */
package com.telnevex.fbstorydownloader.models;

public class EventData {
    public String data;
    public int code;

    public EventData(String data, int code) {
        this.data = data;
        this.code = code;
    }
}
