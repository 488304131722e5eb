/*
 * Adapts a Playlist to a RecyclerView: onCreateViewHolder inflates the screen's row layout,
 * onBindViewHolder fills both text lines from the playlist's item and its current-track state, and
 * each TrackHolder passes taps and context-menu requests to the two listeners with its adapter
 * position. The playlist is the only shared state. setPlaylist swaps it and redraws every row, and
 * a null playlist shows no rows.
 */
package com.ixlerel.dev529291.app899437;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row per track of a playlist, from the screen's row layout: the title, and below it the
 * description, or whether the current track is playing or paused. A tap selects the track; a long
 * press opens the screen's context menu, which the screen fills for that track.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackHolder> {

    public interface TrackClickListener {
        void onTrackClick(int position);
    }

    public interface TrackMenuListener {
        void onCreateTrackMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final TrackClickListener clickListener;
    private final TrackMenuListener menuListener;
    /**
     * Layout resource inflated for every row; it must hold TextViews with the ids
     * android.R.id.text1 and android.R.id.text2, which TrackHolder looks up.
     */
    private final int rowLayout;
    /**
     * Null means an empty list; it is not final so that setPlaylist can replace it.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, TrackClickListener clickListener, TrackMenuListener menuListener,
                           Playlist playlist, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Every row is redrawn, since the old and new playlists are not compared.
        notifyDataSetChanged();
    }

    /** Null when there is no row at the position. */
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount, so playlist is non-null here.
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        // The activated state marks the current track, so the row layout's state lists can draw it
        // differently.
        holder.itemView.setActivated(current);
        holder.title.setText(item.title);
        // The current row shows the playing or paused string. When the current track is stopped,
        // its row falls through to the description like any other row.
        if (current && playlist.playerState == AudioService.PlaybackState.Playing) {
            holder.state.setText(R.string.audio_row_playing);
        } else if (current && playlist.playerState == AudioService.PlaybackState.Paused) {
            holder.state.setText(R.string.audio_row_paused);
        } else {
            holder.state.setText(item.description);
        }
    }

    class TrackHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        final TextView title;
        final TextView state;

        TrackHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(android.R.id.text1);
            state = (TextView) row.findViewById(android.R.id.text2);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is tapped while
            // its data is changing, so the listener must cope with that value.
            clickListener.onTrackClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The screen adds the menu items for this position; the NO_POSITION case from onClick
            // applies here too.
            menuListener.onCreateTrackMenu(menu, getAdapterPosition());
        }
    }
}
