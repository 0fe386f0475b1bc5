// Stand-in for the Vungle SDK's VungleException: only what the Vungle adapter calls.
package com.vungle.warren.error;

public class VungleException extends Exception {
    private final int code;

    public VungleException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
