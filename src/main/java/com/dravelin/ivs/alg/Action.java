package com.dravelin.ivs.alg;

/**
 * Ordinals are the action codes the detector and the page use: 0 Idle, 1 Still, 2 Nod, 3 Shake,
 * 4 Blink, 5 OpenMouth.
 */
public enum Action {
    Idle, Still, Nod, Shake, Blink, OpenMouth
}
