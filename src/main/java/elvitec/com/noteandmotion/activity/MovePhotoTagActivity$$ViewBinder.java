/*
 * Finds the title text, back button and tag list of the move-to-tag screen by id and stores them
 * in the activity's fields, each view being required and cast to the field's type.
 */
package elvitec.com.noteandmotion.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import elvitec.com.noteandmotion.R;

public class MovePhotoTagActivity$$ViewBinder<T extends MovePhotoTagActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settingTitle_tv, "field 'settingTitle_tv'");
    target.settingTitle_tv = (TextView) finder.castView(view, R.id.settingTitle_tv, "field 'settingTitle_tv'");
    view = finder.findRequiredView(source, R.id.back_iv, "field 'back_iv'");
    target.back_iv = (ImageView) finder.castView(view, R.id.back_iv, "field 'back_iv'");
    view = finder.findRequiredView(source, R.id.tags_lv, "field 'tags_lv'");
    target.tags_lv = (ListView) finder.castView(view, R.id.tags_lv, "field 'tags_lv'");
  }

  /**
   * Sets the three bound fields back to null, releasing the views.
   */
  @Override public void unbind(T target) {
    target.settingTitle_tv = null;
    target.back_iv = null;
    target.tags_lv = null;
  }
}
