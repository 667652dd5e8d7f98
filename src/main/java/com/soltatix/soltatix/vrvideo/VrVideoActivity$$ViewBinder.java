/*
 * Assigns the six views that VrVideoActivity uses once its onCreate calls ButterKnife.bind: the
 * video widget, the close, back, play and pause buttons, and the error layout. It nulls them again
 * on unbind. onCreate uses the close and back buttons right after binding, so all six ids must be
 * in activity_vr_video.
 */
package com.soltatix.soltatix.vrvideo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.google.vr.sdk.widgets.video.VrVideoView;
import com.soltatix.soltatix.R;

public class VrVideoActivity$$ViewBinder<T extends VrVideoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Any one missing id makes findRequiredView fail with its quoted field description, and that
   * stops the whole bind. The type argument given to castView sets each field's view type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'videoWidgetView'");
    target.videoWidgetView = finder.<VrVideoView>castView(view, R.id.video_view, "field 'videoWidgetView'");
    view = finder.findRequiredView(source, R.id.close_button, "field 'closeButton'");
    target.closeButton = finder.<ImageView>castView(view, R.id.close_button, "field 'closeButton'");
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton'");
    target.backButton = finder.<ImageView>castView(view, R.id.back_button, "field 'backButton'");
    view = finder.findRequiredView(source, R.id.btn_play, "field 'btnPlay'");
    target.btnPlay = finder.<ImageView>castView(view, R.id.btn_play, "field 'btnPlay'");
    view = finder.findRequiredView(source, R.id.btn_pause, "field 'btnPause'");
    target.btnPause = finder.<ImageView>castView(view, R.id.btn_pause, "field 'btnPause'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'errorLayout'");
    target.errorLayout = finder.<RelativeLayout>castView(view, R.id.error_layout, "field 'errorLayout'");
  }

  /**
   * Clearing the fields leaves the activity with no references to the bound views.
   */
  @Override public void unbind(T target) {
    target.videoWidgetView = null;
    target.closeButton = null;
    target.backButton = null;
    target.btnPlay = null;
    target.btnPause = null;
    target.errorLayout = null;
  }
}
