/*
 * Lists saved search keywords from the records table, refiltered on each edit of the attached
 * EditText. The empty panel shows when nothing matches. A row tap fills the EditText and calls
 * search on the hosting SearchActivity. bindListeners registers only the row click listener.
 * onClick still clears the table and reloads when clearButton routes its clicks here. setEditText
 * must be called before a row is tapped, and the context must be a SearchActivity.
 */
package com.jallalix.video.presentation.search.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jallalix.video.presentation.search.activity.SearchActivity;
import com.jallalix.video.presentation.search.db.SearchHistoryDbHelper;
import com.zaldator.video.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicHuatiView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText editText;
    private TextView historyPanel;
    private TextView clearButton;
    private SearchListView listView;
    /**
     * Row count of the latest query; 0 makes historyPanel visible.
     */
    private int resultCount = 0;

    private SearchHistoryDbHelper dbHelper;
    private BaseAdapter adapter;
    private SQLiteDatabase database;
    /**
     * Cast to SearchActivity in onItemClick.
     */
    private Context context;

    public TopicHuatiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public TopicHuatiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        // Children are looked up after inflation so the first query and the listener see real
        // views.
        super.onFinishInflate();
        historyPanel = findViewById(R.id.searchHistoryEmpty);
        clearButton = findViewById(R.id.searchHistoryClear);
        listView = findViewById(R.id.searchHistoryList);

        bindListeners();
        initData();
    }

    private void initData() {
        dbHelper = new SearchHistoryDbHelper(context);
        // The first query runs as soon as the helper exists, before setEditText attaches any
        // field.
        loadRecords("");
    }

    private void bindListeners() {
        // clearButton gets no listener here; only list rows are wired.
        listView.setOnItemClickListener(this);
    }

    /**
     * Shown when the latest query matched no rows and hidden otherwise.
     */
    public void setHistoryVisible(boolean visible) {
        if (visible) {
            historyPanel.setVisibility(VISIBLE);
        } else {
            historyPanel.setVisibility(GONE);
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        // Each call adds a further watcher, so repeated calls multiply the queries run per edit.
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Requeries with the whole current field text after every change.
                String currentValue = TopicHuatiView.this.editText.getText().toString();
                loadRecords(currentValue);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only clicks from clearButton are acted on.
        if(v == clearButton) {
            clearHistory();
            // Reloads so the list and empty panel reflect the emptied table.
            loadRecords("");
        }
    }

    private void loadRecords(String keyword) {
        String normalizedKeyword = normalizeKeyword(keyword);
        // Newest first by id, aliased to _id as CursorAdapter requires. The keyword is bound
        // inside % wildcards, so "run" matches "running" and "rerun".
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select id as _id,name from records where name like ? order by id desc ",
                new String[]{"%" + normalizedKeyword + "%"});
        try {
            // A failing count counts as no results.
            resultCount = cursor.getCount();
        } catch(Exception e) {
            resultCount = 0;
        }
        if (resultCount == 0) {
            setHistoryVisible(true);
        } else {
            setHistoryVisible(false);
        }
        // Each load binds a new adapter over the new cursor, showing name in text1 of the
        // platform's one-line row layout.
        adapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1,
                cursor, new String[]{"name"}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void clearHistory() {
        // Deletes every saved record through a writable handle, then closes it.
        database = dbHelper.getWritableDatabase();
        database.execSQL("delete from records");
        database.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keyword comes from the tapped row's text1.
        String selectedKeyword = ((TextView)view.findViewById(android.R.id.text1)).getText().toString();
        // setText fires afterTextChanged, so the list refilters to this keyword first.
        editText.setText(selectedKeyword);
        // Puts the caret after the last character.
        editText.setSelection(selectedKeyword.length());
        ((SearchActivity)context).search(selectedKeyword);
    }

    private String normalizeKeyword(String keyword) {
        String pattern = "";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(keyword);
        return m.replaceAll("").trim();
    }
}
