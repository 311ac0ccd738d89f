/*
 * Reads and writes the cached location, current conditions and forecast days in the SQLite
 * database built by WeatherDbHelper, through a single lazily created instance. Every public method
 * first calls openDatabase and calls closeCursor in a finally block, so the shared counter stays
 * balanced and the handle is closed only after the last overlapping caller finishes. Readers map
 * columns into AddressInfo or WeatherData objects and return null when the table is empty or
 * anything throws. Writers clear the target tables and insert fresh rows inside one transaction.
 */
package app.weather;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import model.AddressInfo;
import model.WeatherData;
import util.AppContext;
import app.util.CursorUtils;

public class WeatherDao {
    /**
     * Shared handle, opened when the counter goes from 0 to 1 and reused while the counter stays
     * above 0.
     */
    private SQLiteDatabase database;
    private final WeatherDbHelper helper;
    /**
     * Number of callers currently between openDatabase and closeCursor.
     */
    private AtomicInteger openCount = new AtomicInteger();
    private static WeatherDao instance;

    private WeatherDao() {
        helper = new WeatherDbHelper(AppContext.getInstance().getContext());
    }

    /**
     * Creates the instance on first call, checking again under the class lock so two threads
     * racing here do not both construct it.
     */
    public static WeatherDao getInstance() {
        if (instance == null) {
            synchronized (WeatherDao.class) {
                if (instance == null)
                    instance = new WeatherDao();
            }
        }
        return instance;
    }

    /**
     * Synchronized with closeCursor so the count change and the opening or closing of the handle
     * happen as one step; for example, a count going from 0 to 1 opens the database, and 1 to 2
     * reuses the same handle.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1)
            database = helper.getWritableDatabase();
        return database;
    }

    // The database itself is closed only when its last user is done.
    private synchronized void closeCursor(Cursor cursor) {
        // Write methods call this with a null cursor only to give back their count.
        if (openCount.decrementAndGet() == 0)
            CursorUtils.close(cursor, database);
        else
            CursorUtils.close(cursor, null);
    }

    public AddressInfo getCity(){
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [key_city]," +
                    " [city_name]," +
                    " [latitude]," +
                    " [longitude]" +
                    " from city", null);
            // Only the first row is read; saveCity keeps the table at one row.
            if (cursor != null && cursor.moveToFirst()){
                AddressInfo item = new AddressInfo();
                item.setCityKey(cursor.getString(cursor.getColumnIndex("key_city")));
                item.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
                item.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                item.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));

                return item;
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        // Reached when the table has no rows or any step above threw, since the exception is
        // swallowed.
        return null;
    }

    public WeatherData getCurrentWeather() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select " +
                    "[observation_time]," +
                    " [temp_C]," +
                    " [temp_F]," +
                    " [weatherCode]," +
                    " [windspeedMiles]," +
                    " [windspeedKmph]," +
                    " [winddirDegree]," +
                    " [winddir16Point]," +
                    " [precipMM]," +
                    " [humidity]," +
                    " [visibility]," +
                    " [pressure]," +
                    " [cloudcover]," +
                    " [FeelsLikeC]," +
                    " [FeelsLikeF]" +
                    " from current_weather", null);
            // Reads the last row the query returns; saveWeather stores only one row in this table.
            if (cursor != null && cursor.moveToLast()){
                WeatherData item = new WeatherData();
                // Keys differ from column names in places, for example column temp_C is stored
                // under "tempC", so callers must use these keys.
                item.put("observation_time", cursor.getString(cursor.getColumnIndex("observation_time")));
                item.put("tempC", cursor.getString(cursor.getColumnIndex("temp_C")));
                item.put("tempF", cursor.getString(cursor.getColumnIndex("temp_F")));
                item.put("weatherCode", cursor.getString(cursor.getColumnIndex("weatherCode")));
                item.put("windspeedMiles", cursor.getString(cursor.getColumnIndex("windspeedMiles")));
                item.put("windspeedKmph", cursor.getString(cursor.getColumnIndex("windspeedKmph")));
                item.put("winddirDegree", cursor.getString(cursor.getColumnIndex("winddirDegree")));
                item.put("winddir16Point", cursor.getString(cursor.getColumnIndex("winddir16Point")));
                item.put("precipMM", cursor.getString(cursor.getColumnIndex("precipMM")));
                item.put("humidity", cursor.getString(cursor.getColumnIndex("humidity")));
                item.put("visibility", cursor.getString(cursor.getColumnIndex("visibility")));
                item.put("pressure", cursor.getString(cursor.getColumnIndex("pressure")));
                item.put("cloudcover", cursor.getString(cursor.getColumnIndex("cloudcover")));
                item.put("FeelsLikeC", cursor.getString(cursor.getColumnIndex("FeelsLikeC")));
                item.put("FeelsLikeF", cursor.getString(cursor.getColumnIndex("FeelsLikeF")));

                return item;
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public List<WeatherData> getWeatherList(){
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select " +
                    "[date]," +
                    " [sunrise]," +
                    " [sunset]," +
                    " [moonrise]," +
                    " [moonset]," +
                    " [maxtempC]," +
                    " [mintempC]," +
                    " [maxtempF]," +
                    " [mintempF]," +
                    " [tempC]," +
                    " [tempF]," +
                    " [weatherCode]," +
                    " [windspeedMiles]," +
                    " [windspeedKmph]," +
                    " [winddirDegree]," +
                    " [winddir16Point]," +
                    " [precipMM]," +
                    " [humidity]," +
                    " [visibility]," +
                    " [pressure]," +
                    " [cloudcover]," +
                    " [FeelsLikeC]," +
                    " [FeelsLikeF]," +
                    "[chanceofrain]" +
                    " from weather", null);
            if (cursor != null && cursor.moveToFirst()){
                // Sized from the row count; an empty table skips this whole block and the method
                // returns null, not an empty list.
                List<WeatherData> result = new ArrayList<>(cursor.getCount());
                do {
                    WeatherData item = new WeatherData();
                    item.put("date", cursor.getString(cursor.getColumnIndex("date")));
                    item.put("sunrise", cursor.getString(cursor.getColumnIndex("sunrise")));
                    item.put("sunset", cursor.getString(cursor.getColumnIndex("sunset")));
                    item.put("moonrise", cursor.getString(cursor.getColumnIndex("moonrise")));
                    item.put("moonset", cursor.getString(cursor.getColumnIndex("moonset")));
                    item.put("maxtempC", cursor.getString(cursor.getColumnIndex("maxtempC")));
                    item.put("mintempC", cursor.getString(cursor.getColumnIndex("mintempC")));
                    item.put("maxtempF", cursor.getString(cursor.getColumnIndex("maxtempF")));
                    item.put("mintempF", cursor.getString(cursor.getColumnIndex("mintempF")));
                    item.put("tempC", cursor.getString(cursor.getColumnIndex("tempC")));
                    item.put("tempF", cursor.getString(cursor.getColumnIndex("tempF")));
                    item.put("weatherCode", cursor.getString(cursor.getColumnIndex("weatherCode")));
                    item.put("windspeedMiles", cursor.getString(cursor.getColumnIndex("windspeedMiles")));
                    item.put("windspeedKmph", cursor.getString(cursor.getColumnIndex("windspeedKmph")));
                    item.put("winddirDegree", cursor.getString(cursor.getColumnIndex("winddirDegree")));
                    item.put("winddir16Point", cursor.getString(cursor.getColumnIndex("winddir16Point")));
                    item.put("precipMM", cursor.getString(cursor.getColumnIndex("precipMM")));
                    item.put("humidity", cursor.getString(cursor.getColumnIndex("humidity")));
                    item.put("visibility", cursor.getString(cursor.getColumnIndex("visibility")));
                    item.put("pressure", cursor.getString(cursor.getColumnIndex("pressure")));
                    item.put("cloudcover", cursor.getString(cursor.getColumnIndex("cloudcover")));
                    item.put("FeelsLikeC", cursor.getString(cursor.getColumnIndex("FeelsLikeC")));
                    item.put("FeelsLikeF", cursor.getString(cursor.getColumnIndex("FeelsLikeF")));
                    item.put("chanceofrain", cursor.getString(cursor.getColumnIndex("chanceofrain")));
                    result.add(item);

                } while (cursor.moveToNext());

                return result;
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        // Null here means either no forecast rows or a failure; callers cannot tell which.
        return null;

    }

    /** Makes city the one stored city (the table holds a single row). */
    public void saveCity(AddressInfo city) {
        // The count is taken first, and closeCursor(null) in the finally gives it back even if
        // building the values or the transaction throws.
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("key_city", city.getCityKey());
            values.put("city_name", city.getName());
            values.put("latitude", city.getLatitude());
            values.put("longitude", city.getLongitude());
            db.beginTransaction();
            try {
                // Deleting every row before inserting keeps the table at one row and stops the
                // UNIQUE key_city constraint from rejecting a repeat save of the same city.
                db.delete("city", null, null);
                db.insert("city", null, values);
                db.setTransactionSuccessful();
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached and
                // otherwise rolls back the delete; insert reports a rejected row by returning -1
                // rather than throwing, so such a row still commits an emptied table.
                db.endTransaction();
            }
        } catch (Exception e) {
        } finally {
            closeCursor(null);
        }
    }

    /** Replaces the current conditions and the forecast days (column name -> value rows). */
    public void saveWeather(ContentValues current, List<ContentValues> days) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            try {
                db.delete("current_weather", null, null);
                // Both tables are emptied first so the UNIQUE date column never meets the previous
                // forecast; days sharing a date within one call still clash, and insert skips the
                // rejected row while the rest commit.
                db.delete("weather", null, null);
                db.insert("current_weather", null, current);
                // A null days list throws here, before setTransactionSuccessful, so the deletes
                // roll back and the exception is swallowed below.
                for (ContentValues day : days) {
                    db.insert("weather", null, day);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        } finally {
            // Releases the count taken at the top of the method.
            closeCursor(null);
        }
    }
}
