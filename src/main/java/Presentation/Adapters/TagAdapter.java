/*
 * Shows each TagLog as a list row with its date, tag name and client site name, inflating
 * R.layout.raw_tags on every getView call.
 */
package Presentation.Adapters;

import Models.TagLog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallenor.extech.rallenor.R;

import java.util.ArrayList;

/**
 * The same list object is kept here and handed to ArrayAdapter, so the adapter's count and getView
 * read one list.
 */
public class TagAdapter extends ArrayAdapter<TagLog> {

    private ArrayList<TagLog> tags = new ArrayList<>();
    private Context context;

    public TagAdapter(ArrayList<TagLog> tags, Context context) {
        // R.layout.activity_all_tags goes to the superclass only as its resource id; getView
        // inflates its own row layout instead.
        super(context, R.layout.activity_all_tags, tags);
        this.tags = tags;
        this.context = context;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        try {
            // A new row is inflated on each call and convertView is not reused.
            View v = LayoutInflater.from(context).inflate(R.layout.raw_tags, parent, false);
            // position indexes tags directly and must fall within the count ArrayAdapter reports
            // for the same list.
            TagLog tag = tags.get(position);

            TextView date = v.findViewById(R.id.tag_date);
            date.setText(String.valueOf(tag.getTagDate()));
            TextView tagName = v.findViewById(R.id.tag_name);
            tagName.setText(String.valueOf(tag.getTagName()));
            TextView siteName = v.findViewById(R.id.tag_site);
            siteName.setText(String.valueOf(tag.getClientSiteName()));

            return v;
        } catch (Exception ex) {
            ex.getMessage();
        }
        return null;
    }
}
