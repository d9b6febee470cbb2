/*
 * Maps User objects to rows of the USER table for greenDAO: createTable defines the columns,
 * bindValues writes a User into a statement, and readEntity reads one back from a cursor. The
 * Properties ordinals 0 to 4, the CREATE column order, the bind indexes 1 to 5 and the cursor
 * offsets must all agree, so a new column has to be added in all four places. The key is the
 * autoincrement _id, which is copied back into the entity after each insert.
 */
package io.syteno.dmsaverforinsta.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key; the column name _id matches the CREATE statement.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Userpic = new Property(3, String.class, "userpic", false, "USERPIC");
        public final static Property Cookie = new Property(4, String.class, "cookie", false, "COOKIE");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USER_ID\" TEXT," +
                "\"USERNAME\" TEXT," +
                "\"USERPIC\" TEXT," +
                "\"COOKIE\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clears the values of an earlier entity, so a null field here binds as SQL NULL and not
        // as a stale value.
        stmt.clearBindings();
        Long id = entity.getId();
        // Bind indexes start at 1 and Property ordinals at 0, so property n binds at n + 1. A null
        // id leaves _id NULL, and SQLite then assigns the next row id.
        if (id != null) stmt.bindLong(1, id);
        String userId = entity.getUserId();
        if (userId != null) stmt.bindString(2, userId);
        String username = entity.getUsername();
        if (username != null) stmt.bindString(3, username);
        String userpic = entity.getUserpic();
        if (userpic != null) stmt.bindString(4, userpic);
        String cookie = entity.getCookie();
        if (cookie != null) stmt.bindString(5, cookie);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // The SQLite overload wraps the statement and reuses the same binding.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, and the key is the first of
        // them.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Each NULL column becomes a null field, so an id that was never saved stays null.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserpic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCookie(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // rowId is the new _id because _id is the INTEGER PRIMARY KEY; storing it lets later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        // Unlike getKey, this dereferences entity, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets existing rows be updated by key.
        return true;
    }
}
