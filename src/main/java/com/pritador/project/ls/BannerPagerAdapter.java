/*
 * Supplies a ViewPager with one page per banner record. Each page is a freshly inflated image that
 * Glide loads from the banner host plus the record's banner path, with the same fallback drawable
 * shown while loading and on error. A click on the image reads the record's metadata string and
 * opens the matching screen with the extras that screen expects, or toasts the metadata when no
 * case matches. Pages are added to the container in instantiateItem and removed in destroyItem,
 * and the page view itself is the key object that the pager hands back.
 */
package com.pritador.project.ls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pritador.project.ls.pojo.BannerModel;
import com.pritador.project.ls.validations.Validations;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * The list is held by reference, and its size and entries are read both when pages are built
     * and when they are clicked, so a position must stay a valid index into it.
     */
    private final List<BannerModel> bannerModelList;

    public BannerPagerAdapter(Context mContext, List<BannerModel> bannerModelList) {
        this.mContext = mContext;
        this.bannerModelList = bannerModelList;
    }

    @Override
    public int getCount() {
        return bannerModelList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough to match a view to its page.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // just before it is returned.
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.swipe_image, container, false);
        ImageView imageView = view.findViewById(R.id.image_view);

        BannerModel bannerModel = bannerModelList.get(position);
        Glide.with(mContext)
                .load("https://banners.example/" + bannerModel.getBanner())
                .asBitmap()
                .error(R.drawable.slide_o)
                .placeholder(R.drawable.slide_o)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is looked up again at click time from the captured position, so the
                // click acts on whatever record sits at that index when tapped.
                BannerModel bannerModel = bannerModelList.get(position);
                // Metadata is matched exactly and case-sensitively against each label in turn; the
                // first match wins.
                if (bannerModel.getMetadata().equals("Exchange")) {
                    Intent intent = new Intent(mContext, SportsBookActivity.class);
                    mContext.startActivity(intent);
                } else if (bannerModel.getMetadata().equals("Casino")) {
                    // Casino and Matka both open the provider list with provider_type casino and
                    // gameType 1, and differ only in the menu label and gameId (4 here, 12 below).
                    Intent intent = new Intent(mContext, ActivityWacGameProviderList.class);
                    intent.putExtra("menu", "Top Games");
                    intent.putExtra("provider_type", "casino");
                    intent.putExtra("gameId", 4);
                    intent.putExtra("gameType", 1);
                    mContext.startActivity(intent);
                } else if (bannerModel.getMetadata().equals("Matka")) {
                    Intent intent = new Intent(mContext, ActivityWacGameProviderList.class);
                    intent.putExtra("menu", "Live TV\nMatka");
                    intent.putExtra("provider_type", "casino");
                    intent.putExtra("gameId", 12);
                    intent.putExtra("gameType", 1);
                    mContext.startActivity(intent);
                } else if (bannerModel.getMetadata().equals("Lottery")) {
                    Intent intent = new Intent(mContext, LotteryActivity.class);
                    mContext.startActivity(intent);
                }  else if (bannerModel.getMetadata().equals("Wac")) {
                    SharedPreferences loginSP = Validations.getSharedPreferences(mContext);
                    // When no id is stored, getString returns null and string concatenation puts
                    // the text "null" into the token.
                    String loginId = loginSP.getString("sp_emp_id", null);
                    String mURL = "https://pi.njoybingo.com/game.do?token=" + loginId
                            + "&pn=PARTNER_ID&lang=en&game=" + bannerModel.getGame() + "&type=CHARGED";
                    Intent intentInPlay = new Intent(mContext, AppWebView.class);
                    intentInPlay.putExtra("type", "Wac");
                    intentInPlay.putExtra("game_url", mURL);
                    mContext.startActivity(intentInPlay);
                } else if (bannerModel.getMetadata().equals("SSG")) {
                    Intent intent = new Intent(mContext, AppWebView.class);
                    intent.putExtra("type", "SSG");
                    intent.putExtra("id", bannerModel.getId());
                    intent.putExtra("parent", bannerModel.getParent());
                    intent.putExtra("provider", bannerModel.getProvider());
                    mContext.startActivity(intent);
                } else {
                    // Any other metadata value, including an empty one, opens nothing and just
                    // shows the value as a short toast.
                    Toast.makeText(mContext, bannerModel.getMetadata(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added, which is the same object the pager passes
        // back here.
        container.removeView((View) object);
    }
}
