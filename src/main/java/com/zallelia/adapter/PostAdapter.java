/*
 * Shows posts in a RecyclerView behind a fixed first row that offers import buttons. Adapter
 * position 0 is that import row and every later position p shows post p − 1, so the item count is
 * one more than the list size. Both kinds of row share one layout, and binding toggles which card
 * is visible. Tapping a post image opens its detail screen through HomeActivity, and the import
 * buttons open the import fragments.
 */
package com.zallelia.adapter;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.ZalleliaDetailFragment;
import com.zallelia.fragment.ImportInstagramFragment;
import com.zallelia.fragment.ImportTikTokFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Zallelia;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolderClass> {
    private final static String TAG = "PostAdapter";
    private final FragmentActivity mContext;
    private List<Zallelia> flatlays;

    public PostAdapter(FragmentActivity mContext, List<Zallelia> flatlays) {
        this.mContext = mContext;
        this.flatlays = flatlays;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolderClass(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_post, viewGroup, false));
    }

    /**
     * Replaces the list reference. The caller must notify the adapter, and the import row stays in
     * front whatever the new size.
     */
    public void setData(List<Zallelia> zalleliaFeedList) {
        this.flatlays = zalleliaFeedList;
    }

    @Override
    public void onBindViewHolder(final ViewHolderClass viewHolder, int i) {
        // The first row holds the import buttons; posts follow from position 1
        if (i == 0) {
            // Both cards are set explicitly because a holder last used for a post may be rebound
            // as the import row, and a holder used for the import row may be rebound as a post.
            viewHolder.importc.setVisibility(View.VISIBLE);
            viewHolder.post.setVisibility(View.GONE);

            viewHolder.import_instagram.setOnClickListener(v -> ((HomeActivity) mContext).addFragment(new ImportInstagramFragment()));
            viewHolder.import_tiktok.setOnClickListener(v -> ((HomeActivity) mContext).addFragment(new ImportTikTokFragment()));
            return;
        }

        viewHolder.importc.setVisibility(View.GONE);
        viewHolder.post.setVisibility(View.VISIBLE);
        // Shifts by one to skip the import row: with 3 posts the count is 4, and position 2 shows
        // flatlays[1].
        final Zallelia data = flatlays.get(i - 1);
        // The product overlay is hidden on every post row.
        viewHolder.showProduct.setVisibility(View.GONE);

        CommonUtility.setImageHigh(mContext, viewHolder.zalleliaImage, data.getZalleliaImage());

        viewHolder.zalleliaImage.setOnClickListener(v -> {
            ((HomeActivity) mContext).addFragment(new ZalleliaDetailFragment(data, data.getisLiked(), false));
        });
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, the import row.
        return flatlays.size() + 1;
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        private final ImageView zalleliaImage;
        private final RelativeLayout showProduct;
        private final TextView text, text1;
        private final LinearLayout import_instagram, import_tiktok;
        private final CardView post, importc;

        public ViewHolderClass(View itemView) {
            super(itemView);
            zalleliaImage = itemView.findViewById(R.id.zalleliaImage);
            showProduct = itemView.findViewById(R.id.showProduct);
            text = itemView.findViewById(R.id.text);
            text1 = itemView.findViewById(R.id.text1);
            import_instagram = itemView.findViewById(R.id.import_instagram);
            import_tiktok = itemView.findViewById(R.id.import_tiktok);
            post = itemView.findViewById(R.id.post);
            importc = itemView.findViewById(R.id.importc);
            text.setTypeface(FontUtility.setMontserratRegular(mContext));
            text1.setTypeface(FontUtility.setMontserratRegular(mContext));
            // The width of the word as drawn with this paint sets the gradient's end point, so the
            // colours span exactly that word; the text size gives the vertical extent.
            final float width = text.getPaint().measureText("Instagram");

            // The gradient runs diagonally from the top-left corner to (width, textSize). CLAMP
            // repeats the edge colours past that box, and null positions spread the three colours
            // evenly.
            Shader textShader = new LinearGradient(0, 0, width, text.getTextSize(),
                    new int[]{
                            Color.parseColor("#8a3ab9"),
                            Color.parseColor("#bc2a8d"),
                            Color.parseColor("#fbad50")
                    }, null, Shader.TileMode.CLAMP);
            text.getPaint().setShader(textShader);
            text1.setTextColor(Color.parseColor("#8a3ab9"));
            final float width1 = text1.getPaint().measureText("Tiktok");

            // Same construction for the second label: two evenly spaced colours, measured over its
            // own word.
            Shader textShader1 = new LinearGradient(0, 0, width1, text1.getTextSize(),
                    new int[]{
                            Color.parseColor("#ff0050"),
                            Color.parseColor("#00f2ea"),
                    }, null, Shader.TileMode.CLAMP);
            text1.getPaint().setShader(textShader1);
            text1.setTextColor(Color.parseColor("#ff0050"));
        }
    }

}
