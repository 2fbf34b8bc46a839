/*
 * Hosts a pile of file-tree fragments, one per opened directory, and keeps a stack of directory
 * names for the toolbar title. onCreate adds the root fragment from the intent's root path and
 * name. onDirectoryOpen adds a fragment for each opened directory onto the back stack. Back and
 * menu navigation pop both the fragments and the names.
 */
package com.dallavel.gplayer.filetree;

import android.os.Bundle;
import android.view.MenuItem;

import com.dallavel.gplayer.BaseToolbarActivity;
import com.dallavel.gplayer.R;

import java.io.File;
import java.util.Stack;

public class FileTreeActivity extends BaseToolbarActivity implements FileTreeFragment.OnDirectoryOpenListener {

    Stack<String> fileNameStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_tree);

        setupToolbarDefault();

        String root = getIntent().getStringExtra(".root");
        String fileName = getIntent().getStringExtra(".fileName");

        fileNameStack = new Stack<String>();
        fileNameStack.push(fileName);

        FileTreeFragment fileTreeFragment = new FileTreeFragment();
        Bundle args = new Bundle();
        args.putString(".root", root);
        args.putString(".fileName", fileName);

        fileTreeFragment.setArguments(args);

        // The root fragment is added without a back-stack entry, so popping never removes it, and
        // back from it goes to the default activity handling.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fileTreeFragment, "rootFragment")
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, the up button included, first tries to pop one fragment, and the name
        // stack is popped only when a fragment was.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            popPath();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        popPath();
    }

    /**
     * Pops the current name and shows the one now on top; on an empty stack it stops, and after
     * the last name the title is left unchanged.
     */
    private void popPath() {
        if (fileNameStack.empty()) return;

        fileNameStack.pop();
        if (fileNameStack.empty()) return;

        setTitle(fileNameStack.peek());
    }

    @Override
    public void onDirectoryOpen(File file) {

        String name = file.getName();
        if (!name.startsWith("/storage")) {
            fileNameStack.push(name);
        }
        FileTreeFragment fileTreeFragment = new FileTreeFragment();
        Bundle args = new Bundle();
        // The new fragment gets the opened directory's absolute path as its root, and the
        // back-stack entry is named after the directory.
        args.putString(".root", file.getAbsolutePath());
        args.putString(".fileName", name);
        fileTreeFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fileTreeFragment)
                .addToBackStack(name)
                .commit();
    }
}
