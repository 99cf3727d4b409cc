/*
 * Connects the five view fields of a CreateAccountActivity to views in its layout by id, and later
 * drops those references. Each bind line finds the id in source through the finder, casts the view
 * to the field's type and assigns it; unbind sets the same five fields back to null.
 */
package elvitec.com.noteandmotion.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import elvitec.com.noteandmotion.R;

public class CreateAccountActivity$$ViewBinder<T extends elvitec.com.noteandmotion.activity.CreateAccountActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView makes every lookup mandatory, and the quoted field text names the field in
   * the error if an id is absent or the cast fails.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.back_iv = finder.castView((View) finder.findRequiredView(source, R.id.back_iv, "field 'back_iv'"), R.id.back_iv, "field 'back_iv'");
    target.userEmail_et = finder.castView((View) finder.findRequiredView(source, R.id.userEmail_et, "field 'userEmail_et'"), R.id.userEmail_et, "field 'userEmail_et'");
    target.userPw_et = finder.castView((View) finder.findRequiredView(source, R.id.userPw_et, "field 'userPw_et'"), R.id.userPw_et, "field 'userPw_et'");
    target.userPwConfirm_et = finder.castView((View) finder.findRequiredView(source, R.id.userPwConfirm_et, "field 'userPwConfirm_et'"), R.id.userPwConfirm_et, "field 'userPwConfirm_et'");
    target.sign_Btn = finder.castView((View) finder.findRequiredView(source, R.id.sign_Btn, "field 'sign_Btn'"), R.id.sign_Btn, "field 'sign_Btn'");
  }

  @Override
  public void unbind(T target) {
    target.back_iv = null;
    target.userEmail_et = null;
    target.userPw_et = null;
    target.userPwConfirm_et = null;
    target.sign_Btn = null;
  }
}
