/*
 * Reads and writes game state in the app's default SharedPreferences. Per-level values use a key
 * made by appending the category's string form and the level number to a prefix, e.g.
 * PREF_LEVEL_STARS + cat + 3. Personal bests and cached toplists are stored as JSON through
 * Jackson. A cached toplist also has a timestamp key, which getToplist compares with TOPLIST_TTL
 * to discard stale copies. All setters share one editor and commit synchronously.
 */
package com.welnelor.mapgame_gameofthrones_westeros.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnelor.findtheplaceserver.io.PostOut;
import com.welnelor.findtheplaceserver.io.ToplistEntry;
import com.welnelor.mapgame_gameofthrones_westeros.Category;

import java.io.IOException;

public class PrefsManager
{
	public static final String TAG = "PrefsManager";
	public static final String PREF_UNIT = "prefUnit";
	public static final String PREF_USERNAME = "prefUsername";
	public static final String PREF_NBR_STARTS = "prefStarts";
	public static final String PREF_LEVEL_BEST = "prefLevel";	// followed by cat and level in code
	public static final String PREF_SAVED_TOPLIST = "prefSavedToplist";	// followed by cat and level in code
	public static final String PREF_SAVED_TOPLIST_TS = "prefSavedToplistTS";	// followed by cat and level in code
	public static final String PREF_ADS_REMOVED = "prefAdsRemoved";
	public static final String PREF_LEVEL_STARS = "prefStars";
	public static final String PREF_TIMES_PLAYED = "prefTimesPlayed";
	public static final String PREF_LOG_EVENT = "prefLogEvent";
	
	/**
	 * In seconds, matching the timestamps written from currentTimeMillis / 1000: 30 * 60 = 1800.
	 */
	public static final long TOPLIST_TTL = 30 * 60;	// toplists are stored for 30 minutes
	
	Context ctx;
	SharedPreferences prefs;
	/**
	 * Created once in the constructor and reused by every setter; each commit writes the pending
	 * change to storage at once.
	 */
	SharedPreferences.Editor prefEditor;
	
	public PrefsManager(Context ctx)
	{
		this.ctx = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefEditor = prefs.edit();
	}
	
	public void setUsername(String username)
	{
		prefEditor.putString(PREF_USERNAME, username);
		prefEditor.commit();
	}
	
	/**
	 * get stored number of starts
	 * @return
	 */
	public int getNbrStarts()
	{
		return prefs.getInt(PREF_NBR_STARTS, 0);
	}

	/**
	 * increase start number and return new number
	 * @return
	 */
	public int increaseNbrStarts()
	{
		// The stored count defaults to 0, so the first call stores and returns 1.
		int newNumber = getNbrStarts() + 1;
		prefEditor.putInt(PREF_NBR_STARTS, newNumber);
		prefEditor.commit();
		Log.v(TAG, "start no " + newNumber);
		return newNumber;
	}
	
	public String getUsername()
	{
		return prefs.getString(PREF_USERNAME, "");
	}
	
	public ToplistEntry getPersonalBest(Category cat, int level)
	{
		// An absent entry yields an empty string, which Jackson fails to parse; the IOException is
		// caught and null is returned.
		String jsonToplist= prefs.getString(PREF_LEVEL_BEST + cat + level, "");
		ObjectMapper mapper = new ObjectMapper(); 
		ToplistEntry top = null;
		try
		{
			top = mapper.readValue(jsonToplist, ToplistEntry.class);
		}
		catch (IOException e) {e.printStackTrace();}
		return top;
	}
	public void setPersonalBest(Category cat, int level, ToplistEntry best)
	{
		String jsonToplist = "";
		ObjectMapper mapper = new ObjectMapper();
		try
		{
			// If serialization fails, the empty string is still stored under the key, replacing
			// any earlier best.
			jsonToplist = mapper.writeValueAsString(best);
		}
		catch (JsonProcessingException e)
		{
			e.printStackTrace();
		}
		prefEditor.putString(PREF_LEVEL_BEST + cat + level, jsonToplist);
		prefEditor.commit();
	}
	
	public PostOut getToplist(Category cat, int level)
	{
		// A missing timestamp defaults to 0, which makes the age larger than the TTL, so null is
		// returned. If the toplist was saved at second 1000, a read at 2800 (age 1800) still
		// returns it, but a read at 2900 (age 1900) does not.
		long tsLastSave = prefs.getLong(PREF_SAVED_TOPLIST_TS + cat + level, 0);
		
		// is toplist too old?
		if(((System.currentTimeMillis() / 1000L) - tsLastSave) > TOPLIST_TTL)
		{
			return null;
		}
		
		String jsonToplist= prefs.getString(PREF_SAVED_TOPLIST + cat + level, "");
		ObjectMapper mapper = new ObjectMapper(); 
		PostOut out = null;
		try
		{
			out = mapper.readValue(jsonToplist, PostOut.class);
		}
		catch (IOException e) {e.printStackTrace();}
		return out;
	}
	public void setToplist(Category cat, int level, PostOut best)
	{
		String jsonToplist = "";
		ObjectMapper mapper = new ObjectMapper();
		try
		{
			jsonToplist = mapper.writeValueAsString(best);
			// The JSON is committed before the timestamp. On a serialization failure the method
			// returns early, leaving the earlier JSON and timestamp as they were.
			prefEditor.putString(PREF_SAVED_TOPLIST + cat + level, jsonToplist);
			prefEditor.commit();
		}
		catch (JsonProcessingException e)
		{
			e.printStackTrace();
			return;
		}
		
		// Seconds since the epoch, the same unit getToplist subtracts from.
		prefEditor.putLong(PREF_SAVED_TOPLIST_TS + cat + level,
				System.currentTimeMillis() / 1000L);
		prefEditor.commit();
	}
	public boolean isAdsRemoved()
	{
		return prefs.getBoolean(PREF_ADS_REMOVED, false);
	}
	public void setAdsRemoved(boolean isRemoved)
	{
		prefEditor.putBoolean(PREF_ADS_REMOVED, isRemoved);
		prefEditor.commit();
	}
	public int getStars(Category cat, int level)
	{
		// Levels never rated return 0 stars.
		int stars = prefs.getInt(PREF_LEVEL_STARS + cat + level, 0);
		Log.v(TAG, "getStars " + cat + " " + level + " : " + stars);
		return stars;
	}
	public void setStars(Category cat, int level, int stars)
	{
		// only write if larger than old value
		if(stars > getStars(cat, level))
		{
			Log.v(TAG, "setStars " + cat + " " + level + " : " + stars);
			prefEditor.putInt(PREF_LEVEL_STARS + cat + level, stars);
			prefEditor.commit();
		}
	}
	public int getTimesPlayed(Category cat, int level)
	{
		int times = prefs.getInt(PREF_TIMES_PLAYED + cat + level, 0);
		Log.v(TAG, "getTimesPlayed " + cat + " " + level + " : " + times);
		return times;
	}
	public int increaseTimesPlayed(Category cat, int level)
	{
		Log.v(TAG, "increaseTimesPlayed " + cat + " " + level);
		// A level never played counts as 0, so the first call records 1.
		int newNumber = getTimesPlayed(cat, level) + 1;
		prefEditor.putInt(PREF_TIMES_PLAYED + cat + level, newNumber);
		prefEditor.commit();
		return newNumber;
	}
	
	public long getLastLogEvent()
	{
		return prefs.getLong(PREF_LOG_EVENT, 0);
	}
	public void setLastLogEvent()
	{
		// Stores the current time in epoch seconds; getLastLogEvent returns 0 until this has been
		// called once.
		prefEditor.putLong(PREF_LOG_EVENT, System.currentTimeMillis() / 1000L);
		prefEditor.commit();
	}

}
