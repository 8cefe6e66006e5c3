package com.valtetor.qml;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.SyncServer;

/**
 * The host's launch, not a test: starts the sync stand-in, then the launcher activity that the
 * manifest names, as the device would, and prints what the screen shows once the menu is up
 * (with a dialog on top, such as the first start's consent form).
 * Run: mvn test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		HttpServer server = SyncServer.start(18086, "qml", 1, "");
		try {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valtetor.qml");
			final Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			waitUntil(() -> shown(activity.findViewById(R.id.main_btnTest)));
			print(activity.getWindow().getDecorView(), "");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing())
				print(dialog.getWindow().getDecorView(), "");
		} finally {
			server.stop(0);
		}
	}

	private static void print(View view, String indent) {
		if (!view.isShown())
			return;
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
