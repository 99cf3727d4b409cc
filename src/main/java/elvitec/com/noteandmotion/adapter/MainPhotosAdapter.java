/*
 * Shows one row per date key of a map of notes. Each row has the date label and a nested grid of
 * that date's pages, filled by a new photoGridviewAdapter. Row order is the map's key iteration
 * order, copied once in the constructor, so keys added to the map later never get a row. The note
 * lists themselves are read from the map each time a row is bound. Tapping a grid cell opens
 * LookPhotoActivity with the date, the tag name and the tapped note's id, background values and
 * cell index.
 */
package elvitec.com.noteandmotion.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.activity.LookPhotoActivity;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.widget.signaturepad.MyGridView;

public class MainPhotosAdapter extends BaseAdapter {

    private Context mContext;
    private Map<String, List<NoteModel>> noteModels;
    private List<String> allDate;
    /**
     * Refers only to the grid adapter created by the most recent bind; every bind replaces it with
     * a new one.
     */
    private photoGridviewAdapter photoAdapter;
    private String tagName;

    public MainPhotosAdapter(Context mContext, Map<String, List<NoteModel>> noteModels, String tagName) {
        this.mContext = mContext;
        this.noteModels = noteModels;
        // A snapshot of the keys, taken so that a row position can be mapped to a date.
        this.allDate = new ArrayList<String>(noteModels.keySet());
        this.tagName = tagName;
    }

    @Override
    public int getCount() {
        return allDate.size();
    }

    @Override
    public Object getItem(int position) {
        return allDate.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyListViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyListViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_gridview, null);
            viewHolder.myGridView = (MyGridView) convertView.findViewById(R.id.photo_my_GV);
            viewHolder.tagsTv = (TextView) convertView.findViewById(R.id.tags_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyListViewHolder) convertView.getTag();
        }

        final String date = allDate.get(position);
        final List<NoteModel> models = noteModels.get(date);
        if (models != null) {
            if (models.size() > 0) {
                viewHolder.tagsTv.setVisibility(View.VISIBLE);
                viewHolder.tagsTv.setText(date);
                // A new grid adapter on every bind makes a recycled row show this date's pages
                // rather than those of its previous date.
                photoAdapter = new photoGridviewAdapter(mContext, models);
                viewHolder.myGridView.setAdapter(photoAdapter);
            } else {
                // A date with no pages left hides its text and empties the grid a recycled row
                // may still hold.
                viewHolder.tagsTv.setVisibility(View.GONE);
                viewHolder.myGridView.setAdapter(null);
            }
        }

        // Set on every bind so the listener uses this row's date and list, replacing the listener
        // a recycled row carried before.
        viewHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, LookPhotoActivity.class);
                intent.putExtra("photoTime", date);
                // Here position is the cell index inside the grid, which shadows the row position
                // of getView; the note is looked up in this date's list.
                intent.putExtra("photoId", models.get(position).getNoteId());
                intent.putExtra("tagName", tagName);
                intent.putExtra("noteBg", models.get(position).getNoteBg());
                intent.putExtra("noteReg", models.get(position).getNoteReg());
                // Passes the cell index within the date's grid, not the row index of the outer
                // list.
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class MyListViewHolder {
        MyGridView myGridView;
        TextView tagsTv;

    }
}
