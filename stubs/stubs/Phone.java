/*
 * stubs.Phone: the phone's part under Robolectric, for the local start (AppStart) and the tests. It is no
 * part of the app: it launches the screen the app asks for as Android would, pauses and stops the one it
 * covers (and, on back(), brings it back with the result it asked for), runs the main looper and its
 * clock while the app's workers answer, carries an SMS the app sends to the server as the phone network
 * would, turns off the SDK 35 host
 * flag that LocalActivityManager (MainActivity's tabs) trips over under Robolectric, reads back the
 * texts a screen shows, and ends the app's process (its timers) after a test. Its SD card is in; its
 * microphone hears a steady tone at the pace a real one gives its sound, and its player plays a WAV file
 * for as long as its sound lasts. A screen that another hosts (MainActivity's tabs, through
 * LocalActivityManager) has its host as getParent(), as on a phone. Its media store, camera and gallery
 * are stubs.Gallery's.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

public class Phone {
	/** The screen in front; a new screen covers it, so it is paused and stopped (and destroyed if finished). */
	public static ActivityController<? extends Activity> shown;
	/** The screens behind the one in front, the last one just behind it. */
	static final List<ActivityController<? extends Activity>> behind = new ArrayList<ActivityController<? extends Activity>>();
	/** The screens in the order the app showed them. */
	public static final List<String> path = new ArrayList<String>();
	/** Every screen launched since reset(), for endProcess(). */
	static final List<Activity> launched = new ArrayList<Activity>();
	/** Print each screen reached (the start does; tests keep quiet). */
	public static boolean verbose;

	/** A fresh phone: no screen shown yet, and the host flag off. */
	public static void reset() throws Exception {
		shown = null;
		behind.clear();
		path.clear();
		launched.clear();
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery.install();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Parents());
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2) {
					short v = (short) (8000 * Math.sin(i * Math.PI / 36));
					b[offset + i] = (byte) v;
					b[offset + i + 1] = (byte) (v >> 8);
				}
				try {
					Thread.sleep(size / 32); // 16 kHz, 16 bit, mono: 32 bytes a millisecond
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File f = new File(String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource")));
			// The length is reckoned from the file size alone: 44 header bytes and 32 bytes a
			// millisecond. A file that is not there gets 1000 ms. A real player reads the length
			// from the file's header.
			return new ShadowMediaPlayer.MediaInfo(f.isFile() ? (int) Math.max(1, (f.length() - 44) / 32) : 1000, 0);
		});
	}

	/**
	 * ActivityThread.startActivityNow, which LocalActivityManager calls with its host, hands the parent to
	 * Activity.attach (mParent); Robolectric's getParent() answers from its shadow's own field instead, which
	 * nothing sets: each screen gets it before its onCreate.
	 */
	static class Parents implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPreCreated(Activity a, Bundle state) {
			shadowOf(a).setParent(ReflectionHelpers.getField(a, "mParent"));
		}

		public void onActivityCreated(Activity a, Bundle state) {}
		public void onActivityStarted(Activity a) {}
		public void onActivityResumed(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivityStopped(Activity a) {}
		public void onActivitySaveInstanceState(Activity a, Bundle state) {}
		public void onActivityDestroyed(Activity a) {}
	}

	public static Activity launch(Class<? extends Activity> cls) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static Activity launch(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() creates, starts and resumes the new screen before the covered one is paused. On
		// Android, the covered screen's onPause finishes before the new screen's onCreate runs.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		if (shown != null) {
			shown.pause().stop();
			if (shown.get().isFinishing()) {
				shown.destroy();
			} else {
				behind.add(shown);
			}
		}
		shown = controller;
		path.add(cls.getSimpleName());
		launched.add(controller.get());
		if (verbose) {
			System.out.println("[start] screen " + cls.getSimpleName());
			System.out.println(describe(controller.get()));
		}
		return controller.get();
	}

	/**
	 * The app's process ends: the java.util.Timers its screens (and the tabs they host) keep would die with
	 * it, so they are cancelled here, and no timer of one test's app reaches the next test's server.
	 */
	public static void endProcess() {
		for (Activity a : launched) {
			List<Object> screens = new ArrayList<Object>();
			screens.add(a);
			if (a instanceof android.app.ActivityGroup) {
				Map<?, ?> tabs = ReflectionHelpers.getField(((android.app.ActivityGroup) a).getLocalActivityManager(), "mActivities");
				for (Object record : tabs.values()) {
					screens.add(ReflectionHelpers.getField(record, "activity"));
				}
			}
			for (Object screen : screens) {
				for (Class<?> c = screen == null ? Object.class : screen.getClass(); c != Activity.class && c != Object.class; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						if (f.getType() == Timer.class) {
							Timer timer = ReflectionHelpers.getField(screen, f.getName());
							if (timer != null) {
								timer.cancel();
							}
						}
					}
				}
			}
		}
		launched.clear();
	}

	/** Closes the screen in front as Back would, and the phone forgets it. */
	public static void close() {
		if (shown != null) {
			shown.get().finish();
			// Unlike Back on a phone, the screen behind is not brought back or resumed. Nothing is
			// left in front.
			shown.pause().stop().destroy();
			shown = null;
		}
	}

	/**
	 * The screen in front has finished (or Back closes it): the one behind comes to the front, gets the
	 * result when it asked for one, and is returned.
	 */
	public static Activity back() {
		Activity front = shown.get();
		if (!front.isFinishing()) {
			front.finish();
		}
		shown.pause().stop().destroy();
		shown = behind.remove(behind.size() - 1);
		Activity a = shown.get();
		Object asked = ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(
				ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation")),
				"getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, front.getIntent()));
		if ((Integer) ReflectionHelpers.getField(asked, "requestCode") >= 0) {
			shadowOf(a).receiveResult(front.getIntent(), shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
		}
		shown.restart().resume();
		idle();
		return a;
	}

	/** Runs the main looper and its clock until the app starts its next screen, then launches that. */
	public static Activity next(long ms) throws Exception {
		Activity a = nextOrNull(ms);
		if (a == null) {
			throw new IllegalStateException(shown.get().getClass().getSimpleName() + " started no screen:\n"
					+ describe(shown.get()));
		}
		return a;
	}

	public static Activity nextOrNull(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return launch(intent);
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * The phone network: the last SMS the app sent through SmsManager reaches the server from this
	 * phone's line-1 number when the result is Activity.RESULT_OK, and the app's sent-intent fires
	 * with that result.
	 */
	public static void smsSent(StubServer server, int result) throws Exception {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (result == Activity.RESULT_OK) {
			TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.TELEPHONY_SERVICE);
			server.media().sms(String.valueOf(tm.getLine1Number()), sms.getDestinationAddress(), sms.getText());
		}
		sms.getSentIntent().send(RuntimeEnvironment.getApplication(), result, null);
		idle();
	}

	/** Lets the app's workers answer until the condition holds or the time is up. */
	public static boolean waitFor(long ms, java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs the main looper; the camera or the gallery answers the screen in front that asked for it. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		try {
			Intent result = asked == null || shown == null ? null : Gallery.answer(shown.get(), asked);
			if (result != null) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				shown.pause().stop();
				shadowOf(shown.get()).receiveResult(asked, Activity.RESULT_OK, result);
				shown.restart().resume();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts the screen shows, and the rows of its lists. */
	public static String describe(Activity a) {
		StringBuilder out = new StringBuilder();
		walk(a.getWindow().getDecorView(), out, "  ");
		return "[start] " + a.getClass().getSimpleName() + " shows:\n" + out;
	}

	static void walk(View v, StringBuilder out, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			CharSequence hint = v instanceof EditText ? ((EditText) v).getHint() : null;
			if (text.length() > 0 || hint != null) {
				out.append(indent).append(v.getClass().getSimpleName()).append(": ").append(text)
						.append(hint != null ? " (" + hint + ")" : "").append('\n');
			}
		} else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			int rows = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
			out.append(indent).append("list of ").append(rows).append(" rows\n");
			for (int i = 0; i < rows && i < 8; i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (row != null) {
					out.append(indent).append("row ").append(i).append(":\n");
					walk(row, out, indent + "  ");
				}
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				walk(g.getChildAt(i), out, indent);
			}
		}
	}
}
