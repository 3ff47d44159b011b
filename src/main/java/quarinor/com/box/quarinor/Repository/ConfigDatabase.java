package quarinor.com.box.quarinor.Repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. Its one table "config" holds the saved configs, one row per
 * ConfigEntity, with id as the row id. One instance serves the whole process.
 */
public class ConfigDatabase extends SQLiteOpenHelper {

    private static ConfigDatabase instance;
    private ConfigDao configDao;

    private ConfigDatabase(Context context) {
        super(context, "config.db", null, 1);
        configDao = new ConfigDao(this);
    }

    public static synchronized ConfigDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public ConfigDao getConfigDao() {
        return configDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps a deleted id from being given to a new row, since ids are also
        // stored in shared preferences.
        db.execSQL("CREATE TABLE " + ConfigDao.TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " deviceMac TEXT, deviceName TEXT, batteryInfo TEXT, batteryInfo_Li TEXT, batteryInfoDetail TEXT,"
                + " deviceTypeId INTEGER, saveByte BLOB, saveByte2 BLOB, oldState INTEGER, isCharge INTEGER, updated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
