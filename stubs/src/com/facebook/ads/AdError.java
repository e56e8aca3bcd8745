package com.facebook.ads;

/** Ad-network stand-in: the error an ad load reports. */
public class AdError {
}
