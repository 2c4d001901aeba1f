/*
 * Renders the app once for viewing rather than asserting anything. The settings activity and one
 * bound MainWidget are driven through the same looper and service calls the other tests use. Each
 * view is then laid out at a fixed pixel size, drawn into an ARGB_8888 bitmap and saved as a PNG.
 */
package cz.garberix.jakub.clockq;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import cz.garberix.jakub.clockq.widget.MainWidget;
import cz.garberix.jakub.clockq.widget.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

import weather.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app with Robolectric as the host (mvn test -Dtest=StartApp). It starts the
 * weather stand-in, opens the settings screen, adds one widget as a home screen does, delivers one
 * minute tick and writes PNGs of the screen and the widget under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = WeatherServer.start(0);
		// The proxy properties send the app's plain HTTP weather requests to the local server on
		// its random port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		ActivityController<SettingsApp> controller = Robolectric.buildActivity(SettingsApp.class).setup();
		SettingsApp app = controller.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager shadowManager = shadowOf(manager);
		ComponentName provider = new ComponentName(app, MainWidget.class);
		int id = 1;
		// Binding only registers the id; the update broadcast that carries the id is what makes
		// MainWidget build and push its view.
		shadowManager.bindAppWidgetId(id, provider);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Runs one UpdateService command, the component the minute alarm targets, so the widget
		// shows a tick's redraw.
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		System.out.println("Settings screen: " + write(app.getWindow().getDecorView(), 480, 800, "settings.png"));
		System.out.println("Widget: " + write(shadowManager.getViewFor(id), 414, 258, "widget.png"));
		// Takes the activity through its lifecycle to the end before stopping the server with no
		// delay.
		controller.pause().stop().destroy();
		server.stop(0);
	}

	/**
	 * EXACTLY measure specs force the view to exactly width by height whatever its layout params.
	 * The view is laid out at the origin and drawn into a bitmap of that size. The PNG goes under
	 * target relative to the working directory, and its absolute path is returned for printing.
	 */
	private static String write(View v, int width, int height, String name) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target", name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}
}
