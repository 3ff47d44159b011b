/*
 * Maps ConfigEntity objects to and from rows of the config table through the SQLiteOpenHelper it
 * is given. values() builds the columns that insert and update write, and read() rebuilds an
 * entity from the cursor's current row for getAllConfig and findById, so both must name the same
 * columns as the table ConfigDatabase creates. Rows are chosen by id, except in the three-argument
 * update, which matches every row with the given deviceMac. Queries close their cursor in a
 * finally block, also when read() throws.
 */
package quarinor.com.box.quarinor.Repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes ConfigEntity rows of the "config" table. Every call runs at once on the
 * calling thread.
 */
public class ConfigDao {

    /**
     * Package-visible so ConfigDatabase creates the table under the same name.
     */
    static final String TABLE = "config";
    private SQLiteOpenHelper helper;

    /**
     * Package-private: ConfigDatabase builds the one instance and passes itself as the helper.
     */
    ConfigDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns every saved config ordered by id, in a new list the caller may change.
     */
    public List<ConfigEntity> getAllConfig() {
        List<ConfigEntity> list = new ArrayList<>();
        // A null column list selects every column, and ordering by id gives ascending ids, e.g.
        // row 1 before row 2.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
        try {
            // The cursor starts before the first row, so an empty table gives an empty list rather
            // than null.
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the config with this id, or null when there is none.
     */
    public ConfigEntity findById(Long id) {
        // The id is bound as its decimal text; SQLite applies the INTEGER affinity of the id
        // column to it, so "5" matches row 5.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // id is the primary key, so at most one row can match.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds a row and sets the new row id on the entity.
     */
    public void insert(ConfigEntity entity) {
        ContentValues values = values(entity);
        // Without an id SQLite picks the next row id; a given id is written as it is.
        if (entity.getId() != null) {
            values.put("id", entity.getId());
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the row cannot be added, and
        // that value becomes the entity's id.
        entity.setId(helper.getWritableDatabase().insert(TABLE, null, values));
    }

    public void update(ConfigEntity entity) {
        // Rewrites every column but id from the entity; an id with no row changes nothing.
        helper.getWritableDatabase().update(TABLE, values(entity), "id = ?", new String[]{String.valueOf(entity.getId())});
    }

    public void delete(ConfigEntity entity) {
        helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(entity.getId())});
    }

    /**
     * Sets the charging flag and the old state on every config of this charger MAC.
     */
    public void update(boolean isCharge, int oldState, String deviceMac) {
        // Only these two columns change and the rest of each matched row is kept; a MAC with no
        // rows changes nothing.
        ContentValues values = new ContentValues();
        // A Boolean is stored as 1 or 0 in the INTEGER column, which read() turns back with != 0.
        values.put("isCharge", isCharge);
        values.put("oldState", oldState);
        helper.getWritableDatabase().update(TABLE, values, "deviceMac = ?", new String[]{deviceMac});
    }

    /**
     * id is left out, so update never moves a row and insert adds it only when it is set.
     */
    private ContentValues values(ConfigEntity entity) {
        ContentValues values = new ContentValues();
        values.put("name", entity.getName());
        values.put("deviceMac", entity.getDeviceMac());
        values.put("deviceName", entity.getDeviceName());
        values.put("batteryInfo", entity.getBatteryInfo());
        values.put("batteryInfo_Li", entity.getBatteryInfo_Li());
        values.put("batteryInfoDetail", entity.getBatteryInfoDetail());
        values.put("deviceTypeId", entity.getDeviceTypeId());
        values.put("saveByte", entity.getSaveByte());
        values.put("saveByte2", entity.getSaveByte2());
        values.put("oldState", entity.getOldState());
        values.put("isCharge", entity.isCharge());
        values.put("updated", entity.getUpdated());
        return values;
    }

    /**
     * Columns are found by name, so their order in the table does not matter; a missing column
     * makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private ConfigEntity read(Cursor cursor) {
        ConfigEntity entity = new ConfigEntity();
        entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        entity.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        entity.setDeviceMac(cursor.getString(cursor.getColumnIndexOrThrow("deviceMac")));
        entity.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("deviceName")));
        entity.setBatteryInfo(cursor.getString(cursor.getColumnIndexOrThrow("batteryInfo")));
        entity.setBatteryInfo_Li(cursor.getString(cursor.getColumnIndexOrThrow("batteryInfo_Li")));
        entity.setBatteryInfoDetail(cursor.getString(cursor.getColumnIndexOrThrow("batteryInfoDetail")));
        entity.setDeviceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("deviceTypeId")));
        entity.setSaveByte(cursor.getBlob(cursor.getColumnIndexOrThrow("saveByte")));
        entity.setSaveByte2(cursor.getBlob(cursor.getColumnIndexOrThrow("saveByte2")));
        entity.setOldState(cursor.getInt(cursor.getColumnIndexOrThrow("oldState")));
        entity.setCharge(cursor.getInt(cursor.getColumnIndexOrThrow("isCharge")) != 0);
        entity.setUpdated(cursor.getLong(cursor.getColumnIndexOrThrow("updated")));
        return entity;
    }
}
