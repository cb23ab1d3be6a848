package com.google.ads.mediation.admob;

/**
 * Plain stand-in for the AdMob mediation adapter: the key of the AdMob network extras of a request.
 */
public class AdMobAdapter {
}
