/*
 * Builds one list row per Nota by inflating R.layout.item_historic and copying the version's date,
 * title, account and user name into its text views. The password is passed through
 * Utils.Desencriptar before it is shown. The history test reads a row's password and date back
 * from these same view ids.
 */
package com.jalrirel.passwordmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per earlier version of an item: its date, name, account, user name and password
 * decrypted.
 */
@SuppressLint("ViewHolder")
public class AdapterItemHistoric extends ArrayAdapter<Nota> {
	private final Context context;
	/**
	 * This is the same list object handed to super, so getView can index it directly by position.
	 */
	private final ArrayList<Nota> modelsArrayList;

	public AdapterItemHistoric(Context context, ArrayList<Nota> modelsArrayList) {
		super(context, R.layout.item_historic, modelsArrayList);
		this.context = context;
		this.modelsArrayList = modelsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, which is what the
		// SuppressLint on the class covers; attachToRoot false leaves adding the row to the
		// ListView.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_historic, parent, false);
		Nota nota = modelsArrayList.get(position);

		((TextView) rowView.findViewById(R.id.item_HistDate)).setText(nota.getFecha());
		((TextView) rowView.findViewById(R.id.item_HistTitle)).setText(nota.getTitulo());
		((TextView) rowView.findViewById(R.id.item_HistAccount)).setText(nota.getCuenta());
		((TextView) rowView.findViewById(R.id.item_HistUser)).setText(nota.getUsuario());
		// If decryption throws, the stack trace is printed and the password view keeps the
		// layout's own text, while the other four fields are already set, so the row is still
		// returned.
		try {
			((TextView) rowView.findViewById(R.id.item_HistPassword)).setText(Utils.Desencriptar(nota.getContrasena()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rowView;
	}
}
