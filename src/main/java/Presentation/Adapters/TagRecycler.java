/*
 * Lists SRSiteTag entries in a RecyclerView and narrows them with a text filter over site and tag
 * names. srSiteTags holds every entry and filterList the entries shown. Both start as one list;
 * the filter either builds a new list or points filterList back at srSiteTags, and every bind and
 * count reads filterList. Tapping a row starts UpdateDialog with that tag's fields as extras.
 */
package Presentation.Adapters;

import Models.SRSiteTag;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rallenor.extech.rallenor.R;
import com.rallenor.extech.rallenor.UpdateDialog;

import java.util.ArrayList;

public class TagRecycler extends RecyclerView.Adapter<TagRecycler.TagViewHolder> implements Filterable{

    ArrayList<SRSiteTag> srSiteTags = new ArrayList<>();
    /**
     * These are the rows on screen. getItemCount and onBindViewHolder read only this list, so
     * replacing it must be followed by notifyDataSetChanged.
     */
    ArrayList<SRSiteTag> filterList = new ArrayList<>();

    Context context;
    public TagRecycler(Context context, ArrayList<SRSiteTag>srSiteTags){
        this.context = context;
        this.srSiteTags = srSiteTags;
        // filterList starts as the same object as srSiteTags, so the unfiltered view shows every
        // entry.
        this.filterList = srSiteTags;
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.content_update_tag, viewGroup, false);
        // The holder gets filterList as it is at creation time. A later filter assigns a new list
        // and does not update holders already made.
        return new TagViewHolder(view,filterList);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder viewHolder, int i) {
        // i indexes filterList, not srSiteTags, so a row position refers to the filtered set.
        final SRSiteTag srSiteTag = filterList.get(i);
        viewHolder.tagName.setText(srSiteTag.getTagName());
        viewHolder.siteName.setText(srSiteTag.getClientSiteName());
        // The listener is set again on every bind and captures this entry, so a recycled row opens
        // the tag it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UpdateDialog.class);
                // The extras are keyed by these exact strings, and whatever reads them must use
                // the same keys.
                intent.putExtra("tagID",srSiteTag.getSiteTagId());
                intent.putExtra("tagName",srSiteTag.getTagName());
                intent.putExtra("siteName",srSiteTag.getClientSiteName());
                intent.putExtra("siteID",srSiteTag.getSiteId());
                intent.putExtra("latitude",srSiteTag.getLat());
                intent.putExtra("longitude",srSiteTag.getLng());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on a worker thread: the shown list is replaced only in publishResults.
                ArrayList<SRSiteTag> found;
                if(charString.isEmpty())
                {
                    // An empty query restores the full list object itself, not a copy.
                    found = srSiteTags;
                }
                else{
                    // case-insensitive match on site name or tag name
                    String query = charString.toLowerCase();
                    ArrayList<SRSiteTag> filteredList = new ArrayList<>();
                    for (SRSiteTag srSiteTag : srSiteTags) {
                        // Example: the query "Gate" becomes "gate", and an entry is kept if its
                        // site is "North Gate" or its tag is "GATE-2".
                        if(srSiteTag.getClientSiteName().toLowerCase().contains(query) || srSiteTag.getTagName().toLowerCase().contains(query))
                        {
                            filteredList.add(srSiteTag);
                        }
                    }
                    found = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = found ;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the new list on the main thread, then redraws all rows.
                filterList = (ArrayList<SRSiteTag>)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagName,siteName;
        ArrayList<SRSiteTag>srSiteTags;

        /**
         * srSiteTags is stored as given, while binding reads the adapter's filterList.
         */
        public TagViewHolder(View itemView,ArrayList<SRSiteTag>srSiteTags) {
            super(itemView);
            this.srSiteTags = srSiteTags;
            tagName = itemView.findViewById(R.id.tag);
            siteName = itemView.findViewById(R.id.siteName);

        }
    }
}
