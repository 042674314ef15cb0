/*
 * Stores, lists, changes and removes rows of the house table through the single DatabaseHelper
 * held by one shared instance. Each method opens a database from the helper, runs one SQL
 * statement with the record's fields bound as strings, and closes the database before returning.
 * Every public operation is synchronized on that one instance, so calls from different threads run
 * one after another.
 */
package com.netease.house.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.house.record.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 * 
 * 主要负责数据库的增、删、改、查的操作
 */
public class OperateDataBase {

	private static OperateDataBase	mInstance;
	private DatabaseHelper			mHelper;

	private OperateDataBase(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public static OperateDataBase getInstance(Context context) {

		// Only the Context passed on the first call builds the helper; contexts passed later are
		// ignored.
		if (null == mInstance) {
			synchronized (OperateDataBase.class) {
				if (null == mInstance) {
					mInstance = new OperateDataBase(context);
				}
			}
		}

		return mInstance;
	}

	/**
	 * 添加记录
	 * 
	 * @param record 要添加的记录
	 */
	public synchronized void insertRecord(Record record) {

		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Time and state are bound through String.valueOf, so SQLite receives them as text, and
		// the id column is not set here.
		db.execSQL("insert into house(timer,content,state) values (?,?,?)",
				new String[]{String.valueOf(record.getTime()),
						record.getContent(), String.valueOf(record.getState())});
		db.close();
	}

	/**
	 * 查询所有记录
	 * 
	 * @return 所有记录的列表
	 */
	public synchronized List<Record> queryAllRecord() {

		// The list is created before the query, so an empty table yields an empty list, never
		// null.
		List<Record> recordList = new ArrayList<Record>();
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Rows come newest first because they are sorted by timer in descending order.
		Cursor cursor = db
				.rawQuery(
						"select id,timer,content,state from house order by timer desc",
						null);
		while (cursor.moveToNext()) {
			Record record = new Record();
			record.setId(cursor.getInt(cursor.getColumnIndex("id")));
			record.setTime(cursor.getLong(cursor.getColumnIndex("timer")));
			record.setContent(cursor.getString(cursor.getColumnIndex("content")));
			record.setState(cursor.getInt(cursor.getColumnIndex("state")));
			recordList.add(record);
		}
		cursor.close();
		db.close();
		return recordList;
	}

	/**
	 * 删除一条记录
	 * 
	 * @param id 记录的ID
	 */
	public synchronized void deleteRecord(int id) {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		db.execSQL("delete from house where id=?",
				new String[]{String.valueOf(id)});
		db.close();
	}

	/**
	 * 修改一条记录
	 * 
	 * @param record
	 *            要修改的记录，按其ID更新
	 */
	public synchronized void updateRecord(Record record) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		db.execSQL(
				"update house set timer=?,content=?,state=? where id=?",
				new String[]{String.valueOf(record.getTime()),
						record.getContent(), String.valueOf(record.getState()),
						String.valueOf(record.getId())});
		db.close();
	}
}
