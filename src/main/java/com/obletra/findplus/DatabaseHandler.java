/*
 * Keeps the app's local data in an on-device SQLite database: saved listing sids, one rating per
 * listing sid, conversations between a from_sid and a to_sid, their messages, doodle ids and
 * key/value config rows. onCreate builds the six tables on first open, and each public method then
 * gets the writable database and runs its own statements, mostly with bound parameters. A
 * conversation row's auto-assigned id links the tables: addconvo creates it, addmessage looks it
 * up and stores it as messages.id, and getmessage and getmessagesfromsid group or filter by it.
 * addconvo and addmessage close the connection when done, so the next getWritableDatabase call
 * reopens it.
 */
package com.obletra.findplus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper{
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases created at a lower version.
	 */
	private static final int DATABASE_VERSION = 1;
	 private static final String DATABASE_NAME = "data";
	 private static final String TABLE_CONFIG = "config";
	 
	 private static final String TABLE_STORE = "listing_sid";
	 private static final String TABLE_RATE = "rates";
	 private static final String TABLE_MESSAGES="messages";
	 /**
	  * Every query uses this exact string, so changing it on an existing install points them at a
	  * table onCreate has never made there.
	  */
	 private static final String TABLE_CONVO="conversartion";
	 
	 
	 private static final String TABLE_DOODLES = "doodles";
	 
	 
	 private static final String KEY_CONFIG_KEY = "key";
	 private static final String KEY_CONFIG_VALUE = "value";
	 private static final String KEY_CONFIG_NAME = "name";
	 
	 
	 /**
	  * KEY_CONVO_ID and KEY_MESSAGE_CONVO_ID both name the column "id", and KEY_LISTING_SID and
	  * KEY_RATE_SID both name "sid". Each pair serves different tables, so renaming one changes only
	  * the tables that use it.
	  */
	 private static final String KEY_CONVO_ID = "id";
	 private static final String KEY_MESSAGE_CONVO_ID = "id";
	 private static final String KEY_LISTING_SID = "sid";
	 private static final String KEY_RATE_SID = "sid";
	 
	 private static final String FROM_SID = "from_sid";
	 private static final String TO_SID = "to_sid";
	 
	 
	 private static final String RATES = "rates";
	 private static final String MESSAGE="message";
	 private static final String DIRECTION="direction";
	 private static final String READUNREAD="readunread";

 
	 private static final String KEY_CATEGORY = "category";


	 
	 private static final String KEY_INFO = "info";
	 private static final String KEY_ITEMID = "itemid";
	 private static final String KEY_ICON = "icon";
	 private static final String KEY_IMAGE = "image";
	 private static final String TIME_STAMP = "time_stamp";
	 

	 
	 private static final String KEY_DOODLE_INFO = "doodleinfo";
	 private static final String KEY_DOODLE_ID = "doodleid";
	 private static final String KEY_DOODLE_NAME = "doodlename";
	 private static final String KEY_DOODLE_VERSION = "doodleversion";
	 
	 
	 /**
	  * Shared between calls on the same handler: addmessage leaves the conversation id it last
	  * found in convo_id, and getmessagesfromsid copies its argument into convo_id2.
	  */
	 int convo_id,convo_id2;
	 
	 /**
	  * Only configures the helper; the file is opened, and built through onCreate if absent, on
	  * the first getWritableDatabase call.
	  */
	 public DatabaseHandler(Context context) {
	  super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  Log.d("i am here in dabase handler consstructor ", "--------");
	 }

	 @Override
	 public void onCreate(SQLiteDatabase db) {
	   Log.d("i am here in","databse Handler") ;
	   
		 // sid is an INTEGER PRIMARY KEY and so aliases the rowid: one row per sid, numeric text
		 // such as "42" is stored as the integer 42, and text that is not an integer is rejected
		 // by SQLite.
		 String CREATE_STORE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_STORE+
				 "("
				 + KEY_LISTING_SID + " INTEGER PRIMARY KEY "+
	   			 ")";
		 
		 String CREATE_RATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_RATE+
				 "("
				 + KEY_RATE_SID + " INTEGER PRIMARY KEY,"
				 + RATES + " FLOAT "+
	   			 ")";
	   
	   
	   // messages has no key or uniqueness constraint, and many rows share one conversation id.
	   // Cursor readers below rely on this column order: 0 id, 1 from_sid, 2 to_sid, 3 time_stamp,
	   // 4 message, 5 direction, 6 readunread.
	   String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + "("
	             + KEY_MESSAGE_CONVO_ID + " INTEGER,"
	             + FROM_SID + " INTEGER,"
	             + TO_SID + " INTEGER,"
	             +TIME_STAMP+" INTEGER,"
	             +  MESSAGE + " TEXT,"
	             +  DIRECTION + " BOOLEAN,"
	             + READUNREAD + " BOOLEAN "
	             +")";
	   
	   // id is an INTEGER PRIMARY KEY that inserts leave out, so SQLite assigns it; to_sid is
	   // declared without a type.
	   String CREATE_CONVO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONVO + "("
	             + KEY_CONVO_ID + " INTEGER PRIMARY KEY,"
	             + FROM_SID + " INTEGER,"
	             + TO_SID
	             +")";
	   
	   String CREATE_DOODLES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_DOODLES + "("
	             + KEY_DOODLE_ID + " TEXT,"
	             + KEY_DOODLE_VERSION + " TEXT"
	             +")";
	   
	   String CREATE_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + "("
	             + KEY_CONFIG_KEY + " TEXT,"
	             + KEY_CONFIG_VALUE + " TEXT"
	             +")";
	    
	  
	  db.execSQL(CREATE_STORE_TABLE);
	  db.execSQL(CREATE_RATE_TABLE);
	  db.execSQL(CREATE_MESSAGES_TABLE);
	  db.execSQL(CREATE_CONVO_TABLE);
	  db.execSQL(CREATE_DOODLES_TABLE);
	  db.execSQL(CREATE_CONFIG_TABLE);
	 }
	 
	 

	 //update
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  // Drop older table if existed
	  db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOODLES);  
	  // Only doodles, config, listing_sid and rates are dropped, losing their rows; messages and
	  // conversartion keep their data because onCreate's IF NOT EXISTS skips them.
	  db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);

	   db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE);
	   db.execSQL("DROP TABLE IF EXISTS " + TABLE_RATE);

	  // Create tables again
	  onCreate(db);
	 }
	 
	
	 
	 /**
	  * Removes every row with that doodleid; no matching row is not an error.
	  */
	 public void deleteDoodle(String doodleid){
		  SQLiteDatabase db = this.getWritableDatabase();
		  String DELETE_DOODLE = "DELETE FROM " + TABLE_DOODLES + " WHERE " + KEY_DOODLE_ID +"=?";
		  db.execSQL(DELETE_DOODLE, new Object[]{String.valueOf(doodleid)});
		  }

	 /**
	  * Inserts the id with version fixed at '1', then scans the whole table and returns column 0
	  * (doodleid) of the last row visited, so with several rows the result follows SQLite's scan
	  * order; "" comes back only from an empty table.
	  */
	 public String insertDoodle(String doodleid,String doodleversion){
		  String id="";
		  SQLiteDatabase db = this.getWritableDatabase();
		  String insertQuery = "INSERT INTO "+TABLE_DOODLES+" ("+ KEY_DOODLE_ID +"," + KEY_DOODLE_VERSION + ")" +
		    "VALUES(?,'1')";
		  db.execSQL(insertQuery, new Object[]{String.valueOf(doodleid)});
		  String selectQuery = "SELECT  * FROM " + TABLE_DOODLES;
	        Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	id=cursor.getString(0);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return id;

		 }
	 
	 
	 /**
	  * Returns every sid in listing_sid as an int, in query order; an empty table gives an empty
	  * list.
	  */
	 public List<Integer> getSavedListings() {
		  List<Integer> sid=new ArrayList<Integer>();
		     String selectQuery = "SELECT  * FROM " + TABLE_STORE;
		  SQLiteDatabase db = this.getWritableDatabase();
		     Cursor cursor = db.rawQuery(selectQuery, null);
		     if (cursor.moveToFirst()) {
		         do {
		        	sid.add(cursor.getInt(0));
		         } while (cursor.moveToNext());
		     }
		     cursor.close();
		     return sid;
		 }
	 
	 /**
	  * Only updates rows that already hold key; for a key with no row nothing is written, and no
	  * method here inserts config rows. A null value is bound as the text "null" by
	  * String.valueOf.
	  */
	 public void setConfig(String key, String value) {
		  String updateQuery="UPDATE config SET value=? WHERE key=?";
		  SQLiteDatabase db = this.getWritableDatabase();
		  db.execSQL(updateQuery, new Object[]{String.valueOf(value), String.valueOf(key)});
		   }

	
	/**
	 * Returns true only when newID was absent and the insert succeeded; an existing sid gives
	 * false. Because sid aliases the rowid, an id such as "abc" finds no row, then fails the
	 * insert, and also returns false.
	 */
	public boolean addStoreItem(String newID){
		
		String selectQuery = "SELECT * FROM "+TABLE_STORE+" WHERE " + KEY_LISTING_SID + "=?";
		Boolean newItem=false;
		 SQLiteDatabase db = this.getWritableDatabase();
	     Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(newID)});
	     if(cursor.getCount() > 0)
	     {
	         newItem=false;
	         Log.d("i am here","in false"+String.valueOf(cursor.getCount()) );
	     }
	     else
	     {
	         newItem=true;   
	         Log.d("i am here","in true"+newID );

	     }
	     cursor.close();
	         if(newItem)
	         {  	
	        	 try{
	        		 String insertQuery = "INSERT INTO "+TABLE_STORE+" ("+ KEY_LISTING_SID +")" +
	      		    "VALUES(?)";
	      		  db.execSQL(insertQuery, new Object[]{String.valueOf(newID)});
	      		  return true;  
	         
	         }catch(Exception e){
	        	 return false;
	         }
	         
	         }

	   
	         
	         return false; 
		
	}
	/**
	 * Returns the rates column of the first row for newID, or 0 when there is none, so a stored 0
	 * and a missing rating look alike; checkRate tells them apart.
	 */
	public float getRate(String newID){
		
	
	     String selectQuery = "SELECT  * FROM " + TABLE_RATE +" WHERE "+ KEY_RATE_SID + "=?";
	     float rate=0;
	  SQLiteDatabase db = this.getWritableDatabase();
	     Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(newID)});
	     if (cursor.moveToFirst()) {
	        	rate=cursor.getFloat(1);
	     }
	     cursor.close();
	     return rate; 
		
	}
	/**
	 * True while newID has no rating row, false once one exists.
	 */
	public Boolean checkRate(String newID){
		int count=0;
	     String selectQuery = "SELECT  * FROM " + TABLE_RATE +" WHERE "+ KEY_RATE_SID + "=?";
	  SQLiteDatabase db = this.getWritableDatabase();
	     Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(newID)});
	     if (cursor.moveToFirst()) {
	         do {
	        	 count++;
	         } while (cursor.moveToNext());
	     }
	     cursor.close();
	     return count==0; 
		
	}
	
	
	/**
	 * Insert-only: an existing rating is left unchanged and false is returned. Unlike
	 * addStoreItem, an exception from the insert is not caught here and reaches the caller.
	 */
	public boolean addRate(String newID,float rate){
		
		String selectQuery = "SELECT * FROM "+TABLE_RATE+" WHERE " + KEY_RATE_SID + "=?";
		Boolean newItem=false;
		 SQLiteDatabase db = this.getWritableDatabase();
	     Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(newID)});
	     if(cursor.getCount() > 0)
	     {
	         newItem=false;
	         Log.d("i am here","in false"+String.valueOf(cursor.getCount()) );
	     }
	     else
	     {
	         newItem=true;   
	         Log.d("i am here","in true"+newID );

	     }
	     cursor.close();
	         if(newItem)
	         {  	
	        	 	 String insertQuery = "INSERT INTO "+TABLE_RATE+" ("+ KEY_RATE_SID +"," +RATES+ ")" +
	      		    "VALUES(?,?)";
	      		  // rate is bound as its String.valueOf text, e.g. 3.5f becomes "3.5", which the
	      		  // FLOAT column's affinity stores as a number.
	      		  db.execSQL(insertQuery, new Object[]{String.valueOf(newID), String.valueOf(rate)});
	      		  return true;  
	  
	         
	         }
	         
	         return false; 
		
	}
	
	/**
	 * Direction matters: a row with from_sid 5 and to_sid 9 matches ("5", "9") but not ("9", "5").
	 */
	public boolean checkmsg(String newID,String to_sid){
		int count=0;
	     String selectQuery = "SELECT  * FROM " + TABLE_CONVO +" WHERE "+ FROM_SID + "=?" + " AND " + TO_SID +"=?";
	  SQLiteDatabase db = this.getWritableDatabase();
	     Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(newID), String.valueOf(to_sid)});
	     if (cursor.moveToFirst()) {
	         do {
	        	 count++;
	         } while (cursor.moveToNext());
	     }
	     cursor.close();
	     return count>0; 
		
	}

	/**
	 * Adds from_sid then to_sid for each conversation row, so the list holds two entries per row
	 * in table order, with a sid repeated once per conversation it is part of.
	 */
	public List<String> getsids(){
	     String selectQuery = "SELECT  * FROM " + TABLE_CONVO;
	     List<String> sids=new ArrayList<String>();
	     int count=0;
	  SQLiteDatabase db = this.getWritableDatabase();
	     Cursor cursor = db.rawQuery(selectQuery, null);
	     if (cursor.moveToFirst()) {
	         do {
	        	 count++;
	        	 sids.add(cursor.getString(1));
	        	 sids.add(cursor.getString(2));

	         } while (cursor.moveToNext());
	     }
	     cursor.close();
	     return sids; 
		
	}
	
	/**
	 * Inserts without checking for an existing pair, so two calls with the same pair create two
	 * rows with different ids; checkmsg is the existence test.
	 */
	public void addconvo(String from_sid,String to_sid){
	SQLiteDatabase db = this.getWritableDatabase();
		 String insertQuery = "INSERT INTO "+TABLE_CONVO+" ("+ FROM_SID +","+ TO_SID +")" +
		      		    "VALUES(?,?)";
		      		  db.execSQL(insertQuery, new Object[]{String.valueOf(from_sid), String.valueOf(to_sid)});
		 
		 // The pair is read back only to log the ids SQLite assigned.
		 String selectQuery = "SELECT  * FROM " + TABLE_CONVO+ " WHERE " + FROM_SID + "=?" +" AND " + TO_SID + "=?";
	        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(from_sid), String.valueOf(to_sid)});
	        if (cursor.moveToFirst()) {
	            do {
	            	Log.e("id is",String.valueOf(cursor.getInt(0)));
	           
	    
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	       // Closes the helper's shared connection; later calls on this handler reopen it through
	       // getWritableDatabase.
	       db.close(); 
		
	}

	/**
	 * GROUP BY id with no aggregate yields one row per conversation, and SQLite fills the other
	 * columns of each from one arbitrary row of that group; groups are then ordered by that row's
	 * time_stamp.
	 */
	public List<Messages> getmessage(){
	     String selectQuery = "SELECT  * FROM " + TABLE_MESSAGES +" GROUP BY "+ KEY_MESSAGE_CONVO_ID+ " ORDER BY "+ TIME_STAMP + " ASC";
	     List<Messages> msg=new ArrayList<Messages>();
	     int count=0;
	  SQLiteDatabase db = this.getWritableDatabase();
	     Cursor cursor = db.rawQuery(selectQuery, null);
	     if (cursor.moveToFirst()) {
	         do {
	        	 count++;
	        	 // Messages receives from_sid, to_sid, time_stamp, message, direction and
	        	 // readunread as strings, then the conversation id; direction and readunread come
	        	 // back as the texts addmessage wrote.
	        	 msg.add(new Messages(cursor.getString(1),cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(6),cursor.getInt(0)));

	         } while (cursor.moveToNext());
	     }
	     cursor.close();
	     return msg; 
		
	}
	/**
	 * conversation_id is messages.id. As an int, it is concatenated into the SQL as digits only.
	 * Results are sorted oldest first.
	 */
	public List<Messages> getmessagesfromsid(String from_sid,int conversation_id){
		List<Messages> msg=new ArrayList<Messages>();
		 SQLiteDatabase db = this.getWritableDatabase();
		  String convoquery="SELECT  * FROM " + TABLE_CONVO;
		  db.rawQuery(convoquery, null).close();
	           
	        	 convo_id2=conversation_id;

	    
	           
	         
	         // Every message with that id is returned, in both directions, since only the
	         // conversation id is filtered.
	         String selectQuery1="SELECT  * FROM " + TABLE_MESSAGES+ " WHERE " + KEY_MESSAGE_CONVO_ID + "=" + convo_id2+ " ORDER BY "+ TIME_STAMP + " ASC";
	         Cursor cursor1 = db.rawQuery(selectQuery1, null);
	         int count=0;
	        	 if (cursor1.moveToFirst()) {
			         do {
			           count++; 
			         msg.add(new Messages(cursor1.getString(1),cursor1.getString(2),cursor1.getString(3), cursor1.getString(4), cursor1.getString(5),cursor1.getString(6),cursor1.getInt(0)));
			          
			    
			         } while (cursor1.moveToNext());
	         }
	        	 cursor1.close();
	
	     return msg; 
		
	}
	
	/**
	 * Files the message under the id of the conversation with this exact from/to pair; if no row
	 * matches, convo_id keeps the value an earlier call left, 0 on a new handler, and the message
	 * goes under that.
	 */
	public void addmessage(String from_sid,String to_sid,String message,Boolean direction,String time_stamp){
		 SQLiteDatabase db = this.getWritableDatabase();
		 String selectQuery = "SELECT  * FROM " + TABLE_CONVO+ " WHERE " + FROM_SID + "=?" +" AND " + TO_SID + "=?";
	        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(from_sid), String.valueOf(to_sid)});

	         if (cursor.moveToFirst()) {
	             do {
	             
	            	 // When addconvo has made duplicate rows for the pair, the last row visited
	            	 // wins.
	            	 convo_id=cursor.getInt(0);
	            
	            	Log.e("id is 22 ",String.valueOf(cursor.getInt(0)));
	            
	             } while (cursor.moveToNext());
	         }
	         cursor.close();

      
     
	        // convo_id is an int, so concatenation adds digits only. readunread is always stored
	        // as 'false'; direction is bound as the text "true" or "false", and a null direction
	        // or message becomes "null".
	        String insertQuery = "INSERT INTO "+TABLE_MESSAGES+" ("+ KEY_MESSAGE_CONVO_ID + "," + FROM_SID +"," +TO_SID+ "," + MESSAGE + "," + DIRECTION + "," + READUNREAD + "," + TIME_STAMP + ")" +
	      		    "VALUES("+convo_id+",?,?,?,?,'false',? )";
	      		  db.execSQL(insertQuery, new Object[]{String.valueOf(from_sid), String.valueOf(to_sid), String.valueOf(message), String.valueOf(direction), String.valueOf(time_stamp)});
	      		 db.close();  	
		 
	 }
	
	

	 
	
}
