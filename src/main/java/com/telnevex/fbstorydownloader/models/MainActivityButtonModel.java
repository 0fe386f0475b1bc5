/*
 * An empty class that holds no state and declares no members.
 */
package com.telnevex.fbstorydownloader.models;

public class MainActivityButtonModel {
}
