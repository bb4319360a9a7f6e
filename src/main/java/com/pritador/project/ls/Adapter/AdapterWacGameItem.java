/*
 * Shows game entries as cards built from item_king_bazar_list2, with the upper-cased name, the
 * result and the time in text views and a picture chosen for each row. When the status field is
 * non-empty it is loaded as an image with Picasso over a placeholder picked by a keyword in the
 * name; when it is empty, the same keyword picks a local drawable directly. Tapping a row opens
 * ActivityWacGameWebView with the entry's id, provider and result fields as extras. The view field
 * is overwritten on each inflate.
 */
package com.pritador.project.ls.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.ActivityWacGameWebView;
import com.pritador.project.ls.DataModel.DataKingBazar;
import com.pritador.project.ls.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AdapterWacGameItem extends RecyclerView.Adapter<AdapterWacGameItem.RecyclerViewHolder> {

    /**
     * Holds only the row most recently inflated by onCreateViewHolder; each call replaces it.
     */
    View view;
    List<DataKingBazar> list;
    Context context;

    public AdapterWacGameItem(List<DataKingBazar> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.item_king_bazar_list2, parent, false);
        RecyclerViewHolder vh = new RecyclerViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final DataKingBazar dataStarLineBazar = list.get(position);
        // getBazar must not be null. toUpperCase uses the default locale.
        holder.textView.setText(dataStarLineBazar.getBazar().toUpperCase());
        holder.result_tv.setText(dataStarLineBazar.getResult());
        holder.open_tv.setText(dataStarLineBazar.getTime());
        // Cleared on every bind so that a recycled holder shows no text left from an earlier row.
        holder.status_tv.setText("");

        // the status field carries the game's image url
        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.game_image);
        String image = dataStarLineBazar.getStatus();
        // A null status throws NullPointerException here. Only the exact empty string goes to the
        // local-drawable branch.
        if (!image.equals("")){
            // The keywords are matched without regard to case, and the first match wins. For
            // example, "Teen Patti Card" hits "teen" before "card" and gets the teen_patti
            // placeholder, and "Blackjack" matches "jack".
            if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"jack")) {
                // The placeholder shows until Picasso finishes loading the URL into the view.
                Picasso.get().load(image).placeholder(R.drawable.black_jack).into(imageView);
            }else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"poker")) {
                Picasso.get().load(image).placeholder(R.drawable.poker).into(imageView);
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"roulette")) {
                Picasso.get().load(image).placeholder(R.drawable.roulette).into(imageView);
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"andar")) {
                Picasso.get().load(image).placeholder(R.drawable.andar_bahar).into(imageView);
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"baccarat")) {
                Picasso.get().load(image).placeholder(R.drawable.baccarat).into(imageView);
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"teen")) {
                Picasso.get().load(image).placeholder(R.drawable.teen_patti).into(imageView);
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"card")) {
                Picasso.get().load(image).placeholder(R.drawable.cards).into(imageView);
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"dice")) {
                Picasso.get().load(image).placeholder(R.drawable.dice).into(imageView);
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"lobby")) {
                Picasso.get().load(image).placeholder(R.drawable.lobby).into(imageView);
            }else{
                // Used when no keyword matches the name.
                Picasso.get().load(image).placeholder(R.drawable.ic_casino).into(imageView);
            }
        }else{
            // Same keyword order as the URL branch, so a name gets the same picture whether or not
            // a URL is present.
            if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"jack")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.black_jack));
            }else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"poker")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.poker));
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"roulette")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.roulette));
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"andar")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.andar_bahar));
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"baccarat")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.baccarat));
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"teen")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.teen_patti));
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"card")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.cards));
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"dice")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.dice));
            }
            else if (StringUtils.containsIgnoreCase(dataStarLineBazar.getBazar(),"lobby")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.lobby));
            }else{
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_casino));
            }
        }


        // dataStarLineBazar is final and captured here, so the click sends the entry bound at this
        // position. A new listener replaces the old one on every rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityWacGameWebView.class);
                // The extras keep these key names: "parent" carries the provider field and
                // "provider" carries the result field.
                intent.putExtra("id", dataStarLineBazar.getId());
                intent.putExtra("parent", dataStarLineBazar.getProvider());
                intent.putExtra("provider", dataStarLineBazar.getResult());

                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the four text views of item_king_bazar_list2. The game image is not cached and is
     * looked up during binding.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView textView, open_tv,result_tv,status_tv;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_bazar_name);
            open_tv = itemView.findViewById(R.id.open_time);
            result_tv = itemView.findViewById(R.id.result_tv_home);
            status_tv = itemView.findViewById(R.id.status_tv_bazar);

        }
    }

}
