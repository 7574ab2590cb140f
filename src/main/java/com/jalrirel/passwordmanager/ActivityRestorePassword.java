package com.jalrirel.passwordmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ddbb.DBHandler;

/**
 * Screen for setting a new global password: it checks both entries, then stores the new value
 * encrypted and closes.
 */
public class ActivityRestorePassword extends Activity {

	// controles de la vista
	private EditText txtContrasena;
	private EditText txtContrasenaConfirmar;
	private Button btnEnter;
	private Context cContext;
	private String sPassword = "";
	

	// Metodo al crear el activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {	
			// obtengo la vista del XML
			setContentView(R.layout.activity_restore_password);
			
			// obtengo el contexto de la actividad
			cContext = this;
			
			// Obtengo una instancia de la BD
			DBHandler.cContext = getApplicationContext();
			// The static context is assigned before instance() is called, so the handler is set up
			// with the application context, which outlives this activity.
			DBHandler.instance();
			
			// boton para establecer la nueva contraseña
			btnEnter = (Button)findViewById(R.id.restore_btnEnter);
			// The listener can read txtContrasena before those fields are assigned below, because
			// clicks are only dispatched after onCreate has returned.
			btnEnter.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 try {
		        		 String sNewPass = txtContrasena.getText().toString();
		        		 String sNewPassConf = txtContrasenaConfirmar.getText().toString();
		        		 
		        		 // valido que las contasenias no esten vacias
		 				if (Utils.isNullOrEmpty(sNewPass) || Utils.isNullOrEmpty(sNewPassConf)){
		 					Toast.makeText(cContext, getResources().getString(R.string.msg_empty_password), Toast.LENGTH_LONG).show();
		 				} else {
		 					// Only the length is checked here: exactly 4 characters, so "123" and
		 					// "12345" are both rejected.
		 					if (sNewPass.length() != 4){
		 						// valido que la contrasena tenga 4 digitos
		 						Toast.makeText(cContext, getResources().getString(R.string.msg_password_length), Toast.LENGTH_LONG).show();
		 					}  else {
		 						// valido que la contrasena sea igual en las dos cajas de texto
		 						if (!sNewPass.equals(sNewPassConf)){
		 							Toast.makeText(cContext, getResources().getString(R.string.msg_password_not_equals), Toast.LENGTH_LONG).show();
				 				} else {
				 					// valido que las nueva contrasena no sea IGUAL a la actual
				 					if (sNewPass.equals(sPassword)){
			 							Toast.makeText(cContext, getResources().getString(R.string.msg_password_equals), Toast.LENGTH_LONG).show();
					 				} else {		 							
			 							// si pasa las validaciones actualizo la constrasena
			 							DBHandler.dbSource().setGlobalPassword(Utils.Encriptar(sNewPass));
			 							// informoal usuario que todo salio Ok y salgo del Activity
			 							Toast.makeText(cContext, getResources().getString(R.string.msg_password_changed), Toast.LENGTH_LONG).show();
			 							finish();
						 			}
		 						}
		 					}
		 				}
					} catch (Exception e) {
						// A failure while saving is only logged, and the screen stays open.
						e.printStackTrace();
					}
		         }
		       });
				
			// cajas de texto
			txtContrasena = (EditText)findViewById(R.id.restore_txtContrasena);
			// cambio el Text a puntos
			txtContrasena.setTransformationMethod(
					PasswordTransformationMethod.getInstance());
			// pongo el foco en este control
			txtContrasena.requestFocus();
			txtContrasenaConfirmar = (EditText)findViewById(R.id.restore_txtContrasenaConfirmar);
			// cambio el Text a puntos
			txtContrasenaConfirmar.setTransformationMethod(
					PasswordTransformationMethod.getInstance());
			
			// Obtengo la contrasena global
			sPassword = Utils.Desencriptar(DBHandler.dbSource().getGlobalPassword());
			
			
		}catch (Exception e) {
  			e.printStackTrace();
  		}
	}
	
}
