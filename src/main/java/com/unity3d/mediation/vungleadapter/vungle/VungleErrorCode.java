package com.unity3d.mediation.vungleadapter.vungle;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.vungle.warren.error.VungleException;

/**
 * Maps Vungle error codes to SDK load and show errors.
 */
public class VungleErrorCode
{
    private VungleErrorCode()
    {
    }

    /**
     * Return the error code and message in string description.
     *
     * @param exception The Vungle SDK exception.
     * @return the error code and message in string description
     */
    public static String getErrorMessage(@NonNull VungleException exception)
    {
        return "Vungle error with code (" + exception.getExceptionCode() + ")" +
            " and message (" + exception.getLocalizedMessage() + ")";
    }

    /**
     * Parse the Vungle exception error and return a {@link AdapterLoadError}.
     *
     * @param exception The Vungle SDK exception.
     * @return the appropriate {@link AdapterLoadError}
     */
    public static AdapterLoadError parseLoadError(@NonNull VungleException exception)
    {
        // Codes not listed fall back to a generic network error.
        int errorCode = exception.getExceptionCode();
        switch (errorCode)
        {
            case 1:
                return AdapterLoadError.NO_FILL;
            case 8:
                return AdapterLoadError.TOO_MANY_REQUESTS;
            default:
                return AdapterLoadError.ADAPTER_AD_NETWORK_ERROR;
        }
    }

    /**
     * Parse the Vungle exception error and return a {@link ShowError}.
     *
     * @param exception The Vungle SDK exception.
     * @return The appropriate {@link ShowError}.
     */
    public static ShowError parseShowError(@NonNull VungleException exception)
    {
        // Codes listed here are treated as the ad not being ready to show; every other code is a
        // network error.
        int errorCode = exception.getExceptionCode();
        switch (errorCode)
        {
            case 1:
            case 11:
            case 19:
            case 23:
            case 24:
                return ShowError.AD_NOT_LOADED;
            default:
                return ShowError.AD_NETWORK_ERROR;
        }
    }
}
