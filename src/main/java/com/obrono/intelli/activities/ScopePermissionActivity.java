package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.PermissionUtil;
import com.google.android.material.button.MaterialButton;

/**
 * Shown by MainActivity on Android 11 and later while the app lacks all files access. It explains
 * why the access is needed and opens the system page that grants it for this app (through
 * PermissionUtil, which asks for storage that way from Android 11 on). Once access is granted it
 * starts MainActivity again, which routes to sign in, the setup wizard or the dashboard.
 */
public class ScopePermissionActivity extends BaseFragmentActivity {

    private TextView mDeniedText;
    /**
     * Both the permission answer and onResume can see the access granted; MainActivity is started
     * only once.
     */
    private boolean mContinued = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldStopActivity) {
            return;
        }
        setContentView(R.layout.activity_scope_permission);

        String appName = AppResUtil.getAppName(mContext);
        ((TextView) findViewById(R.id.tv_scope_permission_description))
                .setText(getString(R.string.scope_permission_description, appName));
        mDeniedText = findViewById(R.id.tv_scope_permission_denied);
        mDeniedText.setText(getString(R.string.scope_permission_denied, appName));
        mDeniedText.setVisibility(View.GONE);

        MaterialButton btnAllow = findViewById(R.id.btn_scope_permission_allow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAllFilesAccess();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.registerScreen("All Files Access Screen");
        if (hasAllFilesAccess()) {
            continueToApp();
        }
    }

    private void requestAllFilesAccess() {
        mPermissionUtil.grantPermission(this, false, new PermissionUtil.onPermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                continueToApp();
            }

            @Override
            public void onPermissionDenied() {
                mDeniedText.setVisibility(View.VISIBLE);
            }
        }, PermissionUtil.GPermissions.STORAGE_PERMISSION);
    }

    private boolean hasAllFilesAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    /**
     * MainActivity does the routing by the registration status.
     */
    private void continueToApp() {
        if (mContinued || isFinishing()) {
            return;
        }
        mContinued = true;
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }
}
