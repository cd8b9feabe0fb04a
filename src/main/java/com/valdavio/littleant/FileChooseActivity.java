package com.valdavio.littleant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valdavio.littleant.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks files of the types in "file_filter" (extensions joined by ",") from the device storage:
 * a folder opens, a file is checked; the button ("chooseFileName") hands the checked paths back as
 * "file".
 */
public class FileChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final List<File> mFiles = new ArrayList<>();
    private final ArrayList<String> mChosen = new ArrayList<>();
    private List<String> mTypes;
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filter = getIntent().getStringExtra("file_filter");
        mTypes = filter == null ? null : Arrays.asList(filter.split(","));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setOnItemClickListener(this);
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button choose = new Button(this);
        choose.setText(getIntent().getStringExtra("chooseFileName"));
        choose.setOnClickListener(this);
        root.addView(choose);
        setContentView(root);
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File folder) {
        mFiles.clear();
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory() || mTypes == null || mTypes.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                mFiles.add(files[i]);
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mFiles.size(); i++) {
            mList.setItemChecked(i, mChosen.contains(mFiles.get(i).getPath()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            open(file);
        } else if (!mChosen.remove(file.getPath())) {
            mChosen.add(file.getPath());
        }
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_OK, new Intent().putExtra("file", mChosen));
        finish();
    }
}
