/*
 * Exercises ActivitySettings: export and import of the database file under external storage, the
 * backup folder preference, the sync-on-close checkbox tied to the storage permission, the store
 * links, and the backup written when back is pressed at ActivityMain's top level. Permission
 * grants are set on the shadow application, and results are delivered by calling
 * onRequestPermissionsResult directly.
 */
package com.jalrirel.passwordmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import ddbb.DBHandler;

public class SettingsTest extends AppTestBase {
	/**
	 * Single-element arrays in the shape that onRequestPermissionsResult takes.
	 */
	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
	private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

	private ActivitySettings settings() {
		return start(ActivitySettings.class, new Intent());
	}

	private static void tap(ActivitySettings settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		idle();
	}

	private void grantStorage() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static File backup(String folder) {
		// The backup sits at <external storage>/<folder>/PasswordManager.db, where the folder is
		// "PasswordManager" unless it has been changed.
		return new File(Environment.getExternalStorageDirectory(), folder + "/PasswordManager.db");
	}

	private static String[] itemNames() {
		String[][] rows = DBHandler.dbSource().getAllItems("");
		String[] names = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			names[i] = rows[i][1];
		}
		return names;
	}

	@Test
	public void exportAsksForStorageThenWritesTheBackupAndReplacesItOnlyWhenConfirmed() throws Exception {
		addItem("mail", "me@x", "p", "");
		ActivitySettings settings = settings();
		tap(settings, "exportDB");
		// Without the permission, the tap only requests storage and writes no file.
		PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
		assertArrayEquals(STORAGE, request.requestedPermissions);
		assertFalse(backup("PasswordManager").exists());

		grantStorage();
		// Delivering GRANTED carries the export through: a toast, a non-empty file and a summary
		// ending with the backup date.
		settings.onRequestPermissionsResult(request.requestCode, STORAGE, GRANTED);
		idle();
		assertEquals(text(R.string.msg_backup), toast());
		assertTrue(backup("PasswordManager").length() > 0);
		String summary = settings.findPreference("exportDB").getSummary().toString();
		assertTrue(summary, summary.endsWith(DBHandler.dbSource().getBackUpDate("PasswordManager")));

		// With a backup already present the export asks first, and negative leaves the 3-byte
		// "old" file.
		Files.write(backup("PasswordManager").toPath(), "old".getBytes());
		tap(settings, "exportDB");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, backup("PasswordManager").length());
		tap(settings, "exportDB");
		press(DialogInterface.BUTTON_POSITIVE);
		// Positive replaces the backup with a copy the same length as the live database file.
		assertEquals(new File(DBHandler.dbSource().getReadableDatabase().getPath()).length(),
				backup("PasswordManager").length());
	}

	@Test
	public void exportGrantedLaterStillAsksBeforeReplacingABackup() throws Exception {
		// The folder is created so that an old backup can be written before the screen exists.
		backup("PasswordManager").getParentFile().mkdirs();
		Files.write(backup("PasswordManager").toPath(), "old".getBytes());
		ActivitySettings settings = settings();
		tap(settings, "exportDB");
		grantStorage();
		settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode, STORAGE, GRANTED);
		idle();
		// Even when the grant arrives later, the existing 3-byte file is kept until the
		// confirmation's positive button is pressed.
		assertEquals(3, backup("PasswordManager").length());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(backup("PasswordManager").length() > 3);
	}

	@Test
	public void exportRefusedStorageWritesNothing() {
		ActivitySettings settings = settings();
		tap(settings, "exportDB");
		// Storage is never granted here and DENIED is delivered: the denial toast shows and no
		// file appears.
		settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode, STORAGE, DENIED);
		assertEquals(text(R.string.msg_permission_denied), toast());
		assertFalse(backup("PasswordManager").exists());
	}

	@Test
	public void importWithoutBackupSaysSoElseRestoresAfterConfirming() {
		// The permission is held but there is no backup, so import toasts not-found instead of
		// asking.
		grantStorage();
		ActivitySettings settings = settings();
		tap(settings, "importDB");
		assertEquals(text(R.string.msg_restoreNotFound), toast());

		addItem("alpha", "a@x", "p", "");
		addItem("beta", "b@x", "p", "");
		// With the permission already held, the export runs at once, without a request.
		tap(settings, "exportDB");
		addItem("gamma", "c@x", "p", "");
		tap(settings, "importDB");
		String date = DBHandler.dbSource().getBackUpDate("PasswordManager");
		// The confirmation message names the backup's date.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains(date));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, itemNames().length);

		tap(settings, "importDB");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.msg_restore), toast());
		// Restoring drops gamma, which was added after the export.
		assertArrayEquals(new String[]{"alpha", "beta"}, itemNames());
	}

	private static void changeFolder(ActivitySettings settings, String folder) {
		EditTextPreference pref = (EditTextPreference) settings.findPreference("backupFolder");
		// The change listener is called directly with the new value, the way the dialog's OK would
		// call it.
		pref.getOnPreferenceChangeListener().onPreferenceChange(pref, folder);
	}

	@Test
	public void backupFolderIsUsedByExportAndImport() {
		grantStorage();
		ActivitySettings settings = settings();
		changeFolder(settings, "bk");
		assertEquals("bk", settings.findPreference("backupFolder").getSummary());
		tap(settings, "exportDB");
		assertTrue(backup("bk").exists());
		assertFalse(backup("PasswordManager").exists());
		// getDBCopy gives the same path as backup() for any folder name.
		assertEquals(backup("copy"), DBHandler.dbSource().getDBCopy("copy"));

		// A new settings screen still uses "bk": import finds the backup and shows its
		// confirmation instead of the not-found toast.
		settings = settings();
		tap(settings, "importDB");
		assertEquals(text(R.string.msg_settings_Import), shadowOf(dialog()).getTitle());
	}

	@Test
	public void syncOnCloseNeedsTheStoragePermission() {
		ActivitySettings settings = settings();
		CheckBoxPreference sync = (CheckBoxPreference) settings.findPreference("syncWhenAppClosed");
		assertFalse(sync.isChecked());
		// The box starts unchecked, and tapping it without the permission requests storage.
		tap(settings, "syncWhenAppClosed");
		PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
		assertArrayEquals(STORAGE, request.requestedPermissions);

		settings.onRequestPermissionsResult(request.requestCode, STORAGE, DENIED);
		assertEquals(text(R.string.msg_permission_denied), toast());
		assertFalse(sync.isChecked());
		// The default true means a false read can only come from a stored false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("syncWhenAppClosed", true));

		// The same request code, delivered later as GRANTED, checks the box; the default false
		// means the true read was stored.
		settings.onRequestPermissionsResult(request.requestCode, STORAGE, GRANTED);
		assertTrue(sync.isChecked());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("syncWhenAppClosed", false));
	}

	@Test
	public void storeLinksOpenTheAppAndTheMakersPages() {
		ActivitySettings settings = settings();
		tap(settings, "rate");
		assertEquals(Uri.parse(Constants.APP_URL), shadowOf(settings).getNextStartedActivity().getData());
		tap(settings, "moreapp");
		Intent more = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse(Constants.MARKET_URL), more.getData());
	}

	/** Presses back at ActivityMain's top level, with System.exit kept from ending the tests. */
	private static ActivityMain backFromMain() {
		ActivityMain main = start(ActivityMain.class, new Intent());
		SecurityManager previous = System.getSecurityManager();
		// checkPermission allows everything, so installing and later restoring the manager is not
		// itself refused, while checkExit throws so that System.exit cannot stop the JVM running
		// the tests.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onBackPressed();
		} finally {
			// The previous manager is restored even if back throws.
			System.setSecurityManager(previous);
		}
		return main;
	}

	@Test
	public void backAtTopLevelWritesTheBackupWhenSyncIsOn() {
		grantStorage();
		addItem("alpha", "a@x", "p", "");
		ActivitySettings settings = settings();
		tap(settings, "syncWhenAppClosed");
		changeFolder(settings, "bk");

		// With sync on and the folder set to "bk", back at the top level finishes the activity and
		// writes the backup there, which a new settings screen then offers to import.
		assertTrue(backFromMain().isFinishing());
		assertTrue(backup("bk").exists());
		settings = settings();
		tap(settings, "importDB");
		assertEquals(text(R.string.msg_settings_Import), shadowOf(dialog()).getTitle());
	}

	@Test
	public void backupOnCloseIsOffUntilSwitchedOn() {
		grantStorage();
		assertTrue(backFromMain().isFinishing());
		// With sync never switched on, nothing at all is written under external storage.
		assertEquals(0, Environment.getExternalStorageDirectory().list().length);
		assertFalse(((CheckBoxPreference) settings().findPreference("syncWhenAppClosed")).isChecked());
	}
}
