/*
 * Keeps one user profile as a single row of the person table and maps it to and from PersonBean.
 * The constructor opens a writable database through PersonDBHelper, and every method works on that
 * one handle. save asks queryPerson whether a row exists. If none exists it inserts all fields by
 * position; otherwise updatePerson rewrites them by column name on the row with id 1. savePerson,
 * getPerson, getUser and getUserInfo only forward to save and queryPerson, and deletePerson
 * removes row 1 so that the next save inserts again.
 */
package com.quateza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quateza.bean.PersonBean;

public class PersonDBManager {
    private PersonDBHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * 构造函数
     *
     */
    public PersonDBManager(Context context) {
        dbHelper = new PersonDBHelper(context);
        // getWritableDatabase opens or creates the file and runs PersonDBHelper's onCreate or
        // onUpgrade when needed, so building this object does disk work on the calling thread.
        database = dbHelper.getWritableDatabase();
    }

    public void save(PersonBean index) {
        // A bean coming back means a row exists, so the stored data is overwritten rather than a
        // second row added; the table stays at one row as long as only this method inserts.
        if (queryPerson() != null) {
            updatePerson(index);
        } else {
            // The null id lets SQLite pick the rowid, which is 1 when the table is empty, matching
            // the id=1 used by updatePerson and deletePerson. The 34 values bind by position to
            // the columns after id in CREATE_TABLE_SQL, so the placeholders, this array and that
            // column list must grow together; for example u_mpos_account is 30th in both.
            database.execSQL(
                    "insert into person values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            index.getU_id(),
                            index.getU_account(),
                            index.getU_hide_idCard(),
                            index.getU_avatar(),
                            index.getU_id_number(),
                            index.getU_real_name(),
                            index.getU_card_frontal(),
                            index.getU_card_opposite(),
                            index.getU_bank_img(),
                            index.getU_card_bank_img(),
                            index.getU_bank_card(),
                            index.getU_bank_card_phone(),
                            index.getU_bank_name(),
                            index.getU_auth_status(),
                            index.getU_deposit_type(),
                            index.getU_from_type(),
                            index.getIs_bind(),
                            index.getIs_pay_money(),
                            index.getTranseform_user_status(),
                            index.getPersonal_icon_limit(),
                            index.getPro_name(),
                            index.getCity_name(),
                            index.getBranch_name(),
                            index.getOnline_request_device(),
                            index.getHas_password(),
                            index.getU_hide_account(),
                            index.getCustomerNumber(),
                            index.getDownloadImg(),
                            index.getU_update_time(),
                            index.getU_mpos_account(),
                            index.getU_live_provice(),
                            index.getU_live_city(),
                            index.getIs_change_name(),
                            index.getU_is_bind_wechat()

                    });
        }
    }

    public PersonBean queryPerson() {
        // The result has no ordering and only its first row is read; any extra rows are ignored.
        Cursor c = database.rawQuery("select * from person",null);
        PersonBean index = new PersonBean();
        c.moveToFirst();
        // moveToFirst on an empty cursor just returns false, so the count decides: no row yields
        // null, which save treats as the cue to insert.
        if (c.getCount() > 0) {
            // Columns are found by name, so their order in the table does not matter here, unlike
            // in the insert.
            index.setU_id(c.getString(c.getColumnIndex("u_id")));
            index.setU_account(c.getString(c.getColumnIndex("u_account")));
            index.setU_avatar(c.getString(c.getColumnIndex("u_avatar")));
            index.setU_id_number(c.getString(c.getColumnIndex("u_id_number")));
            index.setU_hide_idCard(c.getString(c.getColumnIndex("u_hide_idCard")));
            index.setU_real_name(c.getString(c.getColumnIndex("u_real_name")));
            index.setU_card_frontal(c.getString(c.getColumnIndex("u_card_frontal")));
            index.setU_card_opposite(c.getString(c.getColumnIndex("u_card_opposite")));
            index.setU_bank_img(c.getString(c.getColumnIndex("u_bank_img")));
            index.setU_card_bank_img(c.getString(c.getColumnIndex("u_card_bank_img")));
            index.setU_bank_card(c.getString(c.getColumnIndex("u_bank_card")));
            index.setU_bank_card_phone(c.getString(c.getColumnIndex("u_bank_card_phone")));
            index.setU_bank_name(c.getString(c.getColumnIndex("u_bank_name")));
            index.setU_auth_status(c.getInt(c.getColumnIndex("u_auth_status")));
            // u_deposit_type is an integer column read with getString, so a stored 2 comes back as
            // the text "2".
            index.setU_deposit_type(c.getString(c.getColumnIndex("u_deposit_type")));
            index.setU_mpos_account(c.getString(c.getColumnIndex("u_mpos_account")));
            index.setU_live_provice(c.getString(c.getColumnIndex("u_live_provice")));
            index.setU_live_city(c.getString(c.getColumnIndex("u_live_city")));
            index.setU_from_type(c.getString(c.getColumnIndex("u_from_type")));
            index.setIs_bind(c.getInt(c.getColumnIndex("is_bind")));
            index.setIs_pay_money(c.getString(c.getColumnIndex("is_pay_money")));
            index.setPro_name(c.getString(c.getColumnIndex("pro_name")));
            index.setCity_name(c.getString(c.getColumnIndex("city_name")));
            index.setBranch_name(c.getString(c.getColumnIndex("branch_name")));
            index.setTranseform_user_status(c.getInt(c.getColumnIndex("transeform_user_status")));
            index.setPersonal_icon_limit(c.getInt(c.getColumnIndex("personal_icon_limit")));
            index.setOnline_request_device(c.getInt(c.getColumnIndex("online_request_device")));
            index.setHas_password(c.getString(c.getColumnIndex("has_password")));
            index.setU_hide_account(c.getString(c.getColumnIndex("u_hide_account")));
            index.setCustomerNumber(c.getString(c.getColumnIndex("customerNumber")));
            index.setDownloadImg(c.getString(c.getColumnIndex("downloadImg")));
            index.setU_update_time(c.getString(c.getColumnIndex("u_update_time")));
            index.setIs_change_name(c.getInt(c.getColumnIndex("is_change_name")));
            index.setU_is_bind_wechat(c.getInt(c.getColumnIndex("u_is_bind_wechat")));
            // The cursor is closed on both branches before returning; any new return path needs
            // the same.
            c.close();
            return index;
        } else {
            c.close();
            return null;
        }
    }




    public void savePerson(PersonBean person) {
        save(person);
    }

    /**
     * Each of these getters runs a fresh query, so repeated calls re-read the database and return
     * null when no row is stored.
     */
    public PersonBean getPerson() {
        return queryPerson();
    }

    public PersonBean getUser() {
        return queryPerson();
    }

    public PersonBean getUserInfo() {
        return queryPerson();
    }

    public void deletePerson() {
        // Only the row with id 1 is removed; afterwards queryPerson returns null and the next save
        // inserts a new row.
        String[] id = new String[] {"1"};
        database.delete("person", "id=?", id);
    }

    public void updatePerson(PersonBean index) {
        // Unlike the insert, columns here are set by name, so the put order is free, but a column
        // added to the table must also be added here or updates will leave it unchanged.
        ContentValues cv = new ContentValues();
        cv.put("u_id", index.getU_id());
        cv.put("u_account", index.getU_account());
        cv.put("u_mpos_account", index.getU_mpos_account());
        cv.put("u_live_provice", index.getU_live_provice());
        cv.put("u_live_city", index.getU_live_city());
        cv.put("u_avatar", index.getU_avatar());
        cv.put("u_id_number", index.getU_id_number());
        cv.put("u_hide_idCard", index.getU_hide_idCard());
        cv.put("u_real_name", index.getU_real_name());
        cv.put("u_card_frontal", index.getU_card_frontal());
        cv.put("u_card_opposite", index.getU_card_opposite());
        cv.put("u_bank_img", index.getU_bank_img());
        cv.put("u_card_bank_img", index.getU_card_bank_img());
        cv.put("u_bank_card", index.getU_bank_card());
        cv.put("u_bank_card_phone", index.getU_bank_card_phone());
        cv.put("u_bank_name", index.getU_bank_name());
        cv.put("u_auth_status", index.getU_auth_status());
        cv.put("u_deposit_type", index.getU_deposit_type());
        cv.put("u_from_type", index.getU_from_type());
        cv.put("is_bind", index.getIs_bind());
        cv.put("is_pay_money", index.getIs_pay_money());
        cv.put("pro_name", index.getPro_name());
        cv.put("city_name", index.getCity_name());



        cv.put("branch_name", index.getBranch_name());
        cv.put("transeform_user_status", index.getTranseform_user_status());
        cv.put("personal_icon_limit", index.getPersonal_icon_limit());
        cv.put("online_request_device", index.getOnline_request_device());
        cv.put("has_password", index.getHas_password());
        cv.put("u_hide_account", index.getU_hide_account());
        cv.put("customerNumber", index.getCustomerNumber());
        cv.put("downloadImg", index.getDownloadImg());
        cv.put("u_update_time", index.getU_update_time());

        cv.put("is_change_name", index.getIs_change_name());
        cv.put("u_is_bind_wechat", index.getU_is_bind_wechat());

        // Only the row with id 1 is changed, which is the id an insert into the empty table
        // receives.
        database.update("person", cv, "id=1",null);
    }
}
