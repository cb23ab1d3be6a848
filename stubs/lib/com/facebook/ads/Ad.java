package com.facebook.ads;

/**
 * Plain stand-in for an Audience Network ad.
 */
public interface Ad {
}
