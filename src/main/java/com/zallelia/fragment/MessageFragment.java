/*
 * Shows one chat conversation from a SendBird group channel and lets the user send text into it.
 * The channel comes from the constructor or, after re-creation, from the serialized bytes in the
 * arguments, and initUI restores it before the first load. getMessages and sendMessage each
 * connect to SendBird with an id built from the stored email and then act on groupChannel. A
 * successful send, and any message reported to the global channel handler, calls getMessages
 * again, which rebuilds the whole list adapter. The handler registered in initUI is removed in
 * onDestroyView, so the two must stay paired.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.adapter.MessageAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.CommonUtility;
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
import com.sendbird.android.UserMessageParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageFragment extends BaseFragment implements View.OnKeyListener,View.OnClickListener {
    private final boolean isLoading = true;
    /**
     * Layout manager for the message list; it is attached once in initUI, and each reload only
     * swaps the adapter under it.
     */
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext);
    private View mainView;
    private CircleImageView image;
    private TextView username;
    private MessageAdapter adapter;
    private RecyclerView messagesView;
    private EditText editText;
    private ImageView backIcon;
    /**
     * Set by the one-argument constructor. It is null when the screen comes back through the empty
     * constructor, until initUI rebuilds it from the arguments; every SendBird call below
     * dereferences it.
     */
    private GroupChannel groupChannel;
    private ImageButton sendBtn;

    /**
     * Used when the system re-creates the screen; it leaves groupChannel null, so initUI relies on
     * the "channel" bytes that the other constructor put in the arguments.
     */
    public MessageFragment() {
    }

    /**
     * Keeps the channel in the arguments too, so a screen that the system re-creates through the
     * no-argument constructor gets it back in initUI.
     */
    public MessageFragment(GroupChannel groupChannel) {
        this.groupChannel = groupChannel;
        Bundle args = new Bundle();
        args.putByteArray("channel", groupChannel.serialize());
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_message,container,false);
        return mainView;
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is routed here; the send button uses its own lambda set in initUI.
        switch (view.getId()){
            case R.id.backIcon:{
                mContext.onBackPressed();
            }
            break;
        }
    }
    @Override
    public void setClickListener() {

    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        editText = mainView.findViewById(R.id.editText);
        editText.setTypeface(FontUtility.setMontserratRegular(mContext));
        sendBtn = mainView.findViewById(R.id.sendBtn);
        // Sends before hiding the keyboard; onKey runs the same two steps in the other order.
        sendBtn.setOnClickListener(v -> {
            sendMessage();
            CommonUtility.hideSoftKeyboard(getActivity());
        });
        // Enter on the input is handled by onKey, which sends and consumes the key.
        editText.setOnKeyListener(this);
        backIcon = mainView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        image = mainView.findViewById(R.id.image);
        username = mainView.findViewById(R.id.username);
        username.setTypeface(FontUtility.setMontserratBold(mContext));
        messagesView = mainView.findViewById(R.id.messages);
        messagesView.setLayoutManager(lm);
        // On first creation the constructor already set the channel; after re-creation the field
        // is null and the channel is rebuilt from the bytes stored under "channel".
        if (groupChannel == null) {
            groupChannel = GroupChannel.buildFromSerializedData(getArguments().getByteArray("channel"));
        }
        // Loads only after the views are found, because the result callback writes into
        // messagesView, username and image.
        getMessages();

        // Registered under a fixed identifier so onDestroyView can remove the same handler. The
        // callback does not compare the channel argument, so a message in any channel reloads this
        // conversation.
        SendBird.addChannelHandler("unique_handler", new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel channel, final BaseMessage message) {
                // Reload the conversation when a message arrives
                getMessages();
            }

        });
    }

    @Override
    public void setData(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler is global: left in place it would keep reloading this closed screen.
        SendBird.removeChannelHandler("unique_handler");
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter sends; the matching key-up falls through to return false.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            CommonUtility.hideSoftKeyboard(getActivity());
            sendMessage();
            // Returning true consumes the Enter press so it is not passed on to the text field.
            return true;
        }
        return false;
    }

    private void sendMessage() {
        // An empty input, or the literal text "null", shows a toast and sends nothing.
        if (String.valueOf(editText.getText()) == null || String.valueOf(editText.getText()).equals("") || String.valueOf(editText.getText()).equals("null")) {
            Toast.makeText(mContext, "Cannot send empty message", Toast.LENGTH_SHORT).show();

        }else {
            // Connects again on every send; the message goes out only inside this callback, after
            // the connection succeeds.
            SendBird.connect("creator__" + UserPreference.getInstance().getEmail(), new SendBird.ConnectHandler() {
                @Override
                public void onConnected(User user, SendBirdException e) {
                    // On a connection error the message is dropped and the input keeps its text;
                    // only the logs record it.
                    if (e != null) {    // Cannot connect to SendBird server.
                        System.out.println("creator_" + UserPreference.getInstance().getEmail());
                        Log.e("BaseFragment", "CONNECT ERROR");
                        System.out.println(e);
                        return;
                    }

                    // The text is read when the connection callback runs, not when the send was
                    // triggered, so anything typed in between is included.
                    UserMessageParams params = new UserMessageParams()
                            .setMessage(String.valueOf(editText.getText()));
                    groupChannel.sendUserMessage(params, new BaseChannel.SendUserMessageHandler() {
                        @Override
                        public void onSent(UserMessage message, SendBirdException e) {
                            // A send error returns silently, leaving the typed text in place for
                            // another try.
                            if (e != null) {
                                return;
                            }
                            // The whole list is reloaded rather than the sent message appended,
                            // and only then is the input cleared.
                            getMessages();
                            editText.setText("");
                            Log.e("BaseFragment", "MESSAGE SENT");
                        }
                    });
                }
            });
        }

    }

    /**
     * Connects, fetches up to 30 of the channel's latest messages and replaces the adapter with
     * new lists built from them. It runs from initUI, after each successful send and from the
     * channel handler, and every call repeats both the connect and the full fetch.
     */
    private void getMessages() {
        SendBird.connect("creator__" + UserPreference.getInstance().getEmail(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {    // Cannot connect to SendBird server.
                    System.out.println("creator_" + UserPreference.getInstance().getEmail());
                    Toast.makeText(mContext, "Couldn't connect. Retry after sometime.", Toast.LENGTH_SHORT).show();
                    System.out.println(e);
                    return;
                }

                PreviousMessageListQuery prevMessageListQuery = groupChannel.createPreviousMessageListQuery();
                // The second argument is the query's reverse flag; the loop below then inserts at
                // index 0, so the lists end up in the opposite order to what the query returned.
                prevMessageListQuery.load(30, true, new PreviousMessageListQuery.MessageListQueryResult() {
                    @Override
                    public void onResult(List<BaseMessage> list, SendBirdException e) {
                        if (e != null) {
                            Toast.makeText(mContext, "Couldn't connect. Retry after sometime.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Marks the channel read on each successful load, including reloads
                        // started by incoming messages.
                        groupChannel.markAsRead();
                        // Four parallel lists handed to MessageAdapter; index i in each belongs to
                        // the same message, so they are always filled together.
                        ArrayList<String> messages = new ArrayList<String>();
                        ArrayList<String> nicknames = new ArrayList<String>();
                        ArrayList<String> profileUrls = new ArrayList<String>();
                        ArrayList<String> times = new ArrayList<String>();
                        for (int i = 0; i < list.size(); i++) {
                            // Only user messages have a text and a sender; file and admin
                            // messages are skipped.
                            if (!(list.get(i) instanceof UserMessage)) continue;
                            UserMessage message = (UserMessage) list.get(i);
                            // Inserting at index 0 reverses the query's order: messages returned
                            // as A, B, C end up in the lists as C, B, A.
                            messages.add(0,message.getMessage());
                            nicknames.add(0,message.getSender().getNickname());
                            profileUrls.add(0,message.getSender().getProfileUrl());
                            times.add(0,difference(message.getCreatedAt()));
                            System.out.println(message.getSender().getNickname());
                            // Each sender whose nickname lacks that text overwrites the header
                            // name and avatar, so the last such message in the loop decides the
                            // header. If none matches, the header keeps whatever it showed before.
                            if(!message.getSender().getNickname().contains("morgan")){
                                username.setText(message.getSender().getNickname());
                                CommonUtility.setImagePlaceholder(mContext, image, message.getSender().getProfileUrl(), R.drawable.ic_empty);
                            }
                        }
                        // A fresh adapter on every load, so the list shows exactly the latest
                        // result.
                        adapter = new MessageAdapter(mContext, messages, nicknames, profileUrls, times);
                        messagesView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * Turns a timestamp in epoch milliseconds into a short age label that uses only the largest
     * non-zero unit. Both times are formatted to whole seconds and parsed back, which drops the
     * milliseconds before subtracting. Example: an age of 183,600,000 ms is 2 days and 3 hours, so
     * the result is "2 days ago"; an age of 59,000 ms gives "59 secs ago".
     */
    public String difference(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String date1=dateFormat.format(new Date(time));
        String date2 =dateFormat.format(new Date(System.currentTimeMillis()));
        System.out.println(date1);
        System.out.println(date2);
        //milliseconds
        long different = 0;
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        try {
            Date d1 = simpleDateFormat.parse(date1);
            Date d2 = simpleDateFormat.parse(date2);

            // in milliseconds
            different = d2.getTime() - d1.getTime();

            // Peels off days, hours and minutes in turn and keeps the remainder each time, so
            // every smaller unit stays below its larger one.
            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;

            System.out.print(elapsedDays+" days, ");
            String getElapsedDays = elapsedDays+" days ago";
            System.out.print(elapsedHours+" hours, ");
            String getElapsedHours = elapsedHours+" hrs ago";
            System.out.print(elapsedMinutes+" minutes, ");
            String getElapsedMinutes = elapsedMinutes+" mins ago";
            System.out.print(elapsedSeconds+" seconds.");
            String getElapsedSeconds = elapsedSeconds+" secs ago";

            // A timestamp in the future gives a negative difference. Integer division truncates
            // toward zero, so no unit is above zero and the result is "Just Now", the same as for
            // an age under one second.
            if(elapsedDays>0){
                return getElapsedDays;
            }else if(elapsedHours>0){
                return getElapsedHours;
            }else if(elapsedMinutes>0){
                return getElapsedMinutes;
            }else if(elapsedSeconds>0){
                return getElapsedSeconds;
            }else{
                return "Just Now";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "Just Now";
        }
    }

    /**
     * Connects, lists the user's group channels including empty ones, then loads up to 30 messages
     * from each channel and prints the text, nickname and avatar URL of user messages to standard
     * output. It changes no screen state. A single call to next returns only the first page of
     * channels.
     */
    public void sendbird() {
        SendBird.connect("creator__" + UserPreference.getInstance().getEmail(), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {    // Cannot connect to SendBird server.
                    System.out.println("creator_" + UserPreference.getInstance().getEmail());
                    Log.e("BaseFragment", "CONNECT ERROR");
                    System.out.println(e);
                    return;
                }

                GroupChannelListQuery groupChannelListQuery = GroupChannel.createMyGroupChannelListQuery();
                groupChannelListQuery.setIncludeEmpty(true);
                groupChannelListQuery.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
                    @Override
                    public void onResult(List<GroupChannel> list, SendBirdException error) {
                        if (error != null) {
                            Log.e("BaseFragment", "GET CHANNEL ERROR");
                            System.out.println(error);
                            return;
                        }
                        Log.e("BaseFragment", "GET CHANNEL LIST");
                        System.out.println(list);
                        for (int i = 0; i < list.size(); i++) {
                            System.out.println(list.get(i).getUrl());
                            System.out.println(list.get(i).getName());
                            System.out.println(list.get(i).getCoverUrl());

                            PreviousMessageListQuery prevMessageListQuery = list.get(i).createPreviousMessageListQuery();
                            // Each channel's load completes on its own callback, so the printed
                            // output of different channels can interleave.
                            prevMessageListQuery.load(30, true, new PreviousMessageListQuery.MessageListQueryResult() {
                                @Override
                                public void onResult(List<BaseMessage> list, SendBirdException e) {
                                    if (e != null) {
                                        return;
                                    }

                                    for (int i = 0; i < list.size(); i++) {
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
