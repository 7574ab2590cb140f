/*
 * Base for the Robolectric UI tests: it resets the database before each test, then offers helpers
 * that start activities, follow the intents they fire, click views and dialog buttons, and read
 * toasts and list rows. Nearly every helper ends by idling the main looper, so posted work such as
 * list refreshes and dialogs has run before the test asserts. List rows are read as Nota through
 * each list's adapter.
 */
package com.jalrirel.passwordmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ddbb.DBHandler;

/** Each test gets a fresh database, bound the way ActivityLogin binds it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void freshDatabase() {
		app = RuntimeEnvironment.getApplication();
		DBHandler.cContext = app;
		// The instance is dropped; tests reach the database afterwards through
		// DBHandler.dbSource() and dbFolder().
		new DBHandler(app);
	}

	protected static void idle() {
		// Runs every task already queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(int id) {
		return app.getString(id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views exist when it
		// is returned.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}

	/** Starts the activity that the given one asked for, checking that it is the expected one. */
	protected static <T extends Activity> T follow(Activity from, Class<T> activity) {
		// getNextStartedActivity consumes the intent; if nothing was started it returns null and
		// getComponent throws, failing the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return start(activity, intent);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
		idle();
	}

	protected static AlertDialog dialog() {
		// The cast fails with ClassCastException if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	protected static void chooseItem(int index) {
		// Picks a row of the latest list dialog; in these tests the add menu's row 0 starts a new
		// item and row 1 opens the new-folder dialog.
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	protected static Nota row(ListView list, int position) {
		return (Nota) list.getAdapter().getItem(position);
	}

	protected static void clickRow(ListView list, int position) {
		// A freshly built row view is passed so the click listener gets a real view; the position
		// doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Stores an item the way ActivityItem saves it and returns its id. */
	protected static int addItem(String name, String account, String password, String category) {
		// The user name is fixed to "user", and the URL and comment are empty.
		DBHandler.dbSource().insertItem(name, "user", account, Utils.Encriptar(password), "", "", category);
		String[][] rows = DBHandler.dbSource().getAllItems(name);
		// Column 0 of the last row returned for that name holds the id as text.
		return Integer.valueOf(rows[rows.length - 1][0]);
	}
}
