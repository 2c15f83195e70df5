/*
 * Shows a selectable list of interests, each with a name, an image and a circle or tick marker.
 * The selected state is kept on each Interest object through isAdded and setAdded, so it survives
 * recycling and the caller can read it back from its own list. A tap flips that state, swaps the
 * marker and reports the row's position and new state to the listener.
 */
package com.zallelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Interest;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import retrofit2.Retrofit;

public class InterestsAdapter extends RecyclerView.Adapter<InterestsAdapter.ViewHolderClass> {
    final String TAG = "InterestsAdapter";
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private final FragmentActivity mContext;
    private final List<Interest> data;
    private final ListAdapterListener mListener;
    private final CompositeDisposable disposables;

    public InterestsAdapter(FragmentActivity mContext, List<Interest> data, ListAdapterListener mListener) {
        this.mContext = mContext;
        this.data = data;
        this.mListener = mListener;
        disposables = new CompositeDisposable();
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderClass(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_interest, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderClass vhc, int position) {
        Interest ob = data.get(position);
        vhc.category.setText(ob.getName());
        // ic_null is passed as the placeholder drawable for this image load.
        CommonUtility.setImagePlaceholder(mContext, vhc.image, ob.getImage_url(), R.drawable.ic_null);
        // The marker is set from the model on every bind because a reused holder still shows the
        // marker of its previous row.
        if (ob.isAdded()) {
            vhc.circle.setVisibility(View.GONE);
            vhc.tick.setVisibility(View.VISIBLE);
        } else {
            vhc.circle.setVisibility(View.VISIBLE);
            vhc.tick.setVisibility(View.GONE);
        }
        vhc.parent.setOnClickListener(view -> {
            // The visible circle stands for "not added", so the tap decides the new state from the
            // view, which the bind above keeps in step with ob.isAdded().
            if (vhc.circle.getVisibility() == View.VISIBLE) {
                // The listener is called before the model and the views change. The position is
                // the one captured when this row was bound.
                mListener.onTapView(position, true);
                ob.setAdded(true);
                vhc.circle.setVisibility(View.GONE);
                vhc.tick.setVisibility(View.VISIBLE);
            } else {
                mListener.onTapView(position, false);
                ob.setAdded(false);
                vhc.circle.setVisibility(View.VISIBLE);
                vhc.tick.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        private final CardView parent;
        private final CircleImageView circle;
        private final TextView category;
        private final ImageView tick;
        private final ImageView image;


        public ViewHolderClass(View view) {
            super(view);
            parent = view.findViewById(R.id.parent);
            category = view.findViewById(R.id.category);
            circle = view.findViewById(R.id.circle);
            tick = view.findViewById(R.id.tick);
            image = view.findViewById(R.id.image);

            // The font is set once when the holder is created because it is the same for every
            // row.
            category.setTypeface(FontUtility.setMontserratRegular(mContext));
        }
    }

    public interface ListAdapterListener {
        /**
         * isSelect is true when the tap added the interest and false when it removed it.
         */
        void onTapView(int position, boolean isSelect);
    }
}
