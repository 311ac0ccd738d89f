/*
 * Defines the SQLite schema for the weather cache: three tables of text columns, each with an
 * autoincrement _id, created when the database file is first made. WeatherDao builds this helper
 * and opens it through getWritableDatabase.
 */
package app.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDbHelper  extends SQLiteOpenHelper{
    /**
     * key_city is UNIQUE and every column is NOT NULL, so an insert with a repeated key or a null
     * field is rejected.
     */
    private final String TABLE_CITY = "CREATE TABLE IF NOT EXISTS city(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "key_city TEXT UNIQUE NOT NULL," +
            "city_name TEXT NOT NULL," +
            "latitude TEXT NOT NULL," +
            "longitude TEXT NOT NULL" +
            ")";


    /**
     * Column names here, temp_C and temp_F, are what WeatherDao reads; they differ from the
     * weather table's tempC and tempF.
     */
    private final String TABLE_CURRENT_WEATHER = "CREATE TABLE IF NOT EXISTS current_weather(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "observation_time TEXT NOT NULL," +
            "temp_C TEXT NOT NULL," +
            "temp_F TEXT NOT NULL," +
            "weatherCode TEXT NOT NULL," +
            "windspeedMiles TEXT NOT NULL," +
            "windspeedKmph TEXT NOT NULL," +
            "winddirDegree TEXT NOT NULL," +
            "winddir16Point TEXT NOT NULL," +
            "precipMM TEXT NOT NULL," +
            "humidity TEXT NOT NULL," +
            "visibility TEXT NOT NULL," +
            "pressure TEXT NOT NULL," +
            "cloudcover TEXT NOT NULL," +
            "FeelsLikeC TEXT NOT NULL," +
            "FeelsLikeF TEXT NOT NULL" +
            ")";

    /**
     * date is UNIQUE, so each day can appear only once in the forecast.
     */
    private final String TABLE_WEATHER = "CREATE TABLE IF NOT EXISTS weather(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "date TEXT UNIQUE NOT NULL," +
            "sunrise TEXT NOT NULL," +
            "sunset TEXT NOT NULL," +
            "moonrise TEXT NOT NULL," +
            "moonset TEXT NOT NULL," +
            "maxtempC TEXT NOT NULL," +
            "mintempC TEXT NOT NULL," +
            "maxtempF TEXT NOT NULL," +
            "mintempF TEXT NOT NULL," +
            "tempC TEXT NOT NULL," +
            "tempF TEXT NOT NULL," +
            "weatherCode TEXT NOT NULL," +
            "windspeedMiles TEXT NOT NULL," +
            "windspeedKmph TEXT NOT NULL," +
            "winddirDegree TEXT NOT NULL," +
            "winddir16Point TEXT NOT NULL," +
            "precipMM TEXT NOT NULL," +
            "humidity TEXT NOT NULL," +
            "visibility TEXT NOT NULL," +
            "pressure TEXT NOT NULL," +
            "cloudcover TEXT NOT NULL," +
            "FeelsLikeC TEXT NOT NULL," +
            "FeelsLikeF TEXT NOT NULL," +
            "chanceofrain TEXT NOT NULL" +
            ")";


    /**
     * Raising this makes the framework call onUpgrade instead of onCreate on existing databases,
     * and onUpgrade makes no changes.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "prisario_weather.db";

    WeatherDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist; IF NOT EXISTS makes rerunning these
        // statements harmless.
        db.execSQL(TABLE_CITY);
        db.execSQL(TABLE_CURRENT_WEATHER);
        db.execSQL(TABLE_WEATHER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
