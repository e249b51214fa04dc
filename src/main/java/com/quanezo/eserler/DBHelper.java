/*
 * Keeps a prebuilt SQLite file from the app assets under data/ as the local store and reads and
 * writes its tables. The constructor copies the asset into the app's databases directory when the
 * file is missing, or when SQLiteOpenHelper finds a stored version below 21 and calls onUpgrade.
 * It then opens a second handle, myDataBase, which most queries and inserts use. getInstance keeps
 * one shared instance. Query methods turn rows of shelves, books, cat, slider, audio and history
 * into GItemField objects tagged with a MainActivity view type, and insertItems writes such
 * objects back.
 */
package com.quanezo.eserler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper
{
	private static final String TAG = "DBHelper";
	private static final int DATABASE_VERSION = 21;
	private String DB_PATH;
	private static String DB_NAME = "awazliq_kitab.sqlite";
	public SQLiteDatabase myDataBase;
	private Context mycontext;
	/**
	 * Set by onUpgrade after a successful asset copy; the constructor reads it right after
	 * checkdatabase to decide on a second copy.
	 */
	private boolean upgraded = false;
    private static DBHelper mInstance = null;
	public DBHelper(Context context)  throws IOException
	{
		super(context,DB_NAME,null,DATABASE_VERSION);
        mycontext = context;
        if(Build.VERSION.SDK_INT >= 4.2){
            // Both branches end in the databases directory under the app's data folder, and
            // DB_PATH + DB_NAME is the file every copy and open targets.
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        }
        else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
		// Opening the existing file in checkdatabase lets SQLiteOpenHelper run onUpgrade when the
		// stored version is below DATABASE_VERSION; if that copied the asset, the helper is closed
		// and the copy is redone through createdatabase.
		if(checkdatabase())
		{
            if(upgraded) {
                close();
                createdatabase();
            }
		}
		else
		{
			System.out.println("Database doesn't exist");
			// The helper creates a missing file first, and the asset copy then overwrites it.
			createdatabase();
		}
		// Opens the handle that queries use, separate from the helper's own connections.
		opendatabase();
	}

	public static DBHelper getInstance(Context ctx) {

		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.

		try {
			// Built once; later calls return the same instance whatever context they pass.
			if (mInstance == null) {
				mInstance = new DBHelper(ctx.getApplicationContext());
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Leaves the field null so a later call tries construction again; callers get null
			// until then.
			mInstance = null;
		}

		return mInstance;
	}

	public void createdatabase() throws IOException
	{
		// Opening through the helper first makes the databases directory and file exist before
		// copydatabase writes over them.
		this.getReadableDatabase();
		try
		{
			copydatabase();
		}
		catch(IOException e)
		{
			// A failed copy is only printed, and the constructor still goes on to opendatabase.
			e.printStackTrace();
		}
	}
	
	private boolean checkdatabase()
	{
		boolean checkdb = false;
		try
		{
			String myPath = DB_PATH + DB_NAME;
			File dbfile = new File(myPath);
			// Only existence is checked, not contents.
			checkdb = dbfile.exists();
			if (checkdb) {
				// Opening the file here makes SQLiteOpenHelper compare versions and possibly call
				// onUpgrade, which sets upgraded.
				this.getWritableDatabase();
			}
		}
		catch(SQLiteException e)
		{
			System.out.println("Database doesn't exist");
		}
		return checkdb;
	}
	
	private void copydatabase() throws IOException
	{
		InputStream myinput = mycontext.getAssets().open("data/" + DB_NAME);
		String outfilename = DB_PATH + DB_NAME;
		OutputStream myoutput = new FileOutputStream(outfilename);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, ending the loop; a 2500-byte asset is written as 1024,
		// 1024 and 452 bytes.
		while((length = myinput.read(buffer))>0)
		{
			myoutput.write(buffer,0,length);
		}
		myoutput.flush();
		myoutput.close();
		myinput.close();
	}


	public void opendatabase() throws SQLException
	{
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
													SQLiteDatabase.OPEN_READWRITE | 
													SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Nothing is created here because the schema comes with the copied asset.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
       try
		{
			// Overwrites the file with the asset, replacing rows written since the last copy, and
			// flags the constructor to copy again.
			copydatabase();
            upgraded=true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Counts rows of the table named by arg, limited to one book when book_id is above 0. For
	 * "audio" and 7 the query is SELECT COUNT(*) FROM audio where book_id=7. Returns true when the
	 * count is 0 or no row comes back.
	 */
	public boolean isEmpty(String arg, int book_id)
	{
		String tmp = "";
		if (book_id > 0) {
			tmp = " where book_id="+Integer.toString(book_id);
		}
		boolean isEmpty = true;
		Cursor res = myDataBase.rawQuery("SELECT COUNT(*) FROM "+arg+tmp, null);
		if (res != null && res.moveToFirst()) {
			isEmpty = (res.getInt(0) == 0);
		}
		res.close();
		return isEmpty;
	}
	
	/**
	 * Writes each item into the table its view type selects. With emptyFirst, books, cat, slider
	 * and shelves are cleared first, while audio rows are kept. CONFLICT_IGNORE skips rows that
	 * would break a constraint instead of replacing existing ones.
	 */
	public void insertItems(ArrayList<GItemField>gItems, Boolean emptyFirst) {
		SQLiteDatabase dbWrite = this.getWritableDatabase();
		if (emptyFirst) {
			// Deletes go through the helper's writable connection, while the inserts below use
			// myDataBase.
			dbWrite.delete("books",null,null);
			dbWrite.delete("cat",null,null);
			dbWrite.delete("slider",null,null);
			dbWrite.delete("shelves",null,null);
		}
		for (GItemField gItem : gItems) {
			ContentValues cv = new ContentValues();
			switch (gItem.getViewType()) {
			case MainActivity.VIEW_TYPE_HEADER:
				// Shelves are keyed by an id column, while the other tables store the same value
				// in ret.
				cv.put("id",gItem.GetRet());
				cv.put("title",gItem.getTitle());
				myDataBase.insertWithOnConflict("shelves", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case MainActivity.VIEW_TYPE_BOOK:
				cv.put("ret",gItem.GetRet());
				cv.put("title",gItem.getTitle());
				cv.put("cat_id",gItem.getCat());
				cv.put("pic",gItem.getImage());
				cv.put("favorite",gItem.getFavorite());
				myDataBase.insertWithOnConflict("books", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				break;
				
			case MainActivity.VIEW_TYPE_CAT:
				cv.put("ret",gItem.GetRet());
				cv.put("title",gItem.getTitle());
				myDataBase.insertWithOnConflict("cat", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case MainActivity.VIEW_TYPE_LIST:
				cv.put("ret",gItem.GetRet());
				cv.put("title",gItem.getTitle());
				cv.put("pic",gItem.getImage());
				cv.put("path",gItem.getPath());
				cv.put("book_id",gItem.getBook_id());
				// New audio entries start at position 0 and not downloaded.
				cv.put("last_pos",0);
				cv.put("downloaded",0);
				myDataBase.insertWithOnConflict("audio", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case MainActivity.VIEW_TYPE_SLIDER:
				cv.put("pic",gItem.getImage());
				cv.put("isURL",gItem.getIsURL());
				cv.put("URL",gItem.getURL());
				myDataBase.insertWithOnConflict("slider", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			}
			// After every item, including one whose view type matches no case, myDataBase is
			// closed and reopened.
			myDataBase.close();
			opendatabase();
		}
	}
	
	/**
	 * Clears the same four tables as insertItems with emptyFirst; audio and history keep their
	 * rows.
	 */
	public void emptyDB() {
		SQLiteDatabase dbWrite = this.getWritableDatabase();
		dbWrite.delete("books",null,null);
		dbWrite.delete("cat",null,null);
		dbWrite.delete("slider",null,null);
		dbWrite.delete("shelves",null,null);
	}

	/**
	 * Lists audio rows of one book. An empty result gives an empty list, because moveToFirst
	 * leaves the cursor after the last row.
	 */
	public ArrayList<GItemField> getAudioList(Integer book_id)
	{
		ArrayList<GItemField> gItems = new ArrayList<GItemField>();
		Cursor res =  myDataBase.rawQuery( "select * from audio where book_id = "+Integer.toString(book_id), null );
		res.moveToFirst();

		while(res.isAfterLast() == false) {
			Integer id = res.getInt(res.getColumnIndex("ret"));
			String title = res.getString(res.getColumnIndex("title"));
			String picture = res.getString(res.getColumnIndex("pic"));
			String path = res.getString(res.getColumnIndex("path"));
			Integer last_pos = res.getInt(res.getColumnIndex("last_pos"));
			Integer downloaded = res.getInt(res.getColumnIndex("downloaded"));
			// The length column is read as an int and widened to long.
			long len = res.getInt(res.getColumnIndex("length"));
			GItemField field = new GItemField(id,title,picture,book_id,path,"",last_pos,len,downloaded,MainActivity.VIEW_TYPE_LIST);
			gItems.add(field);
			res.moveToNext();
		}		
		res.close();
		return gItems;
	}

	/**
	 * Builds a book item from the first books row whose ret equals book_id.
	 */
	public GItemField getBook(int book_id)
	{
		Cursor res =  myDataBase.rawQuery( "select * from books where ret = "+Integer.toString(book_id), null );
		res.moveToFirst();

		Integer id = res.getInt(res.getColumnIndex("ret"));
		String title = res.getString(res.getColumnIndex("title"));
		String pic = res.getString(res.getColumnIndex("pic"));
		Integer favorite = res.getInt(res.getColumnIndex("favorite"));
		Integer cat = res.getInt(res.getColumnIndex("cat_id"));
		res.close();

		return new GItemField(id,title,pic,cat,favorite,MainActivity.VIEW_TYPE_BOOK);
	}

    /**
     * type picks the table; arr filters only books, and term is used only by the search case.
     */
    public ArrayList<GItemField> getItems(Integer arr, Integer type, String term)
	{
		ArrayList<GItemField> gItems = new ArrayList<GItemField>();
        String tmp="";
        String[] args = null;
        switch (type) {
			case MainActivity.VIEW_TYPE_HEADER:
                Cursor res =  myDataBase.rawQuery( "select * from shelves", null );
                res.moveToFirst();

                while(res.isAfterLast() == false) {
					Integer id = res.getInt(res.getColumnIndex("id"));
					String title = res.getString(res.getColumnIndex("title"));
					GItemField field = new GItemField(id,title,"",type);
					gItems.add(field);
					res.moveToNext();
                }
				res.close();
				break;
			case MainActivity.VIEW_TYPE_BOOK:

				switch(arr) {
					// arr -1 selects favorites, -2 a title search, 0 all books, and any other
					// value a category; for example, 5 gives where cat_id=5.
					case -1:
                        tmp="where favorite=1";
						break;
					case -2:
						// search term is bound as an argument, not concatenated into the SQL
						tmp="where title like ?";
						// A term "ab" becomes "%ab%", matching titles that contain it anywhere.
						args=new String[]{"%"+term+"%"};
						break;
					case 0:
                        break;
					default:
						tmp="where cat_id="+arr;
						break;
				}
				
				res =  myDataBase.rawQuery( "select * from books "+tmp, args );
				res.moveToFirst();

				while(res.isAfterLast() == false) {
					Integer id = res.getInt(res.getColumnIndex("ret"));
					String title = res.getString(res.getColumnIndex("title"));
					String picture = res.getString(res.getColumnIndex("pic"));
					Integer cat = res.getInt(res.getColumnIndex("cat_id"));
					Integer favorite = res.getInt(res.getColumnIndex("favorite"));
					GItemField field = new GItemField(id,title,picture,cat,favorite,type);
					gItems.add(field);
					res.moveToNext();
				}		
				res.close();
				
				break;
			case MainActivity.VIEW_TYPE_CAT:
				// A fixed first entry with id -1, the same value the book branch treats as the
				// favorites filter.
				GItemField field = new GItemField(-1,"\u062a\u06d5\u06cb\u0633\u0649\u064a\u06d5\u0644\u06d5\u0631","",type);
				gItems.add(field);
				res =  myDataBase.rawQuery( "select * from cat", null );
				res.moveToFirst();
				
				while(res.isAfterLast() == false) {
					Integer id = res.getInt(res.getColumnIndex("ret"));
					String title = res.getString(res.getColumnIndex("title"));
					field = new GItemField(id,title,"",type);
					gItems.add(field);
					res.moveToNext();
				}
				res.close();
				break;
			case MainActivity.VIEW_TYPE_SLIDER:
				res =  myDataBase.rawQuery( "select * from slider", null );
				res.moveToFirst();
				
				while(res.isAfterLast() == false) {
					String picture = res.getString(res.getColumnIndex("pic"));
					Integer isUrl = res.getInt(res.getColumnIndex("isURL"));
					String URL = res.getString(res.getColumnIndex("URL"));
					field = new GItemField(picture,isUrl,URL,type);
					gItems.add(field);
					res.moveToNext();
				}
				res.close();
				
				break;
        }
		// Types with no case return an empty list.
		return gItems;
	}
	
	/**
	 * Returns history rows joined to their audio row by audio id and book, newest visited first,
	 * with only rows whose book_id is above 0; whole_list false keeps just the latest.
	 */
	public ArrayList<GItemField> getHistoryList(boolean whole_list)
	{
		ArrayList<GItemField> gItems = new ArrayList<GItemField>();
		Cursor res;
		if (whole_list) {
			res =  myDataBase.rawQuery( "select * from history a left join audio b on a.audio_id=b.ret and a.book_id=b.book_id where a.book_id>0 order by visited DESC", null );

			res.moveToFirst();

			while(res.isAfterLast() == false) {
				gItems.add(getGItemField(res));
				res.moveToNext();
			}
		} else {
			res =  myDataBase.rawQuery( "select * from history a left join audio b on a.audio_id=b.ret and a.book_id=b.book_id  where a.book_id>0 order by visited DESC limit 1", null );
			// Checked before moveToFirst, so an empty history gives an empty list.
			if (res.getCount() > 0) {
				res.moveToFirst();
				gItems.add(getGItemField(res));
			}
		}
		res.close();

		return gItems;
	}

	/**
	 * Reads the cursor's current row without moving it; the picture is left empty and visited
	 * stays the stored string.
	 */
	private GItemField getGItemField(Cursor res) {
		Integer id = res.getInt(res.getColumnIndex("ret"));
		String title = res.getString(res.getColumnIndex("title"));
		String path = res.getString(res.getColumnIndex("path"));
		Integer book_id = res.getInt(res.getColumnIndex("book_id"));
		Integer last_pos = res.getInt(res.getColumnIndex("last_pos"));
		Integer downloaded = res.getInt(res.getColumnIndex("downloaded"));
		String visited = res.getString(res.getColumnIndex("visited"));
		long len = res.getInt(res.getColumnIndex("length"));
		return new GItemField(id,title,"",book_id,path,visited,last_pos,len,downloaded,MainActivity.VIEW_TYPE_LIST);
	}

	/**
	 * Returns last_pos of the first audio row whose ret equals audio_id, matching on ret alone
	 * without book_id.
	 */
	public int load_pos(Integer audio_id) {
		Cursor res =  myDataBase.rawQuery( "select last_pos from audio where ret = "+Integer.toString(audio_id), null );
		res.moveToFirst();
		int last_pos = res.getInt(0);
		res.close();
		return last_pos;
	}
}
