/*
 * Finds each of the five views the recognition screen uses by its ID in the given source, casts it
 * to the field's declared type and stores it on the target activity. Unbind clears the same five
 * fields.
 */
package elvitec.com.noteandmotion.activity;

import butterknife.ButterKnife;

import elvitec.com.noteandmotion.R;

public class RecognitionActivity$$ViewBinder<T extends RecognitionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails with the quoted field description when the ID is absent from source,
    // so a layout missing any of these IDs stops binding at that field.
    target.back_iv = finder.castView(finder.findRequiredView(source, R.id.back_iv, "field 'back_iv'"), R.id.back_iv, "field 'back_iv'");
    target.settingTitle_tv = finder.castView(finder.findRequiredView(source, R.id.settingTitle_tv, "field 'settingTitle_tv'"), R.id.settingTitle_tv, "field 'settingTitle_tv'");
    target.recognitionCopy_btn = finder.castView(finder.findRequiredView(source, R.id.recognitionCopy_btn, "field 'recognitionCopy_btn'"), R.id.recognitionCopy_btn, "field 'recognitionCopy_btn'");
    target.recognitionShare_btn = finder.castView(finder.findRequiredView(source, R.id.recognitionShare_btn, "field 'recognitionShare_btn'"), R.id.recognitionShare_btn, "field 'recognitionShare_btn'");
    target.recognition_tv = finder.castView(finder.findRequiredView(source, R.id.recognition_tv, "field 'recognition_tv'"), R.id.recognition_tv, "field 'recognition_tv'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the references keeps the activity from holding the views after unbinding, and
    // calling bind again fills them anew.
    target.back_iv = null;
    target.settingTitle_tv = null;
    target.recognitionCopy_btn = null;
    target.recognitionShare_btn = null;
    target.recognition_tv = null;
  }
}
