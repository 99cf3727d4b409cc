/*
 * Pages through notes full screen in a ViewPager, building one FullPhotoView per position. Each
 * page loads the note's stroke image with Glide and takes a background from the note's background
 * code. When the note has stored background image bytes, that image replaces the coded background.
 * instantiateItem adds the page to the container and returns the view itself as the page key,
 * which isViewFromObject compares by identity, and destroyItem removes it. getItemPosition returns
 * the default answer that positions are unchanged, so notifyDataSetChanged does not rebuild pages
 * already created.
 */
package elvitec.com.noteandmotion.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.activity.BaseActivity;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.tools.FullPhotoView;
import elvitec.com.noteandmotion.tools.ImageUtils;

public class PhototAdapter extends PagerAdapter {

    private BaseActivity activity;
    private List<NoteModel> noteModels;

    public PhototAdapter(BaseActivity activity, List<NoteModel> noteModels) {
        this.activity = activity;
        this.noteModels = noteModels;
    }

    @Override
    public int getCount() {
        return noteModels.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final FullPhotoView photoView;
        // Notes with stored background bytes get the view built from those bytes with the extra
        // argument 1; the others use the plain constructor.
        if (noteModels.get(position).getNoteBgImg() != null) {
            photoView = new FullPhotoView(activity, noteModels.get(position).getNoteBgImg(), 1);
        } else {
            photoView = new FullPhotoView(activity);
        }

        // The bitmap arrives later through the target, so the page first appears without its
        // strokes and gets them once onResourceReady runs.
        Glide.with(activity).load(noteModels.get(position).getNoteImg()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Log.i("ttt",resource.getHeight()+"---width---"+resource.getWidth());
                photoView.setImageBitmap(resource);
            }
        });

        // Codes 0 and 1 both give white, 2 light gray, 3 light yellow, and 4 and 5 full-size
        // drawables; any other code leaves the view's background unchanged.
        switch (noteModels.get(position).getNoteBg()) {
            case 0:
                photoView.setBackground(activity.getResources().getDrawable(R.color.white));
                break;
            case 1:
                photoView.setBackground(activity.getResources().getDrawable(R.color.white));
                break;
            case 2:
                photoView.setBackground(activity.getResources().getDrawable(R.color.lightGray));
                break;
            case 3:
                photoView.setBackground(activity.getResources().getDrawable(R.color.lightYellow));
                break;
            case 4:
                photoView.setBackground(activity.getResources().getDrawable(R.drawable.bg04_max));
                break;
            case 5:
                photoView.setBackground(activity.getResources().getDrawable(R.drawable.bg03_max));
                break;
        }
        // Runs after the switch so a stored background image overrides the coded one; a note with
        // code 2 and stored bytes shows the image.
        if (noteModels.get(position).getNoteBgImg() != null) {
            photoView.setBackground(new BitmapDrawable(ImageUtils.Bytes2Bitmap(noteModels.get(position).getNoteBgImg())));
        }
        // The later setOnClickListener call makes the view clickable again, so taps still reach
        // the listener.
        photoView.setClickable(false);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("clickkkkk", "onclick:" + position);
                // A tap reapplies the stored background image; for notes without one it does
                // nothing.
                if (noteModels.get(position).getNoteBgImg() != null) {
                    photoView.setBackground(new BitmapDrawable(ImageUtils.Bytes2Bitmap(noteModels.get(position).getNoteBgImg())));
                }
            }
        });
        // The page must be added to the container before it is returned, because the pager finds
        // it by this same object.
        container.addView(photoView);

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {

        Log.i("position", super.getItemPosition(object) + "//");
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view it added.
        return view == object;
    }
}
