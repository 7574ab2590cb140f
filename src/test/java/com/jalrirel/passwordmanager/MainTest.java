/*
 * Tests ActivityMain's list: folder rows before loose items, opening a folder and backing out,
 * search, and creating, renaming, recolouring and deleting folders through dialogs, plus the ad
 * banner. Folders live in dbFolder as a name and a colour, and items point to them by name, so the
 * tests check both tables after each dialog.
 */
package com.jalrirel.passwordmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.lang.reflect.Field;

import ddbb.DBHandler;

public class MainTest extends AppTestBase {

	private ActivityMain main() {
		return start(ActivityMain.class, new Intent());
	}

	private static ListView list(ActivityMain main) {
		return main.findViewById(R.id.source_item_lstItems);
	}

	/**
	 * Titles are read in adapter order, which is the order shown.
	 */
	private static String[] titles(ActivityMain main) {
		ListView list = list(main);
		String[] titles = new String[list.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = row(list, i).getTitulo();
		}
		return titles;
	}

	private static String rowText(ListView list, int position, int id) {
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsFoldersThenLooseItemsByNameAndOpensAFolder() {
		DBHandler.dbFolder().insert("work", Constants.COLOR_BLUE);
		DBHandler.dbFolder().insert("Bank", Constants.COLOR_GREEN);
		addItem("zeta", "z@x", "p", "");
		addItem("Beta", "b@x", "p", "");
		addItem("alpha", "a@x", "p", "");
		addItem("mail", "m@x", "p", "work");
		ActivityMain main = main();
		ListView list = list(main);

		// Folders come first, then items with no folder, each sorted ignoring case: a
		// case-sensitive order would put "Beta" before "alpha". The item "mail", inside work, is
		// absent from the top level.
		assertArrayEquals(new String[]{"Bank", "work", "alpha", "Beta", "zeta"}, titles(main));
		assertEquals(Nota.NotaTipo.Carpeta, row(list, 1).getTipo());
		// A folder row's account line shows its item count followed by the text_items string.
		assertEquals("1 " + text(R.string.text_items), rowText(list, 1, R.id.item_NewsAccount));
		assertEquals(Color.parseColor(Constants.COLOR_BLUE),
				((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
		assertEquals("a@x", rowText(list, 2, R.id.item_NewsAccount));

		clickRow(list, 1);
		assertArrayEquals(new String[]{"mail"}, titles(main));
		View bar = main.findViewById(R.id.source_item_folder);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(Color.parseColor(Constants.COLOR_BLUE), ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals("work", ((TextView) main.findViewById(R.id.fuentes_folders)).getText().toString());

		// Back inside a folder returns to the top level rather than leaving: the five rows return
		// and the folder bar hides.
		main.onBackPressed();
		idle();
		assertEquals(5, titles(main).length);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void folderWithAnEmptyOrUnreadableColourOpensAndEditsInRed() {
		// One empty colour and one that Color.parseColor cannot read; "old" sorts first, so it is
		// row 0.
		DBHandler.dbFolder().insert("old", "");
		DBHandler.dbFolder().insert("work", "#xyz");
		addItem("mail", "m@x", "p", "old");
		ActivityMain main = main();
		ListView list = list(main);

		clickRow(list, 0);
		assertArrayEquals(new String[]{"mail"}, titles(main));
		View bar = main.findViewById(R.id.source_item_folder);
		assertEquals(Color.parseColor(Constants.COLOR_RED), ((ColorDrawable) bar.getBackground()).getColor());

		main.onBackPressed();
		idle();
		list = list(main);
		// The listener is called directly with a null view on row 1, "work". The edit dialog is
		// prefilled with the name, and OK without a swatch saves red in place of "#xyz".
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		idle();
		assertEquals("work", ((EditText) dialog().findViewById(R.id.ed_dialog_enter_category)).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Constants.COLOR_RED, colourOf("work"));
	}

	@Test
	public void searchListsItemsByNameOrAccountAndClearRestoresTheList() {
		DBHandler.dbFolder().insert("work", Constants.COLOR_BLUE);
		addItem("Gmail", "me@x", "p", "work");
		addItem("bank", "bank@mail.com", "p", "");
		addItem("shop", "s@x", "p", "");
		ActivityMain main = main();

		type(main, R.id.fuentes_txt_Buscar, "MAIL");
		assertArrayEquals(new String[]{"bank", "Gmail"}, titles(main));

		// The search button clears the field and brings back the top-level list, folder first.
		click(main, R.id.fuentes_btn_Buscar);
		assertEquals("", ((EditText) main.findViewById(R.id.fuentes_txt_Buscar)).getText().toString());
		assertArrayEquals(new String[]{"work", "bank", "shop"}, titles(main));
	}

	private EditText openNewFolderDialog(ActivityMain main) {
		click(main, R.id.fuentes_Anadir);
		chooseItem(1);
		// Row 1 of the add menu opens the new-folder dialog.
		return dialog().findViewById(R.id.ed_dialog_enter_category);
	}

	private String colourOf(String folder) {
		// Column 0 is the folder name and column 1 its colour; null is returned when no folder has
		// that name.
		for (String[] row : DBHandler.dbFolder().getAllCategories()) {
			if (row[0].equals(folder)) {
				return row[1];
			}
		}
		return null;
	}

	/** Picks a swatch from the open folder dialog's colour button, then presses its OK. */
	private static void pickColour(int swatch) {
		// The folder dialog is kept in a variable because the colour button opens a second dialog
		// that becomes the latest, and OK must then be pressed on the folder dialog itself.
		AlertDialog folder = dialog();
		folder.findViewById(R.id.btn_dialog_color).performClick();
		idle();
		dialog().findViewById(swatch).performClick();
		idle();
		folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void newFolderTakesTheChosenSwatchOrRed() {
		ActivityMain main = main();
		openNewFolderDialog(main).setText("Home");
		pickColour(R.id.btn_editColor_Green);
		assertEquals(Constants.COLOR_GREEN, colourOf("Home"));

		openNewFolderDialog(main).setText("Other");
		// Without a swatch, the new folder is saved in red.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Constants.COLOR_RED, colourOf("Other"));
		assertArrayEquals(new String[]{"Home", "Other"}, titles(main));
	}

	@Test
	public void newFolderRefusesAnEmptyOrExistingName() {
		DBHandler.dbFolder().insert("Home", Constants.COLOR_BLUE);
		ActivityMain main = main();
		// A name of only whitespace is refused with the empty-field toast.
		openNewFolderDialog(main).setText(" ");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.msg_empty_filed), toast());

		openNewFolderDialog(main).setText("Home");
		press(DialogInterface.BUTTON_POSITIVE);
		// An existing name is refused, and the first folder's colour and the folder count stay as
		// they were.
		assertEquals(text(R.string.msg_folder_exist), toast());
		assertEquals(Constants.COLOR_BLUE, colourOf("Home"));
		assertEquals(1, DBHandler.dbFolder().numberOfRows());
	}

	@Test
	public void longPressRenamesRecoloursAndDeletesAFolderAndItsItemsFollow() {
		DBHandler.dbFolder().insert("work", Constants.COLOR_BLUE);
		int id = addItem("mail", "m@x", "p", "work");
		ActivityMain main = main();
		ListView list = list(main);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		idle();
		EditText name = dialog().findViewById(R.id.ed_dialog_enter_category);
		assertEquals("work", name.getText().toString());
		name.setText("job");
		pickColour(R.id.btn_editColor_Pink);
		assertEquals(Constants.COLOR_PINK, colourOf("job"));
		// The rename replaces the folder row rather than adding one, and the item inside moves to
		// the new name.
		assertEquals(null, colourOf("work"));
		assertEquals("job", DBHandler.dbSource().getItem(id).getCategoria());

		list = list(main);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		idle();
		// Negative and then positive on the latest dialog delete the folder; its item falls back
		// to "" and shows as a loose row.
		press(DialogInterface.BUTTON_NEGATIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DBHandler.dbFolder().numberOfRows());
		assertEquals("", DBHandler.dbSource().getItem(id).getCategoria());
		assertArrayEquals(new String[]{"mail"}, titles(main));
	}

	@Test
	public void bannerGetsAnAdRequest() throws Exception {
		AdView banner = main().findViewById(R.id.adViewSources2);
		// A private AdView field named request, read by reflection, must be set once the activity
		// has started.
		Field request = AdView.class.getDeclaredField("request");
		request.setAccessible(true);
		assertNotNull(request.get(banner));
	}
}
