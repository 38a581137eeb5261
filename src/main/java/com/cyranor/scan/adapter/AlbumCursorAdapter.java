/*
 * Shows each row of the album cursor that AlbumCursorLoader builds as an album name and item
 * count. CursorAdapter moves the cursor to the row before bindView, which reads it through
 * AlbumItem.fromCursor.
 */
package com.cyranor.scan.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cyranor.scan.R;
import com.cyranor.scan.model.AlbumItem;

/**
 * The album list: name and item count of each row of the album cursor.
 */
public class AlbumCursorAdapter extends CursorAdapter {

    public AlbumCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must carry AlbumItem's column names, or fromCursor throws; the all-media row
        // gets a fixed label in place of its empty name.
        AlbumItem item = AlbumItem.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.tv_album_name)).setText(item.getDisplayName(context));
        ((TextView) view.findViewById(R.id.tv_album_count)).setText(String.valueOf(item.count));
    }
}
