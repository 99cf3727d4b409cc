/*
 * Supplies a fixed palette of 24 colour swatch drawables to a grid and marks the chosen swatch.
 * getView sets each cell's swatch image and shows the selection marker only at the position given
 * to setSelectedPosition. It also forces the swatch into a square whose side is a fixed share of
 * 270 dp. The swatch's layout params are cast to FrameLayout.LayoutParams, so the swatch view must
 * sit inside a FrameLayout.
 */
package elvitec.com.noteandmotion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.global.MyApplication;
import elvitec.com.noteandmotion.tools.DensityUtil;

public class PenColorAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * -1 matches no cell, so no marker shows until a selection is set.
     */
    private int selectedPosition = -1;// 初始值为-1

    /**
     * The array order defines which swatch each position shows, and its length of 24 is the item
     * count.
     */
    private int[] imageId = {
            R.drawable.colour01, R.drawable.colour02, R.drawable.colour03, R.drawable.colour04,
            R.drawable.colour05, R.drawable.colour06, R.drawable.colour07, R.drawable.colour08,
            R.drawable.colour09, R.drawable.colour10, R.drawable.colour11, R.drawable.colour12,
            R.drawable.colour13, R.drawable.colour14, R.drawable.colour15, R.drawable.colour16,
            R.drawable.colour17, R.drawable.colour18, R.drawable.colour19, R.drawable.colour20,
            R.drawable.colour21, R.drawable.colour22, R.drawable.colour23, R.drawable.colour24};

    public PenColorAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return imageId.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, so callers map it to a swatch or colour on their side.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView penColor_iv, penColorSelect_iv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pen_color_itme, null);
            holder = new ViewHolder();
            holder.penColor_iv = (ImageView) convertView.findViewById(R.id.penColor_iv);
            holder.penColorSelect_iv = (ImageView) convertView.findViewById(R.id.penColorSelect_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.penColor_iv.setImageResource(imageId[position]);

        // Both branches run on every bind so a recycled cell loses a marker left from another
        // position.
        if (selectedPosition == position) {
            holder.penColorSelect_iv.setVisibility(View.VISIBLE);// 根据被点击的position判断是哪个item
        } else {
            holder.penColorSelect_iv.setVisibility(View.INVISIBLE);
        }

        //动态获取图片按钮的宽高 设置宽高一样
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) holder.penColor_iv.getLayoutParams(); //取控件imageView当前的布局参数
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The side is 270 dp in pixels divided by 8 with integer division; if dip2px returns 810,
        // each swatch is 101 px wide.
        linearParams.width = DensityUtil.dip2px(MyApplication.getContext(), 270)/8;
        // The height copies the width, which keeps the swatch square.
        linearParams.height = linearParams.width;
        holder.penColor_iv.setLayoutParams(linearParams); //使设置好的布局参数应用到控件imageView

        return convertView;
    }


    /**
     * The marker moves only when the grid rebinds its cells; passing -1 hides it on every cell.
     */
    public void setSelectedPosition(int selectedPosition) {
        // 接收数据
        this.selectedPosition = selectedPosition;
    }
}
