/*
 * Lets the user pick topics of interest, save them, and then move on to suggested users. setData
 * starts two requests: one loads every interest and then the user's profile, so interests the user
 * already holds are marked added; the other fetches page 0 of user trends into userList. Taps in
 * the adapter add or remove ids in user_interests. Tapping Next posts user_interests and opens
 * FollowUserFragment with userList and the newuser flag, but only when the post succeeds.
 * interestsAdapter is built in initUI and must exist before the profile response arrives.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.InterestsAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Interest;
import com.soldalix.bean.User;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.FeaturedTabApiRes;
import com.soldalix.service.res.MyProfileRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.RetrofitResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class FollowTopicFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "FollowTopicFragment";
    private View mainView;
    private RecyclerView recycler_view;
    private InterestsAdapter interestsAdapter;
    private ArrayList<String> arrayList;
    private TextView title, description ,nextText;
    private CardView next;

    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi =  retrofitUtils.create(AllApi.class);
    private CompositeDisposable disposables;
    private List<Interest> interests;
    /**
     * Filled by the user trends request in setData and handed to FollowUserFragment as the same
     * list object, so users that arrive after Next still land in the list that fragment holds.
     */
    private  List<User> userList;
    /**
     * Ids of the chosen interests, in the order they were picked; the profile response clears and
     * refills it, so taps made before that response arrives are dropped.
     */
    private List<String> user_interests=new ArrayList<>();

    private int count=0;
    private boolean nsh=true;
    /**
     * Only passed on to FollowUserFragment, where it chooses the screen that follows.
     */
    private boolean newuser = false;

    public FollowTopicFragment() {
        interests = new ArrayList<>();
        arrayList = new ArrayList<>();
        userList = new ArrayList<>();
    }

    public FollowTopicFragment(boolean newuser) {
        interests = new ArrayList<>();
        arrayList = new ArrayList<>();
        userList = new ArrayList<>();
        this.newuser = newuser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView =  inflater.inflate(R.layout.fragment_onboarding_topic, container, false);
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }


    @Override
    public void initUI(Bundle savedInstanceState) {
        recycler_view = mainView.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
        // The callback gets the row position and its new state; a select appends the id, so a
        // select reported twice without a deselect in between leaves two copies of it.
        interestsAdapter = new InterestsAdapter(mContext, interests, (position, selected) -> {
            if (selected) {
                System.out.println(interests.get(position).getName());
                System.out.println(interests.get(position).getId());
                user_interests.add(interests.get(position).getId());
            }
            else{
                // remove(Object) drops only the first equal id; an id not in the list leaves the
                // list unchanged.
                user_interests.remove(interests.get(position).getId());
            }

        });
        recycler_view.setAdapter(interestsAdapter);

        title=mainView.findViewById(R.id.title);
        description=mainView.findViewById(R.id.description);
        nextText=mainView.findViewById(R.id.nextText);
        next=mainView.findViewById(R.id.next);



    }

    @Override
    public void setClickListener() {
        next.setOnClickListener(this);
    }

    @Override
    public void setData(Bundle savedInstanceState) {

        title.setTypeface(FontUtility.setMontserratBold(mContext));
        description.setTypeface(FontUtility.setMontserratRegular(mContext));
        nextText.setTypeface(FontUtility.setMontserratRegular(mContext));
        getInterests();

        // Page 0 of user trends is fetched in advance here; a null users list leaves userList as
        // it was, and an error is only logged.
        Observable<FeaturedTabApiRes> request = allApi.getUserTrends(String.valueOf(0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(request.subscribe(
                response -> {
                    List<User> users = response.getUsers();
                    if(users != null)
                    {
                        userList.addAll(users);
                    }


                },
                throwable -> Log.e("Error!", TAG+" 1" + throwable.getLocalizedMessage())
        ));


    }

    /**
     * The profile request is started only inside the interest response, so the marking loop always
     * runs against the freshly loaded interest list.
     */
    private void getInterests() {
        Observable<List<Interest>> request2 = allApi.getInterest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(request2.subscribe(
                response -> {
                    // Clearing first means a repeated call replaces the list instead of doubling
                    // it.
                    interests.clear();
                    interests.addAll(response);

                    Observable<MyProfileRes> request3 = allApi.getUserProfile(UserPreference.getInstance().getUserID())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    disposables.add(request3.subscribe(
                            response2 -> {
                                user_interests.clear();
                                user_interests.addAll(response2.getUserInformation().getInterests());
                                System.out.println(user_interests);


                                // Marking only ever sets added to true; an interest already marked
                                // stays marked even if the profile no longer lists it.
                                for (Interest obj : interests) {
                                       if(user_interests.contains(obj.getId()))
                                       {
                                           obj.setAdded(true);
                                       }
                                }
                                interestsAdapter.notifyDataSetChanged();
                            },
                            throwable -> Log.e("Error!", "DiscoverFragment 2" + throwable.getLocalizedMessage())));

                },
                throwable -> Log.e("Error!", TAG+" 2" + throwable.getLocalizedMessage())
        ));
    }

    private void updateInterest() {
        Map<String , String > map = new ArrayMap<>();

        // The list goes out as its toString text under the key interests, so ids 3 and 7 are sent
        // as the single string "[3, 7]".
        map.put("interests", user_interests.toString());

        System.out.println(user_interests.toString());


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(map).
                toString());


        Observable<RetrofitResponse> request = allApi.updateInterest(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Navigation happens only on a successful update; on an error the screen stays and the
        // failure is only logged.
        disposables.add(request.subscribe(
                response -> {

                  ((HomeActivity) mContext).addFragment(new FollowUserFragment(userList,newuser));

                },
                throwable -> Log.e("Error!", TAG+" 3" + throwable.getLocalizedMessage())
        ));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                updateInterest();
                break;


        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }


}
