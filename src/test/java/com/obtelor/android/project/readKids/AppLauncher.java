package com.obtelor.android.project.readKids;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app's launcher Activity in Robolectric against the replacement servers and prints the screen.
 * Not a test (surefire's default includes skip it): mvn -q test -Dtest=AppLauncher -Dsteps="..."
 * Steps, separated by ';': type:ID=TEXT, click:ID, tap:TEXT, idle:SECONDS, follow, back, print, png:FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	@Test
	public void launch() throws Exception {
		ReplacementServer.start();
		// Robolectric creates no service for startService/bindService: the host does, as Android would
		BeemService service = Robolectric.buildService(BeemService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BeemService.class), service.onBind(null));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		if (launchers.isEmpty()) {
			System.out.println("Nothing launchable: the manifest declares no MAIN/LAUNCHER activity yet.");
			return;
		}
		Class<? extends Activity> cls = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		stack.push(Robolectric.buildActivity(cls, main.setClassName(RuntimeEnvironment.getApplication(), cls.getName())).setup());
		idle(2);
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) continue;
			String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			System.out.println("> " + step);
			try {
				run(verb, arg);
			} catch (Exception e) {
				System.out.println("step failed: " + e);
				break;
			}
			idle(0.5);
			settle();
		}
		print();
	}

	private void run(String verb, String arg) throws Exception {
		switch (verb) {
			case "type":
				((EditText) view(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
				break;
			case "click":
				view(arg).performClick();
				break;
			case "tap":
				View v = null;
				for (View root : roots()) if (v == null) v = withText(root, arg);
				if (v == null) throw new IllegalArgumentException("no view showing \"" + arg + "\"");
				while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				} else {
					v.performClick();
				}
				break;
			case "idle":
				idle(Double.parseDouble(arg));
				break;
			case "follow":
				follow();
				break;
			case "back":
				current().onBackPressed();
				break;
			case "print":
				print();
				break;
			case "png":
				png(arg);
				break;
			default:
				System.out.println("unknown step " + verb);
		}
	}

	private Activity current() {
		return stack.peek().get();
	}

	/** The open dialog's window first, then the activity's. */
	private View[] roots() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View activity = current().getWindow().getDecorView();
		return dialog != null && dialog.isShowing() ? new View[] { dialog.getWindow().getDecorView(), activity } : new View[] { activity };
	}

	private View view(String idName) {
		int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
		if (id == 0) id = current().getResources().getIdentifier(idName, "id", "android");
		for (View root : roots()) {
			View v = root.findViewById(id);
			if (v != null) return v;
		}
		throw new IllegalArgumentException("no view with id " + idName + " on " + current().getClass().getSimpleName());
	}

	private View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void idle(double seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/** Follows the activity the current one started, and hands a finished activity's result back to its caller. */
	private void follow() {
		Intent next = shadowOf(current()).getNextStartedActivity();
		if (next == null) {
			System.out.println("(no started activity to follow)");
			return;
		}
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			stack.push(Robolectric.buildActivity(cls, next).setup());
		} catch (ClassNotFoundException e) {
			System.out.println("(cannot follow " + next + ")");
		}
	}

	private void settle() {
		while (stack.size() > 1 && current().isFinishing()) {
			ActivityController<? extends Activity> done = stack.pop();
			Activity caller = current();
			Intent request = shadowOf(caller).peekNextStartedActivityForResult() == null ? null
					: shadowOf(caller).getNextStartedActivityForResult().intent;
			if (request != null) {
				shadowOf(caller).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
			}
			done.pause().stop().destroy();
			stack.peek().resume();
		}
	}

	private void print() {
		Activity a = current();
		System.out.println("=== " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : "") + " ===");
		dump(a.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("--- dialog ---");
			dump(dialog.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	private void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() > 0) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception ignored) {
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
		if (v instanceof TextView && ((TextView) v).getHint() != null) line.append(" hint=\"").append(((TextView) v).getHint()).append('"');
		System.out.println(line);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}

	private void png(String file) throws Exception {
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
