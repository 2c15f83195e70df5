/*
 * Shows chat channels, one row each, from a GroupChannel list and from parallel string lists of
 * names, covers, times and last messages, all read at the same position. The row count comes from
 * messageList, so every list read in a bind must have at least that many entries. A bind sets the
 * group name, cover, time, message and unread badge. A tap on the row opens a MessageFragment for
 * that channel through HomeActivity.
 */
package com.zallelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.MessageFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.sendbird.android.GroupChannel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolderClass>{

    /**
     * These parallel lists are indexed by adapter position; entry i of each list belongs to
     * channel i of channelList.
     */
    private final ArrayList<String> urlList;
    private final ArrayList<String> nameList;
    private final ArrayList<String> timeList;
    private final ArrayList<String> messageList;
    private final List<GroupChannel> channelList;
    private final ArrayList<String> coverList;

    private final LayoutInflater mInflater;
    private final FragmentActivity context;
    final String TAG = "ChatAdapter";

    /**
     * The lists are kept as passed in. A change the caller makes to them shows only once the
     * adapter is notified, and the lists must still line up by index.
     */
    public ChatAdapter(List<GroupChannel> channelList, FragmentActivity context, ArrayList<String> urlList, ArrayList<String> nameList, ArrayList<String> coverList, ArrayList<String> timeList, ArrayList<String> messageList){
        this.urlList = urlList;
        this.nameList = nameList;
        this.timeList = timeList;
        this.messageList = messageList;
        this.channelList = channelList;
        this.coverList = coverList;
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat,parent,false);
        return new ViewHolderClass(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderClass holder, final int position) {
        // position is captured here, and the channel is read from channelList when the row is
        // tapped. context must be a HomeActivity for the cast.
        holder.parent.setOnClickListener(view -> {
            ((HomeActivity)context).addFragment(new MessageFragment(channelList.get(position)));
        });

        // Loads the cover at coverList[position] into the round image, with ic_empty as its
        // placeholder.
        CommonUtility.setImagePlaceholder(context, holder.image, coverList.get(position), R.drawable.ic_empty);

        // Fonts are set on every bind, since the holder constructor does not set them.
        holder.group.setTypeface(FontUtility.setMontserratBold(context));
        holder.group.setText(nameList.get(position));
        holder.unread.setTypeface(FontUtility.setMontserratLight(context));
        holder.time.setTypeface(FontUtility.setMontserratLight(context));
        holder.message.setTypeface(FontUtility.setMontserratRegular(context));
        holder.time.setText(timeList.get(position));
        holder.message.setText(messageList.get(position));

        // A count of zero or less hides the badge; any other count shows it, also on a row
        // recycled from a channel without unread messages.
        if (channelList.get(position).getUnreadMessageCount() <= 0)
            holder.unread.setVisibility(View.GONE);
        else
            holder.unread.setVisibility(View.VISIBLE);

        // The count text is set even when the badge is hidden, so showing it later needs no extra
        // step.
        holder.unread.setText("" +channelList.get(position).getUnreadMessageCount());

    }

    @Override
    public int getItemCount() {
        // Only messageList sets the count. If another list is shorter, the bind fails with an
        // index error at that position.
        return messageList.size();
    }



    /**
     * Holds the views of one chat row, looked up once when the holder is made.
     */
    public class ViewHolderClass extends RecyclerView.ViewHolder  {

        TextView group,message,time,unread;
        CircleImageView image;
        RelativeLayout parent;

        public ViewHolderClass(View view) {
            super(view);
            group = view.findViewById(R.id.groupname);
            message = view.findViewById(R.id.message);
            time = view.findViewById(R.id.time);
            unread = view.findViewById(R.id.unread);
            image = view.findViewById(R.id.image);
            parent = view.findViewById(R.id.parent);
        }

    }

}
