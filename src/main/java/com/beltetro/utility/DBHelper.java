/*
 * Keeps a menu app's local SQLite data: a tree of menu items with their images, cities with one
 * checked choice, favourites, a basket of ordered items, saved checks and delivery addresses. The
 * public methods open the database file named SAMPLE_DB_NAME through the stored Context, run their
 * SQL, and close it in a finally block, so no handle is shared between calls. The SQLiteOpenHelper
 * side is used only through onCreate, and onCreate or a failing checkCity rebuilds tables through
 * createScheme. SQLite errors are logged, and the methods then return empty lists, null, false, 0
 * or "0".
 */
package com.beltetro.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.beltetro.control.Config;
import com.beltetro.entity.Address;
import com.beltetro.entity.ListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * The client id is part of the file name, so each client id gets its own database file; the
	 * helper and every direct open below use this same name.
	 */
	public static final  String SAMPLE_DB_NAME = "menuDB"+Config.getClientId();
 
	public static final String ITEM_TABLE_NAME = "commonItem";
		
	public static final String IMAGE_TABLE_NAME= "image";

	public static final String CITY_TABLE_NAME = "city";

	public static final String PRODUCT_TABLE_NAME= "product";

	public static final String CATEGORY_TABLE_NAME= "category";
	
	public static final String CONFIG_TABLE_NAME = "config";

	public static final String FAVOURITE_TABLE_NAME = "favourite";
	   
	/**
	 * Holds the basket; each row is one addition of a product, not a per-product total.
	 */
	public static final String ORDER_TABLE_NAME = "basket_activity";
	
	public static final String DELIVERYADDRESS_TABLE_NAME = "deliveryAddress";

	public static final String SYNCHRONIZATION_TABLE_NAME = "synchronization";
	
	public static final String CHECK_TABLE_NAME = "savedCheck";
	
	/**
	 * Every method passes this Context to openOrCreateDatabase instead of using the helper's own
	 * getReadableDatabase or getWritableDatabase.
	 */
	Context _context;
	public DBHelper(Context context) {
		
		// Version 1 together with an empty onUpgrade means a changed version number would run no
		// migration on an existing file.
		super(context, SAMPLE_DB_NAME, null, 1);
		_context=context;
	}
	
	/**
	 * Drops and recreates the config, item, image, synchronization, basket, favourite and check
	 * tables, so their rows are lost. City, product, category and delivery address tables are not
	 * dropped, and CREATE TABLE IF NOT EXISTS leaves their rows in place. A null handle, which
	 * checkCity passes when the open itself failed, makes the method do nothing.
	 */
	private void createScheme(SQLiteDatabase newDB)
	{
		if (newDB != null)
		{				
			Log.i(getClass().getSimpleName(), "Start Creaing DB");
			
			newDB.execSQL("DROP TABLE IF EXISTS "+ CONFIG_TABLE_NAME);
			newDB.execSQL("DROP TABLE IF EXISTS " + ITEM_TABLE_NAME);
			newDB.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_NAME);
					
			newDB.execSQL("DROP TABLE IF EXISTS " + SYNCHRONIZATION_TABLE_NAME);
			newDB.execSQL("DROP TABLE IF EXISTS " + ORDER_TABLE_NAME);
			newDB.execSQL("DROP TABLE IF EXISTS " + FAVOURITE_TABLE_NAME);
			newDB.execSQL("DROP TABLE IF EXISTS " + CHECK_TABLE_NAME);
			
			// Items form a tree through parent_id; getAllChildren orders siblings by sortWeight,
			// and the self join there counts each item's children.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + ITEM_TABLE_NAME +
			" (id integer PRIMARY KEY," +
			  "parent_id integer NOT NULL," +			
			   "name varchar, " +	
			   "price float NOT NULL DEFAULT 0, "+
			   "icon blob, " +
			   "description varchar, " +	
			   "sortWeight integer, " +
			   "createDate timestamp)");
						
			// Images point at items through item_id, and ascending id is the order in which
			// getItemByID and getNextImageIdByItem walk them.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + IMAGE_TABLE_NAME +
			" (id integer PRIMARY KEY," +
			  "item_id integer NOT NULL, " +
			   "img blob, " +
			   "name varchar, " +
			   "createDate timestamp)");
			
			// setCheckedCity leaves exactly one row with checked set whenever its id exists, and
			// getCities inserts new rows unchecked.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + CITY_TABLE_NAME +
			" (id integer PRIMARY KEY," +
			   "name varchar, " +
			   "icon blob, " +
			   "checked boolean, " +
			   "createDate timestamp)");
			
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + PRODUCT_TABLE_NAME +
			" (id integer PRIMARY KEY," +
			   "category_id integer NOT NULL," +	
			   "name varchar, " +	
			   "price float NOT NULL DEFAULT 0, "+	
			   "img blob, " +
			   "bigPicture blob, " +
			   "description varchar, " +
			   "createDate timestamp, " +
			   "tranDate timestamp, " +
			   "isNew boolean, "+
			   "isVegeterian boolean, "+
			   "isHit boolean, "+	
			   "isSpicy boolean)");
			
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + CATEGORY_TABLE_NAME + "  (" +
					"id integer PRIMARY KEY," +		
          			"name VARCHAR," +
          			"img BLOB, " +
          			" bigPicture blob, " +
          			"description varchar, " +
          			"createDate timestamp, " +
          			"tranDate timestamp);");
			
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + CONFIG_TABLE_NAME + " (" +							
						"id Integer, " +	
						"text VARCHAR);");
			
			// There is no key, so adding the same product twice stores two rows,
			// getFavouriteDishes then returns it twice, and deleteFavourite removes both.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + FAVOURITE_TABLE_NAME + " (" +							
					"product_id Integer, " +
					"createDate timestamp);");	
			
			// The AUTOINCREMENT id lets deleteFromOrder remove a single basket row when the same
			// product was added several times.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + ORDER_TABLE_NAME + " (" +							
					"id Integer PRIMARY KEY AUTOINCREMENT, " +
					"product_id Integer, " +
					"quantity Integer, " +
					"createDate timestamp);");	
			
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + CHECK_TABLE_NAME + " (" +							
					"id Integer PRIMARY KEY AUTOINCREMENT, " +
					"description varchar, " +
					"totalAmount float, " +
					"createDate timestamp);");	
			
			// synchType holds a table name and synchDate a string; GetLastSynchronizedDate looks
			// rows up by synchType.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + SYNCHRONIZATION_TABLE_NAME + " (" +							
		               "id Integer PRIMARY KEY," +							
		               " synchType VARCHAR," +						
		               " synchDate VARCHAR" +
		            ");");
			
			newDB.execSQL("CREATE TABLE IF NOT EXISTS " + DELIVERYADDRESS_TABLE_NAME
			   + " (id Integer PRIMARY KEY AUTOINCREMENT, " 
			   + "name VARCHAR, " 
			   + "fio VARCHAR, " 
			   + "phone VARCHAR, " 
			   + "street VARCHAR, " 
			   + "houseNumber VARCHAR, " 
			   + "building1Number VARCHAR, " 
			   + "building2Number VARCHAR," 
			   + "entranceNumber VARCHAR, " 
			   + "ondoorSpeakerNumber VARCHAR, " 
			   + "flatNumber VARCHAR, " 
			   + "floorNumber VARCHAR, " 
			   + "note VARCHAR," 
			   + "createDate timestamp, " 
			   + "tranDate timestamp" + ");");
					
			
			Log.i(getClass().getSimpleName(), "Finish Creaing DB");
			
		}
	}
	
	/**
	 * Reads the first city with checked set, publishes it through Config.setCheckedCity and
	 * returns true, or returns false when no city is checked. Any exception, for example a missing
	 * city table, leads to createScheme on the same handle before the finally block closes it.
	 */
	public boolean checkCity()
	{
	   SQLiteDatabase newDB = null;
	   boolean isChecked=false;
	   try 
	   {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   // SQLite stores the boolean true written by ContentValues as 1, which is what this
		   // filter matches.
		   Cursor c = newDB.rawQuery("SELECT * FROM "+ CITY_TABLE_NAME + " where checked=1 ", null);
		   if (c != null) 
		   {
			   if (c.moveToFirst()) 
			   {
				   ListItem  checkedCity = new ListItem();
				   checkedCity.setId(c.getInt(c.getColumnIndex("id")));
				   checkedCity.setName(c.getString(c.getColumnIndex("name")));
				   Config.setCheckedCity(checkedCity);
				   
				   Log.i(getClass().getSimpleName(), "Checked city " + checkedCity.getId());
				   isChecked=true;
			   }
			   c.close();
		   }
	   } catch (Exception sle) {
		   Log.e ( getClass().getSimpleName(), "Error in checking city "+ sle.getMessage());
		   // Rebuilding here drops the tables createScheme drops, not only the city table; when
		   // the open failed, newDB is null and nothing is created.
		   createScheme(newDB);
	   } finally {
	       if (newDB != null)
	           newDB.close();
	   }
	   return isChecked;
	}
	/**
	 * Writes the given cities rather than reading them, and returns the same list it received. For
	 * each city, an unchecked row with that id is deleted and a fresh unchecked row is inserted. A
	 * checked row survives: the delete skips it, and insert reports the primary key conflict by
	 * returning -1 instead of throwing. Example: if city 5 is checked, its row stays checked and
	 * keeps its old createDate.
	 */
	public ArrayList<ListItem> getCities(ArrayList<ListItem> cities)
	{
	   SQLiteDatabase newDB = null;
	   try 
	   {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		    
		    // The date is formatted once outside the loop, so all rows written in one call share
		    // the same createDate text in the device's default time zone.
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    java.util.Date date = new java.util.Date();
	        	        
    		for (ListItem city : cities) 
    		{
				ContentValues cvCity = new ContentValues();
				cvCity.put("id", city.getId());
				cvCity.put("createDate", df.format(date));
				cvCity.put("name", city.getName());
				cvCity.put("checked", false);
				
				newDB.execSQL("DELETE from "+ CITY_TABLE_NAME  +" Where id = " + city.getId() +" and checked=0;");
				newDB.insert(CITY_TABLE_NAME, null, cvCity);
			}
        
	   } catch (SQLiteException se) {
	       Log.e ( getClass().getSimpleName(), "Could not get city list" + se.getMessage());
	   } finally {
	       newDB.close();
	   }
	   return cities;
	}
	
	/**
	 * Makes the given city the only checked one and copies it into Config. The table is created
	 * first, because this can run before createScheme or getCities has built it.
	 */
	public void setCheckedCity(ListItem city)
	{
	   SQLiteDatabase newDB = null;
	   try 
	   {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		    
		    ContentValues cv = new ContentValues();
	        
	        newDB.execSQL("CREATE TABLE IF NOT EXISTS "
	    	        + CITY_TABLE_NAME
	      				+ " (id integer PRIMARY KEY,"
	      				+ "name varchar, "
	      				+ "icon blob, "
	      				+ "checked boolean, "
	      				+ "createDate timestamp)");
			
			cv.put("checked", false);
			String where = "";
			// An empty where string makes update touch every row, so all cities are cleared before
			// one is set.
			newDB.update(CITY_TABLE_NAME, cv, where, null);
			
			// The same ContentValues is reused; this put replaces the earlier false value under
			// the same key.
			cv.put("checked", true);
			where = "id=?";
			String[] whereArgs = {city.getId() + ""};
			newDB.update(CITY_TABLE_NAME, cv,  where, whereArgs);
			// Config is updated even when no row has this id, in which case the table ends with no
			// checked city.
			Config.setCheckedCity(city);
        
	   } catch (SQLiteException se) {
	       Log.e ( getClass().getSimpleName(), "Could not set checked city " + se.getMessage());
	   } finally {
	       newDB.close();
	   }
	}

	/**
	 * The helper calls this only when it creates a new file. The schema is rebuilt when no
	 * synchronization date exists for the item table. GetLastSynchronizedDate opens the same file
	 * through the Context while the helper still holds newDB.
	 */
	@Override
	public void onCreate(SQLiteDatabase newDB) {

		try 
		{
			String synchDate = GetLastSynchronizedDate(ITEM_TABLE_NAME);
			
			// "0" is GetLastSynchronizedDate's default when no row is found or its query fails,
			// and an empty string covers a row stored with an empty date.
			if (synchDate.equals("0") || synchDate.equals("")) //no synchronization has been recorded yet
			{
				createScheme(newDB);
			}
							
			Log.i(getClass().getSimpleName(), "synchDate="+synchDate);		
			
			
			ArrayList<ListItem> items = getAllItemIDs();
			
								
			Log.i(getClass().getSimpleName(), "Creaing DB had comleted");
			

		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(),
					"Could not create or Open the database"+ Arrays.toString(se.getStackTrace()));
		}
		// newDB belongs to the helper, which still sets the version and ends its transaction on
		// it, so it is not closed here.
	}
	/**
	 * Returns the direct children of parentId in sortWeight order. The LEFT JOIN of the item table
	 * to itself gives each child one row per grandchild, and group by t1.id folds them together.
	 * count(t2.id) counts only matched rows, so a leaf gets 0. Example: child 10 with children 11
	 * and 12 yields count 2 and hasChild true. The name column is selected twice, which is why
	 * count and price sit at indexes 3 and 4.
	 */
	public ArrayList<ListItem> getAllChildren(int parentId)
	{
		ArrayList<ListItem> itemsBeenShown = new ArrayList<ListItem>();
		SQLiteDatabase newDB = null;	   
		
		
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		  
		   Cursor c = newDB.rawQuery(String.format(
				    "SELECT t1.id, t1.name, t1.name, count(t2.id), t1.price "+
				    "FROM %s t1 LEFT JOIN %s t2 on t1.id=t2.parent_id where t1.parent_id = %d group by t1.id order by t1.sortWeight",ITEM_TABLE_NAME,  ITEM_TABLE_NAME, parentId),null);
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) {
				   do {
					ListItem item = new ListItem();					
					item.setId(c.getInt(0));
					item.setName(c.getString(1));						
					int countChild = c.getInt(3);
					if (countChild>0)
					{
						item.setHasChild(true);
					}
					else
					{
						item.setHasChild(false);
					}
					item.setPrice(c.getFloat(4));
					itemsBeenShown.add(item);
				   } while (c.moveToNext());
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could get item by parentid "+ se.getMessage()+ Arrays.toString(se.getStackTrace()));
		} finally {
		   if (newDB != null)
		     newDB.close();
		}
		return itemsBeenShown;
		
	}
	
	/**
	 * Case-insensitive substring search over all items, whatever their parent, sorted by name.
	 * Example: "Soup" becomes "%soup%" and matches "Tomato soup". The pattern is bound as a
	 * parameter, so any % or _ inside searchName still acts as a LIKE wildcard. Each result
	 * carries its child count as hasChild, as in getAllChildren.
	 */
	public ArrayList<ListItem> getItemsByName(String searchName){
		
		ArrayList<ListItem> itemsBeenShown = new ArrayList<ListItem>();
		SQLiteDatabase newDB = null;	   
		
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   Log.i(getClass().getSimpleName(), searchName);
		   String searchNameFull = "%"+ searchName.toLowerCase() +"%";
		   Cursor c = newDB.rawQuery(String.format(
				   "SELECT t1.id, t1.name,  count(t2.id), t1.price "+
				    "FROM %s t1 LEFT JOIN %s t2 on t1.id=t2.parent_id where lower(t1.name)  like ? group by t1.id order by t1.name",
				     ITEM_TABLE_NAME,  ITEM_TABLE_NAME), new String[] {searchNameFull});
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) {
				   do {
					ListItem item = new ListItem();					
					item.setId(c.getInt(0));
					item.setName(c.getString(1));						
					int countChild = c.getInt(2);
					if (countChild>0)
					{
						item.setHasChild(true);
					}
					else
					{
						item.setHasChild(false);
					}
					item.setPrice(c.getFloat(3));
					itemsBeenShown.add(item);
				   } while (c.moveToNext());
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could get item by searchName "+ se.getMessage()+ Arrays.toString(se.getStackTrace()));
		} finally {
		   newDB.close();
		}
		return itemsBeenShown;
		
	}
	
	
	
	/**
	 * The table name is formatted straight into the SQL, so callers pass one of the table
	 * constants. The returned ListItems have only their id set, and an error yields the rows read
	 * so far or an empty list.
	 */
	public ArrayList<ListItem> getAllItemIDs(String tableName)
	{
		ArrayList<ListItem> itemsBeenShown = new ArrayList<ListItem>();
		SQLiteDatabase newDB = null;	   
		
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   Cursor c = newDB.rawQuery(String.format("SELECT id FROM %s ", tableName),null);
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) {
				   do {
						ListItem item = new ListItem();		
						item.setId(c.getInt(0));
						itemsBeenShown.add(item);
					   
				   } while (c.moveToNext());
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could item ids "+ se.getMessage()+ Arrays.toString(se.getStackTrace()));
		} finally {
		   if (newDB != null)
		     newDB.close();
		}
		return itemsBeenShown;
	}
	
	
	public ArrayList<ListItem> getAllItemIDs()
	{
		return getAllItemIDs(ITEM_TABLE_NAME );
	}
	
	public ArrayList<ListItem> getAllPhotoIDs()
	{
		return getAllItemIDs(IMAGE_TABLE_NAME );
	}
	
	/**
	 * Returns the parent_id of the given item, or 0 when the item does not exist or the query
	 * fails. Example: item 11 under item 10 returns 10. Because id is the primary key, the loop
	 * sees at most one row.
	 */
	public int getPreParentId(int currentItemID)
	{
		int  parentId = 0;
		SQLiteDatabase newDB = null;	   
		
		
		try 
		{
			newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   
		   Cursor c = newDB.rawQuery(String.format("SELECT parent_id from %s where id=%d",ITEM_TABLE_NAME, currentItemID),null);
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) {
				   do {
					   parentId = c.getInt(0);					
				  } while (c.moveToNext());
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could get item by parentid "+ se.getMessage()+ Arrays.toString(se.getStackTrace()));
		} finally {
		   newDB.close();
		}
		return parentId;
	}
		
	
	/**
	 * Does nothing, so no upgrade path exists for files created under an earlier version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		
	}

	/**
	 * Returns the synchDate of the last matching row in cursor order for the given table name. The
	 * result is "0" when no row matches or when any exception occurs, including a missing
	 * synchronization table.
	 */
	public String GetLastSynchronizedDate(String tableName)
	{
		SQLiteDatabase db = null;
		String result = "0";
		try 
		{
			db = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			Cursor c = db.rawQuery("SELECT synchDate FROM "+ SYNCHRONIZATION_TABLE_NAME +" where synchType=?", new String[] {tableName});
			
			if (c != null) 
			{
				if (c.moveToFirst()) 
				{
					do 
					{
						result = c.getString(c.getColumnIndex("synchDate"));
						Log.i(getClass().getSimpleName(), "synchDate was found - " + result);
					} while (c.moveToNext());
				}
				c.close();
			}
		} catch (Exception sle) 
		{
			Log.e ( getClass().getSimpleName(), "Error in getting last synch date." + "\n"+ sle.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return result;
		
	}
	
	/**
	 * The positional VALUES list relies on the column order product_id then createDate. SQLite's
	 * DATETIME('now') is UTC, while rows written through SimpleDateFormat use the device's default
	 * zone.
	 */
	public void addFavourite(ListItem d)
	{
		SQLiteDatabase newDB = null;		
		   try 
		   {
			   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			   newDB.execSQL("INSERT INTO "+ FAVOURITE_TABLE_NAME +" Values ("+   
					   d.getId()  + ", DATETIME('now'));");
				   	} catch (SQLiteException se) {
		       Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
		       Arrays.toString(se.getStackTrace()));
		   } finally {
		       newDB.close();
		   }
	}
	
	
	/**
	 * Removes every favourite row for this product id, including duplicates left by repeated
	 * addFavourite calls.
	 */
	public void deleteFavourite(ListItem d)
	{
		SQLiteDatabase newDB = null;		
		   try 
		   {
			   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			   newDB.execSQL("DELETE from "+ FAVOURITE_TABLE_NAME  +" Where product_id = " + d.getId() +";");
				   
		} catch (SQLiteException se) {
		       Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
		       Arrays.toString(se.getStackTrace()));
		   } finally {
		       newDB.close();
		   }
	}
	
	
	/**
	 * No id is put, so AUTOINCREMENT assigns one. createDate and tranDate receive the same
	 * formatted timestamp.
	 */
	public void addDeliveryAddress(Address adr)
	{
		SQLiteDatabase newDB = null;		
		   try 
		   {
			   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			   
			   ContentValues cv = new ContentValues();	
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date date = new java.util.Date();
								
				cv.put("createDate",      df.format(date));		 
				cv.put("tranDate",    df.format(date));		
				cv.put("name", adr.getName());	
			   	cv.put("fio", adr.getFio());	
			   	cv.put("phone", adr.getPhone());
				cv.put("street", adr.getStreet());
				cv.put("houseNumber", adr.getHouseNumber());
				cv.put("building1Number", adr.getBuilding1Number());
				cv.put("building2Number", adr.getBuilding2Number());
				cv.put("entranceNumber", adr.getEntranceNumber());
				cv.put("ondoorSpeakerNumber", adr.getOndoorSpeakerNumber());
				cv.put("flatNumber", adr.getFlatNumber());
				cv.put("floorNumber", adr.getFloorNumber());
				cv.put("note", adr.getNote());
												
				newDB.insert(DELIVERYADDRESS_TABLE_NAME, null, cv);
				   	} catch (SQLiteException se) {
		       Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
		       Arrays.toString(se.getStackTrace()));
		   } finally {
		       newDB.close();
		   }
	}
	
	/**
	 * Returns a fully populated Address for the id, or null when no row matches or the query
	 * fails. The finally block still closes the database after the early return inside try.
	 */
	public Address getAddressByID(int id){
		
		Address adr;
		SQLiteDatabase newDB = null;	   
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   
		   Cursor c = newDB.rawQuery("SELECT id, fio, name, phone, street, houseNumber, building1Number, building2Number, entranceNumber, ondoorSpeakerNumber, flatNumber, floorNumber, note FROM "+ DELIVERYADDRESS_TABLE_NAME + " where id="+ id, null);
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) 
			   {
				   adr = new Address();
				   adr.setName(c.getString(c.getColumnIndex("name")));
				   adr.setFio(c.getString(c.getColumnIndex("fio")));
				   adr.setId(c.getInt(c.getColumnIndex("id")));
				   adr.setPhone(c.getString(c.getColumnIndex("phone")));
				   adr.setStreet(c.getString(c.getColumnIndex("street")));
				   adr.setHouseNumber(c.getString(c.getColumnIndex("houseNumber")));
				   adr.setBuilding1Number(c.getString(c.getColumnIndex("building1Number")));
				   adr.setBuilding2Number(c.getString(c.getColumnIndex("building2Number")));
				   adr.setEntranceNumber(c.getString(c.getColumnIndex("entranceNumber")));
				   adr.setOndoorSpeakerNumber(c.getString(c.getColumnIndex("ondoorSpeakerNumber")));
				   adr.setFlatNumber(c.getString(c.getColumnIndex("flatNumber")));
				   adr.setFloorNumber(c.getString(c.getColumnIndex("floorNumber")));
				   adr.setNote(c.getString(c.getColumnIndex("note")));
				   c.close();
				   return adr;
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
				   Arrays.toString(se.getStackTrace()));
		} finally {
		   newDB.close();
		}
		return null;
	}
	
	/**
	 * Fills only name and id, enough for a picker; there is no ORDER BY, so rows come back in
	 * SQLite's scan order.
	 */
	public ArrayList<Address> getDeliveryAddresses()
	{
		ArrayList<Address> adrs = new ArrayList<Address>();
		SQLiteDatabase newDB = null;	   
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   Cursor c = newDB.rawQuery(String.format("Select name, id FROM %s", DELIVERYADDRESS_TABLE_NAME ),null);
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) {
				   do {
					Address adr = new Address();					
					adr.setName(c.getString(c.getColumnIndex("name")));		
					adr.setId(c.getInt(c.getColumnIndex("id")));
					adrs.add(adr);
				   } while (c.moveToNext());
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
		       Arrays.toString(se.getStackTrace()));
		} finally {
		   newDB.close();
		}
		return adrs;
	}
	
	/**
	 * Joins favourites to the item table, not the product table, so favourites whose product_id
	 * has no item row are dropped by the inner join. A product favourited twice appears twice.
	 */
	public ArrayList<ListItem> getFavouriteDishes()
	{
		ArrayList<ListItem> dishes = new ArrayList<ListItem>();
		SQLiteDatabase newDB = null;	   
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   
		   Cursor c = newDB.rawQuery(String.format("Select name, price, id, description FROM %s p JOIN %s f on f.product_id=p.id  ", ITEM_TABLE_NAME ,FAVOURITE_TABLE_NAME ),null);
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) {
				   do {
					ListItem dish = new ListItem();				
					dish.setName(c.getString(c.getColumnIndex("name")));		
					dish.setDescription(c.getString(c.getColumnIndex("description")));
					dish.setPrice(c.getFloat(c.getColumnIndex("price")));
					dish.setId(c.getInt(c.getColumnIndex("id")));
					
					dishes.add(dish);
				   } while (c.moveToNext());
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
		       Arrays.toString(se.getStackTrace()));
		} finally {
		   newDB.close();
		}
		return dishes;
	}
		
	/**
	 * Each call inserts a new row with its own quantity, even for a product already in the basket.
	 * The id and quantity are ints formatted with %d.
	 */
	public void addToOrder(ListItem d)
	{
		SQLiteDatabase newDB = null;	
		   try 
		   {
			   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			   newDB.execSQL(String.format("INSERT INTO %s (product_id, quantity, createDate) Values (%d, %d, DATETIME('now'));",   
					   ORDER_TABLE_NAME, d.getId(), d.getQuantity()));
				   	} catch (SQLiteException se) {
		       Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
		       Arrays.toString(se.getStackTrace()));
		   } finally {
		       newDB.close();
		   }
	}
	
	/**
	 * Deletes a single basket row for the product, chosen by the LIMIT 1 subquery with no ORDER
	 * BY, so which duplicate goes is up to SQLite. When the product is absent, the subquery yields
	 * NULL and id = NULL matches nothing.
	 */
	public void deleteFromOrder(ListItem d)
	{
		SQLiteDatabase newDB = null;	
		   try 
		   {
			   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			   newDB.execSQL("delete from "+ORDER_TABLE_NAME+" where id =  (select id from "+ORDER_TABLE_NAME+" where product_id= "+ d.getId()+  " limit 1);");
				   	} catch (SQLiteException se) {
		       Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
		       Arrays.toString(se.getStackTrace()));
		   } finally {
		       newDB.close();
		   }
	}
	
	public void deleteAddress(Address address)
	{
		SQLiteDatabase newDB = null;		
		   try 
		   {
			   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			   newDB.execSQL("DELETE from "+ DELIVERYADDRESS_TABLE_NAME  +" Where id = " + address.getId()+";");
				   
		} catch (SQLiteException se) {
		       Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
		       Arrays.toString(se.getStackTrace()));
		   } finally {
		       newDB.close();
		   }
	}

	/**
	 * Stores a receipt whose createDate uses the fixed-width pattern with the largest field first,
	 * so getChecks can sort the text and get time order.
	 */
	public void addCheck(String description, float totalAmount) 
	{
		SQLiteDatabase newDB = null;		
		   try 
		   {
			   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			   
			   ContentValues cv = new ContentValues();	
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date date = new java.util.Date();
								
				cv.put("createDate", df.format(date));						
				cv.put("totalAmount", totalAmount);	
			   	cv.put("description", description);	
												
				newDB.insert(CHECK_TABLE_NAME, null, cv);
				   
				   	} catch (SQLiteException se) 
				   	{
				   		Log.e ( getClass().getSimpleName(), "Could not add check"+ 
				   				Arrays.toString(se.getStackTrace()));
				   } finally {
				       newDB.close();
				   }
	}

	/**
	 * Returns all saved checks newest first, reusing ListItem: the name holds the createDate text
	 * and the price holds totalAmount.
	 */
	public ArrayList<ListItem> getChecks() {
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		SQLiteDatabase newDB = null;	   
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   
		   Cursor c = newDB.rawQuery(String.format("Select createDate, totalAmount,  description, id FROM %s c order by createDate desc", CHECK_TABLE_NAME ),null);
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) {
				   do {
					ListItem item = new ListItem();				
					item.setName(c.getString(c.getColumnIndex("createDate")));		
					item.setDescription(c.getString(c.getColumnIndex("description")));
					item.setPrice(c.getFloat(c.getColumnIndex("totalAmount")));
					item.setId(c.getInt(c.getColumnIndex("id")));
					items.add(item);
				   } while (c.moveToNext());
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could not read checks"+ 
		       Arrays.toString(se.getStackTrace()));
		} finally {
		   newDB.close();
		}
		return items;
	}

	/**
	 * Single-check form of getChecks, with the same field mapping; returns null when the id is
	 * absent or the query fails.
	 */
	public ListItem getCheckByID(int id) {
		ListItem  item;
		SQLiteDatabase newDB = null;	   
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   
		   Cursor c = newDB.rawQuery(String.format("Select createDate, totalAmount,  description, id FROM %s c where id=%d", CHECK_TABLE_NAME, id),null);   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) 
			   {
				    item = new ListItem();				
					item.setName(c.getString(c.getColumnIndex("createDate")));		
					item.setDescription(c.getString(c.getColumnIndex("description")));
					item.setPrice(c.getFloat(c.getColumnIndex("totalAmount")));
					item.setId(c.getInt(c.getColumnIndex("id")));
					c.close();
					return item;
				   
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could not read check"+ 
		       Arrays.toString(se.getStackTrace()));
		} finally {
		   newDB.close();
		}		
		return null;
	}

	/**
	 * Returns one ListItem per basket row joined to its item. The same product added twice gives
	 * two entries, each with its own quantity. The id column is the item's id, not the basket
	 * row's id.
	 */
	public ArrayList<ListItem> getOrderedDishes() 
	{
		ArrayList<ListItem> dishes = new ArrayList<ListItem>();
		SQLiteDatabase newDB = null;	   
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   
		   Cursor c = newDB.rawQuery(String.format("Select name, price, p.id, description, quantity FROM %s p JOIN %s f on f.product_id=p.id  ", ITEM_TABLE_NAME ,ORDER_TABLE_NAME ),null);
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) {
				   do {
					ListItem dish = new ListItem();				
					dish.setName(c.getString(c.getColumnIndex("name")));		
					dish.setDescription(c.getString(c.getColumnIndex("description")));
					dish.setPrice(c.getFloat(c.getColumnIndex("price")));
					dish.setId(c.getInt(c.getColumnIndex("id")));
					dish.setQuantity(c.getInt(c.getColumnIndex("quantity")));
					dishes.add(dish);
				   } while (c.moveToNext());
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could not read ordered dishes"+ 
		       Arrays.toString(se.getStackTrace()));
		} finally {
		   newDB.close();
		}
		return dishes;
	}

	/**
	 * Returns the item with the given id, or null. The LEFT JOIN to images yields one row per
	 * image, or one row with null image columns when there are none; only the first is read. Each
	 * column is checked for null, so ListItem keeps its defaults for missing values. A second
	 * query then counts the images. Example: an item with three images produces three joined rows,
	 * and pictureNumber becomes 3.
	 */
	public ListItem getItemByID(int id) 
	{
		ListItem  item;
		SQLiteDatabase newDB = null;	   
		try {
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   Cursor c = newDB.rawQuery(String.format("SELECT  p.name, description, price, p.id, p.parent_id FROM %s p LEFT JOIN %s f on f.item_id=p.id where p.id=%d order by f.id",  ITEM_TABLE_NAME ,IMAGE_TABLE_NAME, id),null);
		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) 
			   {
				    item = new ListItem();	
					if (!c.isNull(0)) 
					{
						item.setName(c.getString(0));
					}		    	
					if (!c.isNull(1)) 
					{
						item.setDescription(c.getString(1));		
					}
					if (!c.isNull(2)) 
					{
						item.setPrice(c.getFloat(2));		
					
					}			
					if (!c.isNull(3)) 
					{
						item.setId(c.getInt(3));		
					}
					if (!c.isNull(4)) 
					{
						item.setParentId(c.getInt(4));		
					}
					
					Cursor cCount = newDB.rawQuery(String.format("SELECT  count(id) FROM %s where item_id=%d ",  IMAGE_TABLE_NAME, item.getId()),null);
					
					
					if (cCount != null) 
					{
						 if (cCount.moveToFirst()) 
						 {
							 do 
							 {
								item.setPictureNumber(cCount.getInt(0));	
							 } while (cCount.moveToNext());
						 }
					}
					cCount.close();
				   
					c.close();
					return item;
					
				   
			   }
			   c.close();
		   }
		} catch (SQLiteException se) {
		   Log.e ( getClass().getSimpleName(), "Could not get item by id" + se.getMessage());
		} finally {
		   newDB.close();
		}		
		return null;
	}
		

	/**
	 * Returns the id of the image at zero-based position nextCount among the item's images in id
	 * order, or 0 when there is no image at that position or the query fails. LIMIT offset,count
	 * skips nextCount rows, and only the first remaining row is read, so the count value does not
	 * change the result. Example: nextCount 2 gives LIMIT 2,3, which skips two images and returns
	 * the third image's id.
	 */
	public int getNextImageIdByItem(ListItem dish, int nextCount) 
	{
		SQLiteDatabase newDB = null;	 
		int result;
		Log.i(getClass().getSimpleName(), "Get photo "+ nextCount);
		try 
		{
		   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		   Cursor c = newDB.rawQuery(String.format("SELECT  id FROM %s where item_id=%d order by id limit %d,%d",  IMAGE_TABLE_NAME, dish.getId(), nextCount, (nextCount+1)),null);
		 		   
		   if (c != null) 
		   {
			   if (c.moveToFirst()) 
			   {
				   result = c.getInt(0);
				   c.close();
				   return result;
			   }
			   c.close();
		   }
		} 
		catch (SQLiteException se) 
		{
		   Log.e ( getClass().getSimpleName(), "Could load another image for item " + se.getMessage());
		} 
		finally 
		{
		   if (newDB != null)
		     newDB.close();
		}		
		return 0;
	}

	/**
	 * Overwrites every column of the row whose id matches adr.getId(), including createDate, which
	 * is reset to now. The id put into the values equals the where id, so the key is unchanged.
	 * When no row has that id, nothing is updated and no row is inserted.
	 */
	public void updateDeliveryAddress(Address adr) {
		SQLiteDatabase newDB = null;		
		   try 
		   {
			   newDB = _context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			   
			   ContentValues cv = new ContentValues();	
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date date = new java.util.Date();
								
				cv.put("createDate",      df.format(date));		 
				cv.put("tranDate",    df.format(date));		
				cv.put("name", adr.getName());	
			   	cv.put("id", adr.getId());
			   	cv.put("fio", adr.getFio());
			   	cv.put("phone", adr.getPhone());
				cv.put("street", adr.getStreet());
				cv.put("houseNumber", adr.getHouseNumber());
				cv.put("building1Number", adr.getBuilding1Number());
				cv.put("building2Number", adr.getBuilding2Number());
				cv.put("entranceNumber", adr.getEntranceNumber());
				cv.put("ondoorSpeakerNumber", adr.getOndoorSpeakerNumber());
				cv.put("flatNumber", adr.getFlatNumber());
				cv.put("floorNumber", adr.getFloorNumber());
				cv.put("note", adr.getNote());
				
				String where = "id=?";
				String[] whereArgs = {adr.getId() + ""};
				newDB.update(DELIVERYADDRESS_TABLE_NAME, cv,  where, whereArgs);

				   	} catch (SQLiteException se) {
		       Log.e ( getClass().getSimpleName(), "Could not create or Open the database"+ 
		       Arrays.toString(se.getStackTrace()));
		   } finally {
		       newDB.close();
		   }	}
}
