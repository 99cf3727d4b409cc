/*
 * Connects the seven view fields of a ForgotPasswordActivity to views in its layout by id, and
 * clears them again. bind finds each id in source through the finder, casts the view to the
 * field's type and assigns it. unbind nulls the same seven fields, so afterwards the activity no
 * longer holds its views.
 */
package elvitec.com.noteandmotion.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import elvitec.com.noteandmotion.R;

public class ForgotPasswordActivity$$ViewBinder<T extends elvitec.com.noteandmotion.activity.ForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView makes each lookup mandatory, so a layout lacking any of these ids stops
   * binding at that line; the quoted text names the field in that error.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.back_iv = finder.castView((View) finder.findRequiredView(source, R.id.back_iv, "field 'back_iv'"), R.id.back_iv, "field 'back_iv'");
    target.userEmail_et = finder.castView((View) finder.findRequiredView(source, R.id.userEmail_et, "field 'userEmail_et'"), R.id.userEmail_et, "field 'userEmail_et'");
    target.sendCode_btn = finder.castView((View) finder.findRequiredView(source, R.id.sendCode_btn, "field 'sendCode_btn'"), R.id.sendCode_btn, "field 'sendCode_btn'");
    target.verif_et = finder.castView((View) finder.findRequiredView(source, R.id.verif_et, "field 'verif_et'"), R.id.verif_et, "field 'verif_et'");
    target.userPwd_et = finder.castView((View) finder.findRequiredView(source, R.id.userPwd_et, "field 'userPwd_et'"), R.id.userPwd_et, "field 'userPwd_et'");
    target.userPwdC_et = finder.castView((View) finder.findRequiredView(source, R.id.userPwdC_et, "field 'userPwdC_et'"), R.id.userPwdC_et, "field 'userPwdC_et'");
    target.findPwd_Btn = finder.castView((View) finder.findRequiredView(source, R.id.findPwd_Btn, "field 'findPwd_Btn'"), R.id.findPwd_Btn, "field 'findPwd_Btn'");
  }

  @Override
  public void unbind(T target) {
    target.back_iv = null;
    target.userEmail_et = null;
    target.sendCode_btn = null;
    target.verif_et = null;
    target.userPwd_et = null;
    target.userPwdC_et = null;
    target.findPwd_Btn = null;
  }
}
