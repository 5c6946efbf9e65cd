/*
 * Stores circle join requests in invite_msgs.db through one static SQLiteOpenHelper shared by all
 * instances and created on the first construction. saveMessage writes a request and puts the
 * generated row id back on the message. updateMessage changes rows by id and deleteGroupMessage by
 * group and sender. getUserList reads the current owner's rows back, joined with cached user names
 * and pictures. The unread count is kept apart, in SharedPreferences keyed by the signed-in user
 * id.
 */
package cn.com.peltevel.fiberhome.im.inviteMsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.bean.InviteMessage;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle join requests (sent and received) in a small SQLite table of their own, per signed-in
 * owner. The new-contacts list reads them as QuanziUser rows: the group id in desc, the row id as
 * id and the status ordinal as state.
 */
public class InviteMessgeDao {
    private static final String TABLE = "invite_msgs";
    private static final String PREF_UNREAD = "invite_msg_unread_count";
    /**
     * Static so that every DAO instance shares one open database. It is built from the application
     * context, so it holds no activity.
     */
    private static Helper helper;
    private final Context context;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "invite_msgs.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT,"
                    + " groupname TEXT, time INTEGER, reason TEXT, status INTEGER, description TEXT, owner TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version bump drops the table, so stored requests are lost on upgrade instead of
            // migrated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    public InviteMessgeDao(Context context) {
        this.context = context.getApplicationContext();
        // Class-level lock, so two constructors racing on first use still create only one helper.
        synchronized (InviteMessgeDao.class) {
            if (helper == null) {
                helper = new Helper(this.context);
            }
        }
    }

    /** Returns the new row id. */
    public synchronized int saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put("username", message.getFrom());
        values.put("groupid", message.getGroupId());
        values.put("groupname", message.getGroupName());
        values.put("time", message.getTime());
        values.put("reason", message.getReason());
        // Stored as the enum ordinal, so reordering InviteMessageStatus would change the meaning
        // of existing rows. A null status throws here.
        values.put("status", message.getStatus().ordinal());
        values.put("description", message.getDesc());
        values.put("owner", message.getOwner());
        // insert returns -1 when the row cannot be written, and that value becomes the message id.
        // The long is narrowed to int.
        message.setId((int) helper.getWritableDatabase().insert(TABLE, null, values));
        return message.getId();
    }

    public synchronized void updateMessage(int msgId, ContentValues values) {
        // values must use the column names from onCreate, with status as an ordinal. Only the row
        // with that id changes.
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(msgId)});
    }

    public synchronized void deleteGroupMessage(String groupId, String from) {
        // Removes every row for that group and sender, whatever its owner or status.
        helper.getWritableDatabase().delete(TABLE, "groupid = ? AND username = ?", new String[]{groupId, from});
    }

    public void saveUnreadMessageCount(int count) {
        // One int per user id in its own preferences file, so each signed-in user keeps a separate
        // count.
        context.getSharedPreferences(PREF_UNREAD, Context.MODE_PRIVATE).edit()
                .putInt(MyApplication.getApplication().getUserId_2(), count).apply();
    }

    /** The signed-in user's requests, newest first, as rows of the new-contacts list. */
    public synchronized List<QuanziUser> getUserList() {
        List<QuanziUser> list = new ArrayList<>();
        // Reads only rows whose owner equals the current user id, newest time first.
        Cursor c = helper.getReadableDatabase().query(TABLE, null, "owner = ?",
                new String[]{MyApplication.getApplication().getUserId_2()}, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                String from = c.getString(c.getColumnIndex("username"));
                EmUser user = EmUserHelper.getInstance().getUserById(from);
                QuanziUser u = new QuanziUser();
                u.setId(c.getLong(c.getColumnIndex("id")));
                // A non-numeric sender id gives user id 0, while the raw id still serves as the
                // fallback name.
                try {
                    u.setUserId(Long.parseLong(from));
                } catch (NumberFormatException e) {
                    u.setUserId(0L);
                }
                u.setName(user != null && user.getUserName() != null ? user.getUserName() : from);
                u.setImgUrl(user != null ? user.getUserPic() : null);
                u.setDept(c.getString(c.getColumnIndex("description")));
                u.setDesc(c.getString(c.getColumnIndex("groupid")));
                u.setState(c.getInt(c.getColumnIndex("status")));
                u.setTime(c.getLong(c.getColumnIndex("time")));
                list.add(u);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
