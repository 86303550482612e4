/*
 * Contract exposing the SDK version string; App360IDSDK implements it.
 */
package vn.belretro.openidsdk;

public interface SDKInterface {
	public String getSDKVersion();
}
