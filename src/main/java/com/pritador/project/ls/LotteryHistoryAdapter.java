/*
 * Binds a list of lottery history records to rows of a RecyclerView, one row per record. Each row
 * shows the record's date, time, amount, transaction id and reason. The status text is the single
 * value given to the constructor and is the same on every row.
 */
package com.pritador.project.ls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.pojo.LotteryHistoryModel;

import java.util.ArrayList;

public class LotteryHistoryAdapter extends RecyclerView.Adapter<LotteryHistoryAdapter.ViewHolder> {
    /**
     * Kept as the list passed in, so getItemCount follows its current size; changes show only
     * after the adapter is notified.
     */
    private final ArrayList<LotteryHistoryModel> trans_list;
    private final String status;
    private final Context mContext;

    public LotteryHistoryAdapter(Context mContext, ArrayList<LotteryHistoryModel> result, String status) {
        this.mContext = mContext;
        this.status = status;
        this.trans_list = result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lottery_history_adapter_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvBetDate.setText(trans_list.get(position).getDate());
        holder.tvBetTime.setText(trans_list.get(position).getTime());
        holder.tvAmount.setText(trans_list.get(position).getAmount());
        holder.tvTransactionId.setText(trans_list.get(position).getTransactionId());
        // The status comes from the adapter, not from the record, so every row shows the same
        // text.
        holder.tvStatus.setText(status);
        holder.tvReason.setText(trans_list.get(position).getReason());

    }

    @Override
    public int getItemCount() {
        return trans_list.size();
    }

    /**
     * Finds the six text views once per inflated row, so binding a row only has to set their text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBetDate, tvBetTime, tvAmount, tvStatus, tvReason, tvTransactionId;

        public ViewHolder(View itemView) {
            super(itemView);
            tvBetDate = itemView.findViewById(R.id.tvBetDate);
            tvBetTime = itemView.findViewById(R.id.tvBetTime);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvReason = itemView.findViewById(R.id.tvReason);
            tvTransactionId = itemView.findViewById(R.id.tvTransactionId);
        }
    }
}
