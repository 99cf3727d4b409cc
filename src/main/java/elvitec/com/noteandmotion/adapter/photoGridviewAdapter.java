/*
 * Fills the grid nested in each date row with note page thumbnails, in the order of the list it is
 * given. Each cell is sized to half the screen width less a 10 dp margin. Its height follows a
 * paper ratio chosen by a saved flag. The note's stroke image is loaded by Glide over a background
 * taken from the note's code, or from stored image bytes when present.
 */
package elvitec.com.noteandmotion.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.tools.DensityUtil;
import elvitec.com.noteandmotion.tools.ImageUtils;
import elvitec.com.noteandmotion.tools.SpUtils;

public class photoGridviewAdapter extends BaseAdapter {

    private Context mContext;
    private List<NoteModel> noteModels;

    public photoGridviewAdapter(Context mContext, List<NoteModel> noteModels) {
        this.mContext = mContext;
        this.noteModels = noteModels;
    }

    @Override
    public int getCount() {
        return noteModels.size();
    }

    @Override
    public Object getItem(int position) {
        return noteModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyGridViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, null);
            viewHolder.photo_iv = (ImageView) convertView.findViewById(R.id.photo_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGridViewHolder) convertView.getTag();
        }

        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.photo_iv.getLayoutParams(); //取控件imageView当前的布局参数
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels, read on every bind.
        int width = wm.getDefaultDisplay().getWidth();
        // With a 1080 px screen and 10 dp converting to 30 px, each cell is (1080 - 30) / 2 = 525
        // px wide.
        linearParams.width = (width -DensityUtil.dip2px(mContext, 10))/2;// 控件的宽强制设成宽度的一半
        // Reads the saved hypen_isa5 flag and turns it into 1 or 0 to choose the paper ratio.
        int isA5 = SpUtils.getBoolean(mContext, "hypen_isa5") ? 1 : 0;
        if (isA5 == 1) {
            // The width is multiplied before dividing so integer division loses less; 525 * 210 /
            // 148 gives 744.
            linearParams.height = linearParams.width *210/148;
        } else {
            // Uses a 297 to 210 ratio; 525 * 297 / 210 gives 742.
            linearParams.height = linearParams.width *297/210;
        }
        viewHolder.photo_iv.setLayoutParams(linearParams); //使设置好的布局参数应用到控件imageView

        // Glide loads into the image view directly and ties the request to that view, so a
        // recycled cell gets the new note's image.
        Glide.with(mContext).load(noteModels.get(position).getNoteImg()).asBitmap().into(viewHolder.photo_iv);

        // Uses the same code-to-background mapping as the full-screen pager; any other code keeps
        // the background the view already has.
        switch (noteModels.get(position).getNoteBg()) {
            case 0:
                viewHolder.photo_iv.setBackground(mContext.getResources().getDrawable(R.color.white));
                break;
            case 1:
                viewHolder.photo_iv.setBackground(mContext.getResources().getDrawable(R.color.white));
                break;
            case 2:
                viewHolder.photo_iv.setBackground(mContext.getResources().getDrawable(R.color.lightGray));
                break;
            case 3:
                viewHolder.photo_iv.setBackground(mContext.getResources().getDrawable(R.color.lightYellow));
                break;
            case 4:
                viewHolder.photo_iv.setBackground(mContext.getResources().getDrawable(R.drawable.bg04_max));
                break;
            case 5:
                viewHolder.photo_iv.setBackground(mContext.getResources().getDrawable(R.drawable.bg03_max));
                break;
        }

        // Runs after the switch so stored background bytes override the coded background.
        if (noteModels.get(position).getNoteBgImg() != null) {
            viewHolder.photo_iv.setBackground(new BitmapDrawable(ImageUtils.Bytes2Bitmap(noteModels.get(position).getNoteBgImg())));
        }

        return convertView;
    }

    class MyGridViewHolder {
        ImageView photo_iv;

    }
}
