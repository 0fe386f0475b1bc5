package com.unity3d.mediation.vungleadapter.vungle;

import com.unity3d.mediation.mediationadapter.rewarded.IMediationReward;

/**
 * Vungle implementation of {@link IMediationReward}. Vungle's reward event carries no amount or
 * type, so both are empty.
 */
public class VungleReward implements IMediationReward
{
    @Override
    public String getAmount()
    {
        return "";
    }

    @Override
    public String getType()
    {
        return "";
    }
}
