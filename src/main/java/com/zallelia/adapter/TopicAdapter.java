/*
 * Shows a list of topic keys as rows, each with a label and an icon picked from the key, and lets
 * the user tap a row to switch it between a grey unselected look and a teal selected look with a
 * tick. onCreateViewHolder inflates the row layout, MyViewHolder looks its views up once, and
 * onBindViewHolder sets the font, the tap handler, the label and the icon for each position. The
 * selected state is kept only in each row's background drawable, not in the list.
 */
package com.zallelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.FontUtility;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.MyViewHolder> {

    /**
     * Raw topic keys, matched exactly and case-sensitively in onBindViewHolder; getItemCount
     * returns its size.
     */
    List<String> list;
    /**
     * Must be a HomeActivity, because onBindViewHolder casts it for the font lookup and would
     * throw ClassCastException otherwise.
     */
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView image,circle1,tick1;
        LinearLayout root;
        TextView text;

        public MyViewHolder(View view) {
            super(view);
            root= view.findViewById(R.id.root);
            image=view.findViewById(R.id.image);
            circle1=view.findViewById(R.id.circle1);
            tick1=view.findViewById(R.id.tick1);
            text=view.findViewById(R.id.text);

        }
    }

    public TopicAdapter(List<String> list, Context context) {
        this.list=list;
        this.context=context;
    }

    @Override
    public TopicAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_topic, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {


        // The cast to HomeActivity means this adapter only works inside that activity.
        holder.text.setTypeface(FontUtility.setMontserratRegular((HomeActivity)context));

        // Toggle between the selected and unselected look of the topic
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two drawables loaded from the same resource share one ConstantState, so this
                // checks whether the row now shows the grey fill. Any other background takes the
                // else branch and becomes grey, so a tap on a row with neither look marks it
                // unselected.
                if(holder.root.getBackground().getConstantState()==context.getResources().getDrawable(R.drawable.ic_shape_grey_16_fill).getConstantState())
                {
                    holder.root.setBackground(context.getResources().getDrawable(R.drawable.ic_shape_teal_16_stroke_grey_fill));
                    holder.circle1.setVisibility(View.GONE);
                    holder.tick1.setVisibility(View.VISIBLE);

                }
                else {
                    holder.circle1.setVisibility(View.VISIBLE);
                    holder.tick1.setVisibility(View.GONE);
                    holder.root.setBackground(context.getResources().getDrawable(R.drawable.ic_shape_grey_16_fill));
                }
            }
        });
        // A Java switch on a null String throws NullPointerException, so list entries must be
        // non-null. Matching is exact: "Sport" with a capital S misses the "sport" case and lands
        // in default.
        switch (list.get(position)) {
            case "photography":
                holder.text.setText("Photography");
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_photo));
                break;
            case "fashion":
                holder.text.setText("Fashion");
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fashion));
                break;
            case "cinema":
                holder.text.setText("Cinema");
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cinema));
                break;
            case "design":
                holder.text.setText("Design");
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_design));
                break;
            case "technology":
                holder.text.setText("Technology");
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tech));
                break;
            case "sport":
                holder.text.setText("Sport");
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sport));
                break;
            // Any unknown key is labelled "Misc" and reuses the technology icon.
            default:
                holder.text.setText("Misc");
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tech));
                break;
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
