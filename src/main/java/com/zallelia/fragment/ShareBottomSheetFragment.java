/*
 * Shows a bottom sheet that lists share targets for one post and reports the tapped target to a
 * listener fragment. newInstance stores the title, the items and the post, as Gson JSON, in the
 * arguments, and sets the listener as the target fragment. onAttach reads them back, onCreateView
 * shows the title, and onViewCreated builds the list and the close button. A tap on an item passes
 * its string and the post to the listener, then dismisses the sheet.
 */
package com.zallelia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.adapter.ShareSocialMediaListAdapter;
import com.soldalix.bean.Zallelia;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

public class ShareBottomSheetFragment extends BottomSheetDialogFragment implements ShareSocialMediaListAdapter.ClickListener {
    public static final String TAG = "ShareBottomSheetFragment";
    /**
     * Each sheet reads these from its arguments and its target fragment when it attaches, so a
     * sheet that the system re-creates has them too.
     */
    private ItemClickListener mListener;
    private String title;
    private Zallelia zalleliaPost;
    private String[] shareItems;
    private RecyclerView recyclerView;
    private ImageView closeButton;

    /**
     * Keeps the title, post and share items in the arguments, and the listener, a fragment, as
     * the target fragment.
     */
    public static ShareBottomSheetFragment newInstance(String title, Zallelia item, String[] shareItems, ItemClickListener listener) {
        Bundle args = new Bundle();
        // A Bundle holds strings, so the post goes in as JSON. onAttach parses it into a new
        // Zallelia, so the listener receives that parsed object, not the one passed here.
        args.putString("zalleliaPost", new Gson().toJson(item));
        args.putStringArray("shareItems", shareItems);
        args.putString("title", title);
        ShareBottomSheetFragment fragment = new ShareBottomSheetFragment();
        fragment.setArguments(args);
        // The listener must be a Fragment, or this cast throws ClassCastException.
        fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_bottom_sheet, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.socialItemRecyclerView);
        closeButton = view.findViewById(R.id.close);

        setupRecyclerView();
        setupCloseButton();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        String headerTitle = getResources().getString(R.string.share_media_title);
        // The adapter gets the share items read in onAttach, a header taken from string resources,
        // and this sheet as its click listener.
        ShareSocialMediaListAdapter adapter = new ShareSocialMediaListAdapter(getContext(), headerTitle, shareItems, this);
        recyclerView.setAdapter(adapter);

    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBottomSheetFragment.this.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments must be present, as newInstance sets them, or getArguments() here returns null
        // and the call throws.
        zalleliaPost = new Gson().fromJson(getArguments().getString("zalleliaPost"), Zallelia.class);
        shareItems = getArguments().getStringArray("shareItems");
        mListener = (ItemClickListener) getTargetFragment();
        title = getArguments().getString("title");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the listener isn't held after detach.
        mListener = null;
    }

    @Override
    public void onItemClick(String social) {
        // Forwards the tapped item with the post parsed in onAttach, then closes the sheet.
        mListener.onItemClick(social, zalleliaPost);
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    public interface ItemClickListener {
        void onItemClick(String item, Zallelia zallelia);
    }
}
