package com.zallelia.ui.collection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * <p>This is the Fragment class that will "host" the Bottom Sheet menu.</p>
 * <p>It shows the given action labels in a list and reports the selected one to its listener.</p>
 */
public class ActionBottomSheetFragment extends BottomSheetDialogFragment implements ActionBottomSheetListAdapter.ClickListener {

    // Create a Fragment TAG, which is just for debugging and identifying this fragment.
    public static final String TAG = "ShareBottomSheetFragment";

    /**
     * Held statically because newInstance stores it before the fragment exists, so every instance
     * shows whichever array the latest newInstance call stored.
     */
    private static String[] shareItems;
    private RecyclerView recyclerView;

    /**
     * <p>Creates a new instance of this Fragment.</p>
     *
     * @param columns A list of Strings to display in the Bottom Sheet's list.
     * @return BottomSheetFragment The menu Fragment to show for Bottom Sheet interactions.
     */
    public static ActionBottomSheetFragment newInstance(String title, String[] columns, ItemClickListener listener) {
        // Both statics are overwritten on each call, so newInstance must run before each show for
        // the right items and listener to be used.
        shareItems = columns;
        mListener = listener;

        return new ActionBottomSheetFragment();
    }

    private static ItemClickListener mListener;

    /**
     * <p>Reports the selected item back to the host.</p>
     */
    public interface ItemClickListener {
        public void onItemClick(String item);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The list header comes from this string resource, not from the title passed to
        // newInstance.
        String title = getResources().getString(R.string.share_media_title);
        ActionBottomSheetListAdapter adapter = new ActionBottomSheetListAdapter(getActivity(), title, shareItems, this);
        recyclerView.setAdapter(adapter);
    }

    // Override methods to track activity lifecycle
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the static listener once the sheet is detached so the host is not kept through
        // it; the next newInstance call sets it again.
        mListener = null;
    }

    @Override
    public void onItemClick(String item) {
        // The host is told first, and the sheet closes only after the host has handled the choice.
        // A sheet the system re-created has no host (the old one's onDetach cleared it) and only
        // closes.
        if (mListener != null) mListener.onItemClick(item);
        this.dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
