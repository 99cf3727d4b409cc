/*
 * Shows tag names as single-text rows, one row per string in the list given at construction. The
 * list is kept by reference, so changes to it appear when the list view next rebinds.
 */
package elvitec.com.noteandmotion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import elvitec.com.noteandmotion.R;

public class TagsListAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> tagsData;

    /**
     * The raw List is stored as a list of strings without a check, so every element must be a
     * String or binding that row throws a ClassCastException.
     */
    public TagsListAdapter(Context mContext, List tagsData) {
        this.mContext = mContext;
        this.tagsData = tagsData;
    }

    @Override
    public int getCount() {
        return tagsData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the tag name; callers read the name from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView itmeTagsName_tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_tags, null);
            holder = new ViewHolder();
            holder.itmeTagsName_tv = (TextView) convertView.findViewById(R.id.itmeTagsName_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.itmeTagsName_tv.setText(tagsData.get(position));

        return convertView;
    }


}
