/*
 * Shows a dialog with the user's photo, first and last name on two lines, and a scrolling list of
 * point entries. onCreate binds the layout and takes the bitmap currently held by
 * ProfileImageManager. It then feeds getJsonArray's data to a ProfileUserPointAdapter on a
 * vertical linear layout.
 */
package com.soltatix.soltatix.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.teltevan.pfapi.views.TCSSkin;
import com.soltatix.soltatix.R;
import com.soltatix.soltatix.common.TCSDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfilePointsHistory extends TCSDialog {

    private ProvisionalUser user ;

    @Bind(R.id.profile_name)
    protected TextView profile_name ;

    @Bind(R.id.image_user)
    protected ImageView imageView ;

    @Bind(R.id.points_recycler_view)
    protected RecyclerView pointsRecyclerView ;

    private Context context ;

    private ProfileUserPointAdapter pointAdapter ;

    public ProfilePointsHistory(Context context, ProvisionalUser _user) {
        super(context);
        this.context = context ;
        user = _user ;
    }

    /**
     * Returns five entries that are all the same JSONObject instance, so a change to one shows in
     * every row. It returns null only if building the object throws.
     */
    public JSONArray getJsonArray(){

        try {
            JSONArray pointList = null ;
            JSONObject point = new JSONObject();
            point.put("points","1");
            point.put("date","DEC 2 16");
            point.put("description","A strong man doesn't need to read his future, he makes his own");

            int pointCount = 5 ;
            pointList = new JSONArray() ;
            for(int i =0 ; i < pointCount; i++ ){
                pointList.put(point);
            }
            return pointList;
        }catch (Exception e){
            // falls through and returns null
        }
        return  null ;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_point_history);
        ButterKnife.bind(this);


        // Shows whatever bitmap the singleton holds, so it depends on a photo having been set
        // earlier; with none, the view stays empty.
        imageView.setImageBitmap(ProfileImageManager.getInstance().getCurrentProfileImage());

        // The newline puts first and last name on separate lines.
        profile_name.setText(user.getFirstName() + "\n" + user.getLastName());

        pointAdapter = new ProfileUserPointAdapter(context,getJsonArray());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        pointsRecyclerView.setLayoutManager(mLayoutManager);
        pointsRecyclerView.setAdapter(pointAdapter);
        // The adapter already had its data when attached, so this notify only repeats the first
        // layout.
        pointAdapter.notifyDataSetChanged();

    }

    @Override
    public void customizeViews(TCSSkin skinTemplate) {

    }
}
