/*
 * Stand-in for the app's own copy of net.rdrei.android.dirchooser.DirectoryChooserFragment, a
 * fork of the DirectoryChooser library. The published library 3.2 is a framework
 * (android.app) DialogFragment whose listener gets only a path; the app's copy is an androidx
 * DialogFragment that also browses an SD card through the Storage Access Framework, asks its
 * OnSDCardSelectedListener for the card's tree Uri, and hands the chosen SD card folder over as a
 * DocumentFile. Written from FavoritesSettingsFragment, the only caller.
 */
package net.rdrei.android.dirchooser;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obrono.intelli.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog that browses folders on the main storage and, when the config has one, on the SD card,
 * and reports the chosen folder or a cancel to its OnFragmentInteractionListener: the target
 * fragment if it is one, else the activity. The listener dismisses the dialog. A folder that
 * cannot be written can't be chosen unless the config allows it.
 */
public class DirectoryChooserFragment extends DialogFragment {

    private static final String ARG_CONFIG = "CONFIG";
    private static final String KEY_CURRENT_DIRECTORY = "CURRENT_DIRECTORY";
    private static final String PARENT_ENTRY = "..";

    public interface OnFragmentInteractionListener {
        /**
         * @param chosenDir         absolute path of the chosen folder
         * @param targetSDcardRoot  the chosen folder as a DocumentFile when it is on the SD card,
         *                          null on the main storage
         */
        void onSelectDirectory(String chosenDir, DocumentFile targetSDcardRoot);

        void onCancelChooser();
    }

    public interface OnSDCardSelectedListener {
        /**
         * The tree Uri granted for the SD card root, or null when there is none yet; the
         * listener then asks for it itself, and the chooser closes.
         */
        Uri getSDcardRootUri();
    }

    private DirectoryChooserConfig mConfig;
    private OnSDCardSelectedListener mSDCardListener;

    /**
     * Root of the storage being browsed, the folder shown, and (on the SD card) the tree root.
     */
    private File mStorageRoot;
    private File mCurrentDir;
    private DocumentFile mSDCardTreeRoot;

    private TextView mTxtSelectedFolder;
    private Button mBtnConfirm;
    private Button mBtnMainStorage;
    private Button mBtnSDCard;
    private ArrayAdapter<String> mListAdapter;
    private final List<String> mEntries = new ArrayList<>();

    public DirectoryChooserFragment() {
        // Required empty public constructor
    }

    public static DirectoryChooserFragment newInstance(DirectoryChooserConfig config) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSDCardSelectedListener(OnSDCardSelectedListener listener) {
        mSDCardListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = getArguments() != null ? getArguments().getParcelable(ARG_CONFIG) : null;
        if (mConfig == null) {
            mConfig = DirectoryChooserConfig.builder().build();
        }
        // The main storage is shown first; a recreated dialog goes back to the folder it showed
        // when that folder is on the main storage.
        mStorageRoot = Environment.getExternalStorageDirectory();
        mCurrentDir = mStorageRoot;
        if (savedInstanceState != null) {
            String saved = savedInstanceState.getString(KEY_CURRENT_DIRECTORY);
            if (saved != null && isUnder(new File(saved), mStorageRoot)) {
                mCurrentDir = new File(saved);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CURRENT_DIRECTORY, mCurrentDir.getAbsolutePath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        Context context = requireContext();
        int padding = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(8));

        // Main storage / SD card switch, only with an SD card in the config.
        LinearLayout storageRow = new LinearLayout(context);
        storageRow.setOrientation(LinearLayout.HORIZONTAL);
        mBtnMainStorage = newButton(context, storageName(context, Environment.getExternalStorageDirectory()));
        mBtnMainStorage.setOnClickListener(v -> showMainStorage());
        storageRow.addView(mBtnMainStorage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (mConfig.hasSDCard()) {
            mBtnSDCard = newButton(context, storageName(context, new File(mConfig.SDCardPath())));
            mBtnSDCard.setOnClickListener(v -> showSDCard());
            storageRow.addView(mBtnSDCard, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            storageRow.setVisibility(View.GONE);
        }
        root.addView(storageRow);

        // The folder shown, and the new-folder button.
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mTxtSelectedFolder = new TextView(context);
        mTxtSelectedFolder.setSingleLine(true);
        mTxtSelectedFolder.setEllipsize(TextUtils.TruncateAt.START);
        mTxtSelectedFolder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(mTxtSelectedFolder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageButton btnCreateFolder = new ImageButton(context);
        btnCreateFolder.setImageResource(android.R.drawable.ic_input_add);
        btnCreateFolder.setContentDescription(getString(R.string.dir_chooser_new_folder));
        btnCreateFolder.setBackgroundColor(0);
        btnCreateFolder.setOnClickListener(v -> openNewFolderDialog());
        header.addView(btnCreateFolder, new LinearLayout.LayoutParams(dp(48), dp(48)));
        root.addView(header);

        ListView listView = new ListView(context);
        mListAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, mEntries);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String entry = mEntries.get(position);
            changeDirectory(PARENT_ENTRY.equals(entry) && position == 0 && hasParent()
                    ? mCurrentDir.getParentFile() : new File(mCurrentDir, entry));
        });
        int listHeight = Math.round(getResources().getDisplayMetrics().heightPixels * 0.5f);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));

        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.END);
        Button btnCancel = newButton(context, getString(android.R.string.cancel));
        btnCancel.setOnClickListener(v -> {
            OnFragmentInteractionListener listener = getListener();
            if (listener != null) {
                listener.onCancelChooser();
            } else {
                dismiss();
            }
        });
        mBtnConfirm = newButton(context, getString(android.R.string.ok));
        mBtnConfirm.setOnClickListener(v -> returnSelectedFolder());
        footer.addView(btnCancel);
        footer.addView(mBtnConfirm);
        root.addView(footer);

        changeDirectory(mCurrentDir);
        return root;
    }

    private Button newButton(Context context, String text) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The system's name for the storage volume ("Internal shared storage", "SD card"), or the
     * folder's name where the system has none.
     */
    private static String storageName(Context context, File root) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = storageManager != null ? storageManager.getStorageVolume(root) : null;
            if (volume != null) {
                return volume.getDescription(context);
            }
        }
        return root.getName();
    }

    private void showMainStorage() {
        mSDCardTreeRoot = null;
        mStorageRoot = Environment.getExternalStorageDirectory();
        changeDirectory(mStorageRoot);
    }

    /**
     * Without a granted tree Uri the listener asks for one and will open a new chooser once it
     * has it, so this one closes.
     */
    private void showSDCard() {
        OnSDCardSelectedListener sdCardListener = getSDCardListener();
        Uri treeUri = sdCardListener != null ? sdCardListener.getSDcardRootUri() : null;
        if (treeUri == null) {
            dismissAllowingStateLoss();
            return;
        }
        mSDCardTreeRoot = DocumentFile.fromTreeUri(requireContext(), treeUri);
        mStorageRoot = new File(mConfig.SDCardPath());
        changeDirectory(mStorageRoot);
    }

    private boolean isOnSDCard() {
        return mSDCardTreeRoot != null;
    }

    private boolean hasParent() {
        return !mCurrentDir.equals(mStorageRoot) && mCurrentDir.getParentFile() != null;
    }

    private static boolean isUnder(File dir, File root) {
        String rootPath = root.getAbsolutePath();
        String path = dir.getAbsolutePath();
        return path.equals(rootPath) || path.startsWith(rootPath + File.separator);
    }

    /**
     * Shows the sub-folders of dir, sorted by name, hidden ones left out; ".." comes first when
     * the folder is below the storage root.
     */
    private void changeDirectory(File dir) {
        if (dir == null || !dir.isDirectory() || !isUnder(dir, mStorageRoot)) {
            return;
        }
        mCurrentDir = dir;
        mEntries.clear();
        if (hasParent()) {
            mEntries.add(PARENT_ENTRY);
        }
        File[] children = dir.listFiles();
        if (children != null) {
            List<String> names = new ArrayList<>();
            for (File child : children) {
                if (child.isDirectory() && !child.getName().startsWith(".")) {
                    names.add(child.getName());
                }
            }
            String[] sorted = names.toArray(new String[0]);
            Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
            mEntries.addAll(Arrays.asList(sorted));
        }
        mListAdapter.notifyDataSetChanged();
        mTxtSelectedFolder.setText(dir.getAbsolutePath());
        if (mBtnSDCard != null) {
            mBtnSDCard.setEnabled(!isOnSDCard());
            mBtnMainStorage.setEnabled(isOnSDCard());
        }
        mBtnConfirm.setEnabled(mConfig.allowReadOnlyDirectory() || canWrite());
    }

    /**
     * On the SD card writing goes through the tree Uri, so the DocumentFile decides.
     */
    private boolean canWrite() {
        if (isOnSDCard()) {
            DocumentFile document = currentDocument();
            return document != null && document.canWrite();
        }
        return mCurrentDir.canWrite();
    }

    /**
     * The folder shown, found from the SD card tree root one path segment at a time; null off the
     * SD card or when a segment is missing.
     */
    private DocumentFile currentDocument() {
        if (!isOnSDCard()) {
            return null;
        }
        String relative = mCurrentDir.getAbsolutePath().substring(mStorageRoot.getAbsolutePath().length());
        DocumentFile document = mSDCardTreeRoot;
        for (String segment : relative.split(File.separator)) {
            if (segment.isEmpty()) continue;
            document = document.findFile(segment);
            if (document == null || !document.isDirectory()) {
                return null;
            }
        }
        return document;
    }

    private void returnSelectedFolder() {
        OnFragmentInteractionListener listener = getListener();
        if (listener == null) {
            dismiss();
            return;
        }
        listener.onSelectDirectory(mCurrentDir.getAbsolutePath(), currentDocument());
    }

    private void openNewFolderDialog() {
        Context context = requireContext();
        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setText(mConfig.newDirectoryName());
        editText.setSelection(editText.getText().length());
        editText.setEnabled(mConfig.allowNewDirectoryNameModification());
        LinearLayout holder = new LinearLayout(context);
        holder.setPadding(dp(24), dp(8), dp(24), 0);
        holder.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(context)
                .setTitle(R.string.dir_chooser_new_folder)
                .setView(holder)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> createFolder(editText.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Creates the folder in the one shown and opens it.
     */
    private void createFolder(String name) {
        if (name.isEmpty() || name.contains(File.separator)) {
            Toast.makeText(requireContext(), R.string.dir_chooser_create_folder_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        File newDir = new File(mCurrentDir, name);
        boolean created;
        if (isOnSDCard()) {
            DocumentFile parent = currentDocument();
            created = parent != null && parent.createDirectory(name) != null;
        } else {
            created = newDir.mkdir();
        }
        if (created) {
            changeDirectory(newDir);
        } else {
            Toast.makeText(requireContext(), R.string.dir_chooser_create_folder_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private OnFragmentInteractionListener getListener() {
        Fragment target = getTargetFragment();
        if (target instanceof OnFragmentInteractionListener) {
            return (OnFragmentInteractionListener) target;
        }
        if (getActivity() instanceof OnFragmentInteractionListener) {
            return (OnFragmentInteractionListener) getActivity();
        }
        return null;
    }

    /**
     * The listener set by the caller is not kept when the dialog is recreated, so the target
     * fragment or the activity stands in then.
     */
    private OnSDCardSelectedListener getSDCardListener() {
        if (mSDCardListener != null) {
            return mSDCardListener;
        }
        Fragment target = getTargetFragment();
        if (target instanceof OnSDCardSelectedListener) {
            return (OnSDCardSelectedListener) target;
        }
        if (getActivity() instanceof OnSDCardSelectedListener) {
            return (OnSDCardSelectedListener) getActivity();
        }
        return null;
    }
}
