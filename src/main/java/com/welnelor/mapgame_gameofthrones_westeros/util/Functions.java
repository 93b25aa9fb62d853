/*
 * Static helpers that flip a weighted coin for ads, check Wi-Fi, and build a device fingerprint.
 * getDevID concatenates identifiers from the telephony, settings and Wi-Fi services, then passes
 * the string to sha1Hash, which digests it and hands the bytes to bytesToB64 for the returned
 * text. No state is kept between calls; each method reads what it needs from the Context it is
 * given.
 */
package com.welnelor.mapgame_gameofthrones_westeros.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Functions {

	public static final String TAG = "Functions";
	
	/** with probability true, with opposite probability 1-probability false 
	 * @param probability of true (1.0f means always true)
	 * @return */
	public static boolean showAdWithProbability(float probability) {
		// nextFloat yields a value in [0, 1), so 1.0f always gives true and 0.0f never does; with
		// 0.3f, about 30% of calls return true.
		Random r = new Random();
		return r.nextFloat() < probability;
	}
	
	public static String getDevID(Context ctx){
		String devString = "";
		
        // telephone ID and privileges
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		String devID = "";
		try {
			// Without the phone-state permission the SecurityException is swallowed and the device
			// ID stays empty, so the fingerprint is built from the other parts.
			devID = tm.getDeviceId();
		} catch (SecurityException e) {
		}

        // Android ID
		String androidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
		
        // Access to WiFi state
        WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE); 
        WifiInfo info = manager.getConnectionInfo(); 
        String macAddr = info.getMacAddress();
        // A null MAC is replaced with fixed filler text before it is concatenated.
        if(macAddr == null){
        	macAddr = "0000";
        }
        
        String phoneNumber = "000";
        try {
        	// A thrown SecurityException leaves the filler "000", while a null result is replaced
        	// by "0000" below.
        	phoneNumber = tm.getLine1Number();
		} catch (SecurityException e) {
 		}
        if(phoneNumber == null){
        	phoneNumber = "0000";
        }
        
        String simNumber = "000";
        try {
        	simNumber = tm.getSimSerialNumber();
		} catch (SecurityException e) {
 		}
        if(simNumber == null){
        	simNumber = "0000";
        }
        
        // The order of the parts feeds the hash, so reordering them changes every user's hash.
        devString += androidID + devID + macAddr + phoneNumber + simNumber;
        
		// SHA-1 gives 20 bytes, which NO_WRAP Base64 turns into 28 characters; the log line prints
		// that length.
		String userHash = sha1Hash(devString);
 
        Log.d(TAG, "UserHash  : " + userHash + " " + userHash.length());

        return userHash;
	}
	
	public static int wifiIsOn(Context ctx){
		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns 1 only while the Wi-Fi network is connected, otherwise 0.
		if(!mWifi.isConnected()){
			return 0;
		}
		
		return 1;
	}
	
	public static String bytesToB64(byte[] bytes) {
        String noWrap = Base64.encodeToString(bytes, Base64.NO_WRAP);
        // The URL-safe form is only logged; callers always get the NO_WRAP form.
        String safe = Base64.encodeToString(bytes, Base64.URL_SAFE);
        Log.d(TAG, "NO_WRAP  : " + noWrap);
        Log.d(TAG, "URL_SAFE : " + safe);
        return noWrap;
	}
	
	public static String sha1Hash(String toHash)
	{
		// Stays "0" if SHA-1 or UTF-8 is unavailable, so callers get that text rather than an
		// exception.
		String hash = "0";
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] bytes = toHash.getBytes("UTF-8");
			sha1.update(bytes, 0, bytes.length);
			byte[] sha1hash = sha1.digest();
			hash = bytesToB64(sha1hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hash;
	}

}
