/*
 * Builds an expandable list of tutorial categories in a RecyclerView, one row per key of an
 * insertion-ordered map from category name to its tutorial videos. Binding labels each row with
 * its key and picks a green or orange icon depending on whether its video panel is open. It fills
 * the panel with one block per video, built by getWebView as a WebView loading the video link
 * above a bold heading. Tapping a row toggles the panel, the plus/minus sign and the icon colour.
 * A recycled holder keeps its panel contents and open state while it still shows the same
 * category, so those videos are not built again.
 */
package com.pritador.project.ls.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.DataModel.TutorialsModel;
import com.pritador.project.ls.R;
import com.pritador.project.ls.validations.Validations;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AdapterTutorials extends RecyclerView.Adapter<AdapterTutorials.RecyclerViewHolder>{
    /**
     * A row position indexes the map's keys in insertion order. For example, keys "Offers",
     * "Betting" put "Betting" at position 1. The map must not change order or size without the
     * adapter being notified.
     */
    private final LinkedHashMap<String, ArrayList<TutorialsModel>> data_map;
    private final Context mContext;

    public AdapterTutorials(Context mContext, LinkedHashMap<String, ArrayList<TutorialsModel>> data_map) {
        this.data_map = data_map;
        this.mContext=mContext;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView= LayoutInflater.from(mContext).inflate(R.layout.item_adapter_list, parent,false);
        return new RecyclerViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // A holder that last showed another category drops that category's videos and open state.
        if (!holder.tvCategoryName.getText().toString().equals(data_map.keySet().toArray()[position].toString())) {
            // Emptying the panel here also matters at the end of the method, where the video
            // switch skips any panel that already has children; without this a reused holder would
            // keep the old category's videos.
            holder.llTutorialsWebViewContainer.removeAllViews();
            holder.llTutorialsWebViewContainer.setVisibility(View.GONE);
            holder.ivExpand.setImageResource(R.drawable.plus_sign);
        }
        holder.tvCategoryName.setText(data_map.keySet().toArray()[position].toString());

        // Icon colour mirrors the panel state stored on the holder: green when its videos are
        // shown, orange when hidden. A key that matches none of the six case names leaves the icon
        // as it was.
        switch (data_map.keySet().toArray()[position].toString()){
            case "Offers":
                if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                    holder.ivCategoryIcon.setImageResource(R.drawable.offers_green);
                }
                else {
                    holder.ivCategoryIcon.setImageResource(R.drawable.offers_orange);
                }
                break;
            case "Deposit And Withdrawals":
                if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                    holder.ivCategoryIcon.setImageResource(R.drawable.deposite_green);
                }
                else {
                    holder.ivCategoryIcon.setImageResource(R.drawable.deposite_orange);
                }
                break;
            case "Betting":
                if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                    holder.ivCategoryIcon.setImageResource(R.drawable.betting_green);
                }
                else {
                    holder.ivCategoryIcon.setImageResource(R.drawable.betting_orange);
                }
                break;
            case "Login/Signup":
                if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                    holder.ivCategoryIcon.setImageResource(R.drawable.login_green);
                }
                else {
                    holder.ivCategoryIcon.setImageResource(R.drawable.login_orange);
                }
                break;
            case "Fantacy Pro":
                if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                    holder.ivCategoryIcon.setImageResource(R.drawable.fantasy_green);
                }
                else {
                    holder.ivCategoryIcon.setImageResource(R.drawable.fantasy_orange);
                }
                break;
            case "Other":
                if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                    holder.ivCategoryIcon.setImageResource(R.drawable.others_green);
                }
                else {
                    holder.ivCategoryIcon.setImageResource(R.drawable.others_orange);
                }
                break;
        }

        // A new listener replaces the previous one on every bind, so each tap acts on whatever
        // category the holder shows at that moment.
        holder.llTutorialsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured from the bind, because the
                // row's place in the adapter can shift after binding.
                int position = holder.getAdapterPosition();
                // Flips the panel between VISIBLE and GONE, and everything below reads the new
                // state. Example: tapping a closed "Betting" row opens it, sets minus_sign and
                // switches the icon to betting_green.
                holder.llTutorialsWebViewContainer.setVisibility(holder.llTutorialsWebViewContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                    holder.ivExpand.setImageResource(R.drawable.minus_sign);
                }
                else {
                    holder.ivExpand.setImageResource(R.drawable.plus_sign);
                }

                // Repeats the bind's category-to-icon mapping so a tap recolours the icon
                // immediately, without waiting for a rebind.
                switch (data_map.keySet().toArray()[position].toString()){
                    case "Offers":
                        if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                            holder.ivCategoryIcon.setImageResource(R.drawable.offers_green);
                        }
                        else {
                            holder.ivCategoryIcon.setImageResource(R.drawable.offers_orange);
                        }
                        break;
                    case "Deposit And Withdrawals":
                        if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                            holder.ivCategoryIcon.setImageResource(R.drawable.deposite_green);
                        }
                        else {
                            holder.ivCategoryIcon.setImageResource(R.drawable.deposite_orange);
                        }
                        break;
                    case "Betting":
                        if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                            holder.ivCategoryIcon.setImageResource(R.drawable.betting_green);
                        }
                        else {
                            holder.ivCategoryIcon.setImageResource(R.drawable.betting_orange);
                        }
                        break;
                    case "Login/Signup":
                        if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                            holder.ivCategoryIcon.setImageResource(R.drawable.login_green);
                        }
                        else {
                            holder.ivCategoryIcon.setImageResource(R.drawable.login_orange);
                        }
                        break;
                    case "Fantacy Pro":
                        if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                            holder.ivCategoryIcon.setImageResource(R.drawable.fantasy_green);
                        }
                        else {
                            holder.ivCategoryIcon.setImageResource(R.drawable.fantasy_orange);
                        }
                        break;
                    case "Other":
                        if(holder.llTutorialsWebViewContainer.getVisibility()==View.VISIBLE){
                            holder.ivCategoryIcon.setImageResource(R.drawable.others_green);
                        }
                        else {
                            holder.ivCategoryIcon.setImageResource(R.drawable.others_orange);
                        }
                        break;
                }

            }
        });

        // Video views are added only once per holder and category
        switch (data_map.keySet().toArray()[position].toString()){
            case "Offers":
                // A non-empty panel already holds this category's videos, since a different
                // category would have been cleared at the top of the method. The return therefore
                // skips adding duplicates. It ends the whole bind, which works only because
                // nothing follows this switch.
                if(holder.llTutorialsWebViewContainer.getChildCount()!=0) return;
                // The list is fetched with the same name as the case label, and each entry adds
                // one block in list order; three entries give three stacked WebViews in the panel.
                ArrayList<TutorialsModel> data_list_offers =data_map.get("Offers");
                for(int i=0;i<data_list_offers.size();i++){
                    holder.llTutorialsWebViewContainer.addView(getWebView(data_list_offers.get(i).getVideo_link(),data_list_offers.get(i).getVideo_heading()));
                }
                break;
            case "Deposit And Withdrawals":
                // Same guard and fill as "Offers", keyed by "Deposit And Withdrawals".
                if(holder.llTutorialsWebViewContainer.getChildCount()!=0) return;
                ArrayList<TutorialsModel> data_list_dnw=data_map.get("Deposit And Withdrawals");
                for(int i=0;i<data_list_dnw.size();i++){
                    holder.llTutorialsWebViewContainer.addView(getWebView(data_list_dnw.get(i).getVideo_link(),data_list_dnw.get(i).getVideo_heading()));
                }
                break;
            case "Betting":
                if(holder.llTutorialsWebViewContainer.getChildCount()!=0) return;
                ArrayList<TutorialsModel> data_list_betting=data_map.get("Betting");
                for(int i=0;i<data_list_betting.size();i++){
                    holder.llTutorialsWebViewContainer.addView(getWebView(data_list_betting.get(i).getVideo_link(),data_list_betting.get(i).getVideo_heading()));
                }
                break;
            case "Login/Signup":
                // The key text, slash included, must match the map key exactly, or data_map.get
                // finds no list.
                if(holder.llTutorialsWebViewContainer.getChildCount()!=0) return;
                ArrayList<TutorialsModel> data_list_ls=data_map.get("Login/Signup");
                for(int i=0;i<data_list_ls.size();i++){
                    holder.llTutorialsWebViewContainer.addView(getWebView(data_list_ls.get(i).getVideo_link(),data_list_ls.get(i).getVideo_heading()));
                }
                break;
            case "Fantacy Pro":
                // The category name is spelled "Fantacy Pro" in the case label, the map lookup and
                // the icon switches, and all of them must stay identical to the map's key.
                if(holder.llTutorialsWebViewContainer.getChildCount()!=0) return;
                ArrayList<TutorialsModel> data_list_fp=data_map.get("Fantacy Pro");
                for(int i=0;i<data_list_fp.size();i++){
                    holder.llTutorialsWebViewContainer.addView(getWebView(data_list_fp.get(i).getVideo_link(),data_list_fp.get(i).getVideo_heading()));
                }
                break;
            case "Other":
                // Same pattern again for the "Other" category, the last of the six handled names.
                if(holder.llTutorialsWebViewContainer.getChildCount()!=0) return;
                ArrayList<TutorialsModel> data_list_others=data_map.get("Other");
                for(int i=0;i<data_list_others.size();i++){
                    holder.llTutorialsWebViewContainer.addView(getWebView(data_list_others.get(i).getVideo_link(),data_list_others.get(i).getVideo_heading()));
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        // One row per category key; an empty map gives no rows.
        return data_map.size();
    }
    /**
     * Besides caching views, the holder carries state across recycling: the panel's added video
     * blocks and its visibility survive until a bind for another category clears them.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvCategoryName;
        private final ImageView ivCategoryIcon;
        private final ImageView ivExpand;
        private final LinearLayout llTutorialsContainer;
        private final LinearLayout llTutorialsWebViewContainer;
        public RecyclerViewHolder(View itemLayoutView){
            super(itemLayoutView);
            tvCategoryName = itemLayoutView.findViewById(R.id.tvCategoryName);
            ivCategoryIcon = itemLayoutView.findViewById(R.id.ivCategoryIcon);
            ivExpand = itemLayoutView.findViewById(R.id.ivExpand);
            llTutorialsContainer = itemLayoutView.findViewById(R.id.llTutorialsContainer);
            llTutorialsWebViewContainer = itemLayoutView.findViewById(R.id.llTutorialsWebViewContainer);
        }
    }

    /**
     * Returns a vertical block holding a WebView 200 dp tall with a 10 dp bottom margin, followed
     * by the heading in bold with 10 dp bottom and left margins. The dp values are turned into
     * pixels by Validations.convertDipToPixels using this adapter's context. Each call creates a
     * fresh WebView that starts loading at once, even while its panel is hidden.
     */
    public LinearLayout getWebView(String videoWebviewLink, String videoHeading){
        LinearLayout llWebView = new LinearLayout(mContext);
        llWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        llWebView.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(mContext);
        webView.setId(View.NO_ID);
        LinearLayout.LayoutParams params_llwebView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Validations.convertDipToPixels(mContext,200f));
        params_llwebView.bottomMargin = Validations.convertDipToPixels(mContext,10f);
        webView.setLayoutParams(params_llwebView);
        // Script support is switched on before loadUrl, so the page runs with it from its first
        // load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(videoWebviewLink);
        // The chrome client is set after loading starts and replaces the WebView's default empty
        // handling of browser UI events.
        webView.setWebChromeClient(new WebChromeClient());
        TextView tvHeading = new TextView(mContext);
        tvHeading.setId(View.NO_ID);
        LinearLayout.LayoutParams llp_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp_tv.bottomMargin = Validations.convertDipToPixels(mContext,10f);
        llp_tv.leftMargin = Validations.convertDipToPixels(mContext,10f);
        tvHeading.setLayoutParams(llp_tv);
        tvHeading.setText(videoHeading);
        tvHeading.setTypeface(null, Typeface.BOLD);
        // Adding the WebView first places the video above its heading in the vertical block.
        llWebView.addView(webView);
        llWebView.addView(tvHeading);
        return llWebView;
    }
}
