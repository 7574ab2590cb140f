/*
 * Shows the saved history rows of one item as a list. onCreate points DBHandler at the application
 * context and reads the item id from the String extra "id". It then calls refreshThread, which
 * builds an AdapterItemHistoric on the UI thread from generateData. generateData turns each row
 * returned by getItemHist into a Nota.
 */
package com.jalrirel.passwordmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import ddbb.DBHandler;

import java.util.ArrayList;

public class ActivityHistoric extends Activity {
	private Context cContext;
	private ListView listvItems;
	/**
	 * generateData replaces this with a new list on each call, so an adapter that is already set
	 * keeps the list it was built with.
	 */
	private ArrayList<Nota> models = new ArrayList<Nota>();
	private int id;
	
	public void onResume(){
		super.onResume();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		
			setContentView(R.layout.activity_historic);
			cContext = this;
			DBHandler.cContext = getApplicationContext();
			DBHandler.instance();
			
			Intent intent = getIntent(); 
			// The extra must be a String that holds a number. If it is null or not numeric, this
			// line throws, the catch prints the error and refreshThread never runs, so the list
			// stays empty.
			id = Integer.valueOf((String) intent.getSerializableExtra("id"));		
			
			refreshThread();
		}
		catch(Exception ex){ex.printStackTrace();}	

	}
	
	public void refreshThread(){
		this.runOnUiThread(new Runnable() {
	        public void run() {
	        	try{
        			AdapterItemHistoric adapter = new AdapterItemHistoric(cContext, generateData());
        			listvItems = (ListView) findViewById(R.id.source_historic_lstItems);
			        listvItems.setAdapter(adapter);
	        	}
	        	catch(Exception ex){ex.printStackTrace();}

	        }
		});
	}
	
	private ArrayList<Nota> generateData(){
		try{
			models = new ArrayList<Nota>();
			
			String[][] array_list2 = DBHandler.dbSource().getItemHist(id);
			
			// A null or empty result from getItemHist gives an empty list instead of an error.
			if (array_list2 != null && array_list2.length > 0)
			{   	
				for (int i = 0; i < array_list2.length; i++) 
				{
					// Each row needs at least ten columns. Columns 9 and 8 go through
					// String.valueOf in that order, so a null there becomes the text "null"
					// instead of throwing.
					models.add(new Nota(Nota.NotaTipo.Contrasena, 
										Integer.valueOf(array_list2[i][0].toString()),
										array_list2[i][1].toString(), 
										array_list2[i][2].toString(),
										array_list2[i][3].toString(), 
										array_list2[i][4].toString(), 
										array_list2[i][5].toString(), 
										array_list2[i][6].toString(), 
										String.valueOf(array_list2[i][9]), 
										String.valueOf(array_list2[i][8])
										));		
				  	
		    	}
			}
		}
		catch(Exception ex) {ex.printStackTrace();}	
		
		// If a row throws partway through, the rows added before it are still returned.
		return models;
   }
}
