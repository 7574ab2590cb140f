/*
 * Drives ActivityItem end to end: creating, editing and deleting items, their history, camera
 * pictures and the URL button, checking both the screen and what the database holds. Items are
 * reached as a user would, through ActivityMain's list, or by starting ActivityItem directly with
 * a MODE or id extra. Passwords are compared in encrypted form through Utils.Encriptar, so the
 * tests rely on it giving the same output for the same input.
 */
package com.jalrirel.passwordmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.FileOutputStream;

import ddbb.DBHandler;

public class ItemTest extends AppTestBase {

	private static String field(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Spinner folders(ActivityItem item) {
		// The spinner's first entry is "" for no folder, so with one folder setSelection(1) picks
		// it.
		return item.findViewById(R.id.activity_item_categoria);
	}

	/** Taps the item's row in ActivityMain, inside its folder when it has one. */
	private ActivityItem openItem(int id) {
		ActivityMain main = start(ActivityMain.class, new Intent());
		ListView list = main.findViewById(R.id.source_item_lstItems);
		String folder = DBHandler.dbSource().getItem(id).getCategoria();
		// A row matching the id opens the item. A row titled with the item's folder is opened
		// instead, and i becomes -1 so that after i++ the scan restarts at 0 on the folder's
		// contents. If the id is never found nothing is started, and follow fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).getID() == id) {
				clickRow(list, i);
				break;
			} else if (row(list, i).getTitulo().equals(folder)) {
				clickRow(list, i);
				i = -1;
			}
		}
		return follow(main, ActivityItem.class);
	}

	@Test
	public void newItemIsStoredEncryptedInTheChosenFolder() {
		DBHandler.dbFolder().insert("work", Constants.COLOR_BLUE);
		ActivityMain main = start(ActivityMain.class, new Intent());
		click(main, R.id.fuentes_Anadir);
		// Row 0 of the add menu starts a new item, and its folder picker starts on "".
		chooseItem(0);
		ActivityItem item = follow(main, ActivityItem.class);
		assertEquals("", field(item, R.id.txtTitulo));
		assertEquals("", folders(item).getSelectedItem());

		type(item, R.id.txtTitulo, "mail");
		type(item, R.id.txtCuenta, "me@x");
		type(item, R.id.txtContrasena, "secret");
		// Index 1 is "work", the only folder, after the empty entry.
		folders(item).setSelection(1);
		click(item, R.id.btn_Item_save);
		assertEquals(text(R.string.msg_data_saved), toast());
		assertTrue(item.isFinishing());

		// getAllItems("") returns every item; column 1 is the name, 4 the stored password and 9
		// the folder.
		String[][] rows = DBHandler.dbSource().getAllItems("");
		assertEquals(1, rows.length);
		assertEquals("mail", rows[0][1]);
		assertEquals(Utils.Encriptar("secret"), rows[0][4]);
		assertEquals("work", rows[0][9]);
	}

	@Test
	public void addInsideAFolderPresetsIt() {
		DBHandler.dbFolder().insert("Bank", Constants.COLOR_GREEN);
		DBHandler.dbFolder().insert("work", Constants.COLOR_BLUE);
		ActivityMain main = start(ActivityMain.class, new Intent());
		clickRow((ListView) main.findViewById(R.id.source_item_lstItems), 1);
		click(main, R.id.fuentes_Anadir);
		ActivityItem item = follow(main, ActivityItem.class);
		assertEquals("work", folders(item).getSelectedItem());
	}

	@Test
	public void newItemNeedsANameAndAPassword() {
		// MODE=NEW opens an empty form without going through ActivityMain.
		ActivityItem item = start(ActivityItem.class, new Intent().putExtra("MODE", "NEW"));
		// The name is checked first: with only a password given, the empty-name toast shows; after
		// that, with a name given and the password cleared, the empty-password toast shows.
		type(item, R.id.txtContrasena, "secret");
		click(item, R.id.btn_Item_save);
		assertEquals(text(R.string.msg_empty_name), toast());

		type(item, R.id.txtTitulo, "mail");
		type(item, R.id.txtContrasena, "");
		click(item, R.id.btn_Item_save);
		assertEquals(text(R.string.msg_empty_password), toast());
		// Neither refused save wrote a row or closed the screen.
		assertEquals(0, DBHandler.dbSource().numberOfRows());
		assertFalse(item.isFinishing());
	}

	@Test
	public void itemShowsItsValuesAndSaveKeepsTheOldVersion() {
		DBHandler.dbFolder().insert("work", Constants.COLOR_BLUE);
		int id = addItem("mail", "me@x", "secret", "work");
		ActivityItem item = openItem(id);
		assertEquals("mail", field(item, R.id.txtTitulo));
		assertEquals("me@x", field(item, R.id.txtCuenta));
		assertEquals("user", field(item, R.id.txtNombreUsuario));
		assertEquals("secret", field(item, R.id.txtContrasena));
		assertEquals("work", folders(item).getSelectedItem());

		type(item, R.id.txtCuenta, "new@x");
		click(item, R.id.btn_Item_save);
		assertEquals(text(R.string.msg_data_saved), toast());
		Nota saved = DBHandler.dbSource().getItem(id);
		assertEquals("new@x", saved.getCuenta());
		assertEquals(Utils.Encriptar("secret"), saved.getContrasena());
		// Saving copied the previous version into history: one entry, whose column 2 holds the old
		// account.
		String[][] history = DBHandler.dbSource().getItemHist(id);
		assertEquals(1, history.length);
		assertEquals("me@x", history[0][2]);
	}

	@Test
	public void historyListsEarlierVersionsNewestFirst() {
		int id = addItem("mail", "first@x", "one", "");
		// the first version dates from earlier, so the two versions' dates differ
		DBHandler.dbSource().getWritableDatabase().execSQL(
				"update edbePassword set dateModified = ? where id = ?", new Object[]{"2020-01-01 10:00", id});
		ActivityItem item = openItem(id);
		type(item, R.id.txtCuenta, "second@x");
		type(item, R.id.txtContrasena, "two");
		click(item, R.id.btn_Item_save);
		type(item, R.id.txtCuenta, "third@x");
		click(item, R.id.btn_Item_save);

		// Two saves leave two history rows, the states before each save, while the current third@x
		// is not among them; newest first puts second@x at row 0.
		click(item, R.id.btn_Item_hist);
		ActivityHistoric historic = follow(item, ActivityHistoric.class);
		ListView list = historic.findViewById(R.id.source_historic_lstItems);
		assertEquals(2, list.getAdapter().getCount());
		String[] accounts = {row(list, 0).getCuenta(), row(list, 1).getCuenta()};
		assertArrayEquals(new String[]{"second@x", "first@x"}, accounts);
		// Row 1 is built through the history adapter, so its password view shows the decrypted
		// "one" and its date is the value set by the SQL update.
		View oldest = list.getAdapter().getView(1, null, list);
		assertEquals("one", ((TextView) oldest.findViewById(R.id.item_HistPassword)).getText().toString());
		assertEquals("2020-01-01 10:00", ((TextView) oldest.findViewById(R.id.item_HistDate)).getText().toString());
	}

	@Test
	public void deleteAsksThenRemovesTheItemAndItsHistory() {
		int id = addItem("mail", "me@x", "secret", "");
		// This update leaves one history entry, so the delete also has history to remove.
		DBHandler.dbSource().updateItem(id, "mail", "user", "new@x", Utils.Encriptar("secret"), "", "", "");
		ActivityItem item = openItem(id);
		click(item, R.id.btn_Item_delete);
		// Pressing negative keeps the item, and the same button can open the dialog again.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(DBHandler.dbSource().getItem(id));

		click(item, R.id.btn_Item_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(DBHandler.dbSource().getItem(id));
		assertEquals(0, DBHandler.dbSource().getItemHist(id).length);
		assertTrue(item.isFinishing());
	}

	/** Opens the camera from the picture button and writes the photo that it takes. */
	private static IntentForResult takePhoto(ActivityItem item, Bitmap photo) throws Exception {
		// Row 1 of the picture menu starts the camera.
		click(item, R.id.btn_Item_Image);
		chooseItem(1);
		IntentForResult camera = shadowOf(item).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test writes the PNG itself to the path that ActivityItem put in EXTRA_OUTPUT.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return camera;
	}

	@Test
	public void cameraPictureIsStoredShownAndRemoved() throws Exception {
		int id = addItem("mail", "me@x", "secret", "");
		ActivityItem item = openItem(id);
		IntentForResult camera = takePhoto(item, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		// The result carries no data Intent, so the picture can only come from the output file;
		// the 20-pixel widths of the stored and shown bitmaps are compared.
		shadowOf(item).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();

		Bitmap stored = DBHandler.dbSource().getImage(String.valueOf(id));
		ImageView shown = item.findViewById(R.id.item_picture);
		assertEquals(stored.getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// A fresh ActivityMain shows the same picture in the item's row, compared by its 10-pixel
		// height.
		ListView list = start(ActivityMain.class, new Intent()).findViewById(R.id.source_item_lstItems);
		ImageView inList = list.getAdapter().getView(0, null, list).findViewById(R.id.item_picture);
		assertEquals(stored.getHeight(), ((BitmapDrawable) inList.getDrawable()).getBitmap().getHeight());

		click(item, R.id.btn_Item_RemoveImage);
		assertNull(DBHandler.dbSource().getImage(String.valueOf(id)));
	}

	@Test
	public void cameraPictureTakenWhileTheScreenIsRecreatedIsStored() throws Exception {
		int id = addItem("mail", "me@x", "secret", "");
		// Built from an id extra rather than through the list, so that the controller can recreate
		// it.
		ActivityController<ActivityItem> screen = Robolectric.buildActivity(ActivityItem.class,
				new Intent().putExtra("id", String.valueOf(id))).setup();
		IntentForResult camera = takePhoto(screen.get(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));

		// The result reaches the recreated instance with the original request code, so the new
		// instance must still know where the photo was written for the image to be stored.
		screen.recreate().get().onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		idle();
		assertNotNull(DBHandler.dbSource().getImage(String.valueOf(id)));
	}

	@Test
	public void openButtonShowsOnlyWithAUrlAndOpensIt() {
		ActivityItem item = start(ActivityItem.class, new Intent().putExtra("MODE", "NEW"));
		View open = item.findViewById(R.id.btn_Open_Url);
		// The open button stays hidden while txtUrl is empty, shows once it has text, fires
		// ACTION_VIEW with the typed URI and hides again when the field is cleared.
		assertEquals(View.GONE, open.getVisibility());
		type(item, R.id.txtUrl, "https://example.com/login");
		assertEquals(View.VISIBLE, open.getVisibility());
		click(item, R.id.btn_Open_Url);
		Intent view = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/login"), view.getData());
		type(item, R.id.txtUrl, "");
		assertEquals(View.GONE, open.getVisibility());
	}
}
