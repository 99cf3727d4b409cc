/*
 * Connects the seven view fields of a LoginActivity to views in its layout by id, and clears them
 * again. bind finds each id in source through the finder, casts the view to the field's type and
 * assigns it. unbind sets the same seven fields to null, so the activity stops holding its views.
 */
package elvitec.com.noteandmotion.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import elvitec.com.noteandmotion.R;

public class LoginActivity$$ViewBinder<T extends elvitec.com.noteandmotion.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView makes each lookup mandatory, so a layout lacking one of these ids stops
   * binding at that line; the quoted text names the field in the error.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.login_Btn = finder.castView((View) finder.findRequiredView(source, R.id.login_Btn, "field 'login_Btn'"), R.id.login_Btn, "field 'login_Btn'");
    target.createAccount_tv = finder.castView((View) finder.findRequiredView(source, R.id.createAccount_tv, "field 'createAccount_tv'"), R.id.createAccount_tv, "field 'createAccount_tv'");
    target.forgotPwd_tv = finder.castView((View) finder.findRequiredView(source, R.id.forgotPwd_tv, "field 'forgotPwd_tv'"), R.id.forgotPwd_tv, "field 'forgotPwd_tv'");
    target.tryMe_tv = finder.castView((View) finder.findRequiredView(source, R.id.tryMe_tv, "field 'tryMe_tv'"), R.id.tryMe_tv, "field 'tryMe_tv'");
    target.userEmail_et = finder.castView((View) finder.findRequiredView(source, R.id.userEmail_et, "field 'userEmail_et'"), R.id.userEmail_et, "field 'userEmail_et'");
    target.userPwd_et = finder.castView((View) finder.findRequiredView(source, R.id.userPwd_et, "field 'userPwd_et'"), R.id.userPwd_et, "field 'userPwd_et'");
    target.agreement_tv = finder.castView((View) finder.findRequiredView(source, R.id.agreement_tv, "field 'agreement_tv'"), R.id.agreement_tv, "field 'agreement_tv'");
  }

  /**
   * After this call, any use of these fields in LoginActivity sees null.
   */
  @Override
  public void unbind(T target) {
    target.login_Btn = null;
    target.createAccount_tv = null;
    target.forgotPwd_tv = null;
    target.tryMe_tv = null;
    target.userEmail_et = null;
    target.userPwd_et = null;
    target.agreement_tv = null;
  }
}
