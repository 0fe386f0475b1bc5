// Stand-in for the Appodeal ad SDK's initialization error.
package com.appodeal.ads.initializing;

public class ApdInitializationError extends Exception {
}
