/*
 * Shows chat messages built from four parallel lists, where index i of each list describes the
 * same message. A message whose name matches the stored user name is drawn on the creator side,
 * and any other name goes on the merchant side, each side with its own card, avatar, text and
 * time. Exactly one side is made visible per row.
 */
package com.zallelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.db.UserPreference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolderClass> {
    final String TAG = "MessageAdapter";
    private final FragmentActivity context;
    private final LayoutInflater mInflater;
    /**
     * Parallel to messageList: each of these lists needs at least as many entries as messageList,
     * because getItemCount counts only messageList and bind indexes every list by the same
     * position.
     */
    private final ArrayList<String> timeList;
    private ArrayList<String> messageList = new ArrayList<>();
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> coverList = new ArrayList<>();

    public MessageAdapter(FragmentActivity context, ArrayList<String> messageList, ArrayList<String> nameList, ArrayList<String> coverList, ArrayList<String> timeList) {
        this.context = context;
        this.timeList = timeList;
        this.messageList = messageList;
        this.nameList = nameList;
        this.coverList = coverList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderClass(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderClass vhc, int position) {
        // The fonts are applied on every bind instead of once in the holder, so each row sets them
        // again when it is reused.
        vhc.creator_message.setTypeface(FontUtility.setMontserratLight(context));
        vhc.merchant_message.setTypeface(FontUtility.setMontserratLight(context));
        vhc.merchant_time.setTypeface(FontUtility.setMontserratLight(context));
        vhc.creator_time.setTypeface(FontUtility.setMontserratLight(context));
        // The comparison uses the name stored with the message against the current user's name.
        // For example, with a user name of "sam", a row named "sam" goes to the creator side and
        // any other name to the merchant side.
        if (!nameList.get(position).equals(UserPreference.getInstance().getUserName())) {
            // All six views are switched on each bind, not just the ones for this side, because a
            // reused holder may still show the other side's card, image and text.
            vhc.creator_card.setVisibility(View.GONE);
            vhc.merchant_card.setVisibility(View.VISIBLE);
            vhc.creator_image.setVisibility(View.GONE);
            vhc.merchant_image.setVisibility(View.VISIBLE);
            vhc.creator_message.setVisibility(View.GONE);
            vhc.merchant_message.setVisibility(View.VISIBLE);
            vhc.merchant_message.setText(messageList.get(position));
            vhc.merchant_time.setText(timeList.get(position));
            // ic_empty is passed as the placeholder drawable for the avatar loaded from coverList.
            CommonUtility.setImagePlaceholder(context, vhc.merchant_image, coverList.get(position), R.drawable.ic_empty);
        } else {
            vhc.creator_card.setVisibility(View.VISIBLE);
            vhc.merchant_card.setVisibility(View.GONE);
            vhc.creator_image.setVisibility(View.VISIBLE);
            vhc.merchant_image.setVisibility(View.GONE);
            vhc.creator_message.setVisibility(View.VISIBLE);
            vhc.merchant_message.setVisibility(View.GONE);
            vhc.creator_time.setText(timeList.get(position));
            vhc.creator_message.setText(messageList.get(position));
            CommonUtility.setImagePlaceholder(context, vhc.creator_image, coverList.get(position), R.drawable.ic_empty);
        }
    }

    @Override
    public int getItemCount() {
        // Only messageList sets the row count, so entries in the other lists beyond its length are
        // never shown.
        return messageList.size();
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        CardView creator_card, merchant_card;
        CircleImageView creator_image, merchant_image;
        TextView creator_message, creator_time, merchant_message, merchant_time;

        public ViewHolderClass(View view) {
            super(view);
            creator_card = view.findViewById(R.id.creator_card);
            merchant_card = view.findViewById(R.id.merchant_card);
            creator_image = view.findViewById(R.id.creator_image);
            merchant_image = view.findViewById(R.id.merchant_image);
            creator_message = view.findViewById(R.id.creator_message);
            merchant_message = view.findViewById(R.id.merchant_message);
            creator_time = view.findViewById(R.id.creator_time);
            merchant_time = view.findViewById(R.id.merchant_time);
        }
    }
}
