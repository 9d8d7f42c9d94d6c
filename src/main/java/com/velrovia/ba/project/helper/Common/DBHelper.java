/*
 * Thin layer over a SQLiteDatabase. insert and update build parameterized statements from lists of
 * columns. createObject maps every row of a cursor onto a new object by matching public field
 * names to column names, and the two dump methods use it to get typed lists of activation rows and
 * pickup rows.
 */
package com.velrovia.ba.project.helper.Common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrovia.ba.project.struct.Common.ActivationStruct;
import com.velrovia.ba.project.struct.Payk.PickupResponseStruct;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class DBHelper {
    private SQLiteDatabase database;

    public DBHelper(SQLiteDatabase database) {
        this.database = database;
    }

    public void insert(String table, String[] columns, Object[] values) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            names.append(i == 0 ? "" : ",").append(columns[i]);
            marks.append(i == 0 ? "?" : ",?");
        }
        // Table and column names go into the SQL text and only the values are bound, in column
        // order, so values needs one entry per column; for example, columns A,B give insert into T
        // (A,B) values (?,?).
        database.execSQL("insert into " + table + " (" + names + ") values (" + marks + ")", values);
    }

    public void update(String table, String[] columns, String[] values, String where) {
        StringBuilder sets = new StringBuilder();
        for (int i = 0; i < columns.length; i++)
            sets.append(i == 0 ? "" : ",").append(columns[i]).append("=?");
        // where is appended as it stands; values bind first to the set placeholders and then to
        // any ? inside where, so values needs one entry for each of them.
        database.execSQL("update " + table + " set " + sets + " where " + where, values);
    }

    // One new object per row, its public int and String fields filled from the columns of the same name
    public Object[] createObject(Class<?> type, Cursor cursor) {
        ArrayList<Object> objects = new ArrayList<>();
        try {
            // Rewinding to before the first row reads the whole cursor whatever its position;
            // afterwards the cursor stands past the last row and is still open.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; if that fails, the error comes back
                // as an IllegalArgumentException.
                Object object = type.newInstance();
                for (Field field : type.getFields()) {
                    int column = cursor.getColumnIndex(field.getName());
                    // getColumnIndex gives -1 for a field that has no column, and that field keeps
                    // its default; static fields are skipped, and fields that are neither int nor
                    // String are never set.
                    if (column < 0 || Modifier.isStatic(field.getModifiers()))
                        continue;
                    if (field.getType() == int.class)
                        field.setInt(object, cursor.getInt(column));
                    else if (field.getType() == String.class)
                        field.set(object, cursor.getString(column));
                }
                objects.add(object);
            }
        } catch (InstantiationException | IllegalAccessException ex) {
            throw new IllegalArgumentException(ex);
        }
        // An empty cursor gives an empty array.
        return objects.toArray();
    }

    public ArrayList<ActivationStruct> dumpActivationInfo(Cursor cursor) {
        ArrayList<ActivationStruct> list = new ArrayList<>();
        for (Object object : createObject(ActivationStruct.class, cursor))
            list.add((ActivationStruct) object);
        return list;
    }

    public ArrayList<PickupResponseStruct> dumpCursorArray(Cursor cursor) {
        ArrayList<PickupResponseStruct> list = new ArrayList<>();
        for (Object object : createObject(PickupResponseStruct.class, cursor))
            list.add((PickupResponseStruct) object);
        return list;
    }
}
