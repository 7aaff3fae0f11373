/*
 * Hosts the services, history and upcoming lists in one container and switches between them from a
 * bottom bar. Each tab selection replaces the container's fragment with a new instance, tagged so
 * the fragment manager can find it.
 */
package dravora.pay2wallet.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dravora.pay2wallet.R;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class TabFragment extends Fragment implements OnTabSelectListener {
    private BottomBar bottombar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        // Uses the activity's fragment manager, not this fragment's child manager, so the lists in
        // tab_container belong to the activity. The services list is added directly on creation.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.tab_container, new ServicesFragment(), "SERVICES_FRAGMENT").commit();
        this.bottombar = view.findViewById(R.id.tab_bottombar);
        this.bottombar.setOnTabSelectListener(this);
        return view;
    }

    /**
     * Maps bottom bar tab ids to the list to show. Any other id does nothing.
     */
    public void onTabSelected(int tabId) {
        switch (tabId) {
            case R.id.current:
                callServicesFragment();
                return;
            case R.id.history:
                callHistoryFragment();
                return;
            case R.id.upcoming:
                callUpcomingFragment();
                return;
            default:
                return;
        }
    }

    /**
     * Each switch builds a new ServicesFragment, so the list restarts from page one with empty
     * filters.
     */
    private void callServicesFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tab_container, new ServicesFragment(), "SERVICES_FRAGMENT");
        fragmentTransaction.commit();
    }

    private void callHistoryFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tab_container, new HistoryFragment(), "HISTORY_FRAGMENT");
        fragmentTransaction.commit();
    }

    private void callUpcomingFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tab_container, new UpcomingFragment(), "UPCOMING_FRAGMENT");
        fragmentTransaction.commit();
    }
}
