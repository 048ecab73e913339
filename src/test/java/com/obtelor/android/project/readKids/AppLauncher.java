/*
 * Runs the app's launcher activity in Robolectric as a scriptable phone. It starts the test
 * server, mounts storage, registers one provider that answers media and contacts queries, binds
 * BeemService, then launches the first MAIN/LAUNCHER activity. The steps property is split on ';'
 * and each step is sent to run(). After every step the main looper is idled and settle() pops
 * finished activities, so the stack follows the activities' back-stack order. Views are found
 * across the showing popup, dialog and activity windows. A failing step ends the script, but the
 * final screen is still printed as an indented view tree.
 */
package com.obtelor.android.project.readKids;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.icu.text.Transliterator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app's launcher Activity in Robolectric against the replacement servers and prints the screen.
 * Not a test (surefire's default includes skip it): mvn -q test -Dtest=AppLauncher -Dsteps="..."
 * Steps, separated by ';': type:ID=TEXT, click:ID, tap:TEXT, press:TEXT, pull:ID, swipe:ID[=right], idle:SECONDS, follow, back,
 * file:PATH, contact:NAME=NUMBER, print, png:FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	/**
	 * Controllers of activities started so far, with the top at the head; current() peeks it, and
	 * settle() never pops the bottom one.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * Kept so contact steps can add rows to the provider's book.
	 */
	private Handset phone;

	@Test
	public void launch() throws Exception {
		ReplacementServer.start();
		// what a phone has: its storage mounted, a media store and a phone book
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One provider is registered under both authorities joined by ';', so media and contacts
		// queries both reach Handset.
		phone = Robolectric.buildContentProvider(Handset.class).create(MediaStore.AUTHORITY + ";" + ContactsContract.AUTHORITY).get();
		// Robolectric creates no service for startService/bindService: the host does, as Android would
		BeemService service = Robolectric.buildService(BeemService.class).create().get();
		// Any bind to BeemService gets this one instance's binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BeemService.class), service.onBind(null));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		if (launchers.isEmpty()) {
			System.out.println("Nothing launchable: the manifest declares no MAIN/LAUNCHER activity yet.");
			return;
		}
		// When several activities resolve, the first one is launched.
		Class<? extends Activity> cls = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		// The MAIN intent, made explicit, becomes the launched activity's intent.
		stack.push(Robolectric.buildActivity(cls, main.setClassName(RuntimeEnvironment.getApplication(), cls.getName())).setup());
		// Two seconds of idling let startup work run before the first step.
		idle(2);
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) continue;
			// A step without ':' is all verb with an empty arg. For example, "type:email=a=b"
			// gives verb "type" and arg "email=a=b", which run() splits at the first '=' into id
			// "email" and text "a=b".
			String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			System.out.println("> " + step);
			try {
				run(verb, arg);
			} catch (Exception e) {
				System.out.println("step failed: " + e);
				break;
			}
			// Posted work gets half a second to run before settle() checks which activities are
			// finishing.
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
				tap(view(arg));
				break;
			case "tap":
				tap(withText(arg));
				break;
			case "press":
				// Holding still for twice the long-press timeout produces a long press.
				touch(withText(arg), 0, 0, ViewConfiguration.getLongPressTimeout() * 2);
				break;
			case "pull":
				// Drags 600 px down from just below the view's top edge.
				touch(view(arg), 0, 600, 0);
				break;
			case "swipe":
				// a finger drawn across the view to the left (the next page), or to the right with =right
				View pages = view(arg.replace("=right", ""));
				// Example: on a 1080 px wide pager dx is -720, so the finger goes from x 900 to
				// 180. With =right dx is +720, and it goes from 180 to 900.
				touch(pages, (arg.endsWith("=right") ? 2 : -2) * pages.getWidth() / 3, 0, 0);
				break;
			case "idle":
				idle(Double.parseDouble(arg));
				break;
			case "follow":
				follow();
				break;
			case "back":
				// The first root takes the key, so an open popup or dialog handles back before the
				// activity.
				View top = roots()[0];
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "file":
				// the gallery hands back the file's media-store address; a camera or crop writes to the output it was given
				ShadowActivity.IntentForResult asked = shadowOf(current()).getNextStartedActivityForResult();
				shadowOf(current()).getNextStartedActivity(); // the same request, answered here rather than followed
				Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// With an output URI, the file is copied to that path and the result carries no
				// data. Otherwise the file is scanned into the media store and its address is
				// returned as the result's data.
				if (output != null) Files.copy(Paths.get(arg), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
				shadowOf(current()).receiveResult(asked.intent, Activity.RESULT_OK,
						output != null ? null : new Intent().setData(MediaStore.scanFile(current().getContentResolver(), new File(arg))));
				break;
			case "contact":
				// the phone book's sort key is the name in Latin letters
				String name = arg.substring(0, arg.indexOf('='));
				phone.book.add(new Object[] { name, Transliterator.getInstance("Han-Latin/Names; Latin-ASCII").transliterate(name),
						phone.book.size() + 1L, arg.substring(arg.indexOf('=') + 1) });
				break;
			case "print":
				print();
				break;
			case "png":
				png(arg);
				break;
			default:
				// Unknown verbs are reported but do not stop the script.
				System.out.println("unknown step " + verb);
		}
	}

	private Activity current() {
		return stack.peek().get();
	}

	/** The open popup window's and dialog's windows first, then the activity's. */
	private View[] roots() {
		// Only the latest popup and the latest dialog are included, and only while showing. An
		// older dialog still open underneath is not searched.
		List<View> roots = new ArrayList<>();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) roots.add(popup.getContentView().getRootView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
		roots.add(current().getWindow().getDecorView());
		return roots.toArray(new View[0]);
	}

	/** The visible view with that id. */
	private View view(String idName) {
		// Looks in the app's package first, then in the platform's ids. If neither defines the
		// name, wanted stays 0, which no view carries because views without an id report -1, so
		// find() throws.
		int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
		if (id == 0) id = current().getResources().getIdentifier(idName, "id", "android");
		final int wanted = id;
		return find(v -> v.getId() == wanted, "no view with id " + idName);
	}

	private View withText(String text) {
		// contentEquals compares against any CharSequence, including styled text.
		return find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), "no view showing \"" + text + "\"");
	}

	private View find(Predicate<View> match, String missing) {
		for (View root : roots()) {
			View v = find(root, match);
			if (v != null) return v;
		}
		// The error names the current activity so a failed step shows which screen it was on.
		throw new IllegalArgumentException(missing + " on " + current().getClass().getSimpleName());
	}

	private View find(View v, Predicate<View> match) {
		// Views that are not visible are skipped with their whole subtree, so hidden views are
		// never matched or tapped. The first match in depth-first order wins.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (match.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), match);
			if (found != null) return found;
		}
		return null;
	}

	/** A tap goes to the view or its nearest clickable parent, else to the list row it is in; a disabled view takes none. */
	private void tap(View v) {
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		// For example, a non-clickable TextView inside a list row climbs to the row layout, which
		// then gets performItemClick with its own position and id. A clickable view that is
		// disabled gets nothing.
		if (!v.isClickable() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else if (v.isEnabled()) {
			v.performClick();
		}
	}

	/** A finger put on the view's middle (on its top when it drags down), moved by dx and dy, held for ms and lifted. */
	private void touch(View v, int dx, int dy, long ms) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Starting half of dx back from the middle centres the swipe on the view. When dy is
		// nonzero the finger starts 1 px below the top instead of at mid-height.
		float x = at[0] + v.getWidth() / 2f - dx / 2f, y = at[1] + (dy == 0 ? v.getHeight() / 2f : 1);
		long down = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 20 ms apart. A press with no movement sends none.
		for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
		}
		// With ms 0, as in drags and swipes, the finger lifts at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private void idle(double seconds) throws InterruptedException {
		// Timed on the wall clock. Each round advances the looper 100 ms and sleeps 50 ms so
		// background threads can post, so looper time runs ahead of real time. At least one round
		// runs even for 0 seconds.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/** Follows the activity the current one started (pausing the current one), or prints an intent for another app. */
	private void follow() {
		// An intent without a component, or one naming a class the app doesn't have, is only
		// printed as leaving the app.
		Intent next = shadowOf(current()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			System.out.println(next == null ? "(no started activity to follow)" : "(started outside the app: " + next + ")");
			return;
		}
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// The current activity is paused before the push so only the new top stays resumed.
			if (current().isResumed()) stack.peek().pause();
			stack.push(Robolectric.buildActivity(cls, next).setup());
		} catch (ClassNotFoundException e) {
			System.out.println("(started outside the app: " + next + ")");
		}
	}

	/** Pops finished activities, hands each one's result back to its caller, and resumes the first one not finishing. */
	private void settle() {
		boolean uncovered = false;
		// The bottom activity is never popped, even while finishing; print marks it "(finishing)".
		while (stack.size() > 1 && current().isFinishing()) {
			ActivityController<? extends Activity> done = stack.pop();
			Activity caller = current();
			// A result is delivered only if the caller is not finishing and has a for-result
			// request pending; that request is consumed.
			Intent request = caller.isFinishing() || shadowOf(caller).peekNextStartedActivityForResult() == null ? null
					: shadowOf(caller).getNextStartedActivityForResult().intent;
			if (request != null) {
				shadowOf(caller).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
			}
			if (done.get().isResumed()) done.pause();
			done.stop().destroy();
			uncovered = true;
		}
		// Resumes once after all pops, and only if something was popped and the new top is not
		// finishing.
		if (uncovered && !current().isFinishing()) stack.peek().resume();
	}

	private void print() {
		Activity a = current();
		System.out.println("=== " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : "") + " ===");
		View[] roots = roots();
		// Prints the activity first, then any dialog, then any popup. A root whose class name
		// starts with "Popup" is labelled popup; any other extra root is labelled dialog.
		for (int i = roots.length - 1; i >= 0; i--) {
			if (i < roots.length - 1) System.out.println("--- " + (roots[i].getClass().getSimpleName().startsWith("Popup") ? "popup" : "dialog") + " ---");
			dump(roots[i], "");
		}
		// Resetting means each print reports only toasts shown since the last one.
		if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	private void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		// getResourceEntryName throws for ids that have no resource name; those views are printed
		// without an id.
		if (v.getId() > 0) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception ignored) {
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
		if (v instanceof TextView && ((TextView) v).getHint() != null) line.append(" hint=\"").append(((TextView) v).getHint()).append('"');
		if (v instanceof ViewPager) line.append(" page ").append(((ViewPager) v).getCurrentItem());
		System.out.println(line);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}

	private void png(String file) throws Exception {
		View root = current().getWindow().getDecorView();
		// The bitmap is at least 1x1 because createBitmap rejects a zero width or height, as
		// before layout. Only the activity window is drawn, not dialogs or popups.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}

	/** What the phone's media store and phone book answer: a file's content address (content://media + its path) and its path,
	 * and the phone-book entries added by contact: steps, by sort key. */
	public static class Handset extends ContentProvider {
		/**
		 * Rows are kept in insertion order; query() sorts them.
		 */
		final List<Object[]> book = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(path).build());
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Media queries return one DATA row holding the URI's path, so a media address maps
			// back to its file. Any other query gets the whole book sorted case-insensitively by
			// sort key, whatever the projection, selection or sort order.
			if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
				MatrixCursor file = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
				file.addRow(new Object[] { uri.getPath() });
				return file;
			}
			MatrixCursor rows = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.NUMBER });
			book.stream().sorted(Comparator.comparing(r -> (String) r[1], String.CASE_INSENSITIVE_ORDER)).forEach(rows::addRow);
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
