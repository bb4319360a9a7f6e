/*
 * Binds a list of ExchangeHistoryModel rows into exchange_history_adapter_layout cards for a
 * RecyclerView. ViewHolder looks up every field view once. onBindViewHolder fills the common
 * transaction fields for each row. The status string given to the constructor sets the layout for
 * the whole list: for "my_bid" and "loss", the status and commission blocks are hidden and the bid
 * block is shown and filled.
 */
package com.pritador.project.ls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.pojo.ExchangeHistoryModel;

import java.util.ArrayList;

public class ExchangeHistoryAdapter extends RecyclerView.Adapter<ExchangeHistoryAdapter.ViewHolder> {
    /**
     * Held as passed in rather than copied; the adapter reads it by position and size.
     */
    private final ArrayList<ExchangeHistoryModel> trans_list;
    private final Context mContext;
    /**
     * One mode for the whole list. It must not be null, because onBindViewHolder calls equals on
     * it.
     */
    private final String status;

    public ExchangeHistoryAdapter(Context mContext, ArrayList<ExchangeHistoryModel> trans_list,
                                  String status) {
        this.mContext = mContext;
        this.status = status;
        this.trans_list = trans_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.exchange_history_adapter_layout,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvBetDate.setText(trans_list.get(position).getBetDate());
        holder.tvBetTime.setText(trans_list.get(position).getBetTime());
        holder.tvMarketId.setText(trans_list.get(position).getMarketId());
        holder.tvTransactionId.setText(trans_list.get(position).getTransactionId());
        holder.tvPayableAmount.setText(trans_list.get(position).getPayableAmount());
        holder.tvTransactionType.setText(trans_list.get(position).getTransactionType());
        holder.tvCommissionAmount.setText(trans_list.get(position).getCommissionAmount());
        holder.tvStatus.setText(trans_list.get(position).getStatus());

        // Visibility is set only in this branch, so in other modes the status, commission and bid
        // blocks keep what the layout declares. Because the mode is fixed per adapter, recycled
        // holders never need to switch it back.
        if (status.equals("my_bid") || status.equals("loss")) {
            holder.llStatus.setVisibility(View.GONE);

            holder.vCommissionAmountSeparator.setVisibility(View.GONE);
            holder.llCommissionAmount.setVisibility(View.GONE);

            holder.llMyBid.setVisibility(View.VISIBLE);

            // These six fields are filled only in bid modes; in other modes the bid block is never
            // populated.
            holder.tvRun.setText(trans_list.get(position).getRun());
            holder.tvMarketName.setText(trans_list.get(position).getMarketName());
            holder.tvRate.setText(trans_list.get(position).getRate());
            holder.tvRunnerName.setText(trans_list.get(position).getRunnerName());
            holder.tvStake.setText(trans_list.get(position).getStake());
            holder.tvBetType.setText(trans_list.get(position).getBetType());
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size at the moment RecyclerView asks.
        return trans_list.size();
    }

    /**
     * Holds one card's child views so that binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBetDate, tvBetTime, tvMarketId, tvTransactionId, tvPayableAmount,
                tvTransactionType, tvCommissionAmount, tvStatus;
        LinearLayout llStatus;
        View vCommissionAmountSeparator;
        LinearLayout llCommissionAmount;
        LinearLayout llMyBid;
        TextView tvRun, tvMarketName, tvRate, tvRunnerName, tvStake, tvBetType;

        public ViewHolder(View itemView) {
            super(itemView);

            tvBetDate = itemView.findViewById(R.id.tvBetDate);
            tvBetTime = itemView.findViewById(R.id.tvBetTime);
            tvMarketId = itemView.findViewById(R.id.tvMarketId);
            tvTransactionId = itemView.findViewById(R.id.tvTransactionId);
            tvPayableAmount = itemView.findViewById(R.id.tvPayableAmount);
            tvTransactionType = itemView.findViewById(R.id.tvTransactionType);
            tvCommissionAmount = itemView.findViewById(R.id.tvCommissionAmount);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            llStatus = itemView.findViewById(R.id.llStatus);
            vCommissionAmountSeparator =
                    itemView.findViewById(R.id.vCommissionAmountSeparator);
            llCommissionAmount = itemView.findViewById(R.id.llCommissionAmount);
            llMyBid = itemView.findViewById(R.id.llMyBid);
            tvRun = itemView.findViewById(R.id.tvRun);
            tvMarketName = itemView.findViewById(R.id.tvMarketName);
            tvRate = itemView.findViewById(R.id.tvRate);
            tvRunnerName = itemView.findViewById(R.id.tvRunnerName);
            tvStake = itemView.findViewById(R.id.tvStake);
            tvBetType = itemView.findViewById(R.id.tvBetType);
        }
    }
}
