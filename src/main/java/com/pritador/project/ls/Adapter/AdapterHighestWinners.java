/*
 * Shows a list of HighestWinnersModel entries in a RecyclerView, one row per entry with its name
 * and amount. The constructor stores the list and context. onCreateViewHolder inflates
 * item_highest_winners_list, and the holder looks up its two TextViews once. onBindViewHolder then
 * copies the entry at each position into those views.
 */
package com.pritador.project.ls.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.DataModel.HighestWinnersModel;
import com.pritador.project.ls.R;

import java.util.List;

public class AdapterHighestWinners extends RecyclerView.Adapter<AdapterHighestWinners.RecyclerViewHolder>{
    /**
     * The list is kept by reference, not copied, so the row count follows its current size.
     * Changes to it appear only after the adapter is notified.
     */
    private List<HighestWinnersModel> data_list;
    private Context mContext;

    public AdapterHighestWinners(Context mContext, List<HighestWinnersModel> data_list) {
        this.data_list = data_list;
        this.mContext=mContext;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView= LayoutInflater.from(mContext).inflate(R.layout.item_highest_winners_list, parent,false);
        return new RecyclerViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Position indexes the list directly, so it must lie in 0 to size-1; RecyclerView only
        // binds positions below getItemCount.
        HighestWinnersModel post = data_list.get(position);
        holder.tvName.setText(post.getName());
        holder.tvAmount.setText(post.getAmount());

    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }
    /**
     * Caches the row's two TextViews so binding a recycled row skips the findViewById lookups.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName,tvAmount;
        public RecyclerViewHolder(View itemLayoutView){
            super(itemLayoutView);
            tvName = itemLayoutView.findViewById(R.id.tvName);
            tvAmount = itemLayoutView.findViewById(R.id.tvAmount);

        }
    }
}
