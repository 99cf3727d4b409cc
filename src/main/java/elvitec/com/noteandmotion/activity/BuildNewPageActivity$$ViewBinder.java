/*
 * Looks up each view that BuildNewPageActivity declares in the inflated layout and writes it into
 * the matching field, then clears those fields again. bind goes through the eighteen fields with
 * findRequiredView, so every id must be present in the tree passed to ButterKnife.bind. Each typed
 * field is filled through castView, so a view of the wrong class fails at bind time rather than at
 * first use. unbind nulls the same eighteen fields.
 */
package elvitec.com.noteandmotion.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import elvitec.com.noteandmotion.R;

/**
 * T is bounded by BuildNewPageActivity so bind and unbind can read and write its package-visible
 * view fields directly, without reflection.
 */
public class BuildNewPageActivity$$ViewBinder<T extends BuildNewPageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the activity or view tree handed to ButterKnife.bind. The message strings name the
   * field, for the error the finder raises when an id is missing or has the wrong type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // line and line1 are declared as plain View, so they take the found view with a bare cast and
    // no castView type check.
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    target.line = (View) view;
    view = finder.findRequiredView(source, R.id.line1, "field 'line1'");
    target.line1 = (View) view;
    view = finder.findRequiredView(source, R.id.save_iv, "field 'save_iv'");
    target.save_iv = (ImageView) finder.castView(view, R.id.save_iv, "field 'save_iv'");
    view = finder.findRequiredView(source, R.id.startRecord_iv, "field 'startRecord_iv'");
    target.startRecord_iv = (ImageView) finder.castView(view, R.id.startRecord_iv, "field 'startRecord_iv'");
    view = finder.findRequiredView(source, R.id.onRecord_ll, "field 'onRecord_ll'");
    target.onRecord_ll = (LinearLayout) finder.castView(view, R.id.onRecord_ll, "field 'onRecord_ll'");
    view = finder.findRequiredView(source, R.id.stopRecord_iv, "field 'stopRecord_iv'");
    target.stopRecord_iv = (ImageView) finder.castView(view, R.id.stopRecord_iv, "field 'stopRecord_iv'");
    view = finder.findRequiredView(source, R.id.suspen_iv, "field 'suspen_iv'");
    target.suspen_iv = (ImageView) finder.castView(view, R.id.suspen_iv, "field 'suspen_iv'");
    view = finder.findRequiredView(source, R.id.mTimerTv, "field 'mTimerTv'");
    target.mTimerTv = (TextView) finder.castView(view, R.id.mTimerTv, "field 'mTimerTv'");
    view = finder.findRequiredView(source, R.id.micPhone_iv, "field 'micPhone_iv'");
    target.micPhone_iv = (ImageView) finder.castView(view, R.id.micPhone_iv, "field 'micPhone_iv'");
    view = finder.findRequiredView(source, R.id.penSet_iv, "field 'penSet_iv'");
    target.penSet_iv = (ImageView) finder.castView(view, R.id.penSet_iv, "field 'penSet_iv'");
    view = finder.findRequiredView(source, R.id.eraseSet_iv, "field 'eraseSet_iv'");
    target.eraseSet_iv = (ImageView) finder.castView(view, R.id.eraseSet_iv, "field 'eraseSet_iv'");
    view = finder.findRequiredView(source, R.id.bgSet_iv, "field 'bgSet_iv'");
    target.bgSet_iv = (ImageView) finder.castView(view, R.id.bgSet_iv, "field 'bgSet_iv'");
    view = finder.findRequiredView(source, R.id.tiemToday_tv, "field 'tiemToday_tv'");
    target.tiemToday_tv = (TextView) finder.castView(view, R.id.tiemToday_tv, "field 'tiemToday_tv'");
    view = finder.findRequiredView(source, R.id.commitAnswer_tv, "field 'commitAnswer_tv'");
    target.commitAnswer_tv = (TextView) finder.castView(view, R.id.commitAnswer_tv, "field 'commitAnswer_tv'");
    view = finder.findRequiredView(source, R.id.signature_pad_root_fl, "field 'signature_pad_root_fl'");
    target.signature_pad_root_fl = (FrameLayout) finder.castView(view, R.id.signature_pad_root_fl, "field 'signature_pad_root_fl'");
    view = finder.findRequiredView(source, R.id.title_ll, "field 'title_ll'");
    target.title_ll = (LinearLayout) finder.castView(view, R.id.title_ll, "field 'title_ll'");
    view = finder.findRequiredView(source, R.id.bottom_ll, "field 'bottom_ll'");
    target.bottom_ll = (LinearLayout) finder.castView(view, R.id.bottom_ll, "field 'bottom_ll'");
    // canvas_pv is declared as SignatureView, so the element with this id in the layout must be
    // that view class or castView fails here.
    view = finder.findRequiredView(source, R.id.canvas_pv, "field 'canvas_pv'");
    target.canvas_pv = (SignatureView) finder.castView(view, R.id.canvas_pv, "field 'canvas_pv'");
  }

  /**
   * After this call every bound field is null, so the activity must not touch these views again
   * until bind runs once more.
   */
  @Override public void unbind(T target) {
    target.line = null;
    target.line1 = null;
    target.save_iv = null;
    target.startRecord_iv = null;
    target.onRecord_ll = null;
    target.stopRecord_iv = null;
    target.suspen_iv = null;
    target.mTimerTv = null;
    target.micPhone_iv = null;
    target.penSet_iv = null;
    target.eraseSet_iv = null;
    target.bgSet_iv = null;
    target.tiemToday_tv = null;
    target.commitAnswer_tv = null;
    target.signature_pad_root_fl = null;
    target.title_ll = null;
    target.bottom_ll = null;
    target.canvas_pv = null;
  }
}
