/*
 * Holder whose ten fields are set once by the constructor and only read through getters
 * afterwards. Lists, the item screen and the history adapter pass rows around as Nota.
 */
package com.jalrirel.passwordmanager;

/**
 * One row of the app's lists: a password item or a folder. Folders carry id -1 and their colour
 * in cuenta.
 */
public class Nota {

	/**
	 * MainTest checks that a folder row reports Carpeta.
	 */
	public enum NotaTipo { Contrasena, Carpeta }

	private NotaTipo tipo;
	private int id;
	private String titulo;
	private String cuenta;
	private String usuario;
	/**
	 * For stored items this holds the encrypted text that Utils.Encriptar produced, and
	 * AdapterItemHistoric decrypts it only for display.
	 */
	private String contrasena;
	private String url;
	private String comentario;
	/**
	 * Names the item's folder by title, with "" for none; MainTest shows that renaming or deleting
	 * a folder rewrites this value on its items.
	 */
	private String categoria;
	/**
	 * Kept as text: the history test stores "2020-01-01 10:00" and reads it back unchanged.
	 */
	private String fecha;

	public Nota(NotaTipo tipo, int id, String titulo, String cuenta, String usuario, String contrasena,
			String url, String comentario, String categoria, String fecha) {
		this.tipo = tipo;
		this.id = id;
		this.titulo = titulo;
		this.cuenta = cuenta;
		this.usuario = usuario;
		this.contrasena = contrasena;
		this.url = url;
		this.comentario = comentario;
		this.categoria = categoria;
		this.fecha = fecha;
	}

	public NotaTipo getTipo() { return tipo; }

	public int getID() { return id; }

	public String getTitulo() { return titulo; }

	public String getCuenta() { return cuenta; }

	public String getUsuario() { return usuario; }

	public String getContrasena() { return contrasena; }

	public String getUrl() { return url; }

	public String getComentario() { return comentario; }

	public String getCategoria() { return categoria; }

	public String getFecha() { return fecha; }
}
