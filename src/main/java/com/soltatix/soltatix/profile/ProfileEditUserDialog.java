/*
 * Shows a dialog for editing the current user's profile. onCreate fills the form from the
 * ProvisionalUser passed in. A tap on save validates the fields, builds a JSON profile and sends
 * it through the TCSAppInstance client while a non-cancellable progress dialog blocks input. Photo
 * handling goes to the shared ProfileImageManager singleton. The dialog points that singleton at
 * its image view on creation, and the singleton uploads a changed image only after the profile
 * update reports success. Clicks on the four interactive views all go through one onClick switch
 * on view id.
 */
package com.soltatix.soltatix.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.teltevan.pfapi.TCSAppInstance;
import com.teltevan.pfapi.TCSRequestSuccessDelegate;
import com.teltevan.pfapi.views.TCSSkin;
import com.soltatix.soltatix.R;
import com.soltatix.soltatix.common.TCSDialog;
import com.soltatix.soltatix.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditUserDialog extends TCSDialog implements View.OnClickListener{

    protected ProgressDialog progress;
    /**
     * Supplies the initial form values and the profile image path sent on save; saving builds a
     * separate ProvisionalUser rather than changing this one.
     */
    protected ProvisionalUser user ;
    protected RadioButton radioButton ;
    /**
     * Handed to ProfileImageManager, which casts it to MainActivity, so the dialog must be created
     * with that activity as its context.
     */
    protected Context context ;
    @Bind(R.id.image_user)
    protected ImageView imageView ;
    @Bind(R.id.close_button)
    protected Button close_button ;
    @Bind(R.id.first_name)
    protected TextView firstNameView  ;
    @Bind(R.id.last_name)
    protected TextView lastNameView  ;
    @Bind(R.id.email_address)
    protected TextView emailAddressView  ;
    @Bind(R.id.password)
    protected TextView passwordView  ;
    @Bind(R.id.address)
    protected TextView address  ;
    @Bind(R.id.save_account)
    protected Button saveButton  ;
    @Bind(R.id.gender)
    protected RadioGroup gender ;
    @Bind(R.id.change_photo)
    protected TextView changePhotoView ;


    public ProfileEditUserDialog(Context context, ProvisionalUser _user) {
        super(context);
        user = _user;
        this.context = context ;
    }

    /**
     * radioId must belong to a RadioButton in the current layout, otherwise findViewById gives
     * null and setChecked throws.
     */
    public void checkGenderRadioButton(int radioId){
        radioButton = (RadioButton) findViewById(radioId);
        radioButton.setChecked(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_profile);
        // Must follow setContentView, because the generated binder looks the views up in the
        // layout just set.
        ButterKnife.bind(this);
        firstNameView.setText(user.getFirstName());
        lastNameView.setText(user.getLastName());
        emailAddressView.setText(user.getEmailAddress());
        passwordView.setText("ed12fab1452baac16d0b3d3f81a96f0c");
        address.setText(user.getAddress());


        String male = getContext().getResources().getString(R.string.gender_male);
        // Any gender other than the localized male string selects female, and getGender must not
        // return null here.
        if(user.getGender().equals(male)){
            checkGenderRadioButton(R.id.gender_male);
        }else{
            checkGenderRadioButton(R.id.gender_female);
        }


        // Created once here and reused by updateUser, which replaces this title and message before
        // showing it.
        progress = new ProgressDialog(getContext());
        progress.setTitle("In progress");
        progress.setMessage("Registering profile..."); // Setting Message

        close_button.setOnClickListener(this);
        imageView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        changePhotoView.setOnClickListener(this);

        // Resets the singleton's change flag for this editing session and makes this dialog's
        // image view the one the manager draws into. displayProfileImage then shows whatever
        // bitmap the manager already holds.
        ProfileImageManager.getInstance().setImageHasChanged(false);
        ProfileImageManager.getInstance().setCurrentImageView(imageView);
        ProfileImageManager.getInstance().displayProfileImage();


    }

    private void createWarningDialog(String message){


        // A single OK alert is built, and its positive button is recoloured in the show listener
        // because the button only exists once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.sig_up_warning)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor((ContextCompat.getColor(getContext(),R.color.primary)));
            }
        });
        dialog.show();
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure. For example, an empty
     * first name plus a bad email shows only the first-name warning. Address is never checked and
     * may be empty.
     */
    private void validateUserDataForRegistration(){

            if (firstNameView.getText().toString().isEmpty()) {
                createWarningDialog(getContext().getString(R.string.first_name_warning));
            } else if (lastNameView.getText().toString().isEmpty()) {
                createWarningDialog(getContext().getString(R.string.last_name_warning));
            } else if (!StringUtils.isValidEmail(emailAddressView.getText().toString())) {
                createWarningDialog(getContext().getString(R.string.email_address_warning));
            } else if (passwordView.getText().toString().isEmpty()) {
                createWarningDialog(getContext().getString(R.string.password_warning));
            } else if (gender.getCheckedRadioButtonId() == -1) {
                createWarningDialog(getContext().getString(R.string.gender_selection_warning));
            } else {
                int selectedId = gender.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                radioButton = (RadioButton) findViewById(selectedId);

                ProvisionalUser user = new ProvisionalUser();
                user.setEmailAddress(emailAddressView.getText().toString());
                // The email address doubles as the user name.
                user.setUserName(emailAddressView.getText().toString());
                user.setFirstName(firstNameView.getText().toString());
                user.setLastName(lastNameView.getText().toString());
                user.setPassword(passwordView.getText().toString());
                user.setGender(radioButton.getText().toString());
                user.setAddress(address.getText().toString());
                updateUser(user);

            }


    }


    /**
     * Puts userName, firstName and lastName at the top level and address, gender and profile image
     * under attributes, then shows the progress dialog and posts the profile. On success with a
     * changed image, the same dialog is handed to addUserImage and then dismissed right away, and
     * the upload callback dismisses it again later.
     */
    private void updateUser(ProvisionalUser user){

        if(user != null) {

            JSONObject profile = new JSONObject();
            JSONObject attributes  = new JSONObject();

            try {
                profile.put("userName", user.getEmailAddress());
                profile.put("firstName", user.getFirstName());
                profile.put("lastName", user.getLastName());


                attributes.put("address",user.getAddress());
                attributes.put("gender",user.getGender());
                // The image path comes from the user passed to the constructor, not from the
                // parameter, and it is left out when it equals the empty string.
                if(!"".equals(this.user.getProfileImage())) {
                    attributes.put("profileImage", this.user.getProfileImage());
                }
                profile.put("attributes",attributes);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            progress.setTitle("Saving Profile");
            progress.setMessage("Please Wait while saving...");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();


            Log.i("******",profile.toString());

            TCSAppInstance.getInstance().updateUserProfile(profile, new TCSRequestSuccessDelegate() {
                @Override
                public void done(boolean success, String reply) {

                    if(success) {
                        if(ProfileImageManager.getInstance().imageHasChanged()) {
                            ProfileImageManager.getInstance().addUserImage(progress);
                        }
                        progress.dismiss();
                    } else{
                        // A failed update is only logged before the dialog closes; the form stays
                        // open with its values.
                        Log.i("******",reply);
                        progress.dismiss();
                    }


                }
            });

        }

    }

    @Override
    public void customizeViews(TCSSkin skinTemplate) {

    }

    public void returnToProfile(){
        dismiss();
    }

    @Override
    public void onClick(View v) {

        // The photo and the change-photo label open the same chooser, and the close button
        // dismisses without saving.
        switch (v.getId()){
            case R.id.close_button:
                dismiss();
                break;
            case R.id.image_user :
                ProfileImageManager.getInstance().showDialogChoseTypePhoto(context);
                break;
            case R.id.change_photo :
                ProfileImageManager.getInstance().showDialogChoseTypePhoto(context);
                break;
            case R.id.save_account:
                validateUserDataForRegistration();
                break;
            default:
                break;
        }

    }
}
