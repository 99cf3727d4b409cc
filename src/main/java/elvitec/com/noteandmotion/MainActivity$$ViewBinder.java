/*
 * Connects MainActivity's five annotated view fields to the views in a layout and releases them
 * again. bind looks up each view by id and casts it to the field's type, and unbind nulls the same
 * fields.
 */
package elvitec.com.noteandmotion;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends elvitec.com.noteandmotion.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is missing from source instead of leaving a field null, so
   * every field is set once bind returns normally. Each string names the field in that failure
   * message.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, elvitec.com.noteandmotion.R.id.openmenu_iv, "field 'openmenu_iv'");
    target.openmenu_iv = finder.castView(view, elvitec.com.noteandmotion.R.id.openmenu_iv, "field 'openmenu_iv'");
    view = finder.findRequiredView(source, elvitec.com.noteandmotion.R.id.connectDevice_iv, "field 'connectDevice_iv'");
    target.connectDevice_iv = finder.castView(view, elvitec.com.noteandmotion.R.id.connectDevice_iv, "field 'connectDevice_iv'");
    view = finder.findRequiredView(source, elvitec.com.noteandmotion.R.id.buildNewPage_iv, "field 'buildNewPage_iv'");
    target.buildNewPage_iv = finder.castView(view, elvitec.com.noteandmotion.R.id.buildNewPage_iv, "field 'buildNewPage_iv'");
    view = finder.findRequiredView(source, elvitec.com.noteandmotion.R.id.notes_rc, "field 'notes_rc'");
    target.notes_rc = finder.castView(view, elvitec.com.noteandmotion.R.id.notes_rc, "field 'notes_rc'");
    view = finder.findRequiredView(source, elvitec.com.noteandmotion.R.id.topTitle_tv, "field 'topTitle_tv'");
    target.topTitle_tv = finder.castView(view, elvitec.com.noteandmotion.R.id.topTitle_tv, "field 'topTitle_tv'");
  }

  /**
   * Clears exactly the fields that bind set, so the activity no longer holds these views.
   */
  @Override
  public void unbind(T target) {
    target.openmenu_iv = null;
    target.connectDevice_iv = null;
    target.buildNewPage_iv = null;
    target.notes_rc = null;
    target.topTitle_tv = null;
  }
}
