/*
 * Turns a list of star line history records into rows of layout_for_star_line_result, one row per
 * list entry. For each row it copies the record's fields into cached text views and formats the
 * money field through Validations.getFormattedPrice. It labels the row "Today's Bid" when the
 * result date contains today's date as yyyy-MM-dd, and "Yesterday's Bid" otherwise. The list is
 * stored as given, and it is read on every bind and count.
 */
package com.pritador.project.ls.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.DataModel.DataStarLineHistory;
import com.pritador.project.ls.R;
import com.pritador.project.ls.cont.Constants;
import com.pritador.project.ls.validations.Validations;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdapterStarLineHistory extends RecyclerView.Adapter<AdapterStarLineHistory.ViewHolder> {

    private Context context;
    /**
     * Both getItemCount and onBindViewHolder index into this list, so any change made to it
     * elsewhere must be followed by a notify call on the adapter.
     */
    private ArrayList<DataStarLineHistory> trans_list;


    public AdapterStarLineHistory(Context context, ArrayList<DataStarLineHistory> trans_list) {
        this.context = context;
        this.trans_list = trans_list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_for_star_line_result, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterStarLineHistory.ViewHolder holder, int position) {


        holder.bazar_name_tv.setText(trans_list.get(position).getBazar());
        holder.game_tv.setText(trans_list.get(position).getGame());
        holder.winnig_tv.setText(trans_list.get(position).getWinning_amount());
        // getMoney must hold a numeric string: for example "250" parses to 250.0 before
        // formatting. A non-numeric value makes Double.parseDouble throw NumberFormatException,
        // and null makes it throw NullPointerException, so the bind fails.
        String price = String.valueOf(Validations.getFormattedPrice(Double.parseDouble(trans_list.get(position).getMoney())));
        // The time string must contain a space, because words[1] is read next; a value with no
        // space gives a one-element array and an ArrayIndexOutOfBoundsException.
        String[] words = trans_list.get(position).getTime().split(" ");
        String date = words[0];
        String time = words[1];
        System.out.println("date"+date);
        System.out.println("dates"+ Constants.getDates());


        // today's date, formatted before the calendar is moved
        Calendar cal1;
        Date current_date;
        DateFormat sdf1;
        cal1 = Calendar.getInstance();
        current_date=cal1.getTime();
        cal1.add(Calendar.DAY_OF_YEAR,1);
        cal1.getTime();
        // The pattern uses the device's default locale, and Calendar.getInstance uses the default
        // time zone, so "today" is the device's local date.
        sdf1=new SimpleDateFormat("yyyy-MM-dd");
        cal1.add(Calendar.DAY_OF_YEAR, 2);
        cal1.getTime();
        // current_date is a separate Date taken before the two add calls, so the formatted string
        // stays today's date however far cal1 is moved.
        String datess=sdf1.format(current_date) ;
        // The test is contains, not equals, so a result date that also carries a time still
        // matches today. Any other date, including one older than yesterday, gets the "Yesterday's
        // Bid" label. A null result date throws here.
        if (trans_list.get(position).getResult_date().contains(datess)) {
            holder.text_tv_v.setText("Today's Bid");
            holder.text_tv_v.setTextColor(Color.WHITE);
        } else {
            holder.text_tv_v.setText("Yesterday's Bid");
            holder.text_tv_v.setTextColor(Color.WHITE);
        }

        holder.money_tv.setText(price);
        // The game type view is hidden on every row, so this layout never shows it.
        holder.game_type_tv.setVisibility(View.GONE);
        holder.game_name_tv.setText(trans_list.get(position).getGame_name());
        holder.date_tv.setText(trans_list.get(position).getResult_date());
        holder.status_tv.setText(trans_list.get(position).getStatus());
        holder.wallet_transfer.setText(trans_list.get(position).getWinning_amount());
        holder.commision.setText(trans_list.get(position).getCommission());
        holder.time_tv.setText(trans_list.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return trans_list.size();
    }


    /**
     * Looks up each row's text views once, when a row is inflated, so that binding only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView bazar_name_tv, money_tv,status_tv,
                 text_tv_v, date_tv, game_tv, game_type_tv,game_name_tv,winnig_tv,wallet_transfer,commision,time_tv;
        public ViewHolder(View itemView) {
            super(itemView);

            game_name_tv = (TextView) itemView.findViewById(R.id.game_name_tv_transaction);
            game_tv = (TextView) itemView.findViewById(R.id.game_tv_transaction);
            date_tv = (TextView) itemView.findViewById(R.id.date_tv_transaction);
            game_type_tv = (TextView) itemView.findViewById(R.id.game_type_tv_transation);
            status_tv = itemView.findViewById(R.id.status_tv_transaction);
            bazar_name_tv = (TextView) itemView.findViewById(R.id.bazar_name_tv_trasaction);
            money_tv = (TextView) itemView.findViewById(R.id.money_tv_transaction);
            text_tv_v = (TextView) itemView.findViewById(R.id.pop_uptexts);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv_transaction);
            text_tv_v = (TextView) itemView.findViewById(R.id.pop_uptexts);
            winnig_tv = (TextView) itemView.findViewById(R.id.winning_tv_transaction);
            wallet_transfer = itemView.findViewById(R.id.w_transfer_tv_tran);
            commision =  itemView.findViewById(R.id.commission_tv_transaction);

        }
    }
}
