// Stand-in for the consent SDK's consent information: the update answers at once the status stored on this
// device (UNKNOWN until one is set) and the request location is unknown.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
	private final SharedPreferences prefs;

	private ConsentInformation(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		listener.onConsentInfoUpdated(getConsentStatus());
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.values()[prefs.getInt("status", ConsentStatus.UNKNOWN.ordinal())];
	}

	public void setConsentStatus(ConsentStatus consentStatus) {
		prefs.edit().putInt("status", consentStatus.ordinal()).apply();
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}
}
