/*
 * Holds process-wide profile photo state in one eagerly created singleton: the current bitmap, the
 * image view that shows it, the activity that opened a picker, and a changed flag. Screens hand it
 * their image view. It opens a bottom sheet that starts a camera or gallery activity on
 * MainActivity with request codes 1013 and 1012. setCurrentProfileImage takes a bitmap,
 * saveImageFile writes it to external storage, and addUserImage uploads the saved path and stores
 * an image URL in the UserData shared preferences.
 */
package com.soltatix.soltatix.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltevan.pfapi.TCSAppInstance;
import com.teltevan.pfapi.TCSDataReturnedDelegate;
import com.soltatix.soltatix.R;
import com.soltatix.soltatix.home.MainActivity;
import com.soltatix.soltatix.utils.ImageUtils;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImageManager extends AsyncTask<Bitmap, Void, String> {


    /**
     * Created at class load, and the private constructor keeps it the only instance, so every
     * screen shares the state below.
     */
    private static ProfileImageManager profileImageManager = new ProfileImageManager();
    private Bitmap currentBitmap;
    private ImageView currentImageView ;
    /**
     * Set only by showDialogChoseTypePhoto, yet saveImageToExternalStorage and addUserImage
     * dereference it, so the chooser must have been opened first.
     */
    private MainActivity currentActivity ;
    private Boolean imageHasChanged = false ;
    /**
     * Built once from the external storage directory, and finalFullPath starts as profile.jpg
     * inside it, so addUserImage has a path even before any save.
     */
    private String pathOfImages = Environment.getExternalStorageDirectory() + "/imageProfile";
    private String finalFullPath = pathOfImages  + "/profile.jpg";

    private ProfileImageManager() {

    }

    public static ProfileImageManager getInstance() {
        return profileImageManager;
    }


    @Override
    protected String doInBackground(Bitmap... params) {
        return null;
    }


    /**
     * setCurrentImageView must come first; a null bitmap leaves the view without an image.
     */
    public void displayProfileImage(){
        currentImageView.setImageBitmap(currentBitmap);
    }

    public Boolean imageHasChanged() {
        return imageHasChanged;
    }

    public void setImageHasChanged(Boolean imageHasChanged) {
        this.imageHasChanged = imageHasChanged;
    }

    /**
     * The context must be a MainActivity or the cast throws ClassCastException. The activity gets
     * the result through startActivityForResult, with 1013 for the camera and 1012 for the
     * gallery.
     */
    public void showDialogChoseTypePhoto(final Context context){

        currentActivity = ((MainActivity)context);



        final MainActivity activity = currentActivity;

        final Dialog dialogChoseTypePhoto = new Dialog(context, R.style.DialogTheme);
        dialogChoseTypePhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChoseTypePhoto.setContentView(R.layout.chooser);
        Window window = dialogChoseTypePhoto.getWindow();

        // full-width dialog anchored to the bottom of the screen
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width=WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wlp);



        RelativeLayout take = (RelativeLayout) dialogChoseTypePhoto.findViewById(R.id.take);
        RelativeLayout choose = (RelativeLayout)dialogChoseTypePhoto.findViewById(R.id.choose);
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is started only when some app resolves the capture intent; otherwise
                // the tap does nothing and the chooser stays open.
                if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                    dialogChoseTypePhoto.dismiss();
                    activity.startActivityForResult(takePictureIntent, 1013);
                }



            }
        });


        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                dialogChoseTypePhoto.dismiss();
                activity.startActivityForResult(intent, 1012);


            }
        });


        dialogChoseTypePhoto.show();

    }

    public void setCurrentProfileImage(Bitmap bitmap){
        currentBitmap = bitmap;
    }

    public void setCurrentImageView(ImageView currentImageView){
        this.currentImageView = currentImageView;
    }

    public ImageView getCurrentImageView(){
        if(currentImageView != null){
            return currentImageView;
        }else{
            Log.d("NULL","The current Image is null");
            return null;
        }
    }



    public void clearImageInstance(){
        currentBitmap = null ;

    }


    /**
     * True exactly when a bitmap is held; the getter also logs when it is null.
     */
    public Boolean isProfileImageCaptured(){
        return getCurrentProfileImage()!= null ? true: false;

    }



    public Bitmap getCurrentProfileImage(){
        if(currentBitmap != null){
            return currentBitmap;
        }else{
            Log.d("NULL","The current bitmap is null");
            return null;
        }
    }


    /**
     * Replaces finalFullPath with the saved file's path, or with the empty string when saving
     * fails, and that empty path makes addUserImage skip the upload. Does nothing while no bitmap
     * is held.
     */
    public void saveImageFile(){

        if(currentBitmap != null){
            finalFullPath = saveImageToExternalStorage(currentBitmap);
        }

    }

    /**
     * Always writes the same profile.jpg, overwriting the previous photo, then registers the file
     * with the media store through currentActivity. Any exception, including a null
     * currentActivity, is logged and gives the empty string.
     */
    public String saveImageToExternalStorage(Bitmap image) {

        try {

            File dir = new File(pathOfImages);

            if(!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(pathOfImages, "profile" + ".jpg");
            // createNewFile returns false for an existing file, and the stream opened next
            // truncates it anyway.
            file.createNewFile();

            // Closed on every path, also when compress or flush throws.
            try (OutputStream fOut = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            }

            MediaStore.Images.Media.insertImage(currentActivity.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), file.getName());

            Log.d("saveImage","saveImage at");


            return file.getAbsolutePath();
        }
        catch (Exception e)
        {

            Log.e("saveToExternalStorage()", e.getMessage());

        }
        return "";
    }


    /**
     * Uploads the file at finalFullPath. On success it saves a URL, made of a fixed prefix plus
     * the reply's definition field, under imageUrl in UserData. The progress dialog is dismissed
     * on success, malformed JSON and error alike. With a null or empty path nothing is sent and
     * the dialog is left as it is.
     */
    public void addUserImage(final ProgressDialog progressDialog){
        if(finalFullPath != null && !finalFullPath.equals("")) {

            TCSAppInstance.getInstance().setImageProfile(finalFullPath, new TCSDataReturnedDelegate() {
                @Override
                public void done(JSONObject result, Error error) {

                    if ((error == null)) {

                        try {
                            String imageUrl = "https://images.example" + result.getString("definition");
                            Log.d("imageUrl",imageUrl);
                            SharedPreferences userDataPreferences = currentActivity.getSharedPreferences("UserData", 0);
                            SharedPreferences.Editor userDataPreferencesEditor = userDataPreferences.edit();
                            userDataPreferencesEditor.putString("imageUrl",imageUrl);
                            // commit writes synchronously, so the value is stored before the
                            // dialog closes.
                            userDataPreferencesEditor.commit();
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            Log.d("error", "Malformed JSON");
                            progressDialog.dismiss();
                        }
                    } else {
                        Log.d("profile not found", "not found fragment");
                        progressDialog.dismiss();
                    }
                }
            });

        }
    }



    /**
     * Non-static so that doInBackground can replace the manager's currentBitmap with the result of
     * ImageUtils.getImageRotated for the bitmap and finalFullPath.
     */
    public class RotateImageInBackGround extends android.os.AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {

            if(params[0] != null){

                currentBitmap = ImageUtils.getImageRotated(params[0],finalFullPath);

            }

            return "executed";
        }
    }


    /**
     * Calls doInBackground directly rather than execute, so the rotation runs on the calling
     * thread and has finished when this returns.
     */
    public void rotateImage(){

        RotateImageInBackGround rotateImageInBackGround = new RotateImageInBackGround();
        rotateImageInBackGround.doInBackground(currentBitmap);

    }


    /**
     * Returns null after logging when the view's drawable is missing, which raises
     * NullPointerException, or is not a BitmapDrawable, which raises ClassCastException.
     */
    public Bitmap getBitmapFromImageView(ImageView imageView){
        Bitmap bitmap = null ;
        try {
            bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

        }catch(Exception e){
            Log.i("NOT ABLE TO GET IMAGE",e.getMessage());
        }
        return bitmap ;
    }


}
