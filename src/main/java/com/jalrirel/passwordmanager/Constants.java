/*
 * Shared string constants: twelve folder colours as #RRGGBB text, the encryption key, an ad device
 * id and two store URIs. Tests parse these colours with Color.parseColor and compare them with
 * what folders show.
 */
package com.jalrirel.passwordmanager;

public class Constants {
	// Colores de las carpetas
	public static final String COLOR_WHITE = "#FFFFFF";
	public static final String COLOR_YELLOW = "#FFEB3B";
	public static final String COLOR_ORANGE = "#FF9800";
	/**
	 * Red is what a new folder gets when no swatch is picked, and what a folder with an empty or
	 * unparseable colour is shown and re-saved in, as MainTest checks.
	 */
	public static final String COLOR_RED = "#F44336";
	public static final String COLOR_GREY2 = "#9E9E9E";
	public static final String COLOR_PINK = "#E91E63";
	public static final String COLOR_PURPLE = "#9C27B0";
	public static final String COLOR_BLUE = "#2196F3";
	public static final String COLOR_BLUE2 = "#3F51B5";
	public static final String COLOR_BLUEGREEN = "#009688";
	public static final String COLOR_GREEN = "#4CAF50";
	public static final String COLOR_GREEN2 = "#8BC34A";

	// llave con la que Utils encripta las contrasenas
	public static final String ENCRIPT_KEY = "PasswordManagerKey";

	public static final String ADMOB_TEST_DEVICE_ID = "TEST_DEVICE_ID";

	// Paginas de la tienda
	public static final String APP_URL = "market://details?id=com.jalrirel.passwordmanager";
	public static final String MARKET_URL = "market://search?q=com.jalrirel";
}
