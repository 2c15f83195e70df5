/*
 * Shows a list of category chips and picks one of two layouts for each row from its Category's
 * selected flag. Each row shows the category name, and a tap passes the row's current layout
 * position to ClickListener. The adapter does not change any selection itself, so a new look needs
 * a changed flag and a notify call. The context must be an Activity, because each holder casts it
 * to load the chip font.
 */
package com.zallelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.FontUtility;
import com.soldalix.model.Category;

import java.util.List;

public class CategorySearchListAdapter extends RecyclerView.Adapter<CategorySearchListAdapter.CategorySearchListViewHolder> {
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder to choose the
     * layout.
     */
    private final int UNSELECTED = 0;
    private final int SELECTED = 1;
    Context context;
    List<Category> searchItems;
    ClickListener clickListener;

    public CategorySearchListAdapter(Context context, List<Category> searchItems, ClickListener clickListener) {
        this.context = context;
        this.searchItems = searchItems;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CategorySearchListAdapter.CategorySearchListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        CategorySearchListViewHolder viewHolder=null;
        // Both layouts use the same holder class, so each must contain a chipTextView.
        if (viewType == SELECTED){
            View selectedItemRow = inflater.inflate(R.layout.category_search_list_selected_item, parent, false);
            viewHolder = new CategorySearchListViewHolder(selectedItemRow);
        }
        else
        {
            View unselectedItemRow = inflater.inflate(R.layout.category_search_list_item, parent, false);
            viewHolder = new CategorySearchListViewHolder(unselectedItemRow);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategorySearchListAdapter.CategorySearchListViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the flag each time it is asked for. If a flag is flipped, the row
        // keeps its old layout until the adapter is notified and the row is rebound.
        if (!searchItems.get(position).isSelected()) {
            return UNSELECTED;
        } else {
            return SELECTED;
        }
    }

    public int getItemCount() {
        return this.searchItems.size();
    }

    class CategorySearchListViewHolder extends RecyclerView.ViewHolder {
        TextView chip;

        public CategorySearchListViewHolder(View view) {
            super(view);
            chip = view.findViewById(R.id.chipTextView);
            // The cast fails unless the adapter was built with an Activity as its context.
            chip.setTypeface(FontUtility.setMontserratRegular((Activity) context));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, not at bind, so the listener set once per
                    // holder stays right after the holder is rebound to another row.
                    clickListener.onItemClick(CategorySearchListViewHolder.this.getLayoutPosition());
                }
            });
        }

        private void bind(int position) {
            Category category = searchItems.get(position);
            // The tag holds the category name, the same string as the chip text.
            chip.setTag(category.getName());
            chip.setText(category.getName());
        }
    }


    public interface ClickListener {
        void onItemClick(int position);
    }
}
