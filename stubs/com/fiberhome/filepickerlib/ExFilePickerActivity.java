/* Stand-in for the file picker library (com.fiberhome.filepickerlib.ExFilePickerActivity): lists the folders and files of external storage; tapping a folder opens it, tapping a file returns it (extra keyed by ExFilePickerParcelObject's canonical name). With "OnlyOneItem" false, files are ticked and the title bar's "OK" returns them. */
package com.fiberhome.filepickerlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Only the "OnlyOneItem" extra is read, so any other option a caller sets has no effect here.
 * Opening a folder clears the ticks, so OK returns only the files ticked in the folder on screen.
 * Folders and the ".." row are never returned. OK with nothing ticked still finishes with
 * RESULT_OK and an empty name list.
 */
public class ExFilePickerActivity extends Activity {
    private File mDir;
    private final List<File> mEntries = new ArrayList<>();
    private ListView mList;
    private boolean mOnlyOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnlyOne = getIntent().getBooleanExtra("OnlyOneItem", false);
        mList = new ListView(this);
        mList.setChoiceMode(mOnlyOne ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        setContentView(mList);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = mEntries.get(position);
                if (f == null) {
                    open(mDir.getParentFile());
                } else if (f.isDirectory()) {
                    open(f);
                } else if (mOnlyOne) {
                    finishWith(Collections.singletonList(f.getName()));
                }
            }
        });
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File dir) {
        mDir = dir;
        setTitle(dir.getAbsolutePath());
        mEntries.clear();
        List<String> labels = new ArrayList<>();
        if (dir.getParentFile() != null && dir.getParentFile().canRead()) {
            mEntries.add(null);
            labels.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) if (f.isDirectory()) { mEntries.add(f); labels.add(f.getName() + "/"); }
            for (File f : files) if (f.isFile()) { mEntries.add(f); labels.add(f.getName()); }
        }
        mList.clearChoices();
        mList.setAdapter(new ArrayAdapter<>(this, mOnlyOne ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, labels));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mOnlyOne) menu.add(0, 1, 0, "OK").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < mEntries.size(); i++) {
                File f = mEntries.get(i);
                if (f != null && f.isFile() && mList.isItemChecked(i)) names.add(f.getName());
            }
            finishWith(names);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishWith(List<String> names) {
        String path = mDir.getAbsolutePath();
        if (!path.endsWith("/")) path += "/";
        Intent data = new Intent();
        data.putExtra(ExFilePickerParcelObject.class.getCanonicalName(), new ExFilePickerParcelObject(path, new ArrayList<>(names)));
        setResult(RESULT_OK, data);
        finish();
    }
}
