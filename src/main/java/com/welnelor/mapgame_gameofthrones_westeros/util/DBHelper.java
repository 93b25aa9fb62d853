package com.welnelor.mapgame_gameofthrones_westeros.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welnelor.mapgame_gameofthrones_westeros.Category;
import com.welnelor.mapgame_gameofthrones_westeros.City2;
import com.welnelor.mapgame_gameofthrones_westeros.Question2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * connect to SQLite DB
 *
 */
public class DBHelper extends SQLiteOpenHelper
{
	public static final String TAG = "DBHelper";
	
	/**
	 * Preference key holding the DATABASE_VERSION of the copy now on disk. createDataBase compares
	 * it with DATABASE_VERSION to decide whether to recopy from assets.
	 */
	private static final String SP_KEY_DB_VER = "db_ver";
	
	// **************************
	// check version number if db needs upgrade
	private static final int DATABASE_VERSION = 14;
	// **************************
	
	private static String DB_PATH = "/data/data/com.welnelor.mapgame_gameofthrones_westeros/databases/";
	/**
	 * Used both as the asset file name and as the on-disk name, so the bundled file and the copy
	 * must share it.
	 */
	private static String DB_NAME = "findThePlaceWesteros_db_v01.db";
	
	private SQLiteDatabase myDataBase; 
	private final Context myContext;

	public static final String TABLE_CITIES = "cities";
	public static final String ROW_ID = "_id";
	public static final String ROW_NAME = "name";
	public static final String ROW_X = "x";
	public static final String ROW_Y = "y";
	public static final String ROW_LAT = "lat";
	public static final String ROW_LON = "lon";
	public static final String ROW_STATE = "state";

	public static final String TABLE_QUESTIONS = "questions";
	public static final String ROW_QUES = "question";
	public static final String ROW_CAT = "category";
	public static final String ROW_EXPLAIN = "explanation";
	public static final String ROW_ANS_CITY = "answerCity";
	
	public static final String TABLE_LEVELS = "levels";
	public static final String ROW_LEVEL = "level";
	public static final String ROW_Q1 = "q1";
	public static final String ROW_Q2 = "q2";
	public static final String ROW_Q3 = "q3";
	public static final String ROW_Q4 = "q4";
	public static final String ROW_Q5 = "q5";
	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context.
	 */
	public DBHelper(Context context) 
	{
		// The helper's own version stays fixed, and onCreate/onUpgrade are empty, so it never
		// alters the schema. The version check that matters is DATABASE_VERSION against the stored
		// preference.
		super(context, DB_NAME, null, 2); // dummy versions, we use SharedPrefs
		this.myContext = context;
		// the folder SQLiteOpenHelper opens DB_NAME in, so the copy lands where it is read
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}	
	
	/**
     * Creates a empty database on the system and 
     * rewrites it with your own database.  
     * */
	public void createDataBase() throws IOException
	{	
    	boolean dbExist = checkDataBaseExists();
		if(dbExist)
		{
			//database already exists
			log("database already exists");
			
			String myPath = DB_PATH + DB_NAME;
			
			// check db version against prefs; delete db if it differs
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
			// Defaults to 1, so an existing file with no stored version is treated as outdated and
			// recopied unless DATABASE_VERSION is 1.
			int dbVersionCurrent = prefs.getInt(SP_KEY_DB_VER, 1);
			if(DATABASE_VERSION != dbVersionCurrent)
			{
				log("database needs update from " + dbVersionCurrent + " to " + DATABASE_VERSION);
				File f = myContext.getDatabasePath(myPath);
				boolean deleted = f.delete();
				// On a failed delete neither the file nor the stored version changes, so the next
				// call tries again.
				if(!deleted)
				{
					log("Unable to delete database");
				}
				else
				{
					this.executeCreateDB();
				}
			}
			else
			{
				log("database version " + dbVersionCurrent + " needs no upgrade");
			}
		}
		else
		{
			this.executeCreateDB();
		}
	}
    
    public void executeCreateDB()
    {
        //By calling this method and empty database will be created into the default system path
        //of your application so we are gonna be able to overwrite that database with our database.
        //It is closed at once, so no open handle or log of the empty database outlives the copy.
    	getReadableDatabase().close();
        try {
            copyDataBase();
        } catch (IOException e) {
            // The IOException becomes an unchecked Error, so a failed copy ends the caller rather
            // than reaching createDataBase's throws clause.
            throw new Error("Error copying database");
        }
    	log("DB created");
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't. This only means there is a file but doesn't mean
     * that this file is actual correct. This is because the copies are looked at versions
     */
    private boolean checkDataBaseExists()
    {
    	SQLiteDatabase checkDB = null;
    	try
    	{
    		String myPath = DB_PATH + DB_NAME;
    		// Any SQLiteException counts as absent, whether the file is missing or unreadable, and
    		// leads to a fresh copy.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}
    	catch(SQLiteException e)
    	{
    		// database does't exist yet.
    	}
    	if(checkDB != null)
    	{
    		checkDB.close();
    	}
    	return checkDB != null;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDataBase() throws IOException
    {
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	
    	// Path to the just created empty db
    	String outFileName = DB_PATH + DB_NAME;
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream. Only the first length bytes of the buffer are valid on
    	// each pass.
    	while ((length = myInput.read(buffer)) > 0)
    	{
    		myOutput.write(buffer, 0, length);
    	}
    	
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
 
    	//save the current database version
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
    	SharedPreferences.Editor editor = prefs.edit();
    	// Stored only after every byte has been written, so an interrupted copy keeps the old
    	// version and is redone on the next start.
    	editor.putInt(SP_KEY_DB_VER, DATABASE_VERSION);
    	editor.commit();
    }
 
    public void openDataBase() throws SQLException
    {
    	//Open the database
        String myPath = DB_PATH + DB_NAME;
    	// Opened read-only and released by close(). The query methods below get their own handle
    	// through getWritableDatabase.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }
 
    @Override
	public synchronized void close(){
    	if(myDataBase != null)
    	{
    		myDataBase.close();
    	}
	    super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
        
	public int getNbrLevels(Category cat)
	{
		log("get Nbr Levels");
		int nbr = 0;
	    // Counts the level rows of the category, with cat inserted by its toString text. Returns 0
	    // when none match.
	    String selectQuery = "SELECT  COUNT(*) AS count FROM " + TABLE_LEVELS +
	    					" WHERE " + ROW_CAT +
							" = '" + cat + "'";
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor c = db.rawQuery(selectQuery, null);
	    log(selectQuery);
	    if (c.moveToFirst())
	    {
	    	nbr = c.getInt(0);
	    	log("first");
	    }
	    log("levels " + nbr);
		// Each query closes the helper's database, and the next getWritableDatabase call reopens
		// it.
		db.close();
		c.close();
		return nbr;
	}

	public List<Question2> getQuestions(Category category, int level)
	{
		log("getting questions");
		
		List<Question2> returnQuestions = new ArrayList<Question2>();
		
		// get all question IDs for this level
	    String selectQuery = "SELECT  * FROM " + TABLE_LEVELS +
	    						" WHERE " + ROW_CAT +
								" = '" + category + "'" +
								" AND " + ROW_LEVEL +
								" = " + level + " ";
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor c = db.rawQuery(selectQuery, null);
	    // Returns null, not an empty list, when no level row matches or none of its questions join
	    // to a city.
	    if (c.moveToFirst())
	    {
	    	int q1;
	    	int q2;
	    	int q3;
	    	int q4;
	    	int q5;
	    	// Each level row holds five question ids. If several rows match, the ids from the last
	    	// one are used.
	    	do
	    	{
	    		q1 = c.getInt(c.getColumnIndex(ROW_Q1));
	    		q2 = c.getInt(c.getColumnIndex(ROW_Q2));
	    		q3 = c.getInt(c.getColumnIndex(ROW_Q3));
	    		q4 = c.getInt(c.getColumnIndex(ROW_Q4));
	    		q5 = c.getInt(c.getColumnIndex(ROW_Q5));
	    		log("q1" + q1 +
	    				"q2" + q2 +
	    				"q3" + q3 +
	    				"q4" + q4);
	    	}
	    	while (c.moveToNext());
	    	c.close();
	    	
	    	// The inner join drops questions whose answerCity has no cities row of that name, so
	    	// fewer than five may come back. RANDOM() reshuffles the order on every call.
	    	selectQuery = "SELECT  " + TABLE_QUESTIONS + ".*, "
	    			+ TABLE_CITIES + "." + ROW_X + ", "
	    			+ TABLE_CITIES + "." + ROW_Y + ", "
	    			+ TABLE_CITIES + "." + ROW_STATE +
	    			" FROM " + TABLE_QUESTIONS +
	    			" INNER JOIN " + TABLE_CITIES + " ON " +
	    				TABLE_QUESTIONS + "." + ROW_ANS_CITY + " = " +
	    				TABLE_CITIES + "." + ROW_NAME +
	    			" WHERE " + TABLE_QUESTIONS + "." + ROW_ID + " = " + q1 + " " +
	    				"OR " + TABLE_QUESTIONS + "." + ROW_ID + " = " + q2 + " " +
	    				"OR " + TABLE_QUESTIONS + "." + ROW_ID + " = " + q3 + " " +
	    				"OR " + TABLE_QUESTIONS + "." + ROW_ID + " = " + q4 + " " +
	    				"OR " + TABLE_QUESTIONS + "." + ROW_ID + " = " + q5 + " " +
	    				"ORDER BY RANDOM()";
	    	
		    log(selectQuery);
		    c = db.rawQuery(selectQuery, null);
		    if (c.moveToFirst())
		    {
		    	do
		    	{
		    		String question = c.getString(c.getColumnIndex(ROW_QUES));
		    		String cat = c.getString(c.getColumnIndex(ROW_CAT));
		    		String answerCity = c.getString(c.getColumnIndex(ROW_ANS_CITY));
		    		String explain = "";
		    		String state = c.getString(c.getColumnIndex(ROW_STATE));
		    		int x = c.getInt(c.getColumnIndex(ROW_X));
		    		int y = c.getInt(c.getColumnIndex(ROW_Y));
		    		// questions.* is the only source of _id here, since only x, y and state are
		    		// taken from cities.
		    		int id = c.getInt(c.getColumnIndex(ROW_ID));
		    		// No state code is stored, so City2 always receives an empty one.
		    		String stateCode = "";
					
					// Category.valueOf throws IllegalArgumentException if the stored category text
					// is not an exact enum constant name.
					returnQuestions.add(new Question2(id, question, explain,
							new City2(x, y, x, y, answerCity, state, stateCode), Category.valueOf(cat)));

					log("question " + question +
		                    " cat " + cat +
		                    " answerCity " + answerCity +
		                    " explain " + explain);
		    	}
		    	
		    	while (c.moveToNext());
			    c.close();
		    	db.close();
		    }
		    else
		    {
		    	c.close();
	    		db.close();
		    	returnQuestions = null;
		    }
	    }
	    else
	    {
	    	db.close();
	    	c.close();
	    	returnQuestions = null;
	    }
	    return returnQuestions;
	}
	
	/**
	 * write DB messages to log
	 * @param msg
	 */
	public void log(String msg)
	{
		Log.v(TAG, msg);
	}
}
