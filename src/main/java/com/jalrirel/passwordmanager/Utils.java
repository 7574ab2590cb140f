package com.jalrirel.passwordmanager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Utils {
	/**
	 * Comprueba si un string está vacio.
	 * 
	 */
	public static boolean isNullOrEmpty(String s) {
		boolean res = true;

		if (s != null && s.length() != 0) {
			s = s.replace(" ", "");
			if (s != null && s.length() != 0)
				res = false;
		}
		return res;
	}

	/**
	 * Devuelve si el string posiblemente representa un true
	 * 
	 */
	public static boolean StringToBoolean(String s) {
		boolean res = false;

		if (s != null && s.length() != 0) {
			s = s.replace(" ", "").toUpperCase();
			if (s.equals("1") || s.equals("Y") || s.equals("TRUE"))
				res = true;
		}
		return res;
	}

	/**
	 * Devuelve luna cadena vacia en el caso de que el string pasado sea nulo
	 * 
	 */
	public static String ToString(String s) {
		String res = "";

		if (!isNullOrEmpty(s))
			res = s;

		return res;
	}

	/**
	 * Elima la última cadena separada por el token pasado en el string pasado
	 * 
	 */
	public static String EraseLastFragment(String s, String token) {
		String res = "";
		try {
			if (!isNullOrEmpty(s)) {
				if (s.contains(token)) {
					String[] arrFolders = s.split(token);
					if (arrFolders != null && arrFolders.length > 0) {
						for (int i = 0; i < arrFolders.length - 1; i++) {
							res = res + arrFolders[i] + token;
						}

						if (res.length() > 0 && res.endsWith(token))
							res = res.substring(0, res.length() - 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Pasa un parámetro de string a entero
	 * 
	 */
	public static int ToInteger(String sNumber) {
		int res = -1;

		if (!Utils.isNullOrEmpty(sNumber)) {
			try {
				res = Integer.valueOf(sNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Devuelve una cadena que representa la fecha actual con el formato
	 * yyyy-MM-dd HH:mm
	 * 
	 */
	public static String getDateTime() {
		String res = null;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
			Date date = new Date();
			res = dateFormat.format(date);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Devuelve una cadena que representa la fecha pasada con el formato
	 * yyyy-MM-dd HH:mm
	 * 
	 */
	public static String getDateTime(String date) {
		String res = null;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
			Date curDate = new Date(date);
			res = dateFormat.format(curDate);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Devuelve un String con la diferencia de fechas en minutos, horas o días
	 * Estas se separan en m, h y d respetivamente.
	 * 
	 */
	public static String getDateDifference(String date) {
		try {

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d1 = dateFormat.parse(date);
			Date d2 = new Date();

			// in minutes
			long diff_minutes = (d2.getTime() - d1.getTime()) / 1000 / 60;

			if (diff_minutes < 60)
				date = String.valueOf(diff_minutes) + " m";
			else if (diff_minutes < 1440)
				date = String.valueOf(diff_minutes / 60) + " h";
			else
				date = String.valueOf(diff_minutes / 1440) + " d";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Convierte un String con etiquetas HTML en más legible.
	 * 
	 */
	public static String convertFromHtml(String s) {
		String texto = null;
		try {
			texto = Html.fromHtml(s).toString().replaceAll("\\<.*?>", "");
		} catch (Exception e) {
		}
		return texto;
	}

	/**
	 * Convierte un String con etiquetas HTML en más legible.
	 * 
	 */
	public static String convertFromHtml2(String s) {
		String texto = null;
		try {
			texto = trim(s.replaceAll("\\<.*?>", "").replace("href=", "").replace("title=", "").replace("<a", "")
					.replace("</a>", "").replace("<link", "").replace(">RSS", "").replace("\"/>", "").replace(">", "")
					.replace("\"", "").replace("<![CDATA[", "").replace("]]>", ""));
		} catch (Exception e) {
		}
		return texto;
	}

	/**
	 * Trata una descripción pasada por HTML
	 * 
	 */
	public static String tratarDescription(String s) {
		String sAux = null;
		try {
			sAux = Html.fromHtml(s).toString().replaceAll("\\<.*?>", "").replace("&lt;", "<").replace("&gt;", ">")
					.replace("&laquo;", "<<").replace("&raquo;", ">>").replace("&amp;", "&").replace("&quot;", "\"")
					.replace("&aacute;", "\u00e1").replace("&Aacute;", "\u00c1")
					.replace("&eacute;", "\u00e9").replace("&Eacute;", "\u00c9")
					.replace("&iacute;", "\u00ed").replace("&Iacute;", "\u00cd")
					.replace("&oacute;", "\u00f3").replace("&Oacute;", "\u00d3")
					.replace("&uacute;", "\u00fa").replace("&Uacute;", "\u00da")
					.replace("&ntilde;", "\u00f1").replace("&Ntilde;", "\u00d1").replace("&#160;", " ").replace("/div&gt;", "")
					.replace("p&gt;", "").replace("<![CDATA[", "").replace("]]>", "").replace("class=", "")
					.replace("amp;", "").replace("nbsp;", " ");

			if (sAux.contains("//") && !sAux.contains("http://") && !sAux.contains("https://")) {
				sAux = sAux.replace("//", "");
			}

			sAux = trim(sAux);
		} catch (Exception e) {
		}
		return sAux;
	}

	/**
	 * Trata una descripción pasada por HTML que contiene imagenes
	 * 
	 */
	public static String tratarImageEnDescription(String s) {
		String sAux = null;
		try {
			sAux = Html.fromHtml(s).toString().replaceAll("\\<.*?>", "").replace("&lt;", "").replace("/div&gt;", "")
					.replace("p&gt;", "").replace("&quot;", "").replace("&gt;", "").replace("class=", "")
					.replace("amp;", "").replace("img =", "").replace("nbsp;", " ").replace("\"", "");

			if (sAux.contains("//") && !sAux.contains("http://") && !sAux.contains("https://")) {
				sAux = sAux.replace("//", "");
			}

			sAux = trim(sAux);
		} catch (Exception e) {
		}
		return sAux;
	}

	/**
	 * Devuelve si una url tiene un formato válido
	 * 
	 */
	public static boolean isValidURL(String url) {
		boolean res = false;

		try {
			if (isNullOrEmpty(url))
				return res;

			Pattern httpPattern = Pattern
					.compile("(@)?(href=')?(HREF=')?(HREF=\")?(href=\")?(http://)?[a-zA-Z_0-9\\-]+(\\.\\w[a-zA-Z_0-9\\-]+)+(/[#&\\n\\-=?\\+\\%/\\.\\w]+)?");
			Matcher matcher = httpPattern.matcher(url);
			if (matcher.matches() && patternCounter(url, "http") == 1) {
				res = true;
			}

			else
				res = false;

			if (res == false) {

				Pattern httpsPattern = Pattern
						.compile("(@)?(href=')?(HREF=')?(HREF=\")?(href=\")?(https://)?[a-zA-Z_0-9\\-]+(\\.\\w[a-zA-Z_0-9\\-]+)+(/[#&\\n\\-=?\\+\\%/\\.\\w]+)?");
				Matcher httpsMatcher = httpsPattern.matcher(url);
				boolean isValidHttpsURL = httpsMatcher.matches() && patternCounter(url, "https") == 1;
				if (isValidHttpsURL) {
					res = true;
				}
				else
					res = false;
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Devuelve si existe el tag xml en la url
	 * 
	 */
	public static boolean isXMLEnding(String value) {
		boolean res = false;

		try {
			if (value.contains(".")) {
				res = value.endsWith("xml");
			}
		}

		catch (Exception e) {
		}
		return res;
	}

	/**
	 * Añade la etiqueta http http en un String
	 * 
	 */
	public static String addHTTPtag(String url) {
		if (!url.contains("http://") && !url.contains("https://")) {

			if (url.startsWith("//")) {
				url = "http:" + url;
			} else {
				if (url.startsWith("/")) {
					url = "http:" + "/" + url;
				}

				else {
					url = "http://" + url;
				}
			}
		}
		return url;
	}

	/**
	 * Añade la etiqueta http https en un String
	 * 
	 */
	public static String addHTTPStag(String link) {
		if (link.contains("http://")) {
			link = link.replace("http://", "https://");
		} else {
			if (!link.contains("https://") && !link.contains("httpss://")) {
				if (link.startsWith("//")) {
					link = "https:" + link;
				} else {
					if (link.startsWith("/")) {
						link = "https:" + "/" + link;
					} else {
						link = "https://" + link;
					}

				}
			}
		}
		return link;
	}

	/**
	 * Devuelve un String con la parte inicial de una URL
	 * 
	 */
	public static String getMainUrl(String val) {
		String res = "";

		String[] lineas = val.split("/");
		if (lineas != null) {
			for (int i = 0; i < lineas.length; i++) {
				String sLine = lineas[i];
				if (sLine.contains("www")) {
					res = sLine;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Comprobando la existencia de una URL
	 * 
	 */
	public static boolean existsURL(String URLName) {
		boolean res = false;

		try {

			URL url = new URL(URLName);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();

			int code = connection.getResponseCode();
			connection.disconnect();
			System.out.println(code);
			if (code == HttpURLConnection.HTTP_OK)
				res = true;
		}

		catch (Exception e) {

		}

		return res;

	}

	/**
	 * Devolviendo la URL correcta
	 * 
	 */
	public static String makeURL(String link, String sLine, String canonical) {
		String url;
		link = convertFromHtml2(link);

		if (isNullOrEmpty(link) || link.contains("http:"))
			url = link;
		else {

			if (sLine.contains("rel=\"alternate\"") && !isNullOrEmpty(canonical)) {
				if (link.startsWith("//")) {
					url = "http:" + link;
				} else {
					url = mixCanonicalAndUrl(canonical, link);
				}

			} else {
				if (link.startsWith("//")) {
					url = "http:" + link;
				} else {
					url = "http://" + link;
				}
			}
		}

		return url;
	}

	/**
	 * Merging Canonical and Url
	 * 
	 * @param canonical
	 * @param url
	 */
	private static String mixCanonicalAndUrl(String canonical, String url) {

		try {

			String sAux = "";
			String[] fragmentos = canonical.split("/");
			String[] fragmentos2 = url.split("/");
			String frg2;

			int iSizeFrt = fragmentos.length;
			int iSizeFrt2 = fragmentos2.length;

			int iFrg2Index = 0;
			for (int i = 0; i < iSizeFrt2 - 1; i++) {
				frg2 = fragmentos2[i];
				if (Utils.isNullOrEmpty(frg2)) {
					iFrg2Index++;
					continue;
				} else {
					break;
				}
			}

			if (iSizeFrt - 1 >= 0 && iSizeFrt2 > iFrg2Index && fragmentos[iSizeFrt - 1].equals(fragmentos2[iFrg2Index])) {
				fragmentos2[iFrg2Index] = "";
			}

			if ((iSizeFrt - 2 >= 0 && iSizeFrt2 > iFrg2Index + 1)
					&& fragmentos[iSizeFrt - 2].equals(fragmentos2[iFrg2Index + 1])) {
				fragmentos2[iFrg2Index + 1] = "";
			}

			for (int i = 0; i < iSizeFrt2; i++) {
				if (!Utils.isNullOrEmpty(fragmentos2[i]))
					sAux = sAux + fragmentos2[i] + "/";
			}

			if (!Utils.isNullOrEmpty(sAux)) {
				if (sAux.endsWith("/") && !url.endsWith("/"))
					sAux = sAux.substring(0, sAux.length() - 1);
				url = sAux;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!canonical.endsWith("/") && !url.startsWith("/")) {
			url = canonical + "/" + url;
			url = convertFromHtml2(url);
		} else {
			if (canonical.endsWith("/") && url.startsWith("/")) {
				String aux = canonical.substring(0, canonical.length() - 1);
				url = aux + url;
				url = convertFromHtml2(url);
			} else {
				url = canonical + url;
				url = convertFromHtml2(url);
			}
		}
		return url;

	}

	/**
	 * Comprueba si existe la tarjeta sd
	 * 
	 */
	public static boolean SdIsPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Devolviendo un String con el path de una imagen a partir de su URI
	 * 
	 */
	public static String getPathFromURI(Context cContext, Uri contentUri) {
		String res = null;
		String[] proj = { MediaColumns.DATA };
		Cursor cursor = cContext.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null)
			return res;

		try {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
				res = cursor.getString(column_index);
			}
		} finally {
			cursor.close();
		}

		return res;
	}

	/**
	 * Obteniendo un bitmap a partir de la URI pasando el tamaño deseado.
	 * 
	 */
	public static Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Obteniendo el tamaño con el que se puede escalar una imagen
	 * 
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Use the ratio of the smaller dimension as inSampleSize value
			inSampleSize = width > height ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Convierte un bitmap a array de bytes
	 * 
	 */
	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// Use the compress method on the BitMap object to write image to the
		// OutputStream
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);

		byte[] res = outputStream.toByteArray();

		return res;
	}

	/**
	 * Elimina espacios en blanco por la izquierda
	 * 
	 */
	private static final Pattern LTRIM = Pattern.compile("^\\s+");

	public static String ltrim(String str) {
		return LTRIM.matcher(str).replaceAll("");
	}

	/**
	 * Elimina espacios en blanco por la derecha
	 * 
	 */
	private static final Pattern RTRIM = Pattern.compile("\\s+$");

	public static String rtrim(String str) {
		return RTRIM.matcher(str).replaceAll("");
	}

	/**
	 * Elimina espacios en blanco por la izquierda y derecha
	 * 
	 */
	public static String trim(String s) {
		String res = RTRIM.matcher(s).replaceAll("");
		res = LTRIM.matcher(res).replaceAll("");

		return res;
	}

	/**
	 * Rellena con espacios en blanco por la derecha hasta los caracteres pasados
	 * 
	 */
	public static String padRight(String s, int n) {
		return String.format("%1$-" + n + "s", s);
	}

	/**
	 * Rellena con espacios en blanco por la izquierda hasta los caracteres pasados
	 * 
	 */
	public static String padLeft(String s, int n) {
		return String.format("%1$" + n + "s", s);
	}

	/**
	 * Convierte un valor boolean a un string.
	 * 
	 */
	public static String BooleanToString(boolean bValue) {
		String res;

		res = bValue == false ? "0" : "1";

		return res;
	}

	/**
	 * Convierte un valor boolean a un entero
	 * 
	 */
	public static int BooleanToInteger(boolean bValue) {
		int res;

		res = bValue == false ? 0 : 1;

		return res;
	}

	/**
	 * Cuenta el nºde veces que se repite un string en otro string
	 * 
	 */
	public static int patternCounter(String str, String pat) {
		int count = 0;
		int index = 0;
		while (index != -1) {
			index = str.indexOf(pat, index);
			if (index != -1) {
				count++;
				index += pat.length();
			}
		}
		return count;
	}

	/**
	 * Devuelve el texto encontrado entre el tag A y el tag b
	 * 
	 */
	public static String getTextBetween(String A, String B, String txt) {
		String sAux = "";

		try {
			Pattern pattern = Pattern.compile(A + "(.+?)" + B);
			Matcher matcher = pattern.matcher(txt);
			matcher.find();
			System.out.println(matcher.group(1));
			sAux = matcher.group(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sAux;
	}

	/**
	 * Devuelve el texto encontrado entre el tag A y el tag b
	 * 
	 */
	public static String getTextBetween2(String A, String B, String txt) {
		String sAux = "";

		try {
			if (txt.contains(A) && txt.contains(B)) {
				int pos = txt.indexOf(A);
				int endPos = txt.indexOf(B);

				if (endPos < pos) {
					String startstring = txt.substring(pos, txt.length());
					endPos = pos + startstring.indexOf(B);
				}

				if (pos >= 0 && txt.length() >= endPos && pos <= endPos)
					sAux = txt.substring(pos, endPos);

				if (!isNullOrEmpty(sAux)) {
					sAux = sAux.replace(A, "");
					sAux = sAux.replace(B, "");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sAux;
	}

	/**
	 * Devuelve el valor de un tag en formato xml
	 * 
	 */
	public static String getXMLTag(String sTag, String sItem) {
		String res = "";

		try {
			int pos = sItem.indexOf(sTag);
			res = sItem.substring(pos, sItem.length());
			res = res.replace(sTag + "=\"", "");
			int lastpos = res.indexOf("\"");
			if (lastpos <= res.length())
				res = res.substring(0, lastpos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/*-****************************************************************************************************************************
	 * Encriptado/Desencriptado ENCRYPTION KEY
	 * ****************************************************************************************************************************/

	/**
	 * Encripta un texto con DESede y lo devuelve codificado en Base64
	 * 
	 */
	public static String Encriptar(String texto) {

		String secretKey = Constants.ENCRIPT_KEY; // llave para encriptar datos
		String base64EncryptedString = "";

		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digestOfPassword = md.digest(secretKey.getBytes("utf-8"));
			byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);

			SecretKey key = new SecretKeySpec(keyBytes, "DESede");
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			byte[] plainTextBytes = texto.getBytes("utf-8");
			byte[] buf = cipher.doFinal(plainTextBytes);
			byte[] base64Bytes = Base64.encodeBase64(buf);
			base64EncryptedString = new String(base64Bytes);

		} catch (Exception ex) {
		}
		return base64EncryptedString;
	}

	/**
	 * Desencripta un texto en Base64 encriptado con DESede
	 * 
	 * @throws Exception
	 * 
	 */
	public static String Desencriptar(String textoEncriptado) throws Exception {

		String secretKey = Constants.ENCRIPT_KEY; // llave para encriptar datos
		String textoDesencriptado = "";

		try {
			byte[] message = Base64.decodeBase64(textoEncriptado.getBytes("utf-8"));
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digestOfPassword = md.digest(secretKey.getBytes("utf-8"));
			byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);

			SecretKey key = new SecretKeySpec(keyBytes, "DESede");
			Cipher decipher = Cipher.getInstance("DESede");
			decipher.init(Cipher.DECRYPT_MODE, key);

			byte[] plainText = decipher.doFinal(message);

			textoDesencriptado = new String(plainText, "UTF-8");

		} catch (Exception ex) {
		}
		return textoDesencriptado;
	}
}
