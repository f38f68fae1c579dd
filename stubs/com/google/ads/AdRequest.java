/*
 * Stand-in for the banner SDK's ad request (an ad service is not rebuilt here). No request is
 * ever sent, so it keeps nothing of what it is given.
 */
package com.google.ads;

import android.location.Location;

import java.util.Set;

public class AdRequest {
	public enum ErrorCode {
	}

	public void setKeywords(Set<String> keywords) {
	}

	public void setLocation(Location location) {
	}
}
