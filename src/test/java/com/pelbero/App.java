package com.pelbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbero.flip.DatabaseAccessor;

import dalvik.system.CloseGuard;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as its user does: from the launcher activity, through the activities it starts.
 */
final class App {
	static final File DATA = new File("/data/data/com.pelbero");
	static final File STUB_DATA = new File("target/stub-data");
	private static Process stub;
	private static ServerSocket server;
	/** The head of a chunked answer that announces more than the text after it: the connection drops mid-document. */
	static final String CUT = "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nTransfer-Encoding: chunked\r\n\r\nfff\r\n";

	/** Starts the launcher activity on a fresh copy of the database, as after an install. */
	static SplashScreenActivity launch() {
		assertTrue("the app must be pointed at this machine", BuildConfig.SERVER_URL.startsWith("http://127.0.0.1:"));
		// The app keeps its database open while it runs; each new launch here leaves the last one to a leak report.
		CloseGuard.setEnabled(false);
		DATA.mkdirs();
		new File(DATA, "comics.sqlite").delete();
		DatabaseAccessor.dBhandler = null;
		return Robolectric.setupActivity(SplashScreenActivity.class);
	}

	/** Launches, lets the splash animation end and taps the splash. */
	static DashboardActivity dashboard() {
		SplashScreenActivity splash = launch();
		idle(3000);
		splash.findViewById(R.id.spalshLay).performClick();
		return next(DashboardActivity.class);
	}

	/** Opens the activity the app starts next, once it has, which must be of the given type. */
	static <T extends Activity> T next(Class<T> type) {
		await(App::started);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** AsyncTasks work on their own threads: runs the main looper until the condition holds. */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(20_000_000);
		}
	}

	/** A vertical swipe across a reader's page flipper; upwards when toY is above fromY. */
	static void swipe(Activity reader, float fromY, float toY) {
		View flipper = ((ViewGroup) reader.findViewById(R.id.flipViewContainer)).getChildAt(0);
		long time = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** The resource a view's image was loaded from. */
	static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Starts the stub server from stubs/server on the app's server address, with a fresh copy of its data. */
	static void startStub() throws Exception {
		stopStub();
		STUB_DATA.mkdirs();
		for (File file : new File("stubs/server/data").listFiles())
			Files.copy(file.toPath(), new File(STUB_DATA, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		String port = String.valueOf(new URL(BuildConfig.SERVER_URL).getPort());
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java", port,
				STUB_DATA.getPath()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				new URL(BuildConfig.SERVER_URL + "index.jsf").openStream().close();
				return;
			} catch (IOException e) {
				assertTrue("the stub server did not start", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
	}

	static void stopStub() throws Exception {
		if (stub != null)
			stub.destroyForcibly().waitFor();
		if (server != null)
			server.close();
	}

	/** In the stub's place, answers every request on the app's server address with the given raw HTTP response. */
	static void serve(String response) throws Exception {
		stopStub();
		server = new ServerSocket(new URL(BuildConfig.SERVER_URL).getPort(), 50, InetAddress.getByName("127.0.0.1"));
		ServerSocket listening = server;
		new Thread(() -> {
			while (!listening.isClosed())
				try (Socket socket = listening.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					long body = 0;
					for (String line; (line = request.readLine()) != null && !line.isEmpty();)
						if (line.toLowerCase().startsWith("content-length:"))
							body = Long.parseLong(line.substring(15).trim());
					request.skip(body);
					socket.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					// closed by stopStub
				}
		}).start();
	}

	/** Taps the activity's share button and returns the image file that the share chooser is handed. */
	static File share(Activity activity) {
		activity.findViewById(R.id.shareBut).performClick();
		await(App::started);
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File png = new File(Environment.getExternalStorageDirectory(), "sabkcomics.png");
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
		return png;
	}

	/** Whether the app has asked to start an activity that the test has not opened yet. */
	static boolean started() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}
}
