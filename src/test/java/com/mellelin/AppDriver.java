package com.mellelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.mellelin.activity.FoldersActivity;
import com.mellelin.application.TheOldReaderApplication;
import com.mellelin.data.DataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.ReaderServer;

/**
 * Does Android's part, and no more, for the tests and the start: launches the app as the launcher
 * would, against the stand-in server, opens each activity that the app starts, brings back the one
 * below when one finishes, and keeps the intents meant for other apps.
 */
public class AppDriver {
	public static final String EMAIL = "reader@example.com";
	public static final String PASSWORD = "secret";
	private static ReaderServer server;

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Intent> external = new ArrayList<>();

	/** The stand-in server, started once on the port of the setting reader.baseUrl. */
	public static ReaderServer server() {
		if (server == null) {
			try {
				server = ReaderServer.start(URI.create(System.getProperty("reader.baseUrl")).getPort(),
						Paths.get("stubs/server/reader-data.txt"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return server;
	}

	/** Starts the server again on the same port, after a test stopped it. */
	public static void restartServer() {
		server = null;
		server();
	}

	public AppDriver() throws Exception {
		server().reset();
	}

	public AppDriver launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FoldersActivity.class);
		stack.add(Robolectric.buildActivity(FoldersActivity.class, intent).setup());
		settle();
		return this;
	}

	public AppDriver signIn(String email, String password) {
		type(R.id.email, email);
		type(R.id.password, password);
		return click(R.id.loginButton);
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top() {
		return (T) stack.get(stack.size() - 1).get();
	}

	public AppDriver type(int id, String text) {
		((EditText) top().findViewById(id)).setText(text);
		return this;
	}

	public AppDriver click(int id) {
		top().findViewById(id).performClick();
		settle();
		return this;
	}

	public AppDriver tapRow(int listId, int position) {
		ListView list = top().findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
		return this;
	}

	/** The options menu as Android builds it when the user opens it. */
	public Menu menu() {
		Menu menu = new RoboMenu(top());
		top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	public AppDriver menu(int id) {
		MenuItem item = id == android.R.id.home ? new org.robolectric.fakes.RoboMenuItem(id) : menu().findItem(id);
		top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle();
		return this;
	}

	/** Each row of a list as the texts of its visible views: "News | 22". */
	public List<String> rows(int listId) {
		ListView list = top().findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			texts.add(text.getText().length() > 0 || text.getHint() == null ? text.getText().toString()
					: "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The screen: the activity, its title, and its rows or fields. */
	public String screen() {
		Activity top = top();
		StringBuilder out = new StringBuilder(top.getClass().getSimpleName() + ": " + top.getTitle() + "\n");
		View content = top.findViewById(android.R.id.content);
		ListView list = findList(content);
		for (String line : list == null ? texts(content) : rows(list.getId())) {
			out.append("  ").append(line).append('\n');
		}
		return out.toString();
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/**
	 * Runs the app until it has been quiet for a while: no request in flight, no task, no new
	 * activity, no finish.
	 */
	public void settle() {
		long quietSince = System.currentTimeMillis();
		long deadline = quietSince + 15000;
		while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 200) {
			if (step()) {
				quietSince = System.currentTimeMillis();
			}
		}
	}

	/** Runs the app until the condition holds, for at most 15 seconds. */
	public boolean waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	private boolean step() {
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || requestsInFlight();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			open(next);
			return true;
		}
		if (!stack.isEmpty() && top().isFinishing()) {
			closeTop(true);
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().resume();
			}
			return true;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return busy;
	}

	/** Closes the top activity: resumed, or already stopped below one that was closed. */
	private void closeTop(boolean resumed) {
		ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
		(resumed ? top.pause().stop() : top).destroy();
	}

	private static boolean requestsInFlight() {
		try {
			Field client = DataService.class.getDeclaredField("client");
			client.setAccessible(true);
			DataService data = ((TheOldReaderApplication) RuntimeEnvironment.getApplication()).getData();
			return ((ThreadPoolExecutor) ((AsyncHttpClient) client.get(data)).getThreadPool()).getActiveCount() > 0;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void open(Intent intent) {
		if (intent.getComponent() == null) {
			external.add(intent);
			return;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (boolean resumed = true; !stack.isEmpty() && !type.isInstance(top()); resumed = false) {
					closeTop(resumed);
				}
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
					return;
				}
			}
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
