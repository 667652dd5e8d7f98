package com.soltatix.soltatix.leaderboard;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltatix.soltatix.R;
import com.soltatix.soltatix.home.MainActivity;
import com.teltevan.pfapi.PlatformTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderboardFragmentTest {

    @Test
    public void launcherShowsLeaderboardRowsFromServer() throws Exception {
        PlatformServer server = PlatformTestSupport.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView list = activity.findViewById(R.id.leaderboard_recycler_view);
            // The adapter is set only once the server's answer has arrived, so the assertions
            // below wait for it.
            await(() -> list.getAdapter() != null);
            assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());
            assertEquals(4, list.getAdapter().getItemCount());
            // A RecyclerView binds no child views until it is measured and laid out, so
            // getChildAt(0) would otherwise be null.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            View top = list.getChildAt(0);
            assertEquals("1", ((TextView) top.findViewById(R.id.userRank)).getText().toString());
            assertEquals("ben@example.com", ((TextView) top.findViewById(R.id.userName)).getText().toString());
            // Points are shown with a " Pts" suffix.
            assertEquals("340 Pts", ((TextView) top.findViewById(R.id.totalPoints)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
