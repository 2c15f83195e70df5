/*
 * Binds saved payment cards to a RecyclerView, and each row shows the card brand, the last four
 * digits and a brand icon. In cart mode a tap stores the card as the default through
 * UserPreference and then reports it to the CardGridListener. Outside cart mode this adapter gives
 * rows no tap handler.
 */
package com.zallelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.StripeCard;
import com.soldalix.db.UserPreference;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolderClass> {
    /**
     * Decides whether rows get a tap handler; set once by the constructor.
     */
    boolean isCart = false;
    private final int greyIndex = -1;

    private final CardGridListener listener;
    private List<StripeCard> data;
    private final FragmentActivity mContext;

    public PaymentAdapter(boolean isCart, FragmentActivity mContext, List<StripeCard> data, CardGridListener listener) {
        this.isCart = isCart;
        this.mContext = mContext;
        this.data = data;
        this.listener = listener;
    }

    /**
     * Swaps in a new list reference; RecyclerView redraws only after the caller notifies the
     * adapter.
     */
    public void setData(List<StripeCard> cards) {
        this.data = cards;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_payment, viewGroup, false);
        return new ViewHolderClass(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderClass viewHolder, int i) {
        final StripeCard card = data.get(i);

        // The default card is saved first, and then the listener is told which card was tapped.
        if (isCart)
            viewHolder.root.setOnClickListener(v -> {
                UserPreference.getInstance().setDefaultCard(card);
                listener.onTapView(card);
            });

        viewHolder.card_type.setText(card.getBrand());
        // Only the last four digits are shown; for example, last4 "4242" renders as "**** 4242".
        viewHolder.card_num.setText("**** " + card.getLast4());
        // The brand is lower-cased before matching, so "Visa" and "VISA" both hit "visa". "amex"
        // and "american express" share one icon, and any unlisted or differently spelled brand
        // falls back to the generic card icon.
        switch (card.getBrand().toLowerCase()) {
            case "visa":
                viewHolder.cardImage.setImageResource(R.drawable.ic_visa);
                break;
            case "amex":
            case "american express":
                viewHolder.cardImage.setImageResource(R.drawable.ic_american);
                break;
            case "mastercard":
                viewHolder.cardImage.setImageResource(R.drawable.n_master);
                break;
            case "discover":
                viewHolder.cardImage.setImageResource(R.drawable.ic_discover);
                break;
            case "jcb":
                viewHolder.cardImage.setImageResource(R.drawable.ic_jcb);
                break;
            case "diners club":
                viewHolder.cardImage.setImageResource(R.drawable.ic_dinner);
                break;
            case "unionpay":
                viewHolder.cardImage.setImageResource(R.drawable.ic_unionpay);
                break;
            default:
                viewHolder.cardImage.setImageResource(R.drawable.ic_connect_card_unknown);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        private final RoundedImageView cardImage;
        private final TextView card_num, card_type, delete;
        private final RelativeLayout root;

        /**
         * Fonts are applied once, when the holder is created, since they are the same for every
         * row.
         */
        public ViewHolderClass(View itemView) {
            super(itemView);
            cardImage = itemView.findViewById(R.id.cardImage);
            card_num = itemView.findViewById(R.id.card_num);
            card_type = itemView.findViewById(R.id.card_type);
            delete = itemView.findViewById(R.id.delete);
            root = itemView.findViewById(R.id.root);
            card_type.setTypeface(FontUtility.setMontserratRegular(mContext));
            card_num.setTypeface(FontUtility.setMontserratRegular(mContext));
            delete.setTypeface(FontUtility.setMontserratLight(mContext));
            delete.setOnClickListener(view -> {

            });
        }
    }

    /**
     * Callback for a card tapped in cart mode.
     */
    public interface CardGridListener {
        void onTapView(StripeCard card);
    }
}
