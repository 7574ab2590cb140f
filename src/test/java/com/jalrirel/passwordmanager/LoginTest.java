/*
 * Checks ActivityLogin and the master-password change screen. The master password is kept through
 * DBHandler.dbSource() in Utils.Encriptar form, and "" means none has been set yet, so the first
 * accepted entry sets it. The change screen is reached from the settings' restorePassword
 * preference.
 */
package com.jalrirel.passwordmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Test;

import ddbb.DBHandler;

public class LoginTest extends AppTestBase {

	private ActivityLogin login() {
		return start(ActivityLogin.class, new Intent());
	}

	private void enter(ActivityLogin login, String password) {
		type(login, R.id.login_txtContrasena, password);
		click(login, R.id.login_btnEnter);
	}

	@Test
	public void firstStartStoresTheMasterPasswordEncrypted() {
		ActivityLogin login = login();
		// A single space counts as empty: the empty-password toast shows, nothing starts and the
		// stored value stays "".
		enter(login, " ");
		assertEquals(text(R.string.msg_empty_password), toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", DBHandler.dbSource().getGlobalPassword());

		enter(login, "1234");
		String stored = DBHandler.dbSource().getGlobalPassword();
		assertEquals(Utils.Encriptar("1234"), stored);
		assertNotEquals("1234", stored);
		// follow also asserts that the started intent targets ActivityMain.
		follow(login, ActivityMain.class);

		// back on the same login screen, the password just set is the one it takes
		enter(login, "9999");
		assertEquals(text(R.string.msg_wrong_password), toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused attempt leaves the stored value untouched.
		assertEquals(stored, DBHandler.dbSource().getGlobalPassword());
	}

	@Test
	public void loginTakesOnlyTheStoredPasswordAndTheEyeShowsIt() {
		DBHandler.dbSource().setGlobalPassword(Utils.Encriptar("1234"));
		ActivityLogin login = login();
		EditText field = login.findViewById(R.id.login_txtContrasena);

		enter(login, "4321");
		assertEquals(text(R.string.msg_wrong_password), toast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The eye button toggles between HideReturnsTransformationMethod, which shows the text,
		// and PasswordTransformationMethod, so two clicks return to hidden.
		click(login, R.id.login_btn_ShowPsw);
		assertTrue(field.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(login, R.id.login_btn_ShowPsw);
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);

		enter(login, "1234");
		follow(login, ActivityMain.class);
	}

	private ActivityRestorePassword openChangePassword() {
		ActivitySettings settings = start(ActivitySettings.class, new Intent());
		((PreferenceActivity) settings).findPreference("restorePassword").performClick(settings.getPreferenceScreen());
		return follow(settings, ActivityRestorePassword.class);
	}

	private void change(ActivityRestorePassword screen, String password, String confirmation) {
		type(screen, R.id.restore_txtContrasena, password);
		type(screen, R.id.restore_txtContrasenaConfirmar, confirmation);
		click(screen, R.id.restore_btnEnter);
	}

	@Test
	public void changedMasterPasswordIsTheOneLoginTakes() {
		DBHandler.dbSource().setGlobalPassword(Utils.Encriptar("1234"));
		ActivityRestorePassword screen = openChangePassword();
		change(screen, "5678", "5678");
		assertEquals(text(R.string.msg_password_changed), toast());
		// A successful change toasts and finishes the screen.
		assertTrue(screen.isFinishing());
		assertEquals(Utils.Encriptar("5678"), DBHandler.dbSource().getGlobalPassword());

		// A fresh login screen must then refuse 1234 and accept 5678.
		ActivityLogin login = login();
		enter(login, "1234");
		assertEquals(text(R.string.msg_wrong_password), toast());
		enter(login, "5678");
		follow(login, ActivityMain.class);
	}

	@Test
	public void changePasswordRefusesEachInvalidEntry() {
		DBHandler.dbSource().setGlobalPassword(Utils.Encriptar("1234"));
		ActivityRestorePassword screen = openChangePassword();
		// Each row holds the new password, its confirmation and the name of the expected toast
		// string. Of the lengths tried, 3 and 5 are refused while 4 passes in the previous test,
		// and reusing the current 1234 is refused as equal.
		String[][] cases = {
				{"", "5678", "msg_empty_password"},
				{"567", "567", "msg_password_length"},
				{"56789", "56789", "msg_password_length"},
				{"5678", "5679", "msg_password_not_equals"},
				{"1234", "1234", "msg_password_equals"}};
		for (String[] c : cases) {
			change(screen, c[0], c[1]);
			// The string id is looked up by name at run time so the table can hold names; c[2]
			// also serves as the assertion message.
			int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
			assertEquals(c[2], text(id), toast());
		}
		// After all five refusals the stored password is unchanged and the screen is still open,
		// so every case ran on the same screen.
		assertEquals(Utils.Encriptar("1234"), DBHandler.dbSource().getGlobalPassword());
		assertTrue(!screen.isFinishing());
	}
}
