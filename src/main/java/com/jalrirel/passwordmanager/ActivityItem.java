/*
 * Edits one stored item. With no "id" extra it starts a new, blank item; otherwise it loads that
 * item's Nota and shows the password after Utils.Desencriptar. The user can save, delete, open the
 * history screen or the URL, and attach a gallery or camera picture. The picture is scaled, stored
 * as PNG bytes through updateItemImage, then read back to display. Every handler shares ID, the
 * item id as text. The category spinner is filled last, so sCategory, taken from the item or the
 * "CATEGORY" extra, can select its entry.
 */
package com.jalrirel.passwordmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import ddbb.DBCategory;
import ddbb.DBHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActivityItem extends Activity {
	private EditText txtTitulo;
	private EditText txtCuenta;
	private EditText txtUsuario;
	private EditText txtContrasena;
	private EditText txtUrl;
	private EditText txtComentarios;
	private ImageButton btnSave;
	private ImageButton btnHistoric;
	private ImageButton btnDelete;
	private ImageButton btnOpenUrl;
	private ImageButton btnShowPassword;
	private ImageButton btn_Item_Image;
	private ImageButton btn_Item_DeleteImage;
	/**
	 * True while the password field hides its text. Each press of the show button flips it and
	 * swaps the transformation to match.
	 */
	private boolean bHidePsw;
	/**
	 * The item id as text. It is null for a new item, and the save button also treats "-1" as new.
	 */
	private String ID;
	private Context cContext;
	private Spinner spCategoria;
	private String sCategory;
	private ImageView imgView;
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private static final int ACTION_REQUEST_GALLERY = 1;
    private static final int ACTION_REQUEST_CAMERA = 2;
    /**
     * Path of the last picture received in onActivityResult, taken from the gallery URI or the
     * camera file URI.
     */
    private String sPicture = "";
    
	/**
	 * File URI where the camera was asked to write its photo. The camera result carries no image,
	 * so onActivityResult reads the photo from here. onSaveInstanceState keeps it so the value
	 * survives recreation.
	 */
	Uri initialURI;
	/**
	 * Holds the MediaStore DATA column read for a gallery pick.
	 */
	String ImageDecode;
	LinearLayout myGallery;

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_item);
	    cContext = this;
	    if(savedInstanceState != null){
	    	// The camera may have been opened before this screen was recreated.
	    	initialURI = savedInstanceState.getParcelable("initialURI");
	    }
	    try{
		    txtTitulo = (EditText) findViewById(R.id.txtTitulo);
		    txtCuenta = (EditText) findViewById(R.id.txtCuenta);
		    txtUsuario = (EditText) findViewById(R.id.txtNombreUsuario);
		    bHidePsw = true;
		    txtContrasena = (EditText) findViewById(R.id.txtContrasena);
		    // The field starts hidden, to match bHidePsw being true.
		    txtContrasena.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    
		    btnShowPassword = (ImageButton) findViewById(R.id.btn_Show_Psw);
		    btnShowPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bHidePsw = !bHidePsw;
					if(!bHidePsw){
						// HideReturnsTransformationMethod shows the characters as plain text.
						txtContrasena.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					else{
						txtContrasena.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}
			});
		    
		    btnOpenUrl = (ImageButton) findViewById(R.id.btn_Open_Url);
		    // This listener is attached before txtUrl is looked up below. That works because
		    // txtUrl is read only when the button is clicked.
		    btnOpenUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						// The URL text goes to Uri.parse as typed. If no app can view it,
						// startActivity throws and the catch only prints the error.
						i.setData(Uri.parse(txtUrl.getText().toString()));
						startActivity(i);
					} 
					catch(Exception ex){ex.printStackTrace();}
				}
			});
		    txtUrl = (EditText) findViewById(R.id.txtUrl);
		    txtUrl.addTextChangedListener(new TextWatcher(){
		            	         	
	            @Override
	            public void afterTextChanged(Editable s) {
	            	// The open button is visible only while the URL field holds text. The same
	            	// check runs once more below for the starting state.
	            	if(Utils.isNullOrEmpty(txtUrl.getText().toString())){
	    		    	btnOpenUrl.setVisibility(View.GONE);
	    		    }
	    		    else{
	    		    	btnOpenUrl.setVisibility(View.VISIBLE);
	    		    }
	            }
	            	
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	            	
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	
	            }
	    	});
		    
		    // This runs before any stored values are loaded, so the field is still empty here.
		    // When setText later fills the URL, the watcher above updates the button.
		    if(Utils.isNullOrEmpty(txtUrl.getText().toString())){
		    	btnOpenUrl.setVisibility(View.GONE);
		    }
		    else{
		    	btnOpenUrl.setVisibility(View.VISIBLE);
		    }
		    
		    txtComentarios = (EditText) findViewById(R.id.txtComments);
		    imgView = (ImageView) findViewById(R.id.item_picture);
		    
		    btn_Item_Image = (ImageButton) findViewById(R.id.btn_Item_Image);
		    btn_Item_Image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						showPickImageDialog();
					}
			});
		    
		    btn_Item_DeleteImage = (ImageButton) findViewById(R.id.btn_Item_RemoveImage);
		    btn_Item_DeleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// Passing null to updateItemImage clears the stored picture, and the launcher
					// icon stands in for it. For a new item this button is hidden because ID is
					// null and Integer.valueOf would throw.
					DBHandler.dbSource().updateItemImage(Integer.valueOf(ID), null);
					imgView.setImageResource(R.drawable.ic_launcher);
				}
		    });
		    
		    btnSave = (ImageButton) findViewById(R.id.btn_Item_save);
		    btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					// Title and password are both required and checked in that order, so a form
					// missing both reports only the empty name.
					if(Utils.isNullOrEmpty(txtTitulo.getText().toString())){
						Toast.makeText(cContext, getResources().getString(R.string.msg_empty_name), Toast.LENGTH_LONG).show();
					}
					else if(Utils.isNullOrEmpty(txtContrasena.getText().toString())){
						Toast.makeText(cContext, getResources().getString(R.string.msg_empty_password), Toast.LENGTH_LONG).show();
					}
					else{
						// Only the password passes through Utils.Encriptar before storage.
						// onCreate reverses it with Utils.Desencriptar when it loads an item.
						String sContrasena = Utils.Encriptar(txtContrasena.getText().toString());
						// A new item is inserted with the spinner's selected text as its category,
						// which may be the blank entry. After a successful insert, finish closes
						// the screen.
						if(ID == null || ID.equals("-1")){
							if(DBHandler.dbSource().insertItem
										(txtTitulo.getText().toString(), 
												txtUsuario.getText().toString(),
												txtCuenta.getText().toString(), 
												sContrasena, 
												txtUrl.getText().toString(), 
												txtComentarios.getText().toString(), 
												spCategoria.getSelectedItem().toString())){
								//data was inserted
								Toast.makeText(cContext, getResources().getString(R.string.msg_data_saved), Toast.LENGTH_LONG).show();
								finish();
							}
						}
						else{
							// An update keeps the screen open and only shows a toast. If
							// updateItem returns false, nothing is shown.
							if(DBHandler.dbSource().updateItem(
									Integer.valueOf(ID), 
									txtTitulo.getText().toString(), 
									txtUsuario.getText().toString(),
									txtCuenta.getText().toString(), 
									sContrasena, 
									txtUrl.getText().toString(), 
									txtComentarios.getText().toString(), 
									spCategoria.getSelectedItem().toString()))
							{
								Toast.makeText(cContext, getResources().getString(R.string.msg_data_saved), Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			});
		    
		    btnDelete = (ImageButton) findViewById(R.id.btn_Item_delete);	
		    btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					showDeleteDialog();
				}
			});
		    
		    btnHistoric = (ImageButton) findViewById(R.id.btn_Item_hist);	
		    btnHistoric.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					try{
						Intent intent = new Intent(ActivityItem.this, ActivityHistoric.class);
						// ID is passed as a String, which ActivityHistoric parses back to an int.
						// For a new item the value is null.
						intent.putExtra("id", ID);
						startActivity(intent);
					 }
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		    
		    Intent intent = getIntent(); 
		    // The extra is cast to String, so callers must put a String. Any other type throws
		    // here, and the outer catch then skips the rest of the setup, including the spinner.
		    ID = (String) intent.getSerializableExtra("id");	
		    
		    // A new item has no stored row to attach a picture to, so the image controls are
		    // hidden and every field is cleared.
		    if(ID == null){
		    	txtTitulo.setText("");
			    txtCuenta.setText("");
			    txtUsuario.setText("");
			    txtContrasena.setText("");
			    txtUrl.setText("");
			    txtComentarios.setText("");	
			    
			    // A non-empty "CATEGORY" extra preselects that category for the new item.
			    if(!Utils.isNullOrEmpty((String) intent.getSerializableExtra("CATEGORY"))){
			    	sCategory = (String) intent.getSerializableExtra("CATEGORY");
			    } 
			    
			    btn_Item_Image.setVisibility(View.GONE);
			    btn_Item_DeleteImage.setVisibility(View.GONE);
			    imgView.setVisibility(View.GONE);
		    }
		    else{
		    	
			    // If getItem returns null, the fields stay blank and the image controls keep
			    // whatever visibility the layout gives them.
			    Nota nota = DBHandler.dbSource().getItem(Integer.valueOf(ID));		    
			    
			    if(nota != null){
			    	// ID is rewritten from the loaded Nota's own id.
			    	ID = String.valueOf(nota.getID());	
			    	txtTitulo.setText(nota.getTitulo());
			    	txtCuenta.setText(nota.getCuenta());
				    txtUsuario.setText(nota.getUsuario());
				    txtContrasena.setText(Utils.Desencriptar(nota.getContrasena()));
				    txtUrl.setText(nota.getUrl());
				    txtComentarios.setText(nota.getComentario());	
				    
				    sCategory = nota.getCategoria();	
				    
					btn_Item_Image.setVisibility(View.VISIBLE);
					btn_Item_DeleteImage.setVisibility(View.VISIBLE);	
					imgView.setVisibility(View.VISIBLE);
					
					//load picture
					try{
						// getImage takes the id as text. A null bitmap means no stored picture,
						// and the launcher icon is shown instead.
						Bitmap bmp = DBHandler.dbSource().getImage(ID);
						if(bmp != null){
							imgView.setImageBitmap(bmp);
						}
						else{
							imgView.setImageResource(R.drawable.ic_launcher);
						}

					}
					catch(Exception ex){
						ex.printStackTrace();
					}
			    } 
		    }
		    
		    spCategoria = (Spinner) findViewById(R.id.activity_item_categoria);
		    
		    try{
		   		DBCategory db = new DBCategory(getApplicationContext());
		   		// Index 0 becomes a blank entry so an item can have no category. A new item
		   		// without a "CATEGORY" extra leaves sCategory null, for which indexOf gives -1.
		   		List<String> labels = db.getAllCategoriesNames();
   		
		   		// add empty item
		   		labels.add(0, "");
   		 
		   		// Creating adapter for spinner
		   		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
   		 
		   		// Drop down layout style - list view with radio button
		   		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   		 
		   		// attaching data adapter to spinner
		   		spCategoria.setAdapter(dataAdapter);
		   		spCategoria.setSelection(labels.indexOf(sCategory));
		    }
		    catch(Exception ex){
		    	ex.printStackTrace();
		    }
	    }
	    catch(Exception ex){
	    	ex.printStackTrace();
	    }
	  }
	
	public void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This pairs with the restore in onCreate. Without it, a recreated screen would have a
		// null initialURI and the camera branch would throw into the catch.
		outState.putParcelable("initialURI", initialURI);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
	        // Only gallery or camera results with RESULT_OK are handled, so a cancelled pick
	        // changes nothing.
	        if ((requestCode == ACTION_REQUEST_GALLERY || requestCode == ACTION_REQUEST_CAMERA) && resultCode == RESULT_OK) {
	            if (resultCode == RESULT_OK) {
	                Uri URI = null;
	                Bitmap bitmap = null;
	                
	                switch (requestCode) {
		                case ACTION_REQUEST_GALLERY: {
	                   		// For a gallery pick the image URI comes in data. The bitmap is
	                   		// decoded from it, and a cursor reads the DATA column into
	                   		// ImageDecode; finally closes the cursor even if that read throws.
	                   		URI = data.getData();
	                   		String[] FILE = { MediaStore.Images.Media.DATA };
	                   		
                            sPicture = Utils.getPathFromURI(cContext, URI);
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), URI);
	                   
	                   		Cursor cursor = getContentResolver().query(URI,
	                               FILE, null, null, null);   
	                   		try{
	                   			cursor.moveToFirst();
	                   			int columnIndex = cursor.getColumnIndex(FILE[0]);
	                   			ImageDecode = cursor.getString(columnIndex);
	                   		}finally{
	                   			cursor.close();
	                   		}
		                    break;
		                }
		                case ACTION_REQUEST_CAMERA: {
		                    // The camera wrote its photo to the file named in EXTRA_OUTPUT, so the
		                    // bitmap is read from initialURI.
		                    sPicture = initialURI.getPath();
		                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), initialURI);
		                    break;
		                }
	                }
	                
	                if(bitmap != null){
	                	// Scaled to 512 pixels at most: a full-size photo makes a blob too large to read back.
	                	float fScale = Math.min(1f, 512f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
	                	// Worked example: a 2048x1536 photo gives fScale = 512/2048 = 0.25, so it
	                	// is stored at 512x384. A 300x200 image gives min(1, 1.71) = 1 and keeps
	                	// its size, so small images are never enlarged.
	                	bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * fScale), Math.round(bitmap.getHeight() * fScale), true);
	                	byte[] imageBytes = getBytes(bitmap);
	                    // Storage is keyed by ID. The picture button is hidden for new items, so
	                    // ID is set whenever this runs.
	                    DBHandler.dbSource().updateItemImage(Integer.valueOf(ID), imageBytes);
	                    
	                    //load picture
	                	try{
							// The view shows the picture read back from the database, not the
							// local bitmap, so it displays what was actually stored.
							Bitmap bmp = DBHandler.dbSource().getImage(ID);
							if(bmp != null){
								imgView.setImageBitmap(bmp);
							}
							else{
								imgView.setImageResource(R.drawable.ic_launcher);
							}
						}
						catch(Exception ex){
							ex.printStackTrace();
							imgView.setImageResource(R.drawable.ic_launcher);
						}
	                }
	            }
	            super.onActivityResult(requestCode, resultCode, data);
	        }
        }
        catch (Exception e) {
			// Any failure in the handling above ends with this generic toast, for example a null
			// cursor or a missing camera file.
			Toast.makeText(this, "Please try again", Toast.LENGTH_LONG).show();
		}
    }
	
	/**
	 * For a new item (ID null) this does nothing. OK deletes by id and closes the screen; Cancel
	 * only dismisses the dialog.
	 */
	public void showDeleteDialog(){
		try{
			if(ID != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(cContext);
			   
			   	builder.setTitle(txtTitulo.getText().toString());
			   	builder.setMessage(getResources().getString(R.string.msg_delete_item_alert));
			   	
			    builder.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                	try{		                			                		
			                		DBHandler.dbSource().deleteItem(Integer.valueOf(ID));
			                		// finish runs only after deleteItem returns. If the delete
			                		// throws, the screen stays open.
			                		finish();
				               	}
				                catch(Exception ex){
				                	ex.printStackTrace();
				                }
			                }
			    });

			    builder.setNegativeButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			        	                // Do nothing.
			                }
			   });
			    
			   AlertDialog alert = builder.create();
			   alert.show();
		    }	
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void showPickImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.text_choose_image_source));
        final CharSequence[] charSequenceItems = {getResources().getString(R.string.text_gallery), getResources().getString(R.string.text_camera)};
        builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {

        	public void onClick(DialogInterface dialog, int which) {
        		
        		// The order of which matches charSequenceItems: 0 is the gallery and 1 is the
        		// camera.
        		switch(which){
        		case 0: {
        			Intent intent = new Intent(Intent.ACTION_PICK);
        			intent.setType("image/*");
        			Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.text_choose_image));
        			startActivityForResult(chooser, ACTION_REQUEST_GALLERY);
        			break;
        		}
        		case 1:	{
        			Intent getCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        			// The target folder is created under the external storage root if it does not
        			// exist yet.
        			File cameraFolder = new File(Environment.getExternalStorageDirectory(),"passwordmanger/");
        			if(!cameraFolder.exists())
        				cameraFolder.mkdirs();

        			// The file name is picture_ plus a timestamp with one-second resolution.
        			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        			String timeStamp = dateFormat.format(new Date());
        			String imageFileName = "picture_" + timeStamp + ".jpg";
        			File photo= new File(Environment.getExternalStorageDirectory(),  "passwordmanger/"+imageFileName);
        			getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(photo));
        			startActivityForResult(getCameraImage, ACTION_REQUEST_CAMERA);
        			// The camera reports back only later through onActivityResult, so setting the
        			// URI after the start call still happens before it is read there.
        			initialURI = Uri.fromFile(photo);
        			break;
        		}
        		default:
        			break;
        		}
            }
        }); 
        builder.show(); 
    }
	
	public static byte[] getBytes(Bitmap bitmap) {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality argument of 0 is ignored by compress.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
	    return stream.toByteArray();
	}

	public static Bitmap getImage(byte[] image) {
		   // Decodes the whole array. A null array throws, and bytes that cannot be decoded make
		   // BitmapFactory return null.
		   return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
}
