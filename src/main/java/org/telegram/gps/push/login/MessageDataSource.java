/*
 * Stores Message objects in the message table through DatabaseHelper: the body, a formatted
 * timestamp, and the read flag as the text "true" or "false". Every operation fetches the writable
 * database itself, so calling open() first is not required. Insert, Update and Delete close the
 * helper when done, while reads leave it open and only close their cursors. Rows map back to
 * Message through cursorToMessage, which reads columns by position in the order of allMessages.
 */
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
	/**
	 * This column order fixes the indexes cursorToMessage reads: 0 id, 1 body, 2 date, 3 read.
	 */
	private String[] allMessages = { DatabaseHelper.messageId, DatabaseHelper.messageBody, DatabaseHelper.messageDate, DatabaseHelper.messageRead};

	/**
	 * Used both to write and to parse the date column, so stored text round-trips; text in another
	 * format fails to parse.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Page size for the paged getAllMyMessages.
	 */
	int LIMIT = 20;

	public MessageDataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
	}
 
	/**
	 * Closes any open handle first, then loops until getWritableDatabase succeeds, sleeping 200 ms
	 * between attempts; it returns only once a handle has been obtained, and an interrupt only
	 * prints a trace.
	 */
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

	/**
	 * Closes the helper, which closes the database it handed out.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts, then reads the row back by the new rowid, so the returned Message carries the
	 * generated id.
	 */
	public Message CreateMessage(Message message)
	{// insert the message and read the stored row back

		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.messageBody, message.getBody());
		values.put(DatabaseHelper.messageDate, simpleDateFormat.format(message.getDateCreated()));
		// The read flag is stored as text; getTotalUnallocatedMessages matches the literal
		// 'false'.
		values.put(DatabaseHelper.messageRead, Boolean.toString(message.isRead()));
		
		database = dbHelper.getWritableDatabase();

		long insertId = database.insert(DatabaseHelper.messageTable, null,
				values);
		Cursor cursor = database.query(DatabaseHelper.messageTable,
				allMessages, DatabaseHelper.messageId + " = " + insertId, null,
				null, null, null);
		
		try {
			cursor.moveToFirst();
			
			Message newMessage = cursorToMessage(cursor);

			return newMessage;
			
		} 
		finally {

			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
		}
	}

	public void Insert(Message message)
	{// insert the values in the database
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.messageBody, message.getBody());
		values.put(DatabaseHelper.messageDate, simpleDateFormat.format(message.getDateCreated()));
		values.put(DatabaseHelper.messageRead, Boolean.toString(message.isRead()));
		
		database = dbHelper.getWritableDatabase();

		try {
			database.insert(DatabaseHelper.messageTable, null, values);
		} finally {
			// Closes the whole helper after each write, which also closes a handle obtained
			// earlier through open().
			dbHelper.close();
		}

	}

	public void Update(Message message)
	{// update the values in the database based on the id passed

		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.messageBody, message.getBody());
		values.put(DatabaseHelper.messageDate, simpleDateFormat.format(message.getDateCreated()));
		values.put(DatabaseHelper.messageRead, Boolean.toString(message.isRead()));
		
		database = dbHelper.getWritableDatabase();
		
		try {
			// The id is concatenated into the where clause; an id that matches no row updates
			// nothing.
			database.update(DatabaseHelper.messageTable, values, DatabaseHelper.messageId + "="
					+ message.getId(), null);
		} 
		finally {
			dbHelper.close();
		}
	}

	public void Delete(Message message) {
		
		database = dbHelper.getWritableDatabase();
		
		try {
			database.delete(DatabaseHelper.messageTable, DatabaseHelper.messageId + "="
					+ message.getId(), null);
		} finally {
			dbHelper.close();
		}
	}
	
	/**
	 * Counts rows whose read column holds the text 'false', i.e. unread messages written through
	 * this class.
	 */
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
		List<Message> messages = new ArrayList<Message>();

		database = dbHelper.getWritableDatabase();
		
		Cursor cursor = database.query(DatabaseHelper.messageTable,
				allMessages, null,
				null, null, null, null, position+","+LIMIT);

		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Message message = cursorToMessage(cursor);
				messages.add(message);
				cursor.moveToNext();
			}
		} finally {
			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
		}
		return messages;
	}

	public List<Message> getAllMyMessages() {
		List<Message> messages = new ArrayList<Message>();
		
		database = dbHelper.getWritableDatabase();
		
		Cursor cursor = database.query(DatabaseHelper.messageTable,
				allMessages, null, null, null, null, null);
		
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Message message = cursorToMessage(cursor);
				messages.add(message);
				cursor.moveToNext();
			}
		} finally {    
			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
		}
		return messages;
	}
	
	public Message getMessage(long id) {
		
		database = dbHelper.getWritableDatabase();

		// A null projection selects every column, so cursorToMessage's positional reads depend on
		// the table's column order starting with id, body, date, read.
		Cursor cursor = database.query(DatabaseHelper.messageTable, null,
				DatabaseHelper.messageId + "=" + id, null, null, null, null);
		
		try {
			cursor.moveToFirst();
			Message message = cursorToMessage(cursor);
			return message;
		} finally {
			// this gets called even if there is an exception somewhere above
			if (cursor != null)
				cursor.close();
		}
	}

	private Message cursorToMessage(Cursor cursor) {

		Message message = new Message();
		message.setId(cursor.getInt(0));
		message.setBody(cursor.getString(1));

		try {
			// An unparseable date is logged, and the message keeps whatever date Message holds by
			// default.
			message.setDateCreated(simpleDateFormat.parse(cursor.getString(2)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		message.setRead(Boolean.parseBoolean(cursor.getString(3)));

		return message;
	}
	
	/**
	 * Reports whether the last obtained handle is open; open() checks for null before calling it.
	 */
	public boolean IsOpen() {
		return database.isOpen();  
	}  

}
