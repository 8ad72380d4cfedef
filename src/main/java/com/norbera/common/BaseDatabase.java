/*
 * Wraps one SQLite database file for the app and gives subclasses simple string-built insert,
 * update, delete and query helpers. A caller constructs the object, then calls Open, which picks a
 * readable or writable connection and stores it in db; every later helper runs through that
 * connection. Write helpers bind values as ? arguments but splice table and column names directly
 * into the SQL text. Query helpers copy rows into caller-supplied lists or TableData objects.
 * Almost every helper catches exceptions, logs only when ApplicationData.EP_DEBUG is set, and
 * reports failure as false, 0 or an empty string.
 */
package com.norbera.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/*
 * Base class with the common SQLite functionality for the app's databases.
 */
public class BaseDatabase {
	
    /**
     * Passed to the helper as the schema version; raising it makes the helper run onUpgrade on an
     * existing file the next time it is opened.
     */
    private static final int DATABASE_VERSION = 3;
    private static String DATABASE_NAME = "userprofile.db";
    private SQLiteDatabase db;	
	NorbeRaSQLHelper sqlData;
	/**
	 * Static, so one flag is shared by every instance; it turns true when the helper's onCreate
	 * runs, and nothing in this class sets it back to false.
	 */
	static public boolean created = false;
	Cursor courseCursor;
	/**
	 * Decides in Open whether a readable or a writable connection is requested; the constructor
	 * always overwrites this default.
	 */
	boolean readOnly = true;
	/**
	 * Creates no tables itself; its only effect on a new or upgraded file is to set the shared
	 * created flag.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

	    OpenHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }	    
	    
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	created = true;	    	
	    }
	    
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        Log.w("Example",
	                "Upgrading database, this will drop tables and recreate.");
	        // Delegates to onCreate, so an upgrade from an older version also sets created to
	        // true.
	        onCreate(db);	    
	    }	    
	}		
    /**
     * Stores only the access mode; no connection exists until Open is called, and every helper
     * dereferences db.
     */
    public BaseDatabase(Context context, boolean readOnly) {
    	this.readOnly = readOnly;
    }
    
    public boolean Created() {
    	return created;    	
    }
    
   	/**
   	 * Must run before any other helper; it returns true whenever getReadableDatabase or
   	 * getWritableDatabase completes.
   	 */
   	public boolean Open(Context context) {   		
   		ApplicationData.GetCurrentConfid(context);
   		OpenHelper openHelper = new OpenHelper(context);
        if(readOnly)
        	db = openHelper.getReadableDatabase();
        else
        	db = openHelper.getWritableDatabase();
        String path = db.getPath();
        if(ApplicationData.EP_DEBUG)
        	Log.i("BaseDatabase","Retrieved writeable database at: "+path);
   		return true;
    }

    /**
     * Not wrapped in try/catch, so any SQLite error reaches the caller, unlike the other write
     * helpers.
     */
    public void DropTable(String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);    	
    }
    
    /**
     * Runs any statement that returns no rows and turns every exception into a false result.
     */
    public boolean ExecQuery(String query) {
    	boolean success = false;
    	try {
    		db.execSQL(query);
   			success = true;
    	} catch(SQLiteException e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    	} catch(Exception e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    	}
    	return success;    		    	
    } 

    /**
     * Only key is bound; table and keyField go into the SQL text as given. For example, ("items",
     * "uid", "42") runs "DELETE FROM items WHERE uid = ?" with "42" bound, and it succeeds even
     * when no row matches.
     */
    public boolean RemoveItem(String table, String keyField, String key) {
    	boolean success = false;
		String cmd = "DELETE FROM ";
		cmd += table;
		cmd += " WHERE ";
		cmd += keyField;
		cmd += " = ?";
    	try {
    		db.execSQL(cmd, new String[] { key });
   			success = true;
    	} catch(SQLiteException e) {
    		if(ApplicationData.EP_DEBUG)
    			Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    	} catch(Exception e) {
    		if(ApplicationData.EP_DEBUG)
    			Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    	}
    	return success;   		
    }    
    
    /**
     * Takes column names and values from td. One placeholder is emitted per value, not per field.
     * With fields [a, b] and values [x, y] it runs "INSERT INTO t (a, b) VALUES (?, ?)". A count
     * mismatch makes SQLite raise an error, which comes back as false.
     */
    public boolean InsertItem(String table, TableData td) {
    	boolean success = false;
		String cmd = "INSERT INTO ";
		cmd += table;
		cmd += " (";
		ArrayList<String> fieldList = td.GetFieldList();
		for(int i=0; i<fieldList.size(); i++) {
			if(i != 0)
				cmd += ", ";
			cmd += fieldList.get(i);			
		}
		cmd += ") ";
		cmd += "VALUES (";
		ArrayList<String> valList = td.GetValList();
		for(int i=0; i<valList.size(); i++) {
			if(i != 0)
				cmd += ", ";
			cmd += "?";
		}
		cmd += ")";
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","InsertItem: "+cmd);
    	try {
    		db.execSQL(cmd, valList.toArray());
   			success = true;
    	} catch(SQLiteException e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    	} catch(Exception e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    	}
    	return success;    		    	
    }    

    /**
     * Builds the same statement as the TableData overload from two parallel lists, so fields and
     * vals must be the same length and in the same order.
     */
    public boolean InsertItem(String table, ArrayList<String> fields, ArrayList<String> vals) {
    	boolean success = false;
		String cmd = "INSERT INTO ";
		cmd += table;
		cmd += " (";
		for(int i=0; i<fields.size(); i++) {
			if(i != 0)
				cmd += ", ";
			cmd += fields.get(i);			
		}
		cmd += ") ";
		cmd += "VALUES (";
		for(int i=0; i<vals.size(); i++) {
			if(i != 0)
				cmd += ", ";
			cmd += "?";
		}
		cmd += ")";
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","InsertItem: "+cmd);
    	try {
    		db.execSQL(cmd, vals.toArray());
   			success = true;
    	} catch(SQLiteException e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    	} catch(Exception e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    	}
    	return success;    		    	
    }      
    
    /**
     * Builds one "col = ?" per entry in fields, joined by commas, and one per entry in
     * whereFields, joined by AND. For example, fields [name], whereFields [uid, kind] gives
     * "UPDATE t SET name = ? WHERE uid = ? AND kind = ?".
     */
    public boolean UpdateItem(String table, ArrayList<String> fields, ArrayList<String> vals, ArrayList<String> whereFields, ArrayList<String> whereVals) {
    	boolean success = false;
		String cmd = "UPDATE ";
		cmd += table;
		cmd += " SET ";
		for(int i=0; i<fields.size(); i++) {
			if(i != 0)
				cmd += ", ";
			cmd += fields.get(i);
			cmd += " = ?";
		}
		cmd += " ";
		cmd += "WHERE ";
		for(int i=0; i<whereFields.size(); i++) {
			if(i != 0)
				cmd += " AND ";
			cmd += whereFields.get(i);
			cmd += " = ?";
		}		
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","UpdateItem: "+cmd);
    	try {
    		// Binding order must match the text: the first fields.size() values, then the first
    		// whereFields.size() where-values. Extra entries are ignored. Too few make subList
    		// throw, and that is returned as false. An empty whereFields leaves a bare "WHERE ",
    		// which SQLite rejects.
    		ArrayList<String> args = new ArrayList<String>(vals.subList(0, fields.size()));
    		args.addAll(whereVals.subList(0, whereFields.size()));
    		db.execSQL(cmd, args.toArray());
   			success = true;
    	} catch(SQLiteException e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    	} catch(Exception e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    	}
    	return success;    		    	
    }         
    
    /**
     * Returns column 0 of the first row as a string. If the connection is closed, no row comes
     * back or the query fails, the result is "".
     */
    public String GetValue(String query) {
    	Cursor curs = null;
    	String val = "";
    	if(db.isOpen() == false) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Database not open");    		
    	} else {
    		try {    	    	
    			curs = db.rawQuery(query, null);
    			// The loop runs at most once because of the break; it serves only to skip the read
    			// when the cursor is empty.
    			while(curs.moveToNext()) {
    				val = curs.getString(0);
    				break;
    			}
    			curs.close();
    		} catch(SQLiteException e) {
    			if(ApplicationData.EP_DEBUG == true)
    				Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    			if(curs != null)
    				curs.close();    		    				
    		} catch(Exception e) {
    			if(ApplicationData.EP_DEBUG == true)
    				Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    			if(curs != null)
    				curs.close();    	    		
    		}
    	}
    	return val;
    }   
    
    /**
     * Reads column 0 of the first row with getInt and returns 0 when there is no row, no open
     * connection or any error, so a real zero cannot be told apart from a failure.
     */
    public int GetNumItems(String query) {
    	Cursor curs = null;
    	int numItems = 0;
    	if(db.isOpen() == false) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Database not open");    		
    	} else {
    		try {    	    	
    			curs = db.rawQuery(query, null);
    			while(curs.moveToNext()) {
    				numItems = curs.getInt(0);
    				break;
    			}
    			curs.close();
    		} catch(SQLiteException e) {
    			if(ApplicationData.EP_DEBUG == true)
    				Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    			if(curs != null)
    				curs.close();
    		} catch(Exception e) {
    			if(ApplicationData.EP_DEBUG == true)
    				Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    			if(curs != null)
    				curs.close(); 
    		}
    	}
    	return numItems;
    }
    
    /**
     * courseCursor is not assigned anywhere in this class, so it must be set and still open before
     * this is called.
     */
    public void courseFinish() {
    	courseCursor.close();
    }
    
    /**
     * The caller's query must not already carry ORDER BY or LIMIT, because both are appended. pos
     * is zero-based. For example, ("SELECT * FROM t", "name", 2) runs "SELECT * FROM t ORDER BY
     * name LIMIT 1 OFFSET 2" and fills td from the third row.
     */
    boolean GetItem(String query, String orderField, int pos, TableData td) {
    	Cursor curs = null;
    	boolean found = false;
    	String sortedQuery = query;
    	sortedQuery += " ORDER BY ";
    	sortedQuery += orderField;
    	sortedQuery += " LIMIT 1 OFFSET ";
    	sortedQuery += pos;
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","GetItem: "+sortedQuery);
    	if(db.isOpen() == false) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Database not open");
    	} else {
    		try {
    	    	curs = db.rawQuery(sortedQuery, null);
    			while(curs.moveToNext()) {
    				td.Init(curs);    				
    				found = true;
    				break;
    	 		}
    			curs.close();    			
   			} catch(SQLiteException e) {
   					if(ApplicationData.EP_DEBUG == true)
   						Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
   					if(curs != null)
   						curs.close();    				
   			} catch(Exception e) { 
   					if(ApplicationData.EP_DEBUG == true)
   						Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
   					if(curs != null)
   						curs.close();
   			}    	
    	}
    	return found;
    }    
    
    /**
     * Appends ORDER BY, LIMIT count and OFFSET start to fetch one page. For example, start 20 and
     * count 10 return rows 21 to 30.
     */
    int GetItemList(String query, String orderField, int start, int count, ArrayList<TableData> tdList) {
    	Cursor curs = null;
    	int pos = 0;			
    	String sortedQuery = query;
    	sortedQuery += " ORDER BY ";
    	sortedQuery += orderField;
    	sortedQuery += " LIMIT ";
    	sortedQuery += count;
    	sortedQuery += " OFFSET ";
    	sortedQuery += start;
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","GetItemList: "+sortedQuery);
    	if(db.isOpen() == false) {
    		Log.e("BaseDatabase","Database not open");
    	} else {    		
    		try {
    			pos = 0;
    			curs = db.rawQuery(sortedQuery, null);
    			while(curs.moveToNext()) {
    				// Fills existing entries in place instead of adding new ones, so tdList must
    				// already hold at least count TableData objects. Too few throws, and the
    				// method then returns 0 even though earlier entries were already initialised.
    				tdList.get(pos++).Init(curs);
   			    }
    			curs.close();     			
   			} catch(SQLiteException e) {
   					if(ApplicationData.EP_DEBUG == true)
   						Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
   					if(curs != null)
   						curs.close();
   					pos = 0;
   			} catch(Exception e) { 
   					if(ApplicationData.EP_DEBUG == true)
   						Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
   					if(curs != null)
   						curs.close();
   					pos = 0;
   			}    	
    	}
    	return pos;    		
    }    
    
    /**
     * Uses the query exactly as given and fills td from its first row. There is no isOpen check
     * here, so a closed or missing connection shows up only as a caught exception and a false
     * result.
     */
    boolean GetItem(String query, TableData td) {
    	Cursor curs = null;
    	boolean found = false;
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","GetItem: "+query);
    	try {
    		curs = db.rawQuery(query, null);
    		while(curs.moveToNext()) {
       			td.Init(curs);     			
    			found = true;
    			break;
    		}
    		curs.close();     			
    	} catch(SQLiteException e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    		if(curs != null)
    			curs.close();
    	} catch(Exception e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    		if(curs != null)
    			curs.close();
    	}    	
    	return found;
    }    
    
    /**
     * Null arguments return 0 before the list is cleared. Otherwise the list is emptied and
     * refilled with column 0 of every row, and the count returned is its final size.
     */
    int GetList(String query, ArrayList<String> returnList) {
    	Cursor curs = null;
    	int numItems = 0;
    	if(query == null)
    		return 0;
    	if(returnList == null)
    		return 0;
    	returnList.clear();
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","GetList: "+query);
    	try {
    		curs = db.rawQuery(query, null);
    		while(curs.moveToNext()) {
    			returnList.add(curs.getString(0));
    		}
    		curs.close();
    		numItems = returnList.size();
    	} catch(SQLiteException e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    		if(curs != null)
    			curs.close();    		
    	} catch(Exception e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    		if(curs != null)
    			curs.close();   
    	}    	
    	return numItems;
    }      
    
    /**
     * Each row adds column 0 to the first list and column 1 to the second, keeping the lists
     * index-aligned. If returnList2 is null, returnList1 has already been cleared before 0 is
     * returned.
     */
    int GetTwoLists(String query, ArrayList<String> returnList1, ArrayList<String> returnList2) {
    	Cursor curs = null;
    	int numItems = 0;
    	if(query == null)
    		return 0;
    	if(returnList1 == null)
    		return 0;
    	returnList1.clear();
    	if(returnList2 == null)
    		return 0;
    	returnList2.clear();    	
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","GetList: "+query);
    	// An exception partway through the rows returns 0 but keeps the rows already added to both
    	// lists.
    	try {
    		curs = db.rawQuery(query, null);
    		while(curs.moveToNext()) {
    			returnList1.add(curs.getString(0));
    			returnList2.add(curs.getString(1));    			
    		}
    		curs.close();
    		numItems = returnList1.size();
    	} catch(SQLiteException e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    		if(curs != null)
    			curs.close();    		
    	} catch(Exception e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    		if(curs != null)
    			curs.close();   
    	}    	
    	return numItems;
    }        
    
    /**
     * Same pattern as GetTwoLists with a third column. Each null check comes after the lists
     * before it have been cleared, and the query must yield at least three columns for the reads
     * to succeed.
     */
    int GetThreeLists(String query, ArrayList<String> returnList1, ArrayList<String> returnList2, ArrayList<String> returnList3) {
    	Cursor curs = null;
    	int numItems = 0;
    	if(query == null)
    		return 0;
    	if(returnList1 == null)
    		return 0;
    	returnList1.clear();
    	if(returnList2 == null)
    		return 0;
    	returnList2.clear();    
    	if(returnList3 == null)
    		return 0;
    	returnList3.clear();    		
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","GetList: "+query);
    	try {
    		curs = db.rawQuery(query, null);
    		while(curs.moveToNext()) {
    			returnList1.add(curs.getString(0));
    			returnList2.add(curs.getString(1));  
    			returnList3.add(curs.getString(2));     			
    		}
    		curs.close();
    		numItems = returnList1.size();
    	} catch(SQLiteException e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
    		if(curs != null)
    			curs.close();    		
    	} catch(Exception e) {
    		if(ApplicationData.EP_DEBUG == true)
    			Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
    		if(curs != null)
    			curs.close();   
    	}    	
    	return numItems;
    }      
    
    /**
     * Hands the open cursor to the caller, who owns it and must close it, for example through
     * CloseCursor. Returns null when the query throws.
     */
    public Cursor GetCursor(String query) {
    	Cursor curs = null;
    	if(ApplicationData.EP_DEBUG == true)
    		Log.i("BaseDatabase","GetCursor: "+query);
    	try {    	    	
    		curs = db.rawQuery(query, null);
		} catch(SQLiteException e) {
			if(ApplicationData.EP_DEBUG == true)
				Log.e("BaseDatabase","SQLiteException: "+e.getLocalizedMessage());
   		} catch(Exception e) {
			if(ApplicationData.EP_DEBUG == true)
				Log.e("BaseDatabase","Exception: "+e.getLocalizedMessage());
   		}    	
    	return curs;
    }  
    
    public void CloseCursor(Cursor curs) {
    	curs.close();
    }    
       
    /**
     * Closes the connection only if Open assigned one; sqlData is then closed with no null check.
     */
    public void close() {
    	if(db != null)
    		db.close();
    	sqlData.close();
    }
}
