/*
 * Adapter that turns a list of Nota entries into rows with a title, a second line and an image.
 * Each row is inflated fresh from item_news, and its content depends on the entry type. Password
 * entries show the account and the image stored in DBHandler under the entry ID, with the launcher
 * icon as fallback. Folder entries show an item count from DBHandler, a background colour parsed
 * from the cuenta field and a collection icon. getRoundedShape is a separate helper that clips a
 * bitmap into an 80 by 80 circle.
 */
package com.jalrirel.passwordmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ddbb.DBHandler;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class AdapterItem extends ArrayAdapter<Nota> {
	private final Context context;
	private final ArrayList<Nota> modelsArrayList;

	public AdapterItem(Context context, ArrayList<Nota> modelsArrayList) {
		super(context, R.layout.activity_item, modelsArrayList);
		this.context = context;
		this.modelsArrayList = modelsArrayList;
	}
	
	@SuppressWarnings("deprecation")
	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every call inflates a new row and repeats its database
		// lookups.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Pass the layout by LayoutInflater.
		View rowView = inflater.inflate(R.layout.item_news, parent, false);

		// Get title view
		TextView textView = (TextView) rowView
				.findViewById(R.id.item_NewsTitle);

		// set title to the textView
		textView.setText(modelsArrayList.get(position).getTitulo());

		// cuenta o numero de elementos
		textView = (TextView) rowView.findViewById(R.id.item_NewsAccount);

		// contrasena: muestro la cuenta; carpeta: muestro el numero de elementos
		if (modelsArrayList.get(position).getTipo() == Nota.NotaTipo.Contrasena){
			textView.setText(modelsArrayList.get(position).getCuenta());
		} else {
			// Counts the items whose category equals the folder title; a count of 3 shows "3 "
			// followed by the items text.
			int i = DBHandler.dbSource().getNumItemsByCategory(modelsArrayList.get(position).getTitulo());
			textView.setText(String.valueOf(i) + " " + context.getResources().getString(R.string.text_items));
		}
		
		Bitmap bmp = null;
		ImageView imgFoto = (ImageView)rowView.findViewById(R.id.item_picture); 
        try {
        	if (modelsArrayList.get(position).getTipo() == Nota.NotaTipo.Carpeta){
        		// For folders the cuenta field holds a colour string. If it cannot be parsed, an
        		// exception is thrown, bmp stays null, and the finally block shows the launcher
        		// icon.
        		rowView.setBackgroundColor(Color.parseColor(modelsArrayList.get(position).getCuenta()));
            	bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_collection);
            } else {
            	// The image is looked up by the entry ID turned into a string.
            	bmp = DBHandler.dbSource().getImage(String.valueOf(modelsArrayList.get(position).getID()));
            	
            	// si no se encontro una imagen pongo una imagen por default
            	if (bmp == null){
            		imgFoto.setImageResource(R.drawable.ic_launcher);
            	} 
            }
        }catch (Exception ex){
        	ex.printStackTrace();
        } finally {
        	try{
        		// Runs even after an exception, so every row ends with either the loaded bitmap or
        		// the launcher icon.
        		if (bmp != null){
                	imgFoto.setImageBitmap(bmp);
                } else {
                	imgFoto.setImageResource(R.drawable.ic_launcher);
                }
            } catch (Exception ex){
            	ex.printStackTrace();
            }
        }
		return rowView;
	}
	
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		// The output size is fixed at 80 by 80 pixels, whatever the input size.
		int targetWidth = 80;
		int targetHeight = 80;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
		targetHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		// With 80 by 80 pixels the circle is centred at (39.5, 39.5) with radius 40, so it fills
		// the bitmap.
		path.addCircle(((float) targetWidth - 1) / 2,
		((float) targetHeight - 1) / 2,
		(Math.min(((float) targetWidth),
		((float) targetHeight)) / 2),
		Path.Direction.CCW);
		canvas.clipPath(path);
		canvas.save();
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		// The whole source is scaled into the 80 by 80 target, which stretches non-square images,
		// and the clip keeps only the circle.
		canvas.drawBitmap(scaleBitmapImage,
		new Rect(0, 0, scaleBitmapImage.getWidth(),
			scaleBitmapImage.getHeight()),
		new Rect(0, 0, targetWidth,
		targetHeight), p);
		return targetBitmap;
	}
}
