/*
 * Adapts a JSONArray of point entries to RecyclerView rows. The constructor copies the objects
 * into a list once, and each row reads date, description and points by key when bound.
 */
package com.soltatix.soltatix.profile;

import android.content.Context;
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

public class ProfileUserPointAdapter extends RecyclerView.Adapter<ProfileUserPointViewHolder> {

    List<JSONObject> pointList = new ArrayList<>() ;

    /**
     * Copying stops at the first element that is not an object, keeping those before it, and a
     * null array is caught and leaves the list empty.
     */
    public ProfileUserPointAdapter(Context context, JSONArray jsonArray){
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Log.i("JSON OBJECT",jsonArray.getJSONObject(i).toString());
                pointList.add(jsonArray.getJSONObject(i));
            }
        }catch (Exception e){
            Log.d("ERROR PARSING JSON",e.getMessage());
        }
    }
    @Override
    public ProfileUserPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.point_history_row, parent, false);

        return new ProfileUserPointViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProfileUserPointViewHolder holder, int position) {

        JSONObject obj = pointList.get(position);
        try{
            holder.date.setText(obj.getString("date"));
            holder.point_description.setText(obj.getString("description"));
            // Shows the stored string plus " Points", for example "1" becomes "1 Points". A
            // missing key stops at that field, so later texts keep the recycled holder's old
            // values.
            holder.points.setText(obj.getString("points") + " Points");

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return pointList.size();
    }
}
