/*
 * Guards entry to the app with one global password. onCreate points DBHandler at the application
 * context, wires the buttons, then loads the stored password through getGlobalPassword and
 * Utils.Desencriptar into sPassword. When Enter is pressed and sPassword is empty, this is first
 * use: the typed text is stored through Utils.Encriptar and accepted. Otherwise the typed text
 * must match sPassword exactly before ActivityMain starts.
 */
package com.jalrirel.passwordmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import ddbb.DBHandler;

public class ActivityLogin extends Activity {
	private EditText txtContrasena;
	private Button btnEnter;
	private ImageButton btnShowPassword;
	private boolean bHidePsw;
	private Context cContext;
	/**
	 * Plain text of the stored password. Empty means none has been set, and it stays empty if
	 * loading it in onCreate throws.
	 */
	private String sPassword = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			
			setContentView(R.layout.activity_login);
			cContext = this;
			DBHandler.cContext = getApplicationContext();
			DBHandler.instance();
			btnEnter = (Button) findViewById(R.id.login_btnEnter);
			btnEnter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					try{
						String sEnteredPass = txtContrasena.getText().toString();
						// An empty entry is rejected before anything is stored or compared.
						if(Utils.isNullOrEmpty(sEnteredPass)){
							Toast.makeText(cContext, getResources().getString(R.string.msg_empty_password), Toast.LENGTH_LONG).show();
						}
						else{
							if(Utils.isNullOrEmpty(sPassword)){
								//insert global password
								DBHandler.dbSource().setGlobalPassword(Utils.Encriptar(sEnteredPass));		
								// Updating sPassword makes a later press on this screen compare
								// against the new password instead of storing again.
								sPassword = sEnteredPass;
								
								//continue
								Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
								// This screen is not finished, so it stays beneath ActivityMain on
								// the back stack.
								startActivity(intent);
							}
							else{
								// The comparison is an exact, case-sensitive String match against
								// the decrypted value.
								if(!sEnteredPass.equals(sPassword)){
									Toast.makeText(cContext, getResources().getString(R.string.msg_wrong_password), Toast.LENGTH_LONG).show();
								}
								else{
									//enter
									Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
									startActivity(intent);
								}
							}
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
			
			bHidePsw = true;
			txtContrasena = (EditText) findViewById(R.id.login_txtContrasena);
			// The field starts hidden to match bHidePsw; the show button below flips both
			// together.
			txtContrasena.setTransformationMethod(PasswordTransformationMethod.getInstance());
			
			btnShowPassword = (ImageButton) findViewById(R.id.login_btn_ShowPsw);
			btnShowPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bHidePsw = !bHidePsw;
					if(!bHidePsw){
						txtContrasena.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					else{
						txtContrasena.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}
			});
			
			//check database
			sPassword = Utils.Desencriptar(DBHandler.dbSource().getGlobalPassword());
			
		}
		catch(Exception ex){ex.printStackTrace();}	

	}
}
