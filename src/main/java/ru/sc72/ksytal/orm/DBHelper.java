/*
 * Opens the app's SQLite database through OrmLite, creating the device and message tables on first
 * open and migrating or rebuilding them when the schema version changes. The constructor passes
 * the file name and version to the base helper, which then calls onCreate for a new file or
 * onUpgrade for an older version. onCreate builds both tables and then seeds devices through
 * Device.createInitialData. onUpgrade alters the devices table in place only when the stored
 * version is 3; any other old version drops both tables and reruns onCreate, so their rows are
 * lost. The two DAOs are cached lazily in fields, and close resets them so the next getter fetches
 * fresh ones.
 */
package ru.sc72.ksytal.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.sc72.ksytal.models.Device;
import ru.sc72.ksytal.models.Message;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    // название файла БД
    private static final String DATABASE_NAME = "ksytal.db";
    // версия БД
    private static final int    DATABASE_VERSION = 4;

    // доступ к модели DeviceDao
    private Dao<Device,Integer> devicesDao = null;

    // доступ к модели MessageDao
    private Dao<Message,Integer> messagesDao = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(DBHelper.class.getName(), "onCreate");

            // Tables must exist before Device.createInitialData writes seed rows, so creation
            // comes first; any SQLException is rethrown unchecked so opening the database fails
            // instead of continuing with a partial schema.
            createTables(connectionSource);
            Device.createInitialData();

        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DBHelper.class.getName(), "onUpgrade");

            // Only old version 3 is migrated in place; every other value, including 4 if
            // DATABASE_VERSION is raised again, falls to the default branch that rebuilds from
            // scratch.
            switch (oldVersion)
            {
                case 3:
                    Dao<Device, Integer> ddao = getDeviceDao();
                    // Each ALTER leaves existing rows with NULL in the new column, so the paired
                    // UPDATE gives them a default; for example, mintemp1 becomes 22 and maxtemp1
                    // becomes 26 for every stored device.
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN mintemp1 INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET mintemp1 = 22;");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN maxtemp1 INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET maxtemp1 = 26;");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN mintemp3 INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET mintemp3 = 22;");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN maxtemp3 INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET maxtemp3 = 26;");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN brtype INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET brtype = 1;");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN thermo1 INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET thermo1 = 0;");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN thermo3 INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET thermo3 = 0;");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN thermo1single INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET thermo1single = 0;");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN thermo2single INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET thermo2single = 0;");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN thermo3single INTEGER;");
                    ddao.updateRaw("UPDATE `devices` SET thermo3single = 0;");

                    // Text columns for relay labels 5 to 8 are filled with Russian default names,
                    // one per relay.
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN rele5br TEXT;");
                    ddao.updateRaw("UPDATE `devices` SET rele5br = 'Реле № 5 БР';");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN rele6br TEXT;");
                    ddao.updateRaw("UPDATE `devices` SET rele6br = 'Реле № 6 БР';");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN rele7br TEXT;");
                    ddao.updateRaw("UPDATE `devices` SET rele7br = 'Реле № 7 БР';");
                    ddao.executeRaw("ALTER TABLE `devices` ADD COLUMN rele8br TEXT;");
                    ddao.updateRaw("UPDATE `devices` SET rele8br = 'Реле № 8 БР';");
                    break;
                default:
                    // Dropping with ignoreErrors true tolerates tables that are already gone;
                    // onCreate then recreates them and writes the seed data again.
                    dropTables(connectionSource);
                    onCreate(sqLiteDatabase, connectionSource);
                    break;
            }

        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    private void createTables(ConnectionSource connectionSource) throws java.sql.SQLException{

        // createTableIfNotExists leaves an existing table untouched, so running onCreate on a
        // partly built database does not throw.
        TableUtils.createTableIfNotExists(connectionSource, Device.class);
        TableUtils.createTableIfNotExists(connectionSource, Message.class);

    }

    private void dropTables(ConnectionSource connectionSource) throws java.sql.SQLException{

        TableUtils.dropTable(connectionSource, Device.class, true);
        TableUtils.dropTable(connectionSource, Message.class, true);

    }

    /**
     * Deletes all rows from both tables but keeps the schema, using the connectionSource inherited
     * from the base helper.
     */
    public void clearTables() throws java.sql.SQLException{

        TableUtils.clearTable(connectionSource, Device.class);
        TableUtils.clearTable(connectionSource, Message.class);

    }

    @Override
    public void close() {
        // Dropping the cached DAOs after closing means a reopened helper creates new DAOs bound to
        // its current connection source.
        super.close();
        devicesDao = null;
        messagesDao = null;
    }

    /**
     * The DAO is built on first call through OrmLite's getDao, and later calls return the same
     * instance until close.
     */
    public Dao<Device,Integer> getDeviceDao() throws SQLException{
        if (devicesDao == null){
            devicesDao = getDao(Device.class);
        }
        return devicesDao;
    }

    public Dao<Message,Integer> getMessageDao() throws SQLException{
        if (messagesDao == null){
            messagesDao = getDao(Message.class);
        }
        return messagesDao;
    }
}
