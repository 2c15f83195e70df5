/*
 * Binds a list of Address items to rows that show the name, phone and postal lines, with buttons
 * to delete an address or make it the default. Each button builds a JSON body holding the row's
 * address id and calls the matching AllApi endpoint through RxJava. The request runs on the io
 * scheduler and the reply is handled on the main thread. A successful delete is reported to
 * ListAdapterListener.onDelete, while a successful default change makes AddressFragment reload its
 * list. In cart mode a tap on the row hands the address to onTapView.
 */
package com.zallelia.adapter;

import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.fragment.AddressFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Address;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolderClass> {

    final FragmentActivity mContext;
    /**
     * When true, rows become tappable so the owner can pick an address.
     */
    private final Boolean isCart;
    private final int greyIndex = -1;
    private List<Address> data;
    final AddressFragment addressFragment;
    final ListAdapterListener listAdapterListener;
    /**
     * The service is built from the shared Retrofit instance when the adapter is created, and both
     * button handlers send their requests through it.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    /**
     * Collects the subscription of every delete and default request started from any row.
     */
    private final CompositeDisposable disposables;

    public AddressAdapter(Boolean isCart, FragmentActivity mContext, List<Address> data, AddressFragment addressFragment, ListAdapterListener listAdapterListener) {
        this.isCart = isCart;
        this.listAdapterListener = listAdapterListener;
        this.mContext = mContext;
        this.data = data;
        this.addressFragment = addressFragment;
        this.disposables = new CompositeDisposable();
    }

    /**
     * Only swaps the list reference; the RecyclerView shows the new items after the caller
     * triggers a notify call.
     */
    public void setData(List<Address> data) {
        this.data = data;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderClass(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_address, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderClass holder, int position) {
        final Address address = data.get(position);
        // The id is captured here, so each click handler sends the id of the address bound to this
        // row at bind time.
        final String addressID = address.getAddressID();
        holder.deleteBtn.setOnClickListener(v -> {
            Map<String, Object> jsonParams = new ArrayMap<>();
            jsonParams.put("address_id", addressID);
            // The body is a JSON object with the single key address_id, sent as UTF-8 JSON.
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    (new JSONObject(jsonParams)).toString());
            Observable<RetrofitResponse> observable = allApi.removeAddress(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // On success this shows a toast and leaves the refresh to the listener; errors are
            // only logged, with no message to the user.
            disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
                @Override
                public void accept(RetrofitResponse retrofitResponse) throws Exception {
                    Toast.makeText(mContext, "Address Deleted", Toast.LENGTH_SHORT).show();
                    listAdapterListener.onDelete();
                }
            }, throwable -> Log.e("Error!", "AddressAdapter 1" + throwable.getLocalizedMessage())));
        });
        holder.mainBtn.setOnClickListener(v -> {
            Map<String, Object> jsonParams = new ArrayMap<>();
            jsonParams.put("address_id", addressID);
            // Setting main to 1 asks the server to make this address the default, matching the
            // getMain() == 1 check below.
            jsonParams.put("main", 1);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    (new JSONObject(jsonParams)).toString());
            Observable<RetrofitResponse> observable = allApi.updateMain(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
                @Override
                public void accept(RetrofitResponse retrofitResponse) throws Exception {
                    Toast.makeText(mContext, "Default Address Updated", Toast.LENGTH_SHORT).show();
                    // Reloads the whole list through the fragment, so the old default row loses
                    // its label and the new one gains it.
                    addressFragment.getAddressList();
                }
            }, throwable -> Log.e("Error!", "AddressAdapter 2" + throwable.getLocalizedMessage())));
        });

        // Outside cart mode no row listener is set here.
        if (isCart) {
            holder.root.setOnClickListener(v -> {
                listAdapterListener.onTapView(address);
            });
        }

        // Both branches set both views because holders are recycled, and a row that last showed a
        // default address would otherwise keep its label. The default row hides mainBtn because
        // that address is already the default.
        if (address.getAddress().getMain() == 1) {
            holder.defaultAddress.setVisibility(View.VISIBLE);
            holder.mainBtn.setVisibility(View.GONE);
        } else {
            holder.defaultAddress.setVisibility(View.GONE);
            holder.mainBtn.setVisibility(View.VISIBLE);
        }

        String first_name = address.getAddress().getFirst_name();
        String last_name = address.getAddress().getLast_name();
        String line1 = address.getAddress().getPhone();
        String line2 = address.getAddress().getLine1();
        String line3 = address.getAddress().getLine2();
        String line4 = address.getAddress().getCity();
        String line5 = address.getAddress().getState();
        String line6 = address.getAddress().getProvince_code();
        String line7 = address.getAddress().getCountry();
        String line8 = address.getAddress().getCountry_code();
        String line9 = address.getAddress().getZip();

        holder.name.setText(first_name + " " + last_name);
        holder.line1.setText(line1);
        holder.line2.setText(line2 + ", " + line3);
        // Parts are joined by plain concatenation, so a null part prints as "null"; for example,
        // city Springfield, state IL and province code 17 give "Springfield, IL 17".
        holder.line3.setText(line4 + ", " + line5 + " " + line6);
        // Country, country code and zip, so Canada, CA and 12345 give "Canada CA, 12345".
        holder.line4.setText(line7 + " " + line8 + ", " + line9);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Callbacks to the owner: onTapView fires on row taps in cart mode, and onDelete fires after
     * the server confirms a deletion.
     */
    public interface ListAdapterListener {
        void onTapView(Address address);

        void onDelete();
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        ImageView editBtn;
        ImageView deleteBtn;
        ImageView mainBtn;
        TextView line4;
        TextView line3;
        TextView line2;
        TextView line1;
        TextView name;
        RelativeLayout root;
        TextView defaultAddress;

        /**
         * Looks up the views and sets the fonts once per holder so binding does not repeat that
         * work; the edit button is always hidden in this list.
         */
        public ViewHolderClass(View itemView) {
            super(itemView);

            editBtn = itemView.findViewById(R.id.editBtn);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);
            mainBtn = itemView.findViewById(R.id.mainBtn);

            line4 = itemView.findViewById(R.id.line4);
            line3 = itemView.findViewById(R.id.line3);
            line2 = itemView.findViewById(R.id.line2);
            line1 = itemView.findViewById(R.id.line1);
            name = itemView.findViewById(R.id.name);

            root = itemView.findViewById(R.id.root);
            defaultAddress = itemView.findViewById(R.id.default_address);

            name.setTypeface(FontUtility.setMontserratRegular(mContext));
            line1.setTypeface(FontUtility.setMontserratLight(mContext));
            line2.setTypeface(FontUtility.setMontserratLight(mContext));
            line3.setTypeface(FontUtility.setMontserratLight(mContext));
            line4.setTypeface(FontUtility.setMontserratLight(mContext));

            editBtn.setVisibility(View.GONE);
        }
    }
}
