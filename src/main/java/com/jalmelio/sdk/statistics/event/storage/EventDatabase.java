package com.jalmelio.sdk.statistics.event.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelio.sdk.statistics.db.StatisticsDbHelper;
import com.jalmelio.sdk.statistics.event.CachedEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes CachedEvents in the statistics table through a new StatisticsDbHelper on each
 * call, opening and closing the database every time. The write methods return false when an
 * exception is caught. countEvents returns -1 when no count is read, and queryEvents returns
 * whatever rows it read before an error. Ids assigned on insert are not written back to the
 * events, so only events built by queryEvents carry ids that deleteEvents and updateEventTypes can
 * match.
 */
public class EventDatabase
{

    public boolean insertEvents(List<CachedEvent> events)
    {
        SQLiteDatabase database = null;
        try{
            // Each row is inserted on its own without a transaction, so an exception partway
            // leaves the earlier rows stored while the method returns false.
            database = new StatisticsDbHelper().getWritableDatabase();
            Iterator<CachedEvent> iterator = events.iterator();
            while (iterator.hasNext())
            {
                CachedEvent event = iterator.next();
                ContentValues values = new ContentValues();
                values.put("type", Integer.valueOf(event.getType()));
                // The send time becomes delay_time: 0 for ordinary events, so they can be queried
                // at once, and a future time for type 2 events.
                values.put("delay_time", Long.valueOf(event.getSendTime()));
                values.put("content", event.getEventBytes());
                database.insert("statistics", null, values);
            }
        }catch (Exception e)
        {
            return false;
        }finally
        {
            if (database != null)
            {
                database.close();
            }
        }
        return true;
    }

    public boolean deleteEvents(List<CachedEvent> events)
    {
        SQLiteDatabase database = null;
        try{
            database = new StatisticsDbHelper().getWritableDatabase();
            // The ids are written into the SQL text; for ids 3, 7 and 9 the where clause is "id IN
            // (3, 7, 9)".
            database.delete("statistics", String.format("id IN %s", new Object[] { buildIdInClause(events) }), null);
        }catch (Exception e)
        {
            return false;
        }finally
        {
            if (database != null)
            {
                database.close();
            }
        }
        return true;
    }

    public boolean updateEventTypes(List<CachedEvent> events)
    {
        SQLiteDatabase database = null;

        try{
            database = new StatisticsDbHelper().getWritableDatabase();
            Iterator<CachedEvent> iterator = events.iterator();
            while (iterator.hasNext())
            {
                CachedEvent event = iterator.next();
                ContentValues values = new ContentValues();
                values.put("type", Integer.valueOf(event.getType()));
                // Rows are matched by id; an event that was never loaded keeps id 0, which matches
                // no row because AUTOINCREMENT ids start at 1.
                database.update("statistics", values, "id = ?", new String[] { "" + event.getId() });
            }
        }catch (Exception e)
        {
            return false;
        }finally
        {
            if (database != null)
            {
                database.close();
            }
        }
        return true;
    }

    public int countEvents(int type)
    {
        int count = -1;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try{
            database = new StatisticsDbHelper().getReadableDatabase();
            // The type is bound as a string, and SQLite applies the INTEGER affinity of the column
            // to it, so the comparison is numeric.
            cursor = database.rawQuery("SELECT count(*) FROM statistics WHERE type = ?", new String[] { "" + type });
            if (cursor.moveToNext())
            {
                // SQLite names the result column after the expression text, which is why the
                // lookup uses "count(*)".
                count = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        }catch (Exception e)
        {
            return count;
        }finally
        {
            if (cursor != null)
                cursor.close();
            if (database != null)
            {
                database.close();
            }
        }
        return count;
    }

    public List<CachedEvent> queryEvents(int type, int limit)
    {
        List<CachedEvent> events = new ArrayList<>();

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try
        {
            database = new StatisticsDbHelper().getReadableDatabase();
            // Selects rows of the given type whose delay_time is before the current time, ordered
            // by id and capped at limit. For example, a limit of 50 with 120 eligible rows returns
            // the 50 lowest ids.
            cursor = database.query("statistics", null, "type = ? AND delay_time < ?", new String[] { "" + type, "" + System.currentTimeMillis() }, null, null, "id", "" + limit);
            while (cursor.moveToNext())
            {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                byte[] content = cursor.getBlob(cursor.getColumnIndex("content"));
                // The type comes from the argument and sendTime is not restored from delay_time,
                // so the returned events have sendTime 0.
                events.add(new CachedEvent(id, type, content));
            }
        }
        catch (Exception e)
        {
            // On error, the rows read so far are returned rather than an empty list.
            return events;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (database != null)
            {
                database.close();
            }
        }
        return events;
    }

    private String buildIdInClause(List<CachedEvent> events)
    {
        int[] ids = new int[events.size()];
        for (int i = 0; i < events.size(); i++)
            ids[i] = events.get(i).getId();
        return formatIdList(ids);
    }

    private String formatIdList(int[] ids)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < ids.length; i++)
        {
            builder.append(ids[i]);
            // A separator follows every id except the last: [3, 7, 9] gives "(3, 7, 9)", [5] gives
            // "(5)" and an empty array gives "()".
            if (i != -1 + ids.length)
                builder.append(", ");
        }
        builder.append(")");
        return builder.toString();
    }
}
