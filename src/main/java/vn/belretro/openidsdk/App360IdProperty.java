/*
 * Holds the property key used to read the redirect URI.
 */
package vn.belretro.openidsdk;

public class App360IdProperty {
	public static final String REDIRECT_URI = "redirect_uri";
}
