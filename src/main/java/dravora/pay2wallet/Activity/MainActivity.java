/*
 * Hosts the bottom-bar screen. A TabFragment is added to the container on creation, and each tab
 * selection replaces the container's content with a new fragment under a fixed tag. isHome records
 * whether the services tab is showing. Back leaves the activity only from that tab; otherwise it
 * clicks the first tab. CALL_PHONE is requested at start with request code 1, and
 * onRequestPermissionsResult handles the answer.
 */
package dravora.pay2wallet.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import dravora.pay2wallet.Fragments.HistoryFragment;
import dravora.pay2wallet.Fragments.ProfileFragment;
import dravora.pay2wallet.Fragments.SettingsFragment;
import dravora.pay2wallet.Fragments.TabFragment;
import dravora.pay2wallet.R;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class MainActivity extends AppCompatActivity implements OnTabSelectListener {

    private BottomBar bottombar;
    /**
     * True while the services TabFragment fills the container; onTabSelected keeps it in step, and
     * onBackPressed reads it.
     */
    private boolean isHome = true;

    final String permissionToCall = Manifest.permission.CALL_PHONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The first fragment is added with the tag "TAB_FRAGMENT", the same tag
        // callServicesFragment uses for its replacement.
        getSupportFragmentManager().beginTransaction().add(R.id.container, new TabFragment(), "TAB_FRAGMENT").commit();

        bottombar = findViewById(R.id.bottombar);
        bottombar.setOnTabSelectListener(this);

        if (ActivityCompat.checkSelfPermission(MainActivity.this, permissionToCall) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{permissionToCall}, 1);
        }
    }

    @Override
    public void onTabSelected(int tabId) {
        // isHome is set before the swap; a tab id not listed here changes neither the flag nor the
        // container.
        switch (tabId) {
            case R.id.profile:
                isHome = false;
                callProfileFragment();
                break;
            case R.id.settings:
                isHome = false;
                callSettingsFragment();
                break;
            case R.id.services:
                isHome = true;
                callServicesFragment();
                break;
        }
    }

    private void callServicesFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each call builds a new fragment and adds no back-stack entry, so back presses reach
        // onBackPressed rather than popping fragments.
        ft.replace(R.id.container, new TabFragment(), "TAB_FRAGMENT");
        ft.commit();
    }

    private void callHistoryFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, new HistoryFragment(), "HISTORY_FRAGMENT");
        ft.commit();
    }

    private void callProfileFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, new ProfileFragment(), "PROFILE_FRAGMENT");
        ft.commit();
    }

    private void callSettingsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, new SettingsFragment(), "SETTINGS_FRAGMENT");
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        if (isHome) {
            super.onBackPressed();
        } else {
            // Clicking tab 0 runs its selection through onTabSelected, which updates isHome and
            // the container instead of closing the activity.
            bottombar.getTabAtPosition(0).performClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // Walks the results in step with the permissions array; denied entries are
                // skipped. If an entry was granted but CALL_PHONE still is not, the request is
                // sent again and the method returns.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // user has allowed this permission
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, permissionToCall) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{permissionToCall}, 1);
                            return;
                        }
                    }
                }
                break;
        }
    }
}
