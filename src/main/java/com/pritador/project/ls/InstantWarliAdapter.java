/*
 * Binds a list of InstantWarliModel records to rows inflated from
 * instant_warli_history_adapter_layout, one row per list item. The adapter keeps the caller's
 * list, so getItemCount and binding read it as it stands. The ViewHolder looks up its eleven
 * TextViews once per inflated row, and onBindViewHolder refills them for each position.
 */
package com.pritador.project.ls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.pojo.InstantWarliModel;

import java.util.ArrayList;

public class InstantWarliAdapter extends RecyclerView.Adapter<InstantWarliAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<InstantWarliModel> trans_list;

    /**
     * The list is stored, not copied, so after changing it the caller must call a notify method on
     * this adapter for the rows to update.
     */
    public InstantWarliAdapter(Context context, ArrayList<InstantWarliModel> trans_list) {
        this.context = context;
        this.trans_list = trans_list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // parent supplies the layout params, and false leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.instant_warli_history_adapter_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows are reused, so every field is set on each bind. Skipping one would leave a value
        // from an earlier item on screen.
        InstantWarliModel instantWarliModel = trans_list.get(position);
        holder.tvBazarName.setText(instantWarliModel.getBazar_name());
        holder.tvTransactionId.setText(instantWarliModel.getTransaction_id());
        // String.valueOf turns these values into text. An int passed straight to setText would be
        // read as a string resource id.
        holder.tvRoundId.setText(String.valueOf(instantWarliModel.getRound_id()));
        holder.tvDate.setText(instantWarliModel.getDate());
        holder.tvGame.setText(String.valueOf(instantWarliModel.getGame()));
        holder.tvPoint.setText(String.valueOf(instantWarliModel.getPoint()));
        holder.tvStatus.setText(instantWarliModel.getStatus());
        holder.tvWinningPoint.setText(String.valueOf(instantWarliModel.getWinningPoint()));
        holder.tvCommission.setText(instantWarliModel.getCommission());
        holder.tvWalletTransfer.setText(String.valueOf(instantWarliModel.getWalletTransfer()));
        holder.tvTime.setText(instantWarliModel.getTime());
    }

    @Override
    public int getItemCount() { return trans_list.size(); }

    /**
     * Static, so it holds no reference to the adapter and only caches the row's view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvBazarName, tvTransactionId, tvRoundId, tvDate, tvGame, tvPoint,tvStatus, tvWinningPoint, tvCommission, tvWalletTransfer, tvTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBazarName = itemView.findViewById(R.id.tvBazarName);
            tvTransactionId = itemView.findViewById(R.id.tvTransactionId);
            tvRoundId = itemView.findViewById(R.id.tvRoundId);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvGame = itemView.findViewById(R.id.tvGame);
            tvPoint = itemView.findViewById(R.id.tvPoint);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvWinningPoint = itemView.findViewById(R.id.tvWinningPoint);
            tvCommission = itemView.findViewById(R.id.tvCommission);
            tvWalletTransfer = itemView.findViewById(R.id.tvWalletTransfer);
            tvTime = itemView.findViewById(R.id.tvTime);
        }
    }
}
