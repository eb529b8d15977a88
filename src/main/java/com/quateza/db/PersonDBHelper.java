/*
 * Creates the SQLite database file that stores the person table, and rebuilds that table whenever
 * the stored schema version is older than DATABASE_VERSION. SQLiteOpenHelper calls onCreate for a
 * new file and onUpgrade after a version rise. onUpgrade empties and drops the table, then reuses
 * onCreate, so an upgrade discards any saved row.
 */
package com.quateza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PersonDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number is what makes an existing install run onUpgrade and pick up a changed
	 * CREATE_TABLE_SQL.
	 */
	private static final int DATABASE_VERSION = 16;

	public static final String DATABASE_NAME = "shuayu.db";

	public static final String TABLE_NAME = "person";

	/**
	 * PersonDBManager inserts by position, so the column order here must stay in step with its
	 * value array.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME
			+ " (id integer primary key, u_id varchar(20), u_account varchar(20), u_hide_idCard varchar(100), u_avatar varchar(200)," +
			" u_id_number varchar(100), u_real_name varchar(30), u_card_frontal varchar(200), u_card_opposite varchar(200)," +
			" u_bank_img varchar(200), u_card_bank_img varchar(200), u_bank_card varchar(120), u_bank_card_phone varchar(20), u_bank_name varchar(20)," +
			" u_auth_status integer, u_deposit_type integer, u_from_type varchar(20), is_bind integer, is_pay_money varchar(20), transeform_user_status integer," +
			" personal_icon_limit integer, pro_name varchar(120), city_name varchar(120), branch_name varchar(120), online_request_device integer, has_password varchar(20)," +
			" u_hide_account varchar(20), customerNumber varchar(20), downloadImg varchar(200), u_update_time varchar(20), u_mpos_account varchar(20)," +
			" u_live_provice varchar(50), u_live_city varchar(50), is_change_name integer, u_is_bind_wechat integer)";

	public PersonDBHelper(Context context, String name,
						  SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public PersonDBHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Delete errors are logged and swallowed, so onUpgrade still goes on to drop the table.
	 */
	private void clearTable(SQLiteDatabase db){
		try	{
			db.delete(TABLE_NAME, null, null);
		}catch (Exception e){
			Log.e("TAG","删除数据表错误，异常信息为："+e.getMessage());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try	{
			db.execSQL(CREATE_TABLE_SQL);
		}catch (Exception e){
			Log.e("TAG","创建数据表错误，错误信息为："+e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//先清空表格
		clearTable(db);
		// CREATE_TABLE_SQL says IF NOT EXISTS, so onCreate would keep the old columns if the table
		// were not dropped first.
		String sql="DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

}
