/*
 * Shows a list of seeds in a RecyclerView, with ad rows mixed into the same list. A row whose
 * title is "adType" gets view type 3 and an ad holder that loads a banner; every other row gets a
 * SeedHolder. Clicks on the row or its menu view pass that holder's seed to the SeedListener. The
 * list passed to the constructor is used as given and changed in place by the add, replace,
 * append, update and remove methods. Each of these methods notifies the adapter so the
 * RecyclerView redraws.
 */
package com.dallavel.gplayer.online;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.AdHolder;
import com.dallavel.gplayer.ads.AdManager;
import com.dallavel.gplayer.online.seeds.SeedRegistry;
import com.dallavel.gplayer.online.seeds.SeedRegistry.Seed;

import java.util.List;

import top.jaylin.mvparch.Logger;

public class SeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Seed> seeds;
    private final SeedListener listener;
    /**
     * When set, every row plays an entry animation each time it is bound. fromTop picks whether it
     * slides down from above or up from below.
     */
    private boolean animate;
    private boolean fromTop;

    public void setFromTop(boolean fromTop) {
        this.fromTop = fromTop;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public SeedsAdapter(List<Seed> items, SeedListener listener) {
        this.seeds = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty title skips the check and falls through to the default view type, 0.
        Seed seed = seeds.get(position);
        // ad rows are marked by the title "adType"
        if (!TextUtils.isEmpty(seed.title) && seed.title.equals("adType")) {
            return 3;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 3 is produced only by getItemViewType's ad check, so ad rows always get an ad
        // holder and seed rows a SeedHolder.
        if (viewType == 3) {
            holder = AdManager.createAdHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onlineseeds, parent, false);
            holder = new SeedHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (animate) {
            // translationY is in pixels. A row starts 200 px above (fromTop) or below its slot at
            // alpha 0.3, then eases to alpha 1 and offset 0 over 600 ms.
            holder.itemView.setAlpha(0.3f);
            if (fromTop) {
                holder.itemView.setTranslationY(-200);
                holder.itemView.animate().alpha(1).translationY(0).setDuration(600).setInterpolator(new DecelerateInterpolator()).start();
            } else {
                holder.itemView.setTranslationY(200);
                holder.itemView.animate().alpha(1).translationY(0).setDuration(600).setInterpolator(new DecelerateInterpolator()).start();
            }
        }
        if (holder instanceof SeedHolder) {
            SeedHolder seedHolder = (SeedHolder) holder;
            // The holder records the seed it is showing, so a later click reports whichever seed
            // was bound to it most recently.
            seedHolder.seed = seeds.get(position);
            seedHolder.numberText.setText(seeds.get(position).title);
            seedHolder.contentText.setText(seeds.get(position).content);
            // Listeners are set again on every bind and replace the previous ones. The lambdas
            // read seedHolder.seed at click time, not at bind time.
            seedHolder.menuView.setOnClickListener(v -> {
                onMenuClick(seedHolder, v);
            });
            seedHolder.rootView.setOnClickListener(v -> {
                onItemClick(seedHolder, v);
            });
        } else if (holder instanceof AdHolder) {
            AdHolder adHolder = (AdHolder) holder;
            // Each bind of an ad row loads a banner again.
            AdManager.loadBanner(adHolder.adView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
    }

    /**
     * Clicks are dropped when no listener was supplied.
     */
    private void onMenuClick(SeedHolder seedHolder, View v) {
        if (null != listener) {
            listener.onMenuClick(v, seedHolder.seed);
        }
    }

    private void onItemClick(SeedHolder seedHolder, View v) {
        if (null != listener) {
            listener.onItemClick(seedHolder.seed);
        }
    }

    @Override
    public int getItemCount() {
        return seeds.size();
    }

    /**
     * Appends to the end and redraws the whole list.
     */
    public void addItem(SeedRegistry.Seed seed) {
        this.seeds.add(seed);
        notifyDataSetChanged();
    }

    /**
     * A null or empty list leaves the current items untouched, so this method cannot clear the
     * list. The size, or null, is logged either way.
     */
    public void replaceItems(List<SeedRegistry.Seed> newSeeds) {
        Logger.log(null != newSeeds ? newSeeds.size() : newSeeds);
        if (null != newSeeds && newSeeds.size() > 0) {
            seeds.clear();
            seeds.addAll(newSeeds);
            notifyDataSetChanged();
        }
    }

    /**
     * Like replaceItems, a null or empty list does nothing beyond the log.
     */
    public void appendItems(List<SeedRegistry.Seed> newSeeds) {
        Logger.log(null != newSeeds ? newSeeds.size() : newSeeds);
        if (null != newSeeds && newSeeds.size() > 0) {
            seeds.addAll(newSeeds);
            notifyDataSetChanged();
        }
    }

    /**
     * Seed does not override equals, so the match is by identity: oldSeed must be the same object
     * held in the list. Only the first match is changed, in place, copying newSeed's title and
     * content but not its tag. Returns 1 on a match and -1 when there is none.
     */
    public int updateItem(SeedRegistry.Seed oldSeed, SeedRegistry.Seed newSeed) {
        for (int i = 0; i < seeds.size(); i++) {
            if (seeds.get(i).equals(oldSeed)) {
                seeds.get(i).title = newSeed.title;
                seeds.get(i).content = newSeed.content;
                notifyDataSetChanged();
                return 1;
            }
        }
        return -1;
    }

    /**
     * The index is found first, because notifyItemRemoved needs the position. list.remove(seed)
     * then drops the first equal element, which is the one at that index. A seed not in the list
     * does nothing.
     */
    public void removeItem(SeedRegistry.Seed seed) {
        int index = -1;
        for (int i = 0; i < seeds.size(); i++) {
            if (seed.equals(seeds.get(i))) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            seeds.remove(seed);
            notifyItemRemoved(index);
        }
    }

    public class SeedHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView numberText;
        public final TextView contentText;
        /**
         * Set in onBindViewHolder and read by the click handlers.
         */
        public SeedRegistry.Seed seed;
        public View menuView;

        public SeedHolder(View view) {
            super(view);
            rootView = view;
            numberText = view.findViewById(R.id.item_number);
            contentText = view.findViewById(R.id.content);
            menuView = view.findViewById(R.id.menuMore);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contentText.getText() + "'";
        }
    }
}
