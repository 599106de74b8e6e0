package com.dravelin.ivs.alg;

/**
 * None is the starting state; Check means a decision is still pending.
 */
public enum LiveStatus {
    None, // 初始
    Check, // 判断中
    Live, // 活体
    NotLive, // 非活体
    NotSure // 不确定
}
