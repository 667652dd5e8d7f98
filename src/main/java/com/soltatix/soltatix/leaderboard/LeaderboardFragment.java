package com.soltatix.soltatix.leaderboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.teltevan.pfapi.TCSAppInstance;
import com.teltevan.pfapi.TCSDataArrayReturnedDelegate;
import com.teltevan.pfapi.views.TCSSkin;
import com.soltatix.soltatix.R;
import com.soltatix.soltatix.common.TCSFragment;

import org.json.JSONArray;

/**
 * The type Leaderboard fragment.
 */
public class LeaderboardFragment extends TCSFragment {

    @Bind(R.id.leaderboard_recycler_view)
    protected RecyclerView leaderboardRecyclerView;
    @Bind(R.id.progress_container) protected RelativeLayout progressContainer;
    private RecyclerView.LayoutManager mLayoutManager;
    private JSONArray leaderboard;
    private LeaderboardAdapter leaderboardAdapter;


    /**
     * New instance leaderboard fragment.
     *
     * @return the leaderboard fragment
     */

    public static LeaderboardFragment newInstance() {
        // Attaches an empty arguments bundle; no options are passed in.
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LeaderboardFragment() {
        // Required empty public constructor
    }


    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to. The fragment
     *                           should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Returns the View for the fragment's UI, or null.
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        // Number of leaderboard rows requested from the service.
        int totalRows = 25;

        ButterKnife.bind(this, rootView);
        // Created here but only attached to the RecyclerView once data arrives, inside the
        // loadLeaderboard callback.
        mLayoutManager = new LinearLayoutManager(getContext());
        customizeViews(TCSAppInstance.getInstance().getSelectedSkin());
        loadLeaderboard(totalRows);

        return rootView;
    }

    private void loadLeaderboard(int totalRows) {

        // The progress view stays visible until the request's callback runs.
        progressContainer.setVisibility(View.VISIBLE);

        // The callback ignores the success flag and builds the list from whatever array comes
        // back. It also touches the bound views, so it relies on them still being set when the
        // response arrives.
        TCSAppInstance.getInstance().getLeaderboard(totalRows, new TCSDataArrayReturnedDelegate() {
            @Override
            public void done(boolean success, JSONArray objectList) {

                leaderboard = objectList;

                progressContainer.setVisibility(View.GONE);

                // A new adapter is built for each response instead of updating an existing one.
                leaderboardAdapter = new LeaderboardAdapter(leaderboard);
                leaderboardRecyclerView.setLayoutManager(mLayoutManager);
                leaderboardRecyclerView.setAdapter(leaderboardAdapter);
                leaderboardAdapter.notifyDataSetChanged();

            }
        });
    }


    /**
     * Called to do initial creation of a fragment.  This is called after onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     * <p/>
     * Note that this can be called while the Fragment's activity is still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized at this point.  If you want to do work once the activity itself is created, see onActivityCreated(Bundle).
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Applies no skin styling; the skin passed from onCreateView has no effect here.
     */
    @Override
    public void customizeViews(TCSSkin skinTemplate) {

    }


}
