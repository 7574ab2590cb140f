/*
 * Settings screen that exports and imports the database backup in a named folder, keeps that
 * folder name and a sync-on-close flag in the default shared preferences, and opens the password,
 * rating and store screens. Export and the sync checkbox both need external-storage write
 * permission. When it is missing, a request is sent with a code, and onRequestPermissionsResult
 * resumes the export or sets the flag according to that code. Export checks for an existing backup
 * first and asks before replacing it, and after a backup the export summary is refreshed with the
 * date from DBHandler. sBackUpFolder is read once in onCreate and changed by the folder preference
 * listener, so every later backup call uses the latest name.
 */
package com.jalrirel.passwordmanager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import ddbb.DBHandler;

@SuppressWarnings("deprecation")
public class ActivitySettings extends PreferenceActivity {

	// Vriables globales del activity
	private Preference btnImport;
	private Preference btnExport;
	private Preference btnRate;
	private Preference btnMoreApps;
	private Preference btnRestorePassword;
	private Context cContext;
	protected static final int REQUEST_CODE_RESOLUTION = 1;
	/**
	 * Request code that sends the permission result to the export path; it must differ from
	 * PERMISSION_REQUEST_SYNC_CODE so the two flows can be told apart.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;
	private CheckBoxPreference chkSyncWhenClosing;
	/**
	 * Request code that sends the permission result to the sync-on-close path.
	 */
	private static final int PERMISSION_REQUEST_SYNC_CODE = 2;
	/**
	 * Folder name passed to every DBHandler backup, restore and date call in this screen.
	 */
	private String sBackUpFolder;
	private boolean bSyncWhenClosing;
	private SharedPreferences prefs;
	/**
	 * A fresh editor is taken from prefs before each write and committed at once.
	 */
	private SharedPreferences.Editor editor;
	private EditTextPreference txtFolder;
		
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// obtengo mi contexto
		cContext = this;
		// obtengo una referencia a las preferencias
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults used before anything is saved: folder "PasswordManager" and sync turned off.
        sBackUpFolder = prefs.getString("backupFolder", "PasswordManager");
        bSyncWhenClosing = prefs.getBoolean("syncWhenAppClosed", false);
		// pongo la vista
        addPreferencesFromResource(R.xml.activity_settings);
        //obtengo la fecha en la que se realizo el ultimo respaldo o sincronizacion de datos
        String sDate = "";
        // Any failure reading the date leaves sDate empty, so the export summary still shows, only
        // without a date.
        try {
        	sDate = DBHandler.dbSource().getBackUpDate(sBackUpFolder);
        } catch (Exception ex){
        }
        
        // cargar syncWhenClosing
        chkSyncWhenClosing = (CheckBoxPreference) findPreference("syncWhenAppClosed");
        // Makes the checkbox match the stored flag before the listener is attached.
        chkSyncWhenClosing.setChecked(bSyncWhenClosing);
        chkSyncWhenClosing.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		// The checkbox still shows its previous state while this listener runs, so an
        		// unchecked box means the user is turning sync on, which needs storage permission.
        		// Without permission a request with the sync code is sent and the box is kept
        		// unchecked until onRequestPermissionsResult decides.
        		if (!chkSyncWhenClosing.isChecked()){
        			if (checkPermission()){
        				editor = prefs.edit();
                    	editor.putBoolean("syncWhenAppClosed", chkSyncWhenClosing.isChecked()).commit();
	    	        } else {
	    	        	requestPermission(PERMISSION_REQUEST_SYNC_CODE);
	    	        	chkSyncWhenClosing.setChecked(false);
	    	        }
        		} else {
        			editor = prefs.edit();
                	editor.putBoolean("syncWhenAppClosed", chkSyncWhenClosing.isChecked()).commit();
        		}
				// Returning true accepts the change, so the preference also applies newValue.
				return true;
        	}
        });
        
        // fijar texto en los exports, actualizando la fecha de la ultima sincronizacion
		btnExport = findPreference("exportDB");
		// The summary is the long export text, a newline, then the last-sync label, a space and
		// the date, for example "<export text>\n<label> <date>".
		btnExport.setSummary(getResources().getString(R.string.msg_settings_ExportLong) + "\n" +
				getResources().getString(R.string.txtSincronizeLast) + " " + 
				sDate);
		// clic del boton exportar
		btnExport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
	        	try {
					// Without permission the export is not done here; the permission result under
					// PERMISSION_REQUEST_CODE repeats the same backup-or-confirm choice.
					if (!checkPermission()){
						requestPermission(PERMISSION_REQUEST_CODE);
	    	        } else {
	    	        	// verificar que le backup no exista, si existe mostrar aviso de reemplazado
	        	  		if (!DBHandler.dbSource().existBackUp(sBackUpFolder)){
	        				//crear el respaldo de la BD
	        				createBackUpFile();
	        				refreshLastBackUp();
	        			} else {
	        				// An existing backup is replaced only after the user presses OK in
	        				// this dialog.
	        				showConfirmBackUpDialog();
	        			}
	    	        }
	        	} catch (Exception e) {
	        		e.printStackTrace();
				}
	        	// Returns true to mark the click as handled, even when an exception was caught.
	        	return true;
	        }
	    });
		
		// boton para importar
		btnImport = findPreference("importDB");
		btnImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
	        	try{
	        		// The restore prompt appears only when a backup exists in the current backup folder.
	        		if (DBHandler.dbSource().existBackUp(sBackUpFolder)){
		        		showConfirmRestoreDialog();
		        	} else {
		        		// With no backup in the current folder, only a toast is shown and no
		        		// dialog opens.
		        		Toast.makeText(cContext, getResources().getString(R.string.msg_restoreNotFound), Toast.LENGTH_LONG).show();
		        	}
	        	}catch (Exception e) {
	        		e.printStackTrace();
				}
	        	return true;
	        }
	    });
			
		// control para la carpeta del backup
		txtFolder = (EditTextPreference) findPreference("backupFolder");
		txtFolder.setTitle(getResources().getString(R.string.msg_backupFolder));
		txtFolder.setSummary(sBackUpFolder);
		txtFolder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	// The field is updated first so that later export and import calls use the new
            	// folder; the summary and the stored preference follow. The export summary date is
            	// not refreshed here.
            	sBackUpFolder = String.valueOf(newValue);
            	txtFolder.setSummary(sBackUpFolder);
            	editor = prefs.edit();
            	editor.putString("backupFolder", sBackUpFolder).commit();
                return true;
            }
		});
		
		btnRestorePassword = findPreference("restorePassword");
		btnRestorePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
	        	try {
	        		// lanzo el activity para cambiar la contrasena
	    			Intent intent = new Intent(ActivitySettings.this, ActivityRestorePassword.class);
	    			// Opens the screen that sets a new global password.
	    			startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        	return true;
	        }
	    });

		// boton de calificar
		btnRate = findPreference("rate");
		btnRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
	           try{
	                Intent i = new Intent(Intent.ACTION_VIEW);
	                // Opens the app page with ACTION_VIEW; failures such as no app able to handle
	                // the link are caught and printed.
	                i.setData(Uri.parse(Constants.APP_URL));
	                startActivity(i);
	           }catch(Exception e){
	        	   e.printStackTrace();
	           }
	            return true;
	        }
	    });
		
		// boton para mas aplicaiones
		btnMoreApps = findPreference("moreapp");
		btnMoreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
	        	try{
	        		Intent i = new Intent(Intent.ACTION_VIEW);
	        		// Same as the rate button, but opens the store listing URL.
	        		i.setData(Uri.parse(Constants.MARKET_URL));
	        		startActivity(i);
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        	return true;
	        }
	    });
	}
	
	// verificar permisos
	private boolean checkPermission(){
		// check for permission
		int result = ContextCompat.checkSelfPermission(ActivitySettings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // true if permission has been granted
      	return (result == PackageManager.PERMISSION_GRANTED);
	}
	
	// solicitar permisos
	private void requestPermission(int iRequestCode){
		// Asks only for WRITE_EXTERNAL_STORAGE; iRequestCode comes back in
		// onRequestPermissionsResult to choose the follow-up.
		ActivityCompat.requestPermissions(ActivitySettings.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, iRequestCode);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    // Picks the follow-up by the code given to requestPermission; other codes are ignored.
	    switch (requestCode) {
	        case PERMISSION_REQUEST_CODE: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	// as on the export click, an existing backup is only overwritten after the user confirms
	            	if (!DBHandler.dbSource().existBackUp(sBackUpFolder)){
	            		// realizo el respaldo del archivo
	            		createBackUpFile();
	            		refreshLastBackUp();
	            	} else {
	            		showConfirmBackUpDialog();
	            	}
	            } else {
	            	// On denial no backup is made; only a toast is shown.
	            	Toast.makeText(this, getResources().getString(R.string.msg_permission_denied), Toast.LENGTH_LONG).show();
	            }
	            return;
	        }
	        case PERMISSION_REQUEST_SYNC_CODE: {
	            // If request is cancelled, the result arrays are empty.
	            editor = prefs.edit();
	        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	// On grant the flag is stored as true and the box ticked, because the change
	            	// listener left it unchecked while waiting.
	            	editor.putBoolean("syncWhenAppClosed", true).commit();
	            	chkSyncWhenClosing.setChecked(true);
	            } else {
	            	Toast.makeText(this, getResources().getString(R.string.msg_permission_denied), Toast.LENGTH_LONG).show();
	            	// On denial the flag is stored as false and the box stays unchecked.
	            	editor.putBoolean("syncWhenAppClosed", false).commit();
	            	chkSyncWhenClosing.setChecked(false);
	            }
	        	return;
	        }
	    }
	}
	
	// metodo para crear el archivo de backup
	private void createBackUpFile(){
    	// realizo el respaldo de la BD
			try {
				// Maps the result code of createBackUpDB to a message: 0 success, 1 device not
				// found, 2 backup not found, and any other value the generic error. For example, a
				// return of 1 shows msg_deviceNotFound.
				int iValue = DBHandler.dbSource().createBackUpDB(sBackUpFolder);
				String sMsg;
       			if (iValue == 0){
       				sMsg = getResources().getString(R.string.msg_backup);
       			} else if (iValue == 1){
       				sMsg = getResources().getString(R.string.msg_deviceNotFound);
       			} else if (iValue == 2){
       				sMsg = getResources().getString(R.string.msg_restoreNotFound);
       			} else {
       				sMsg = getResources().getString(R.string.msg_error);
       			}				
       			Toast.makeText(cContext, sMsg, Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
	}
	
	// muestra un mensaje si existe un respaldo actualizado de los datos
	private void showConfirmBackUpDialog(){
		// The date of the existing backup is shown so the user can judge whether to replace it.
		String sDate = DBHandler.dbSource().getBackUpDate(sBackUpFolder);
		AlertDialog.Builder dialog = new AlertDialog.Builder(cContext);
   		dialog.setTitle(getResources().getString(R.string.msg_settings_Export));
   		// The message lines are joined with the system line separator, and an empty line separates
   		// the backup date from the replace question.
   		dialog.setMessage(
			getResources().getString(R.string.msg_settings_BackUpExist) + System.getProperty("line.separator") + 
			getResources().getString(R.string.text_date) + ": " + sDate + System.getProperty("line.separator") + 
			System.getProperty("line.separator") + 
			getResources().getString(R.string.msg_settings_BackUpExistReplace) +  System.getProperty("line.separator") +
			getResources().getString(R.string.msg_settings_GenericConfirmation));
   		
   		// opcion SI del dialog
        dialog.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// realizo el respaldo del archivo
	        	createBackUpFile();
        		// OK overwrites the backup and refreshes the summary date; Cancel below does
        		// nothing.
        		refreshLastBackUp();
	        }
         });
       
         // opcion NO del dialog
         dialog.setNegativeButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
	        @Override
	          public void onClick(DialogInterface dialog, int whichButton) {
	          }
      	});
     
        // muestro el dialogo
      	AlertDialog alertDialog = dialog.create();
      	alertDialog.show();
	}
	
	// muestra mensaje para confirmar la importacion
	private void showConfirmRestoreDialog(){
		// A null or empty date switches the dialog to the plain confirmation text.
		String sDate = DBHandler.dbSource().getBackUpDate(sBackUpFolder);
		AlertDialog.Builder dialog = new AlertDialog.Builder(cContext);
		dialog.setTitle(getResources().getString(R.string.msg_settings_Import));
      	// si no hay fecha solo pido la confirmacion
       	if (Utils.isNullOrEmpty(sDate)){
       		dialog.setMessage(getResources().getString(R.string.msg_brestoreConfirm));
       	} else {
       		dialog.setMessage(
				getResources().getString(R.string.msg_backupFileFound) + System.getProperty("line.separator") + 
				getResources().getString(R.string.text_date) + ": " + sDate + System.getProperty("line.separator") + 
				System.getProperty("line.separator") + 
				getResources().getString(R.string.msg_brestoreConfirm));
       	}
     
        // opcion SI del dialogo
        dialog.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// realizo la restauracion de los datos
	        	int iValue = DBHandler.dbSource().restoreDB(sBackUpFolder);
	        	String sMsg;
	        	if (iValue == 0){
	        		sMsg = getResources().getString(R.string.msg_restore);
	       		} else if (iValue == 1){
	       			sMsg = getResources().getString(R.string.msg_deviceNotFound);
	       		} else if (iValue == 2){
	       			sMsg = getResources().getString(R.string.msg_restoreNotFound);
	       		} else {
	       			sMsg = getResources().getString(R.string.msg_error);
	       		}				
	       		Toast.makeText(cContext, sMsg, Toast.LENGTH_LONG).show();
	        }
     	});
     	
        // Opcion NO del dialog
        dialog.setNegativeButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int whichButton) {
	          // Canceled.
	          }
        });
     
        // muestro el dialogo
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
	}
	
	// refrescar ultimo backUp
	private void refreshLastBackUp(){
		// The summary update is posted to the UI thread; when called there already, it runs
		// straight away.
		runOnUiThread(new Runnable() {
	  		public void run() {
				try {
			        //obtengo la fecha en la que se realizo el ultimo respaldo o sincronizacion de datos
			        String sDate = "";
					try {
						// A failed date lookup leaves the date empty instead of skipping the
						// summary update.
						sDate = DBHandler.dbSource().getBackUpDate(sBackUpFolder);
					} catch (Exception e) {
					}
					btnExport.setSummary(getResources().getString(R.string.msg_settings_ExportLong) + "\n" + 
						getResources().getString(R.string.txtSincronizeLast) + " " + 
						sDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
	  		}
		});
	}
	
	// Metodo al reanudar el activity
	@Override
	protected void onResume() {
		// Nothing beyond the base behaviour happens on resume; the summary is refreshed only after
		// a backup.
		super.onResume();
	}
	
	// muestra un mensaje en un toast
	public void showMessage(String message) {
		// Shows the given text as a long toast in this screen.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
