/*
 * RecyclerView adapter over BaseRecyclerAdapter's item list, with the queue or picking mode fixed
 * at construction. The first filter pass snapshots the item list. Each pass builds a fresh list
 * from that snapshot, and publishResults swaps it in with setItems. A new query therefore searches
 * the snapshot, not the previous result, so songs dropped by one query come back for a wider one.
 */
package com.fenvara.ipark.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import au.com.zalrano.lib.adapter.BaseRecyclerAdapter;

import com.fenvara.ipark.R;
import com.fenvara.ipark.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Song rows with title and artist. While picking (not the queue) each row shows its selection
 * mark. getFilter() keeps the songs whose title or artist contains the query.
 */
public class SongAdapter extends BaseRecyclerAdapter<Song> implements Filterable {
    private final boolean mIsQueue;
    /**
     * Null until the first filter pass fills it from getItems(). Later passes read this field and
     * do not call getItems() again.
     */
    private List<Song> mAllSongs;

    public SongAdapter(boolean isQueue) {
        mIsQueue = isQueue;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so the snapshot is taken off the UI thread.
                if (mAllSongs == null) {
                    mAllSongs = getItems();
                }
                // A null query becomes "", which any non-null title or artist contains, so
                // clearing the filter brings back every song that has either field set.
                String query = constraint == null ? "" : constraint.toString().toLowerCase();
                List<Song> filtered = new ArrayList<>();
                for (Song song : mAllSongs) {
                    // Both sides are lower-cased, e.g. the query "BEA" becomes "bea" and matches
                    // the title "Beat It". A song whose title and artist are both null never
                    // matches, not even the empty query.
                    if (contains(song.getTitle(), query) || contains(song.getArtist(), query)) {
                        filtered.add(song);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setItems((List<Song>) results.values);
                // notifyDataSetChanged redraws all rows, because the new list keeps no position
                // mapping to the old one.
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query);
    }

    class SongViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvArtist;
        CheckBox cbSelected;

        SongViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            tvTitle = itemView.findViewById(R.id.song_title);
            tvArtist = itemView.findViewById(R.id.song_artist);
            cbSelected = itemView.findViewById(R.id.song_selected);
        }

        @Override
        public void populate(Song song) {
            tvTitle.setText(song.getTitle());
            tvArtist.setText(song.getArtist());
            cbSelected.setVisibility(mIsQueue ? View.GONE : View.VISIBLE);
            // Set on each bind because holders are recycled between songs; otherwise a reused row
            // would show the previous song's mark.
            cbSelected.setChecked(song.isSelected());
        }
    }
}
