// Stand-in for the ads SDK's request: it holds the test devices and network extras, and prints them
// where the placeholder ads log each request.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
	private final List<String> testDevices;
	private final Map<String, Bundle> networkExtras;

	private AdRequest(Builder builder) {
		testDevices = builder.testDevices;
		networkExtras = builder.networkExtras;
	}

	@Override
	public String toString() {
		return "AdRequest testDevices=" + testDevices + " extras=" + networkExtras;
	}

	public static class Builder {
		private final List<String> testDevices = new ArrayList<>();
		private final Map<String, Bundle> networkExtras = new LinkedHashMap<>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			networkExtras.put(adapterClass.getName(), extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
