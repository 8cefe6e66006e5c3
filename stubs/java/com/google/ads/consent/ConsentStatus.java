// Stand-in for the consent SDK's status; the app stores its ordinals, so the order stays.
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN,
	NON_PERSONALIZED,
	PERSONALIZED
}
