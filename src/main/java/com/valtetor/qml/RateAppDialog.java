/*
 * Decides when to ask the user to rate the app and shows a two-step rating dialog.
 * showRateDialogIfDue is meant to be called at launch: when the device is online and no choice has
 * been stored, it counts the launch and records the first-launch time. It shows the dialog once
 * there are at least 7 counted launches and 259200000 ms (three days) have passed since the first
 * launch. In the dialog, "not liked" stores VOTO_OMITIDO, while "liked" moves to a second step
 * offering rate, later or no. The stored "eleccionVoto" value and the launch counter control
 * whether the dialog can appear again.
 */
package com.valtetor.qml;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.valtetor.library.views.Button_Soodex;

public class RateAppDialog {
	/**
	 * Values stored under "eleccionVoto"; anything above VOTO_NINGUNO stops all future prompts.
	 */
	private static final int VOTO_NINGUNO = 0;
	private static final int VOTO_ESPONTANEO = 1;
	private static final int VOTO_OMITIDO = 2;
	
	public static void showRateDialogIfDue(final Context context) {
		// will not ask for rating if offline
		if(!SoodexApp.isOnline(context))
			return;
		
		// user already made a rating choice
		int eleccionVoto = SoodexApp.getInt("eleccionVoto", VOTO_NINGUNO);
		if (eleccionVoto > VOTO_NINGUNO)
			return;
		
		// increase app launches
		long cantidadInicios = SoodexApp.getLong("cantidadInicios", 0);
		// The counter is raised before the threshold check. Example: a stored 6 becomes 7, so this
		// launch can already show the dialog. Offline launches return earlier and are not counted.
		cantidadInicios++;
		SoodexApp.putLong("cantidadInicios", cantidadInicios);
		
		// initialize first launch date time
		Long fechaPrimerInicio = SoodexApp.getLong("fechaPrimerInicio", 0);		
		// 0 means the first-launch time was never recorded. It is set only once and never cleared
		// here.
		if (fechaPrimerInicio == 0) {
			fechaPrimerInicio = System.currentTimeMillis();
			SoodexApp.putLong("fechaPrimerInicio", fechaPrimerInicio);
		}
		
		// if reached requirements, shows rating dialog otherwise continues
		if(cantidadInicios >= 7) {
			if (System.currentTimeMillis() >= fechaPrimerInicio + 259200000) {
				showRateDialog(context);
			}
		}
	}
	
	/**
	 * Returns false only when dialog.show throws. The dialog is built fresh on each call.
	 */
	public static boolean showRateDialog(final Context context) {
		final Dialog dialog = new Dialog(context);
		// The title feature has to be requested before setContentView, since a window feature
		// cannot be requested after its content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_in);
		dialog.setContentView(R.layout.dialog_votar);
		
		// Marked as shown before show is attempted, so the flag is set even if showing fails.
		SoodexApp.setRateDialogShown(true);
		
		Button_Soodex btn;
		btn = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_GustaNo);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					((SoodexApp)context).trackEvent("RateApp", "No Gusto");
				} catch (Exception e) {
				}
				SoodexApp.putInt("eleccionVoto", VOTO_OMITIDO);
				dialog.dismiss();
			}
		});
		
		btn = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_GustaSi);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the first question and slides in the second step, which holds the rate,
				// later and no buttons.
				LinearLayout lyt = (LinearLayout) dialog.findViewById(R.id.dialogVotar_lay_Step1);
				lyt.setVisibility(View.GONE);
				
				lyt = (LinearLayout) dialog.findViewById(R.id.dialogVotar_lay_Step2);
				lyt.startAnimation(AnimationUtils.loadAnimation(SoodexApp.getContext(), R.anim.ani_left_in));
				lyt.setVisibility(View.VISIBLE);
			}
		});
		
		btn = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_VotoSi);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					((SoodexApp)context).trackEvent("LaunchExternals", "Market");
					((SoodexApp)context).trackEvent("RateApp", "Yes");
				} catch (Exception e) {
				}
				
				try {
					// Tries the store app's market URI first and falls back to the web page when
					// that cannot be opened.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + SoodexApp.packageName));
		            context.startActivity(marketIntent);
				} catch (Exception e) {
					try {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + SoodexApp.packageName));
			            context.startActivity(marketIntent);
					} catch (Exception ee) {
						// When both launches fail, the dialog closes without storing a choice, so
						// the prompt can appear again on a later launch.
						Crashlytics.logException(e);
						dialog.dismiss();
						return;
					}
				}
				// The rated choice and the reward flag are stored only after a store page was
				// opened.
				SoodexApp.putInt("eleccionVoto", VOTO_ESPONTANEO);
				SoodexApp.putBoolean("premioVoto", true);
				dialog.dismiss();
			}
		});
		
		btn = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_VotoLuego);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					((SoodexApp)context).trackEvent("RateApp", "Later");
				} catch (Exception e) {
				}
				SoodexApp.putInt("eleccionVoto", VOTO_NINGUNO);
				// Resetting the counter to 2 delays the next prompt. Later calls raise it to 3, 4,
				// 5, 6 and 7, so the fifth counted launch can show it again, and the three-day
				// wait is already met.
				SoodexApp.putLong("cantidadInicios", 2);
				dialog.dismiss();
			}
		});
		
		btn = (Button_Soodex) dialog.findViewById(R.id.dialogVotar_btn_VotoNo);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					((SoodexApp)context).trackEvent("RateApp", "No");
				} catch (Exception e) {
				}
				// VOTO_OMITIDO is above VOTO_NINGUNO, so declining here stops all future prompts.
				SoodexApp.putInt("eleccionVoto", VOTO_OMITIDO);
				dialog.dismiss();
			}
		});
		
		try {
			// A failure to show, for example with an unusable window, is logged and reported by
			// returning false.
			dialog.show();
		} catch (Exception e) {
			Crashlytics.logException(e);
			return false;
		}
		
		return true;
	}
}
