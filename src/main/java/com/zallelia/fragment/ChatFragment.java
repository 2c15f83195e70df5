/*
 * Shows the signed-in user's SendBird group channels as a list, or opens one channel straight away
 * when a channel URL is passed in. The host calls initUI, which finds the views, sets the layout
 * manager and registers a message handler, before setData, which picks between opening a channel
 * and loading the list. getChannels connects as the current user, fetches the channels and fills
 * the adapter with parallel lists of URL, name, picture, last text and relative time, which
 * difference builds. Every incoming message reloads the whole list until onDestroyView removes the
 * handler.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.ChatAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.db.UserPreference;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.PreviousMessageListQuery;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.sendbird.android.UserMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatFragment extends BaseFragment implements View.OnClickListener {
    private TextView title;

    private View mainView;
    private ImageView backIcon;
    private RecyclerView chats;
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext);
    private final boolean isLoading = false;
    /**
     * Replaced with a new instance on each successful list load, not updated in place.
     */
    private ChatAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initUI looks up every child view from it later.
        mainView = inflater.inflate(R.layout.fragment_chat, container, false);
        return mainView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                // Delegates to the activity, so back behaves the same as the system back key.
                mContext.onBackPressed();
                break;
        }
    }

    @Override
    public void setClickListener() {

    }

    @Override
    public void initUI(Bundle bundle) {
        title = mainView.findViewById(R.id.title);
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        backIcon = mainView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        // The layout manager must be set before any adapter is attached, or the list draws
        // nothing.
        chats = mainView.findViewById(R.id.chats);
        chats.setLayoutManager(lm);
        // The handler is registered under a fixed id, so registering again replaces the old one
        // rather than adding a second. Any message in any channel triggers a full reconnect and
        // reload, not an update of just the one row.
        SendBird.addChannelHandler("1unique_handler_channel", new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                getChannels();
            }
        });
    }

    @Override
    public void refreshData(Bundle bundle) {
    }

    @Override
    public void setData(final Bundle bundle) {
        // Three outcomes: a channel URL opens that conversation, and a missing bundle or missing
        // URL shows the list.
        if (bundle != null) {
            if (bundle.getString("channel_url") != null) {
                // The SendBird user id is the stored email with a fixed prefix, the same id
                // getChannels uses.
                SendBird.connect("creator__" + UserPreference.getInstance().getEmail(), new SendBird.ConnectHandler() {
                    @Override
                    public void onConnected(User user, SendBirdException e) {
                        if (e != null) {
                            System.out.println("creator_" + UserPreference.getInstance().getEmail());
                            Toast.makeText(mContext, "Couldn't connect. Retry after sometime.", Toast.LENGTH_SHORT).show();
                            // On a failed connect the list is still requested, and getChannels
                            // makes its own connect attempt.
                            getChannels();
                            System.out.println(e);
                            return;
                        } else {
                            // Runs only after a successful connect, because the channel fetch
                            // needs a live session.
                            GroupChannel.getChannel(bundle.getString("channel_url"), new GroupChannel.GroupChannelGetHandler() {
                                @Override
                                public void onResult(GroupChannel groupChannel, SendBirdException e) {
                                    if (e != null) {
                                        Toast.makeText(mContext, "Couldn't connect. Retry after sometime.", Toast.LENGTH_SHORT).show();
                                        // A bad or inaccessible URL falls back to the channel
                                        // list, so the screen is not left empty.
                                        getChannels();
                                    } else {
                                        ((HomeActivity) mContext).addFragment(new MessageFragment(groupChannel));
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                getChannels();
            }
        } else {
            getChannels();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler is global: left in place it would keep reloading this closed screen.
        SendBird.removeChannelHandler("1unique_handler_channel");
    }

    /**
     * Each call reconnects before querying, so it works whether or not a session is already open.
     */
    public void getChannels() {
        System.out.println("creator__" + UserPreference.getInstance().getEmail());
        SendBird.connect("creator__" + UserPreference.getInstance().getEmail(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {
                    System.out.println("creator_" + UserPreference.getInstance().getEmail());
                    Toast.makeText(mContext, "Couldn't connect. Retry after sometime.", Toast.LENGTH_SHORT).show();
                    System.out.println(e);
                    return;
                }
                // Only the first page from next() is read, so channels past that page never
                // appear.
                GroupChannelListQuery query = GroupChannel.createMyGroupChannelListQuery();
                // Without this, channels with no messages yet would be dropped from the list.
                query.setIncludeEmpty(true);
                query.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
                    @Override
                    public void onResult(List<GroupChannel> list, SendBirdException e) {
                        if (e != null) {
                            Log.e("BaseFragment", "GET CHANNEL ERROR");
                            Toast.makeText(mContext, "Couldn't find channels. Retry after sometime.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.e("BaseFragment", "GET CHANNEL LIST");
                        System.out.println(list);
                        // On an empty result the adapter is left untouched, so whatever was shown
                        // before stays.
                        if (list.size() > 0) {
                            // The five lists line up by index i with the channel list, so row i of
                            // each describes channel i.
                            ArrayList<String> url = new ArrayList<>();
                            ArrayList<String> name = new ArrayList<>();
                            ArrayList<String> msg = new ArrayList<>();
                            ArrayList<String> time = new ArrayList<>();
                            ArrayList<String> image = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                url.add(list.get(i).getUrl());
                                // The display name and picture come from the inviter, or from the
                                // channel's own name and cover when no one invited the user.
                                name.add(list.get(i).getInviter() != null ? list.get(i).getInviter().getNickname() : list.get(i).getName());
                                image.add(list.get(i).getInviter() != null ? list.get(i).getInviter().getProfileUrl() : list.get(i).getCoverUrl());
                                // An empty channel has no last message; a file or admin message has no text.
                                BaseMessage data = list.get(i).getLastMessage();
                                msg.add(data instanceof UserMessage ? ((UserMessage) data).getMessage() : "");
                                time.add(data != null ? difference(data.getCreatedAt()) : "");
                            }
                            // The raw channel list is passed too, which lets the adapter reach the
                            // channel objects behind each row.
                            adapter = new ChatAdapter(list, mContext, url, name, image, time, msg);
                            chats.setAdapter(adapter);
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns a millisecond timestamp into a short label for how long ago it was, using the largest
     * non-zero unit.
     */
    public String difference(long createdAt) {
        // Formatting to whole seconds and parsing back drops the milliseconds from both ends
        // before they are subtracted.
        String dateStart = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(createdAt));
        String dateStop = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis()));
        System.out.println(dateStart);
        System.out.println(dateStop);
        //HH converts hour in 24 hours format (0-23), day calculation
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");


        String res = "";

        try {
            Date d11 = format.parse(dateStart);
            Date d22 = format.parse(dateStop);

            //in milliseconds
            long diff = d22.getTime() - d11.getTime();

            // Splitting 3,725,000 ms gives 5 seconds, 2 minutes, 1 hour and 0 days, which becomes
            // "1 hrs ago".
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            // Days are not reduced, so 90,000,000 ms gives 1 day and the result "1 days ago".
            long diffDays = diff / (24 * 60 * 60 * 1000);

            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");
            // A timestamp in the future gives a negative diff, every check fails, and the label is
            // "Just Now".
            if (diffDays > 0) {
                res = diffDays + " days ago";
            } else {
                // The modulo above keeps hours below 24 and minutes below 60, so the upper bounds
                // here always hold.
                if (diffHours > 0 && diffHours < 24) {
                    res = diffHours + " hrs ago";
                } else {
                    if (diffMinutes > 0 && diffMinutes < 60) {
                        res = diffMinutes + " mins ago";
                    } else {
                        if (diffSeconds > 0) {
                            res = diffSeconds + " secs ago";
                        } else {
                            res = "Just Now";
                        }
                    }
                }
            }
            return res;

        } catch (Exception ee) {
            ee.printStackTrace();
            // A parse failure is reported the same as a fresh message.
            return "Just Now";
        }
    }


    /**
     * Connects, lists the channels, then loads up to 30 earlier messages for each one and prints
     * the text, sender nickname and picture URL of each user message. Nothing is passed to the UI.
     */
    public void sendbird() {
        SendBird.connect("creator__" + UserPreference.getInstance().getEmail(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {
                    System.out.println("creator_" + UserPreference.getInstance().getEmail());
                    Log.e("BaseFragment", "CONNECT ERROR");
                    System.out.println(e);
                    return;
                }
                GroupChannelListQuery query = GroupChannel.createMyGroupChannelListQuery();
                query.setIncludeEmpty(true);
                query.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
                    @Override
                    public void onResult(List<GroupChannel> list, SendBirdException e) {
                        if (e != null) {
                            Log.e("BaseFragment", "GET CHANNEL ERROR");
                            System.out.println(e);
                            return;
                        }
                        Log.e("BaseFragment", "GET CHANNEL LIST");
                        System.out.println(list);
                        for (int i = 0; i < list.size(); i++) {
                            System.out.println(list.get(i).getUrl());
                            System.out.println(list.get(i).getName());
                            System.out.println(list.get(i).getCoverUrl());
                            // One query is started for each channel, and the replies come back in
                            // no fixed order.
                            list.get(i).createPreviousMessageListQuery().load(30, true, new PreviousMessageListQuery.MessageListQueryResult() {
                                @Override
                                public void onResult(List<BaseMessage> list, SendBirdException e) {
                                    if (e != null) {
                                        return;
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        // File and admin messages have no text or sender to print,
                                        // so they are skipped.
                                        if (!(list.get(i) instanceof UserMessage)) continue;
                                        UserMessage message = (UserMessage) list.get(i);
                                        System.out.println(message.getMessage());
                                        System.out.println(message.getSender().getNickname());
                                        System.out.println(message.getSender().getProfileUrl());
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
