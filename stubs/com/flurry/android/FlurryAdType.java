// Stand-in for the Flurry ads SDK's ad types.
package com.flurry.android;

public enum FlurryAdType {
    WEB_BANNER, WEB_TAKEOVER
}
