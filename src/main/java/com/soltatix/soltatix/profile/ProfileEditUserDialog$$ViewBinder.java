/*
 * Connects the ten widget fields of ProfileEditUserDialog to views in its inflated layout and
 * clears them again. bind looks up each id in the source through the ButterKnife finder, which
 * fails if the id is absent, and then casts the view to the field's declared type. unbind nulls
 * the same fields so the dialog stops holding its views. ButterKnife.bind in the dialog's onCreate
 * reaches this binder, so the layout must already be set by then.
 */
package com.soltatix.soltatix.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.soltatix.soltatix.R;

/**
 * The binder is generic over T so subclasses of the dialog use the same code, and it assigns the
 * protected fields directly because it is in the same package.
 */
public class ProfileEditUserDialog$$ViewBinder<T extends ProfileEditUserDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing instead of returning null, and the quoted
    // description names the field in that error.
    view = finder.findRequiredView(source, R.id.image_user, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_user, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.close_button, "field 'close_button'");
    target.close_button = finder.castView(view, R.id.close_button, "field 'close_button'");
    view = finder.findRequiredView(source, R.id.first_name, "field 'firstNameView'");
    target.firstNameView = finder.castView(view, R.id.first_name, "field 'firstNameView'");
    view = finder.findRequiredView(source, R.id.last_name, "field 'lastNameView'");
    target.lastNameView = finder.castView(view, R.id.last_name, "field 'lastNameView'");
    view = finder.findRequiredView(source, R.id.email_address, "field 'emailAddressView'");
    target.emailAddressView = finder.castView(view, R.id.email_address, "field 'emailAddressView'");
    view = finder.findRequiredView(source, R.id.password, "field 'passwordView'");
    target.passwordView = finder.castView(view, R.id.password, "field 'passwordView'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.save_account, "field 'saveButton'");
    target.saveButton = finder.castView(view, R.id.save_account, "field 'saveButton'");
    view = finder.findRequiredView(source, R.id.gender, "field 'gender'");
    target.gender = finder.castView(view, R.id.gender, "field 'gender'");
    view = finder.findRequiredView(source, R.id.change_photo, "field 'changePhotoView'");
    target.changePhotoView = finder.castView(view, R.id.change_photo, "field 'changePhotoView'");
  }

  @Override
  public void unbind(T target) {
    // Releases every reference that bind set, one for one, so both lists must change together when
    // a field is added.
    target.imageView = null;
    target.close_button = null;
    target.firstNameView = null;
    target.lastNameView = null;
    target.emailAddressView = null;
    target.passwordView = null;
    target.address = null;
    target.saveButton = null;
    target.gender = null;
    target.changePhotoView = null;
  }
}
