// Stand-in for the AdColony SDK's AdColonyReward: only what the AdColony adapter calls.
package com.adcolony.sdk;

public class AdColonyReward {
    private final int amount;
    private final String name;
    private final boolean success;

    public AdColonyReward(int amount, String name, boolean success) {
        this.amount = amount;
        this.name = name;
        this.success = success;
    }

    public int getRewardAmount() {
        return amount;
    }

    public String getRewardName() {
        return name;
    }

    public boolean success() {
        return success;
    }
}
