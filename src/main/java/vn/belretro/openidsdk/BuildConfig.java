package vn.belretro.openidsdk;

public class BuildConfig {
	public static final String SDKVERSION = "1.0.0";
	public static final String URL_LOGIN_SOURCE = "https://id.openid-service.example/";
	public static final String HOST = "http://api.openid-service.example/";
}
