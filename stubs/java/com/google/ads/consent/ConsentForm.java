// Stand-in for the consent SDK's form, loaded at once: a plain dialog with a personalized and a non-personalized
// choice; either closes it through onConsentFormClosed.
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;

public class ConsentForm {
	private final Context context;
	private final ConsentFormListener listener;
	private Dialog dialog;

	private ConsentForm(Builder builder) {
		context = builder.context;
		listener = builder.listener;
	}

	/**
	 * Reports loaded at once, while the consent SDK first loads its form page and calls back
	 * later.
	 */
	public void load() {
		listener.onConsentFormLoaded();
	}

	public void show() {
		dialog = new Dialog(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView question = new TextView(context);
		question.setText("¿Qué anuncios prefiere ver?");
		layout.addView(question);
		layout.addView(choice("Anuncios personalizados", ConsentStatus.PERSONALIZED));
		layout.addView(choice("Anuncios no personalizados", ConsentStatus.NON_PERSONALIZED));
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		dialog.show();
		listener.onConsentFormOpened();
	}

	private Button choice(String text, final ConsentStatus status) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onConsentFormClosed(status, false);
			}
		});
		return button;
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public static class Builder {
		private final Context context;
		private ConsentFormListener listener;

		/**
		 * The privacy URL is ignored here; the SDK's form links to it.
		 */
		public Builder(Context context, URL privacyUrl) {
			this.context = context;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
