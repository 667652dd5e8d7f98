/*
 * Feeds a RecyclerView with leaderboard rows held as JSONObjects. The constructor copies each
 * object out of a JSONArray into a list. onCreateViewHolder inflates leaderboard_row for each
 * holder. onBindViewHolder writes the row's rank, userName and totalPoints strings into that
 * holder's TextViews.
 */
package com.soltatix.soltatix.leaderboard;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltatix.soltatix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardViewHolder> {

    List<JSONObject> leaderboard = new ArrayList<JSONObject>();


    public LeaderboardAdapter(JSONArray jsonArray) {


        // If reading an entry fails, copying stops at that index. The list keeps only the objects
        // before it, and the error is logged, not thrown.
        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                Log.i("JSON OBJECT", jsonArray.getJSONObject(i).toString());
                leaderboard.add(jsonArray.getJSONObject(i));

            }

        } catch (Exception e) {
            Log.d("ERROR PARSING JSON", e.getMessage());
        }


    }


    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_row, parent, false);
        return new LeaderboardViewHolder(v);

    }

    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {

        JSONObject obj = leaderboard.get(position);
        try {
            holder.userRank.setText(obj.getString("rank").trim());
            holder.userName.setText(obj.getString("userName").trim());
            // Example: a totalPoints value of " 120 " is trimmed and shown as "120 Pts".
            holder.totalPoints.setText(obj.getString("totalPoints").trim() + " Pts");


        } catch (JSONException e) {
            // A missing key stops binding at that field, so later fields of a reused holder keep
            // their earlier text.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // This count is the size of the list, so rows end where copying stopped.
        return leaderboard.size();
    }
}
