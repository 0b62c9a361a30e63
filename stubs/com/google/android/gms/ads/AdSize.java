// Stand-in for Google Mobile Ads' ad size, which no registry here serves: it carries nothing.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
