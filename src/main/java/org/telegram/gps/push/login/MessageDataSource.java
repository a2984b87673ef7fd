package org.telegram.gps.push.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageDataSource {

	// Database fields
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private String[] allMessages = { DatabaseHelper.messageId, DatabaseHelper.messageBody, DatabaseHelper.messageDate, DatabaseHelper.messageRead};

	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	int LIMIT = 20;

	public MessageDataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
	}
 
	public void open() throws SQLException {

		if(database != null){
			
			if(IsOpen() == true){
				close();
			}
			
		}
		
		boolean worked = false;
		// Retry until a writable database can be obtained
		while(!worked){
			try{

				database = dbHelper.getWritableDatabase();
				worked = true;

			} catch(Exception e){
				e.printStackTrace();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public void close() {
		dbHelper.close();
	}

	public Message CreateMessage(Message tmp)
	{// insert the message and read the stored row back

		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.messageBody, tmp.getBody());
		values.put(DatabaseHelper.messageDate, simpleDateFormat.format(tmp.getDateCreated()));
		values.put(DatabaseHelper.messageRead, Boolean.toString(tmp.isRead()));
		
		database = dbHelper.getWritableDatabase();

		long insertId = database.insert(DatabaseHelper.messageTable, null,
				values);
		Cursor cursor = database.query(DatabaseHelper.messageTable,
				allMessages, DatabaseHelper.messageId + " = " + insertId, null,
				null, null, null);
		
		try {
			cursor.moveToFirst();
			
			Message newProfile = cursorToMessage(cursor);

			return newProfile;
			
		} 
		finally {

			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
		}
	}

	public void Insert(Message tmp)
	{// insert the values in the database
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.messageBody, tmp.getBody());
		values.put(DatabaseHelper.messageDate, simpleDateFormat.format(tmp.getDateCreated()));
		values.put(DatabaseHelper.messageRead, Boolean.toString(tmp.isRead()));
		
		database = dbHelper.getWritableDatabase();

		try {
			database.insert(DatabaseHelper.messageTable, null, values);
		} finally {
			dbHelper.close();
		}

	}

	public void Update(Message tmp)
	{// update the values in the database based on the id passed

		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.messageBody, tmp.getBody());
		values.put(DatabaseHelper.messageDate, simpleDateFormat.format(tmp.getDateCreated()));
		values.put(DatabaseHelper.messageRead, Boolean.toString(tmp.isRead()));
		
		database = dbHelper.getWritableDatabase();
		
		try {
			database.update(DatabaseHelper.messageTable, values, DatabaseHelper.messageId + "="
					+ tmp.getId(), null);
		} 
		finally {
			dbHelper.close();
		}
	}

	public void Delete(Message tmp) {
		
		database = dbHelper.getWritableDatabase();
		
		try {
			database.delete(DatabaseHelper.messageTable, DatabaseHelper.messageId + "="
					+ tmp.getId(), null);
		} finally {
			dbHelper.close();
		}
	}
	
	public int getTotalUnallocatedMessages() { 
		
		database = dbHelper.getWritableDatabase();
		
		Cursor cursor = database.query(DatabaseHelper.messageTable,
				allMessages, DatabaseHelper.messageRead + " = 'false'", null, null, null, null);
		
		int cursorCount = 0;
		try {
			cursorCount = cursor.getCount();
			
		} finally {
			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
		}
		return cursorCount;
	}
	
	public List<Message> getAllMyMessages(int position) {
		List<Message> comments = new ArrayList<Message>();

		database = dbHelper.getWritableDatabase();
		
		Cursor cursor = database.query(DatabaseHelper.messageTable,
				allMessages, null,
				null, null, null, null, position+","+LIMIT);

		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Message comment = cursorToMessage(cursor);
				comments.add(comment);
				cursor.moveToNext();
			}
		} finally {
			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
		}
		return comments;
	}

	public List<Message> getAllMyMessages() {
		List<Message> comments = new ArrayList<Message>();
		
		database = dbHelper.getWritableDatabase();
		
		Cursor cursor = database.query(DatabaseHelper.messageTable,
				allMessages, null, null, null, null, null);
		
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Message comment = cursorToMessage(cursor);
				comments.add(comment);
				cursor.moveToNext();
			}
		} finally {    
			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
		}
		return comments;
	}
	
	public Message getMessage(long id) {
		
		database = dbHelper.getWritableDatabase();

		Cursor cursor = database.query(DatabaseHelper.messageTable, null,
				DatabaseHelper.messageId + "=" + id, null, null, null, null);
		
		try {
			cursor.moveToFirst();
			Message cmt = cursorToMessage(cursor);
			return cmt;
		} finally {
			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
		}
	}

	private Message cursorToMessage(Cursor cursor) {

		Message cmt = new Message();
		cmt.setId(cursor.getInt(0));
		cmt.setBody(cursor.getString(1));

		try {
			cmt.setDateCreated(simpleDateFormat.parse(cursor.getString(2)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		cmt.setRead(Boolean.parseBoolean(cursor.getString(3)));

		return cmt;
	}
	
	public boolean IsOpen() {
		return database.isOpen();  
	}  

}
