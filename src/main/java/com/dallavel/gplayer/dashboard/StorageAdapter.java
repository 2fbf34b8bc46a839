/*
 * Lists storage volumes as tiles and reports a tapped tile to an OnVolumeClickListener. setVolumes
 * takes the list; when it holds exactly one volume, it appends a removed "SD Card" placeholder so
 * that two tiles appear. Binding shows removed or unmounted volumes with a note and disables their
 * tiles.
 */
package com.dallavel.gplayer.dashboard;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.storage.StorageUtils;

import java.util.ArrayList;

public class StorageAdapter extends RecyclerView.Adapter {

    /**
     * Null until setVolumes runs; getItemCount reports zero until then.
     */
    ArrayList<StorageUtils.StorageVolume> volumes;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStorageViewHolder((StorageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateStorageViewHolder(parent, viewType);
    }

    OnVolumeClickListener listener;

    public void setListener(OnVolumeClickListener listener) {
        this.listener = listener;
    }

    public void setVolumes(ArrayList<StorageUtils.StorageVolume> volumes) {
        this.volumes = volumes;
        // The placeholder is added to the caller's list object, not a copy, so the caller also
        // sees two entries afterwards.
        if (volumes.size() == 1) {
            StorageUtils.StorageVolume sdCard = new StorageUtils.StorageVolume();
            sdCard.setPrimary(false);
            sdCard.setState("removed");
            sdCard.setDescription("SD Card");
            volumes.add(sdCard);
        }
        notifyDataSetChanged();
    }

    public StorageViewHolder inflateStorageViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_storage_layout, parent, false);
        return new StorageViewHolder(view);
    }

    public void bindStorageViewHolder(StorageViewHolder holder, int position) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // A fresh gradient is built on every bind from two fixed colors, running bottom-left to
        // top-right.
        gradientDrawable.setColors(new int[]{Color.parseColor("#3940ac"), Color.parseColor("#548aff")});
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        holder.itemBg.setImageDrawable(gradientDrawable);

        StorageUtils.StorageVolume volume = getVolume(position);
        // getState must be non-null here; the placeholder sets "removed", so it lands in this
        // branch.
        if (volume.getState().equals("removed") || volume.getState().equals("unmounted")) {
            holder.itemNameTv.setText(volume.getDescription() + "\n(unmounted)");
            // A disabled item view does not deliver taps, so the listener below fires only for
            // volumes in the other branch.
            holder.itemView.setEnabled(false);
        } else {
            holder.itemNameTv.setText(volume.getDescription());
            holder.itemView.setEnabled(true);
        }

        // Primary storage gets the internal icon; every other volume, including the placeholder,
        // gets the external one.
        if (volume.isPrimary()) {
            holder.btnIcon.setImageResource(R.drawable.internal_sdcard);
        } else {
            holder.btnIcon.setImageResource(R.drawable.external_sdcard);
        }

        holder.itemNameTv.setTextColor(Color.WHITE);

        holder.itemView.setOnClickListener((view) -> onVolumeClick(volume, view));
    }

    private void onVolumeClick(StorageUtils.StorageVolume volume, View view) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onVolumeSelected(volume);
        }
    }

    StorageUtils.StorageVolume getVolume(int position) {
        return volumes.get(position);
    }

    @Override
    public int getItemCount() {
        return volumes == null ? 0 : volumes.size();
    }

    public interface OnVolumeClickListener {
        void onVolumeSelected(StorageUtils.StorageVolume volume);
    }
}
