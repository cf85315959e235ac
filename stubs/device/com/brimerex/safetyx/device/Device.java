package com.brimerex.safetyx.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The phone, for the host: a stand-in of the Android device that runs the app inside Robolectric.
 * It starts the app as the launcher does, keeps the activity stack (starting what the app starts,
 * finishing what it finishes, handing results back), starts the services the app starts, and acts
 * as a user would on what the screen shows. The command driver and the tests both use it.
 */
public class Device {
	private final Application app;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private File pickedFile;
	private Uri lastContact;

	public Device() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
	}

	/** Starts the manifest's launcher activity, as the home screen does; the user has granted what the app asks for. */
	public Device launch() {
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
			shadowOf(app).grantPermissions(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent, -1);
		settle();
		return this;
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty()) {
				answerOutside(intent, requestCode);
				return;
			}
			// With several matches the first one starts here, whereas Android would ask the user
			// which app to use.
			cn = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		}
		if (!cn.getPackageName().equals(app.getPackageName())) {
			answerOutside(intent, requestCode);
			return;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				clearTop(cls);
			}
			Activity below = current();
			if (below != null) {
				stack.get(stack.size() - 1).pause();
			}
			// A new instance always starts here: manifest launch modes and every flag but
			// clear-top are ignored, unlike Android.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			if (c.get() instanceof AMap.OnMapLoadedListener) {
				// The host's renderer: the map has drawn its first frame.
				((AMap.OnMapLoadedListener) c.get()).onMapLoaded();
			}
			if (below != null) {
				stack.get(stack.size() - 1).stop();
			}
			stack.add(c);
			requests.add(requestCode >= 0 ? intent : null);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The platform's clear-top: the screens from the first one of that class upwards are finished. */
	private void clearTop(Class<? extends Activity> cls) {
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i).get().getClass() == cls) {
				while (stack.size() > i) {
					ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
					requests.remove(requests.size() - 1);
					c.pause().stop().destroy();
				}
				return;
			}
		}
	}

	/**
	 * What another app would answer: the contact picker gives the contact added last, the image picker
	 * the chosen file, anything else is cancelled.
	 */
	private void answerOutside(Intent intent, int requestCode) {
		Activity top = current();
		if (requestCode < 0 || top == null) {
			return;
		}
		String action = intent.getAction();
		boolean picker = Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);
		boolean contacts = intent.getData() != null && ContactsContract.AUTHORITY.equals(intent.getData().getAuthority());
		if (picker && contacts && lastContact != null) {
			shadowOf(top).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(lastContact));
		} else if (picker && !contacts && pickedFile != null) {
			shadowOf(top).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pickedFile)));
		} else {
			shadowOf(top).receiveResult(intent, Activity.RESULT_CANCELED, null);
		}
	}

	/** Runs the app until nothing is left to do: the main looper, background HTTP and AsyncTasks, new screens. */
	public Device settle() {
		// Counted in steps, not clock time: Robolectric runs the app's clock only when the looper is told to.
		int quiet = 0;
		for (int step = 0; step < 1000 && quiet < 8; step++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = handOn() || busy() ? 0 : quiet + 1;
			sleep(20);
		}
		return this;
	}

	private boolean handOn() {
		boolean changed = false;
		Activity top = current();
		if (top != null) {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
				start(next.intent, next.requestCode);
				changed = true;
			}
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				finishAt(i);
				changed = true;
			}
		}
		return changed;
	}

	/** As Android does, a service runs once: starting it again while it runs hands it the new start only. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> running = services.get(cls);
			if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
				if (running != null) {
					running.destroy();
				}
				running = Robolectric.buildService(cls, intent).create();
				services.put(cls, running);
			}
			// Each start is handed flags 0 and start id 1 here, whereas Android numbers a running
			// service's starts upward.
			running.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void finishAt(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		Intent request = requests.remove(i);
		boolean wasTop = i == stack.size();
		Activity a = c.get();
		if (!a.isDestroyed()) {
			c.pause().stop().destroy();
		}
		if (wasTop && !stack.isEmpty()) {
			Activity back = current();
			if (request != null) {
				shadowOf(back).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	private boolean busy() {
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
			return true;
		}
		try {
			for (Field each : Class.forName("com.brimerex.safetyx.util.HttpClientUtil").getDeclaredFields()) {
				if (OkHttpClient.class.equals(each.getType())) {
					each.setAccessible(true);
					OkHttpClient client = (OkHttpClient) each.get(null);
					return client != null && client.dispatcher().runningCallsCount() > 0;
				}
			}
		} catch (ReflectiveOperationException e) {
			return false;
		}
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- what a user does ----

	/** The view with this id name, looked up in the showing popup, then the showing dialog, then the screen. */
	public View view(String idName) {
		for (View root : roots()) {
			View v = find(root, idName);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view '" + idName + "' on " + current());
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			roots.add(dialog.getWindow().getDecorView());
		}
		if (current() != null) {
			roots.add(current().getWindow().getDecorView());
		}
		return roots;
	}

	private View find(View v, String idName) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (idName.equals(idName(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), idName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() <= 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public Device type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		return settle();
	}

	public Device tap(String idName) {
		View v = view(idName);
		if (ignored(v, idName)) {
			return this;
		}
		if (v instanceof CompoundButton) {
			// A tap checks the button and then runs its click listener, as on the phone.
			v.performClick();
		} else if (!v.performClick()) {
			throw new IllegalStateException("'" + idName + "' does not react to a tap");
		}
		return settle();
	}

	public Device longTap(String idName) {
		View v = view(idName);
		if (!ignored(v, idName)) {
			v.performLongClick();
		}
		return settle();
	}

	/** A disabled view, or one inside a disabled parent, ignores the finger: says so and tells the caller to do nothing. */
	private static boolean ignored(View v, String name) {
		for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
			if (!((View) p).isEnabled()) {
				System.out.println("'" + name + "' is disabled: the touch changes nothing");
				return true;
			}
		}
		return false;
	}

	/**
	 * A finger on row POS of the list, as the list shows it (scrolled into view first): the clickable view
	 * under the finger takes the tap if the row has one, else the list's own item click runs.
	 */
	public Device item(String listIdName, int position) {
		return touchRow(listIdName, position, false);
	}

	public Device longItem(String listIdName, int position) {
		return touchRow(listIdName, position, true);
	}

	private Device touchRow(String listIdName, int position, boolean longPress) {
		AdapterView<?> list = (AdapterView<?>) view(listIdName);
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			settle();
		}
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		View under = under(row, row.getWidth() / 2f, row.getHeight() / 2f);
		String name = listIdName + " " + position;
		if (ignored(under != null ? under : row, name)) {
			return this;
		}
		long id = list.getItemIdAtPosition(position);
		if (under == null && !longPress) {
			list.performItemClick(row, position, id);
		} else if (under == null) {
			AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
			if (l != null) {
				l.onItemLongClick(list, row, position, id);
			}
		} else if (longPress) {
			under.performLongClick();
		} else {
			under.performClick();
		}
		return settle();
	}

	/** The innermost shown view at (x, y) of v that takes a touch itself, or null when none does. */
	private static View under(View v, float x, float y) {
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View c = ((ViewGroup) v).getChildAt(i);
			if (c.getVisibility() == View.VISIBLE && x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) {
				View found = under(c, x - c.getLeft(), y - c.getTop());
				if (found != null) {
					return found;
				}
			}
		}
		return v.isClickable() || v.isLongClickable() ? v : null;
	}

	/**
	 * A finger laid on the view, moved dy pixels down (negative: up, toward later rows) and lifted,
	 * slowly enough not to fling: a pull at the top of a list, or a scroll through it.
	 */
	public Device drag(String idName, int dy) {
		View v = view(idName);
		if (v instanceof MapView) {
			// The map follows the finger: its renderer's camera (ShadowAMap) moves by as many pixels.
			((ShadowAMap) Shadow.extract(((MapView) v).getMap())).drag(dy);
			return settle();
		}
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		int steps = Math.max(1, Math.abs(dy) / 10);
		for (int i = 1; i <= steps; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100L * i, MotionEvent.ACTION_MOVE, x, y + dy * i / (float) steps, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100L * steps + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
		return settle();
	}

	public Device back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		} else if (dialog != null && dialog.isShowing()) {
			dialog.onBackPressed();
		} else {
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		return settle();
	}

	/** The file the image picker answers with next. */
	public Device pick(File file) {
		pickedFile = file;
		return this;
	}

	/** Adds a contact with that number to the phone's address book; the contact picker answers with it. */
	public Device contact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		values.put(Phone.SORT_KEY_PRIMARY, name);
		lastContact = app.getContentResolver().insert(Phone.CONTENT_URI, values);
		return this;
	}

	public Device date(String idName, int year, int month, int day) {
		((DatePicker) view(idName)).updateDate(year, month - 1, day);
		return settle();
	}

	/** Drags the seek bar to that value, as a finger does (the change comes from the user). */
	public Device seek(String idName, int progress) {
		ReflectionHelpers.callInstanceMethod(ProgressBar.class, view(idName), "setProgressInternal",
				ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
				ClassParameter.from(boolean.class, false));
		return settle();
	}

	/** Sets the date picker and the time picker of the showing dialog (month 1-based). */
	public Device time(int year, int month, int day, int hour, int minute) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((DatePicker) first(root, DatePicker.class)).updateDate(year, month - 1, day);
		TimePicker picker = (TimePicker) first(root, TimePicker.class);
		picker.setHour(hour);
		picker.setMinute(minute);
		return settle();
	}

	private static View first(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Lets the given time pass on the phone's clock, running what falls due. */
	public Device later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		return settle();
	}

	/** Where the phone is: a fix from the GPS and network providers, a few seconds after the last one. */
	public Device location(double lat, double lng) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			shadowOf(lm).setProviderEnabled(provider, true);
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
		return settle();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	// ---- what the screen shows ----

	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = current();
		sb.append("activity: ").append(top == null ? "none" : top.getClass().getName()).append('\n');
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			sb.append("popup:\n");
			dump(popup.getContentView(), sb, "  ");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("dialog:\n");
			dump(dialog.getWindow().getDecorView(), sb, "  ");
		}
		if (top != null) {
			dump(top.getWindow().getDecorView(), sb, "  ");
		}
		sb.append("toast: ").append(toast()).append('\n');
		return sb.toString();
	}

	private void dump(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
		if (id != null || text) {
			sb.append(indent).append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
			if (v instanceof TextView) {
				sb.append(" \"").append(((TextView) v).getText()).append('"');
				sb.append(" colour #").append(Integer.toHexString(((TextView) v).getCurrentTextColor()));
			}
			if (v instanceof CompoundButton) {
				sb.append(((CompoundButton) v).isChecked() ? " checked" : " unchecked");
			}
			if (!v.isEnabled()) {
				sb.append(" disabled");
			}
			sb.append('\n');
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			// The rows the list has laid out, as the phone shows them.
			for (int i = 0; i < list.getChildCount(); i++) {
				sb.append(indent).append("  [").append(list.getFirstVisiblePosition() + i).append("]\n");
				dump(list.getChildAt(i), sb, indent + "    ");
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb, indent + "  ");
			}
		}
	}
}
