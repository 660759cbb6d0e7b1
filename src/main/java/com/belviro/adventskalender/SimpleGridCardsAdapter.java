/*
 * Binds the list of calendar-door models to grid cards inflated from item_simple_grid_cards. Each
 * card shows its title, coloured red when that door is stored as viewed and black otherwise. For
 * this, every bind builds a new SessionManager that reads the saved flags. Clicks on a card go
 * through the inner ViewHolder to the OnItemClickListener set with SetOnItemClickListener, so the
 * listener must be set before the first click.
 */
package com.belviro.adventskalender;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SimpleGridCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AbstractModel> modelList;
    private Context mContext;
    private OnItemClickListener mItemClickListener;


    public SimpleGridCardsAdapter(Context context, ArrayList<AbstractModel> modelList) {
        this.mContext = context;
        // Keeps the caller's list reference, so the adapter reads that list instead of a copy.
        this.modelList = modelList;
    }


    /**
     * Replaces the list and redraws every card, because notifyDataSetChanged does not say which
     * items changed.
     */
    public void updateList(ArrayList<AbstractModel> modelList) {
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simple_grid_cards, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates this ViewHolder type, so this branch always binds.
        if (holder instanceof ViewHolder) {
            AbstractModel mod = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.itemTxtTitle.setText(mod.getTitle());
            // change text color
            SessionManager sessionManager = new SessionManager(mContext);
            if (sessionManager.isViewed(Integer.parseInt(mod.getTitle()) - 1)) {
                viewHolder.itemTxtTitle.setTextColor(Color.RED);
            } else {
                viewHolder.itemTxtTitle.setTextColor(Color.BLACK);
            }
        }

    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * An inner, non-static class, so its click handler can reach the adapter's modelList and
     * mItemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTxtTitle;
        private CardView cardView;
        private RelativeLayout cardRelativLayout;

        public ViewHolder(final View itemView) {
            super(itemView);

            itemTxtTitle = itemView.findViewById(R.id.item_txt_title);
            cardView = itemView.findViewById(R.id.cardView);
            cardRelativLayout = itemView.findViewById(R.id.cardRelativLayout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so the model passed on comes
                    // from the adapter's current list.
                    mItemClickListener.onItemClick(itemView, getAdapterPosition(), modelList.get(getAdapterPosition()));
                }
            });
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, AbstractModel model);
    }

    private AbstractModel getItem(int position) {
        return modelList.get(position);
    }
}
