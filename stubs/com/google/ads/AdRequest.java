/* Stand-in for AdMob's ad request (an ad service, not rebuilt here): it carries nothing. */
package com.google.ads;

public class AdRequest {
}
