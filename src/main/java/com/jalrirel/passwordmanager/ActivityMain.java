/*
 * The main screen of a password manager: it lists categories and password items, opens an item's
 * detail screen, and opens, edits and deletes categories. The list has three modes, all driven by
 * the shared fields sCategoria and the search text: at top level it shows every category first and
 * then the items returned for the empty category name; inside a category it shows that category's
 * items; while the search box has text it shows matching items from all categories. refreshThread
 * redraws the list from generateData on the UI thread and attaches the click handlers again;
 * onCreate, onResume, each search keystroke, back navigation and every category dialog that
 * changes data call it. The category dialog and the colour dialog share the picked colour through
 * sColor. Pressing back at top level runs the optional backup, read from preferences by
 * refreshPrefs, and then ends the process.
 */
package com.jalrirel.passwordmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ddbb.DBHandler;

import java.util.ArrayList;

public class ActivityMain extends Activity {

	/**
	 * Holds the activity as a Context so that dialogs and toasts built inside anonymous listeners,
	 * where this means the listener, can still use it.
	 */
	private Context cContext;
	/**
	 * Rows currently shown. generateData replaces this list on every refresh and hands the same
	 * object to the adapter, so the click handlers can index it by list position.
	 */
	private ArrayList<Nota> models = new ArrayList<>();
	
	private TextView txtCategoria;
	private EditText txtSearch;
	private ImageButton btnAddItem, btnSettings, btnSearchClear;
	private ListView listvItems;
	private LinearLayout llCategory;
	private AdView mAdView;
	/**
	 * Colour picked for the category being added or edited. newCategory sets its starting value,
	 * the colour dialog overwrites it, and the OK button saves it; only one category dialog at a
	 * time should use it.
	 */
	private String sColor = Constants.COLOR_WHITE;
	/**
	 * Name of the open category. The empty string means top level, and that changes what back, the
	 * add button and generateData do.
	 */
	private String sCategoria = "";
	/**
	 * Colour string of the open category, taken from the folder row when it is opened and used to
	 * tint the header.
	 */
	private String sCategoriaColor = "";
	
    private SharedPreferences prefs;
    /**
     * Loaded by refreshPrefs, which both onCreate and onResume call, so these values are set
     * before the first back press that may read them.
     */
    private boolean bBackUpWhenClosing;
    private String sBackUpFolder;
    
	@Override
	public void onResume(){
		super.onResume();
		// Runs each time the screen comes back to the front, so items, categories and settings
		// changed on other screens are shown again.
		refreshThread();
		refreshPrefs();
	}
	
	@Override
	public void onBackPressed() {
	    try{
	    	// At top level, back leaves the app: the optional backup runs first, then System.exit
	    	// ends the whole process. Inside a category, back only returns to the top-level list.
	    	if(Utils.isNullOrEmpty(sCategoria)){
	    		createBackUp();
	    		finish();
		        System.exit(0);	
	    	}else{
	    		sCategoria = "";
	    		refreshThread();
	    	}
	    }catch(Exception e){e.printStackTrace();}
	    return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{	
			setContentView(R.layout.activity_main);
			
			cContext = this;

			btnAddItem = (ImageButton)findViewById(R.id.fuentes_Anadir);
			btnAddItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// At top level the user first picks whether to add a password or a
						// category. Inside a category, add opens the new-item screen with that
						// category already set.
						if(Utils.isNullOrEmpty(sCategoria)){
					        AlertDialog.Builder builder = new AlertDialog.Builder(cContext);
							builder.setTitle(getResources().getString(R.string.text_new_item));
							builder.setItems(new CharSequence[]
								    {getResources().getString(R.string.text_pswd), 
									 getResources().getString(R.string.text_category)}, 
									 new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) {
											switch(which){ 
												case 0:
													Intent intent = new Intent(ActivityMain.this, ActivityItem.class);
													intent.putExtra("MODE", "NEW");
													// In this branch sCategoria is empty, so the new
													// item starts with no category.
													intent.putExtra("CATEGORY", sCategoria);
													startActivity(intent);
													break;
												case 1:
													// Empty name and colour, so the dialog opens blank
													// with the default red colour.
													newCategory("","",true);
													break;
											}
								    }
									}); 
							builder.create().show();}
						else{
							Intent intent = new Intent(ActivityMain.this, ActivityItem.class);
							intent.putExtra("MODE", "NEW");
							intent.putExtra("CATEGORY", sCategoria);
							startActivity(intent);
						}
					}catch(Exception e){e.printStackTrace();}
				}
			});
			
			/**************************
			 * Settings
			 */
			btnSettings = (ImageButton)findViewById(R.id.fuentes_Settings);
			btnSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Intent intent = new Intent(ActivityMain.this, ActivitySettings.class);
						startActivity(intent);
					}catch(Exception e){e.printStackTrace();}
				}
			});
			
			txtCategoria  = (TextView)findViewById(R.id.fuentes_folders);
			txtCategoria.setText("");

			llCategory = (LinearLayout)findViewById(R.id.source_item_folder);
			llCategory.setBackgroundColor(Color.TRANSPARENT);
			
			txtSearch= (EditText)findViewById(R.id.fuentes_txt_Buscar);
			// Each change to the text rebuilds the whole list. Any non-empty text makes
			// generateData search all items instead of showing the current category.
			txtSearch.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {} 
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
				public void onTextChanged(CharSequence s, int start, int before, int count) { 
					refreshThread(); 
				} 
			});
			
			btnSearchClear = (ImageButton)findViewById(R.id.fuentes_btn_Buscar);
			btnSearchClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				try{	
					// Clearing the text fires the TextWatcher above, which refreshes the list, so
					// no separate refresh call is needed here.
					txtSearch.setText("");
				}catch(Exception e){e.printStackTrace();}
				}
			});
			
			/**************************
			 * Ads
			 */
			loadAd();
			
			// First fill of the list. It runs before refreshPrefs, but the list does not depend on
			// the preferences.
			refreshThread();
			refreshPrefs();
			
			
		}catch(Exception e){e.printStackTrace();}
	
	}
	
	private void refreshPrefs(){
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // Same defaults as ActivitySettings: backup on close is off, into "PasswordManager", when
	    // the settings were never saved.
	    bBackUpWhenClosing = prefs.getBoolean("syncWhenAppClosed", false);
	    sBackUpFolder      = prefs.getString("backupFolder", "PasswordManager");	
	}
	
	/**
	 * Redraws the header and the list through runOnUiThread, so it can be called from any
	 * listener. The list view is looked up again and both click listeners are replaced on every
	 * call.
	 */
	private void refreshThread(){

		runOnUiThread(new Runnable() {
			public void run() {
				try{

					txtCategoria.setText(sCategoria);
					
					// The coloured header bar with the category name is shown only while a
					// category is open.
					if(!Utils.isNullOrEmpty(sCategoria)){
						// A stored colour that does not parse shows red, as newCategory does for an empty one.
						try{
							llCategory.setBackgroundColor(Color.parseColor(sCategoriaColor));
						}catch(Exception e){llCategory.setBackgroundColor(Color.parseColor(Constants.COLOR_RED));}
						llCategory.setVisibility(View.VISIBLE);
					}else{
						llCategory.setBackgroundColor(Color.TRANSPARENT);	
						llCategory.setVisibility(View.GONE);
					}
					
					// Generar datos para el listview
					AdapterItem adapter = new AdapterItem(cContext, generateData());

					// The adapter receives the models list that generateData has just rebuilt, so
					// the positions below match the rows on screen.
					listvItems = (ListView)findViewById(R.id.source_item_lstItems);
					listvItems.setAdapter(adapter); 
					listvItems.setLongClickable(true);
					
					listvItems.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					    public void onItemClick(AdapterView<?> adaptador, final View vista, final int posicion, long id)
					    {
					    	try{
					    		// A password row opens its detail screen by database id. A folder
					    		// row opens that folder: its title becomes sCategoria and the
					    		// value generateData filled from the category's colour column
					    		// becomes the header colour.
					    		if(models.get(posicion).getTipo() == Nota.NotaTipo.Contrasena){
							    	Intent intent = new Intent(ActivityMain.this, ActivityItem.class);
									intent.putExtra("id",String.valueOf(models.get(posicion).getID()));
									startActivity(intent);
					    		}else{
					    			sCategoria    = models.get(posicion).getTitulo();
					    			sCategoriaColor = models.get(posicion).getCuenta();
					    			refreshThread();
					    		}
							}catch(Exception e){e.printStackTrace();}
					    }
					});
					
					listvItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,final int posicion, long id) {
							try{
								// Only folder rows react to a long press, which opens the edit
								// dialog. Returning true uses up the event on every row, so a long
								// press never also counts as a normal click.
								if(models.get(posicion).getTipo() == Nota.NotaTipo.Carpeta){
									newCategory(models.get(posicion).getTitulo(),models.get(posicion).getCuenta(), false);
								}
							}catch(Exception e){e.printStackTrace();}
							return true;
						};
					});
					
				}catch(Exception e){e.printStackTrace();}
			}
		});

	}
	
	/**
	 * Builds the rows for the current mode and stores them in models. Search results use columns 0
	 * to 6, then 9, then 8 of each item row. Column 9 goes through String.valueOf, so a null there
	 * becomes the text "null"; a null in any other of these columns throws, the outer catch stops
	 * the loop, and the rows added so far are still returned.
	 */
	private ArrayList<Nota> generateData() {
		try{
			
			String sSearchFilter = "";
			try{	
				// If the search box cannot be read, the filter stays empty and the list falls back
				// to category mode.
				sSearchFilter = txtSearch.getText().toString();
			}catch(Exception e){e.printStackTrace();}
			
			models = new ArrayList<Nota>();			// Array que se muestra
			
			// A search ignores the open category and shows no folder rows.
			if(!Utils.isNullOrEmpty(sSearchFilter)){
				String[][] array_list2 = DBHandler.dbSource().getAllItems(sSearchFilter);
				if(array_list2 != null && array_list2.length > 0){
					for(int i = 0 ; i< array_list2.length  ; i++){
						models.add(new Nota( Nota.NotaTipo.Contrasena, Integer.valueOf(array_list2[i][0].toString()), 
								array_list2[i][1].toString(), 
								array_list2[i][2].toString(), 
								array_list2[i][3].toString(), 
								array_list2[i][4].toString(),
								array_list2[i][5].toString(),
								array_list2[i][6].toString(),
								String.valueOf(array_list2[i][9]),
								array_list2[i][8].toString()));
					}
				}
			}else{
			
				String[][] categorias = null;
				
				// Folders are listed only at top level and always come before the items. Their id
				// is -1, which is never sent anywhere because only password rows use the id.
				if(Utils.isNullOrEmpty(sCategoria)){
					categorias = DBHandler.dbFolder().getAllCategories();
						if(categorias != null && categorias.length > 0){
							for(int i = 0 ; i< categorias.length  ; i++){
								models.add(new Nota(Nota.NotaTipo.Carpeta, -1,
								categorias[i][0].toString(),
								categorias[i][1].toString(), 						// Color
								"", 
								"",
								"",
								"",
								"",
								""));
						}
					}
				}
				
				// Runs in both cases, so at top level the items stored under the empty category
				// name follow the folders.
				String[][] array_list2 = DBHandler.dbSource().getItemsByCategory(sCategoria);
				if(array_list2 != null && array_list2.length > 0){
					for(int i = 0 ; i< array_list2.length  ; i++){
						models.add(new Nota( Nota.NotaTipo.Contrasena, Integer.valueOf(array_list2[i][0].toString()), 
								array_list2[i][1].toString(), 
								array_list2[i][2].toString(), 
								array_list2[i][3].toString(), 
								array_list2[i][4].toString(),
								array_list2[i][5].toString(),
								array_list2[i][6].toString(),
								String.valueOf(array_list2[i][9]),
								array_list2[i][8].toString()));
					}
				}
			}

		}catch(Exception e){e.printStackTrace();}
		
   		// Returns models even after an exception, so the list may be empty or only partly filled.
   		return models;
    }
	
	/**********************************
	 * Creacion de nueva categoría
	 */
	private void newCategory(final String sName, String colour, final boolean isNew){
		// Add and edit share one dialog. sName is the name the folder had when the dialog opened
		// and is used as the key for both update and delete; isNew chooses insert or update.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		
		final View dialogView = inflater.inflate(R.layout.activity_dialog_folder_new, null);
		
		EditText txtFolder = (EditText) dialogView.findViewById(R.id.ed_dialog_enter_category);
		txtFolder.setText(sName);
		
		/**********************
		 * Color 
		 */
		final Button btnColor = (Button)dialogView.findViewById(R.id.btn_dialog_color);
		// A folder with no stored colour, or one that does not parse, is shown and saved as red
		// unless the user picks another one.
		if(Utils.isNullOrEmpty(colour)){
			sColor = Constants.COLOR_RED;
		}else{
			sColor = colour;
		}
		try{
			btnColor.setBackgroundColor(Color.parseColor(sColor));
		}catch(Exception e){
			sColor = Constants.COLOR_RED;
			btnColor.setBackgroundColor(Color.parseColor(sColor));
		}
		btnColor.setOnClickListener(new View.OnClickListener() { 
				@Override 
				public void onClick(View v) {
					try{
						showEditColorDialog(btnColor);
					}catch(Exception e){e.printStackTrace();}
			}});
        
        dialogBuilder.setView(dialogView);
    	dialogBuilder.setTitle(getResources().getString(R.string.text_category));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int whichButton) { 
    			
    			EditText txtCategory = (EditText) dialogView.findViewById(R.id.ed_dialog_enter_category);
    			// An empty name only shows a toast. The dialog still closes, because AlertDialog
    			// buttons dismiss it, so the user has to open it again.
    			if(Utils.isNullOrEmpty(txtCategory.getText().toString())){
    				Toast.makeText(cContext, getResources().getString(R.string.msg_empty_filed), Toast.LENGTH_LONG).show();
    			}else{
    				
    				String newFolder= txtCategory.getText().toString();
    				
    				// A duplicate name is checked only when adding. Renaming is passed to update
    				// without this check.
    				if(isNew && DBHandler.dbFolder().existRowByName(newFolder)){
    					Toast.makeText(cContext, getResources().getString(R.string.msg_folder_exist), Toast.LENGTH_LONG).show();
    					
    				}else{
	    				// Crear la Categoria
	    				if(isNew && DBHandler.dbFolder().insert(newFolder, sColor)){
	    					Toast.makeText(cContext, getResources().getString(R.string.text_category) + ": " + newFolder , Toast.LENGTH_LONG).show();
	    					refreshThread(); 
	    				}else if(!isNew && DBHandler.dbFolder().update(sName, newFolder, sColor)){
	    					refreshThread();
	    				}
    				}
    			}
    		} 
    	});
    	
    	dialogBuilder.setNeutralButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int whichButton) {}});
    	
    	// Only an existing folder gets a delete button.
    	if(!isNew){
	    	dialogBuilder.setNegativeButton(getResources().getString(R.string.text_delete), new DialogInterface.OnClickListener() { 
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			// Asks for confirmation in a second dialog instead of deleting at once.
	    			showDeleteDialog(sName);
	    		}});
    	}
    	
    	AlertDialog b = dialogBuilder.create();
    	b.show();
	}
	
	private void showDeleteDialog(final String sName){
		try{
	        AlertDialog.Builder builder = new AlertDialog.Builder(cContext);
			builder.setTitle(sName);
			builder.setMessage(getResources().getString(R.string.msg_delete_category_alert));
	    	builder.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() { 
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			try{
	    				// Deletes by the name the folder had when the edit dialog opened, then
	    				// redraws the list.
	    				DBHandler.dbFolder().delete(sName);
	    				refreshThread(); 
	    			}catch(Exception e){e.printStackTrace();}
	    		} 
	    	}); 
	    	
			builder.setNegativeButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() { 
	    		public void onClick(DialogInterface dialog, int whichButton) {}
	    	});
			builder.create().show();
			
		}catch(Exception e){e.printStackTrace();}

	}
	
	/**********************************
	 * Editar el color del item
	 */
	private void showEditColorDialog(final Button btnButton) {

		   // Shows the colour swatches. Picking one writes the colour to sColor, tints the button
		   // passed in so the category dialog shows the choice, and closes only the colour dialog.
		   try{
		   	
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			
			final View dialogView = inflater.inflate(R.layout.activity_dialog_colour, null);
			dialogBuilder.setView(dialogView);
			dialogBuilder.setTitle("Er color");
	       
			Button btnWhite  =  (Button)dialogView.findViewById(R.id.btn_editColor_White);
			Button btnYellow =  (Button)dialogView.findViewById(R.id.btn_editColor_Yellow);
			Button btnOrange =  (Button)dialogView.findViewById(R.id.btn_editColor_Orange);
			Button btnRed    =  (Button)dialogView.findViewById(R.id.btn_editColor_Red);
			
			Button btnGrey   =  (Button)dialogView.findViewById(R.id.btn_editColor_Grey);
			Button btnPink   =  (Button)dialogView.findViewById(R.id.btn_editColor_Pink);
			Button btnPurple =  (Button)dialogView.findViewById(R.id.btn_editColor_Purple);
			Button btnBlue   =  (Button)dialogView.findViewById(R.id.btn_editColor_Blue);
			
			Button btnBlue2     =  (Button)dialogView.findViewById(R.id.btn_editColor_Blue2);
			Button btnBlueGreen =  (Button)dialogView.findViewById(R.id.btn_editColor_BlueGreen);
			Button btnGreen     =  (Button)dialogView.findViewById(R.id.btn_editColor_Green);
			Button btnGreen2    =  (Button)dialogView.findViewById(R.id.btn_editColor_Green2);
			
			btnWhite .setBackgroundColor(Color.parseColor(Constants.COLOR_WHITE));
			btnYellow.setBackgroundColor(Color.parseColor(Constants.COLOR_YELLOW));
			btnOrange.setBackgroundColor(Color.parseColor(Constants.COLOR_ORANGE));
			btnRed   .setBackgroundColor(Color.parseColor(Constants.COLOR_RED));
			btnGrey  .setBackgroundColor(Color.parseColor(Constants.COLOR_GREY2));
			btnPink  .setBackgroundColor(Color.parseColor(Constants.COLOR_PINK));
			btnPurple.setBackgroundColor(Color.parseColor(Constants.COLOR_PURPLE));
			btnBlue  .setBackgroundColor(Color.parseColor(Constants.COLOR_BLUE));
			btnBlue2.setBackgroundColor(Color.parseColor(Constants.COLOR_BLUE2));
			btnBlueGreen.setBackgroundColor(Color.parseColor(Constants.COLOR_BLUEGREEN));
			btnGreen    .setBackgroundColor(Color.parseColor(Constants.COLOR_GREEN));
			btnGreen2   .setBackgroundColor(Color.parseColor(Constants.COLOR_GREEN2));
		
	    	
	    	// The dialog is created before the listeners are attached so that each swatch handler
	    	// can dismiss it.
	    	final AlertDialog b = dialogBuilder.create();
		
			btnWhite.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_WHITE;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
				
			btnYellow.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_YELLOW;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
				
			btnOrange.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_ORANGE;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
				
			btnRed.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_RED;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 

			btnGrey.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_GREY2;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
				
			btnPink.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_PINK;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
				
			btnPurple.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_PURPLE;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
				
			btnBlue.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_BLUE;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
		
			btnBlue2.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_BLUE2;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
		
			btnBlueGreen.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_BLUEGREEN;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
		
			btnGreen.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_GREEN;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
		
			btnGreen2.setOnClickListener(new Button.OnClickListener(){ public void onClick(View v) { 
				sColor = Constants.COLOR_GREEN2;
				btnButton.setBackgroundColor(Color.parseColor(sColor));
				b.dismiss();}}); 
	
		
			b.setMessage("Select color");
	    	b.show();
			
		}catch(Exception e){e.printStackTrace();}
	}
	
	private void loadAd(){
		
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					mAdView  = (AdView) findViewById(R.id.adViewSources2);
					// Registers the test device id with the ad request, so that device receives
					// test ads.
					AdRequest adRequest = new AdRequest.Builder().addTestDevice(Constants.ADMOB_TEST_DEVICE_ID).build();
					mAdView.loadAd(adRequest);
				}catch(Exception e){e.printStackTrace();}
			}
		});
		
	}

	private void createBackUp(){
		 // Uses the flag from the last refreshPrefs call. When the flag is off, back closes the
		 // app without a backup.
		 if(bBackUpWhenClosing) {
			 DBHandler.dbSource().createBackUpDB(sBackUpFolder);
		 }
	}
}
