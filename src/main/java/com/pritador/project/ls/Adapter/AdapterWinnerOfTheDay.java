/*
 * Fills winner-of-the-day rows from layout_for_winner_of_the_day, one per list entry, each showing
 * the entry's money, app and name values as they come. The list is kept as passed and read on
 * every bind and count.
 */
package com.pritador.project.ls.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.DataModel.DataTodayWin;
import com.pritador.project.ls.R;

import java.util.List;

public class AdapterWinnerOfTheDay extends RecyclerView.Adapter<AdapterWinnerOfTheDay.RecyclerViewHolder> {


    List<DataTodayWin> list;
    Context context;

    public AdapterWinnerOfTheDay(List<DataTodayWin> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_winner_of_the_day, parent, false);
        RecyclerViewHolder vh = new RecyclerViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // The position comes from RecyclerView and lies between 0 and getItemCount() - 1, so the
        // list must not shrink without notifying the adapter.
        final DataTodayWin dataStarLineBazar = list.get(position);
        holder.txt_money.setText(dataStarLineBazar.getMoney());
        holder.txt_app_name.setText(dataStarLineBazar.getApp());
        holder.txt_username.setText(dataStarLineBazar.getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Finds the three text views once per inflated row; binding then only sets their text.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView txt_money, txt_app_name,txt_username;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_money = itemView.findViewById(R.id.txt_money);
            txt_app_name = itemView.findViewById(R.id.txt_app_name);
            txt_username = itemView.findViewById(R.id.txt_username);
        }
    }

}
