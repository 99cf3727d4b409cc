/*
 * Looks up seven views of the photo screen's layout by id and stores each in the matching field of
 * the LookPhotoActivity passed in, then clears those fields on unbind. bind must run before the
 * activity touches any of these fields, and after unbind they are null.
 */
package elvitec.com.noteandmotion.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import elvitec.com.noteandmotion.R;

public class LookPhotoActivity$$ViewBinder<T extends LookPhotoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found as required and then cast to its field's type; the quoted field name is the
   * text used in the failure message when the id is absent or the view has another type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settingTitle_tv, "field 'settingTitle_tv'");
    target.settingTitle_tv = (TextView) finder.castView(view, R.id.settingTitle_tv, "field 'settingTitle_tv'");
    view = finder.findRequiredView(source, R.id.back_iv, "field 'back_iv'");
    target.back_iv = (ImageView) finder.castView(view, R.id.back_iv, "field 'back_iv'");
    view = finder.findRequiredView(source, R.id.pen_iv, "field 'pen_iv'");
    target.pen_iv = (ImageView) finder.castView(view, R.id.pen_iv, "field 'pen_iv'");
    view = finder.findRequiredView(source, R.id.recognition_iv, "field 'recognition_iv'");
    target.recognition_iv = (ImageView) finder.castView(view, R.id.recognition_iv, "field 'recognition_iv'");
    view = finder.findRequiredView(source, R.id.share_iv, "field 'share_iv'");
    target.share_iv = (ImageView) finder.castView(view, R.id.share_iv, "field 'share_iv'");
    view = finder.findRequiredView(source, R.id.move_iv, "field 'move_iv'");
    target.move_iv = (ImageView) finder.castView(view, R.id.move_iv, "field 'move_iv'");
    view = finder.findRequiredView(source, R.id.delete_iv, "field 'delete_iv'");
    target.delete_iv = (ImageView) finder.castView(view, R.id.delete_iv, "field 'delete_iv'");
  }

  /**
   * Drops the references so the activity no longer holds the views; any use of the fields after
   * this meets null.
   */
  @Override public void unbind(T target) {
    target.settingTitle_tv = null;
    target.back_iv = null;
    target.pen_iv = null;
    target.recognition_iv = null;
    target.share_iv = null;
    target.move_iv = null;
    target.delete_iv = null;
  }
}
