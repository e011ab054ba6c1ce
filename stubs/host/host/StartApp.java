package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.cloud.CloudServer;
import host.panel.Panel;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start: Robolectric stands in for the device. With the stand-ins of the panel and the
 * cloud service running on loopback, it opens the manifest's LAUNCHER activity as a launcher does,
 * follows the screens that the app itself opens, and prints the texts that the last screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws IOException {
		Panel panel = new Panel().password("543210").user(1, "1234", 4).group("Ground floor", 30).start();
		CloudServer cloud = new CloudServer();
		System.setProperty("galaxy.cloud.prod", cloud.url());
		System.out.println("panel on 127.0.0.1:" + panel.port() + ", cloud service on " + cloud.url());
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = null;
		while (intent != null) {
			shown = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			intent = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("== " + shown.getClass().getSimpleName());
		printTexts(shown.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			printTexts(dialog.getWindow().getDecorView());
		}
		panel.stop();
		cloud.stop();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
