package com.jp.n7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jp.n7.service.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server once for the test JVM and waits for the app's background work. */
public final class AppTestSupport {
	/**
	 * Static per sandbox, because each Robolectric sandbox loads its own copy of this class.
	 */
	private static StubServer server;

	private AppTestSupport() {
	}

	/**
	 * The server on the port of the string resource server_url. A test class with another
	 * Robolectric configuration runs in a sandbox of its own, with its own copy of this class:
	 * the sandbox that needs the server stops the other sandbox's one and starts its own.
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			// System properties are shared by all sandboxes, and Runnable is a JDK class they all
			// see alike. This lets one sandbox stop another's server.
			Object other = System.getProperties().get("stubserver.stop");
			if (other instanceof Runnable) ((Runnable) other).run();
			try {
				// Must be the port in server_url. Only one server can hold the port, hence the
				// stop above.
				server = StubServer.start(18080);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			System.getProperties().put("stubserver.stop", (Runnable) () -> {
				server.stop();
				// Clears the field of the sandbox that started this server, so its next server()
				// call starts a new one.
				server = null;
			});
		}
		return server;
	}

	/**
	 * Plays the host's part before an activity starts: the stand-in server runs, and binding
	 * MainService hands out the real service's binder, as Android would.
	 */
	public static StubServer host() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, MainService.class);
		// The service must be created so that onBind returns its real binder.
		MainService service = Robolectric.buildService(MainService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(intent));
		return server();
	}

	/** Runs the main looper until the condition holds, while worker threads (HTTP, images) finish. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs the main-thread tasks that worker threads posted; the sleep below gives those
			// threads time.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
