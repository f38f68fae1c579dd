/*
 * Stand-in for the banner SDK's Ad type (an ad service is not rebuilt here): what an AdListener
 * is told about.
 */
package com.google.ads;

public interface Ad {
}
