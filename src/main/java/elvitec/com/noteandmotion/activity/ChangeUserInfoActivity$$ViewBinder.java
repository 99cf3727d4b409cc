/*
 * Fills the fifteen view fields of ChangeUserInfoActivity from a view source and clears them
 * again. bind looks up each id through the finder and casts the view to the field's type, and
 * unbind sets the same fields back to null. Both methods cover the same fields, so an added @Bind
 * field in the activity needs a matching pair of lines in bind and a line in unbind.
 */
package elvitec.com.noteandmotion.activity;

import android.view.View;

import butterknife.ButterKnife;

import elvitec.com.noteandmotion.R;

/**
 * The bound T extends ChangeUserInfoActivity, so the binder can assign the activity's
 * package-private fields directly.
 */
public class ChangeUserInfoActivity$$ViewBinder<T extends ChangeUserInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in field order and stop at the first id that is not found, because
   * findRequiredView fails instead of returning null. The quoted text names the field in that
   * failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One variable is reused for every lookup; each value is used only by the cast that follows
    // it.
    View view;
    view = finder.findRequiredView(source, R.id.settingTitle_tv, "field 'settingTitle_tv'");
    // castView converts the found view to the declared type of the field. A view of another type
    // makes the call fail, with the same field text in the message.
    target.settingTitle_tv = finder.castView(view, R.id.settingTitle_tv, "field 'settingTitle_tv'");
    view = finder.findRequiredView(source, R.id.back_iv, "field 'back_iv'");
    target.back_iv = finder.castView(view, R.id.back_iv, "field 'back_iv'");
    view = finder.findRequiredView(source, R.id.changeAcount_ll, "field 'changeAcount_ll'");
    target.changeAcount_ll = finder.castView(view, R.id.changeAcount_ll, "field 'changeAcount_ll'");
    view = finder.findRequiredView(source, R.id.accountPen_iv, "field 'accountPen_iv'");
    target.accountPen_iv = finder.castView(view, R.id.accountPen_iv, "field 'accountPen_iv'");
    view = finder.findRequiredView(source, R.id.accountName_tv, "field 'accountName_tv'");
    target.accountName_tv = finder.castView(view, R.id.accountName_tv, "field 'accountName_tv'");
    view = finder.findRequiredView(source, R.id.userEmail_tv, "field 'userEmail_tv'");
    target.userEmail_tv = finder.castView(view, R.id.userEmail_tv, "field 'userEmail_tv'");
    view = finder.findRequiredView(source, R.id.contactUs_ll, "field 'contactUs_ll'");
    target.contactUs_ll = finder.castView(view, R.id.contactUs_ll, "field 'contactUs_ll'");
    view = finder.findRequiredView(source, R.id.contactUs_tv, "field 'contactUs_tv'");
    target.contactUs_tv = finder.castView(view, R.id.contactUs_tv, "field 'contactUs_tv'");
    view = finder.findRequiredView(source, R.id.aboutHypen_fl, "field 'aboutHypen_fl'");
    target.aboutHypen_fl = finder.castView(view, R.id.aboutHypen_fl, "field 'aboutHypen_fl'");
    view = finder.findRequiredView(source, R.id.aboutHypen_tv, "field 'aboutHypen_tv'");
    target.aboutHypen_tv = finder.castView(view, R.id.aboutHypen_tv, "field 'aboutHypen_tv'");
    view = finder.findRequiredView(source, R.id.aboutHypenVersion_tv, "field 'aboutHypenVersion_tv'");
    target.aboutHypenVersion_tv = finder.castView(view, R.id.aboutHypenVersion_tv, "field 'aboutHypenVersion_tv'");
    view = finder.findRequiredView(source, R.id.tags_lv, "field 'tags_lv'");
    // The view with this id must be a SwipeMenuListView, because that is the field's declared
    // type.
    target.tags_lv = finder.castView(view, R.id.tags_lv, "field 'tags_lv'");
    view = finder.findRequiredView(source, R.id.oneTag_ll, "field 'oneTag_ll'");
    target.oneTag_ll = finder.castView(view, R.id.oneTag_ll, "field 'oneTag_ll'");
    view = finder.findRequiredView(source, R.id.oneTagName_tv, "field 'oneTagName_tv'");
    target.oneTagName_tv = finder.castView(view, R.id.oneTagName_tv, "field 'oneTagName_tv'");
    view = finder.findRequiredView(source, R.id.agreement_tv, "field 'agreement_tv'");
    target.agreement_tv = finder.castView(view, R.id.agreement_tv, "field 'agreement_tv'");
  }

  /**
   * Nulls every field that bind set, so the activity stops referencing the views. Calling a method
   * on any of them after this throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.settingTitle_tv = null;
    target.back_iv = null;
    target.changeAcount_ll = null;
    target.accountPen_iv = null;
    target.accountName_tv = null;
    target.userEmail_tv = null;
    target.contactUs_ll = null;
    target.contactUs_tv = null;
    target.aboutHypen_fl = null;
    target.aboutHypen_tv = null;
    target.aboutHypenVersion_tv = null;
    target.tags_lv = null;
    target.oneTag_ll = null;
    target.oneTagName_tv = null;
    target.agreement_tv = null;
  }
}
