/*
 * Shows the signed-in account as a five-row settings list and handles sign-out. On each resume,
 * handleOnResume rebuilds two parallel lists: row titles as string resource ids, and summary
 * texts. The inner adapter reads both lists at the same position. Clicking the sync-account row or
 * the sign-out row opens one confirmation dialog. Confirming runs handleSignout, which stops any
 * running backup and restore services, clears app data and restarts the app. The sync summary
 * string is read in onCreateView, which runs before onResume fills the lists.
 */
package com.obrono.intelli.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.MainActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.rey.material.app.DialogFragment;

import java.util.ArrayList;

public class AccountSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Row titles as string resource ids, where index i pairs with index i in summary_list;
     * onItemClick and getView both rely on that pairing.
     */
    private ArrayList<Integer> titleResId_list;
    private ArrayList<String> summary_list;
    private ListView listView;
    private String sSyncSummary;
    private MyAdapter adapter;
    private Handler handler;

    public AccountSettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.ly_preference_sub_layout, container, false);

        listView = rootview.findViewById(R.id.listView);

        // Kept so handleOnResume can put it in the fourth row; onCreateView runs before onResume,
        // so the value is set by then.
        sSyncSummary = getString(R.string.setting_SyncAcountDescription);

        listView.setOnItemClickListener(this);

        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Account Settings Screen");

        handleOnResume();
    }

    /**
     * Rebuilds both lists on every resume so the name, email and capacity follow the current user
     * info. The adapter is created on the first call only. Later calls assign new list objects and
     * notify the adapter, which works because the adapter reads the fields each time rather than
     * holding its own copies.
     */
    private void handleOnResume() {

        String fullName = mUserInfoUtil.getUsrUserFullName();

        titleResId_list = new ArrayList<>();
        summary_list = new ArrayList<>();

        titleResId_list.add(R.string.general_name);
        titleResId_list.add(R.string.general_EmailAddress);
        titleResId_list.add(R.string.plan_capacity);
        titleResId_list.add(R.string.setting_SyncAcountTitle);
        titleResId_list.add(R.string.signout);

        summary_list.add(fullName);
        summary_list.add(mUserInfoUtil.getUsrEmail());
        // The allowed capacity goes through AppUtil.formatSize to become a readable size string.
        summary_list.add(AppUtil.formatSize(mUserInfoUtil.getUsrAllowedCapacity()));
        summary_list.add(sSyncSummary);
        // The sign-out summary is a template that gets the app name inserted with String.format.
        summary_list.add(String.format(mContext.getString(R.string.signout_description), AppResUtil.getAppName(mContext)));

        if (adapter == null) {
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Matching on the title id rather than on the position keeps the click rule tied to the
        // row, whatever its place in the list.
        final int titleResId = titleResId_list.get(position);
        // Only the sync account and sign out rows react to clicks
        if (titleResId == R.string.setting_SyncAcountTitle || titleResId == R.string.signout) {
            // The sync-account row and the sign-out row both open this same sign-out confirmation.
            showSignOutConfirmationDialog();
        }
    }

    private void showSignOutConfirmationDialog() {

        ShowDialog(getString(R.string.signout),
                String.format(getString(R.string.are_you_sure_signout), AppResUtil.getAppName(mContext)),
                getString(R.string.signout), getString(R.string.general_Cancel),
                new onDialogListener() {

                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        dialog.dismiss();

                        //Logout and restart app
                        handleSignout();
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialog) {
                        super.onNegativeClickListener(dialog);

                        dialog.dismiss();
                    }
                });
    }

    /**
     * Runs the sign-out steps in a fixed order: show the progress dialog, stop the backup service
     * if running, stop the restore service if running, clear app data tagged as a manual logout,
     * remove the dialog, restart the app. Any exception is caught and logged with its message, and
     * the steps after the failing one do not run.
     */
    private void handleSignout() {
        try {
            mG9Log.Log("Signout Requested");
            vShowProgressDialog(getString(R.string.signing_out_title),
                    getString(R.string.signing_out_message), false);
            if (BackupService.isServiceRunning()) {
                BackupControlUtil.stopBackupService(mContext, this.getClass());
            }
            if (RestoreService.isServiceRunning()) {
                RestoreService.StopService(mContext);
            }
            AppUtil.clearAppData(mContext, mG9Log, Enumeration.ForceLogoutReason.MANUAL_LOGUT);
            vRemoveProgressDialog();
            mG9Log.Log("Signout Completed, Restarting App");
            AppUtil.restartApp(mContext);
        } catch (Exception e) {
            mG9Log.Log("Signout Error: " + e.getMessage());
        }
    }

    private void restartMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Reads the outer fields directly, so assigning new lists and calling notifyDataSetChanged is
     * enough to refresh it. getItem returns the title resource id and getItemId returns the
     * position.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titleResId_list.size();
        }

        @Override
        public Integer getItem(int position) {
            return titleResId_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A row view is inflated only when none is recycled, and its TextViews are cached in a
            // ViewHolder stored as the view tag for reuse.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.preference_simple_item_view, parent, false);

                holder = new ViewHolder();

                holder.txtTilte = convertView.findViewById(android.R.id.title);
                holder.txtSummay = convertView.findViewById(android.R.id.summary);
                holder.pref_tap_to_edit_text = convertView.findViewById(R.id.pref_tap_to_edit_text);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final int titleResId = titleResId_list.get(position);

            // Name, email and capacity rows are display-only. Other rows are enabled again, so a
            // recycled view does not keep the display-only state.
            if (titleResId == R.string.general_EmailAddress ||
                    titleResId == R.string.general_name ||
                    titleResId == R.string.plan_capacity) {
                convertView.setClickable(false);
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }


            holder.txtTilte.setText(titleResId);
            holder.txtSummay.setText(summary_list.get(position));

            // The summary is hidden when null or empty and shown otherwise. Both branches set the
            // visibility, so a recycled row never keeps the previous row's state.
            if (summary_list.get(position) != null
                    && summary_list.get(position).length() != 0) {
                holder.txtSummay.setVisibility(View.VISIBLE);
            } else {
                holder.txtSummay.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView txtTilte, txtSummay, pref_tap_to_edit_text;
        }
    }
}
