/*
 * Shows the action labels of a bottom sheet as a vertical list of text rows and passes the label
 * of a tapped row to a ClickListener. Each holder sets its font and click handler once when
 * created, while bind fills the text for each position. Clicks read the label from the same array
 * by position, so the array must stay unchanged while the list is shown.
 */
package com.zallelia.ui.collection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.FontUtility;

public class ActionBottomSheetListAdapter extends RecyclerView.Adapter<ActionBottomSheetListAdapter.ActionBottomSheetListViewHolder> {
    FragmentActivity context;
    String title;
    String[] shareItems;
    ActionBottomSheetListAdapter.ClickListener clickListener;

    public ActionBottomSheetListAdapter(FragmentActivity context, String title, String[] shareItems, ActionBottomSheetListAdapter.ClickListener clickListener) {
        this.context = context;
        this.title = title;
        this.shareItems = shareItems;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ActionBottomSheetListAdapter.ActionBottomSheetListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_bottom_sheet_list_item, parent, false);
        return new ActionBottomSheetListAdapter.ActionBottomSheetListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ActionBottomSheetListViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null label array would throw here; ActionBottomSheetFragment passes the array it
        // stored in newInstance.
        return shareItems.length;
    }

    class ActionBottomSheetListViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View divider;

        public ActionBottomSheetListViewHolder(@NonNull View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.divider);
            textView = itemView.findViewById(R.id.itemTextView);
            // The font is set once per holder because RecyclerView reuses holders for other
            // positions.
            textView.setTypeface(FontUtility.setMontserratLight(context));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a reused holder reports the label it
                    // currently shows rather than the one it was created for.
                    int pos = getLayoutPosition();
                    clickListener.onItemClick(shareItems[pos]);
                }
            });
        }

        private void bind(int position) {
            String item = shareItems[position];
            textView.setTag(item);
            textView.setText(item);

            // Only the first row hides its divider, and only index 3, the fourth row, gets the
            // delete colour.
            if(position == 0) divider.setVisibility(View.GONE);
            if(position == 3) {
                textView.setTextColor(context.getResources().getColor(R.color.deleteColor));
            }
        }
    }

    /**
     * ActionBottomSheetFragment implements this to forward the label to its host and then dismiss
     * itself.
     */
    public interface ClickListener {
        void onItemClick(String item);
    }
}
