package com.soltatix.soltatix.profile;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltatix.soltatix.R;
import com.soltatix.soltatix.common.AppPageEnum;
import com.soltatix.soltatix.home.MainActivity;
import com.teltevan.pfapi.PlatformTestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileDialogsTest {

    private PlatformServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server starts first so its address is set before the activity is built.
        server = PlatformTestSupport.startServer();
        // The dialogs read this user's name and email from UserData; the points history shows the
        // name as "Eve\nMoss".
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).edit()
                .putString("firstName", "Eve").putString("lastName", "Moss")
                .putString("emailAddress", "eve@example.com").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns whichever dialog was shown last, so it is right only when changeFragment shows one
     * for the page.
     */
    private Dialog open(AppPageEnum page) {
        activity.changeFragment(page);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the two fields, taps save and returns the message of the latest alert; if a save
     * raises no new alert, the returned message is the previous alert's, and a null message
     * becomes "null".
     */
    private String saveWith(Dialog dialog, String firstName, String email) {
        ((TextView) dialog.findViewById(R.id.first_name)).setText(firstName);
        ((TextView) dialog.findViewById(R.id.email_address)).setText(email);
        dialog.findViewById(R.id.save_account).performClick();
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void warnsOnMissingFirstNameAndBadEmailAndSavesValidProfile() throws Exception {
        Dialog dialog = open(AppPageEnum.EDIT_PROFILE);
        // An empty first name gives the first-name warning, and the dialog stays open for the next
        // attempt.
        assertEquals(activity.getString(R.string.first_name_warning), saveWith(dialog, "", "eve@example.com"));
        // An address with no @ gives the email warning.
        assertEquals(activity.getString(R.string.email_address_warning), saveWith(dialog, "Eve", "eve.example.com"));

        // Both fields are valid, so no warning is expected and the return value is not checked.
        saveWith(dialog, "Evelyn", "eve@example.com");
        // await keeps polling while getUser returns null, until the save reaches the server.
        JSONObject saved = await(() -> server.getUser("eve@example.com"));
        assertEquals("Evelyn", saved.getString("firstName"));
        // The gender is not set here; the saved attributes carry the female label string from the
        // app's resources.
        assertEquals(activity.getString(R.string.gender_female), saved.getJSONObject("attributes").getString("gender"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage, the save's last step, decodes the saved file
    public void galleryPictureIsShownAndUploadedOnSave() throws Exception {
        Dialog dialog = open(AppPageEnum.EDIT_PROFILE);
        // change_photo opens a chooser dialog whose choose button starts an activity for a result.
        dialog.findViewById(R.id.change_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick();
        // The request intent is captured so the result can be delivered as an answer to it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // ImageIO writes an 8 x 6 PNG on the JVM side, so the app has real bytes to decode.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves these bytes for the picture URI the gallery result will
        // name.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));

        Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_user)).getDrawable()).getBitmap();
        // The dialog shows the very bitmap the manager now holds as the current profile image.
        assertSame(ProfileImageManager.getInstance().getCurrentProfileImage(), shown);

        dialog.findViewById(R.id.save_account).performClick();
        // imageUrl appears in UserData only once the upload has finished, so await polls for it.
        String url = await(() -> activity.getSharedPreferences("UserData", 0).getString("imageUrl", null));
        assertEquals("https://images.example/profileImages/1/profile.jpg", url);
        byte[] uploaded = server.getImage("/profileImages/1/profile.jpg");
        // sameAs compares size and pixels, so the upload must decode to the picture shown.
        assertTrue(shown.sameAs(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length)));
    }

    @Test
    public void cameraPictureIsShown() {
        // A resolvable activity is registered for ACTION_IMAGE_CAPTURE so the camera option finds
        // a handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Dialog dialog = open(AppPageEnum.EDIT_PROFILE);
        // Here the photo picker is opened by tapping the image itself, and take starts the camera
        // request.
        dialog.findViewById(R.id.image_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        Bitmap thumbnail = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The camera returns its thumbnail in the "data" extra, which the dialog shows as that
        // exact instance.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertSame(thumbnail, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_user)).getDrawable()).getBitmap());
    }

    @Test
    public void pointsHistoryShowsUserAndRows() {
        Dialog dialog = open(AppPageEnum.POINTS_HISTORY);
        assertEquals("Eve\nMoss", ((TextView) dialog.findViewById(R.id.profile_name)).getText().toString());
        RecyclerView rows = dialog.findViewById(R.id.points_recycler_view);
        // Rows exist as child views only after measure and layout, which a 1600 px height leaves
        // room for.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        assertEquals(5, rows.getChildCount());
        // The first row reads "1 Points" from the server data.
        assertEquals("1 Points", ((TextView) rows.getChildAt(0).findViewById(R.id.points)).getText().toString());
    }
}
