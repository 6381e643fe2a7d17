package com.bellenor.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/** Starts the server replacement once and points the app at it; waits for the app's workers. */
public abstract class AppTestSupport {

	protected static AppServer server;

	protected static synchronized void startServer() throws IOException {
		if (server == null)
			server = new AppServer(0);
		System.setProperty("ddup.server", "http://localhost:" + server.getPort() + "/");
	}

	/** Runs the main looper until the condition holds; the app's workers post their answers there. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}
}
