/*
 * Serializable liveness-check settings: time limits in seconds with preset defaults, plus boolean
 * check flags that default to false.
 */
package com.dravelin.ivs.alg;

import java.io.Serializable;

public class LiveConfig implements Serializable
{
    public int timeoutSeconds = 60;

    public int maxDurationSeconds = 180;

    public int retryIntervalSeconds = 30;

    public int frameIntervalSeconds = 30;

    public int startupDelaySeconds = 30;

    public int cooldownSeconds = 30;

    public boolean detectRotation;

    public boolean detectBlink;

    public boolean detectMouth;
}
