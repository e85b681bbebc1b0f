package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's load error: it carries nothing. */
public class LoadAdError {
}
