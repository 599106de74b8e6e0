package com.dravelin.ivs.alg;

/**
 * Ordinals are the status codes carried in msg.arg1: 0 Wait, 1 Pass, 2 Timeout.
 */
public enum ActionStatus {
    Wait, Pass, Timeout
}
