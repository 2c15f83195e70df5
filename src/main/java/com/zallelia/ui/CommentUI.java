/*
 * Builds a vertical LinearLayout that holds one inflated row per Comment, showing the username (or
 * a fallback), the comment text after Java-unescaping, and the avatar. Each call to getView builds
 * a new tree from the current contents of the list given to the constructor, which is kept by
 * reference. A tap on the avatar reports the row index to CommentUIListener. A tap on the delete
 * icon or a long press on a row asks ZalleliaDetailFragment to show its remove popup, but only
 * when the comment's user id equals the stored user id.
 */
package com.zallelia.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zallelia.R;
import com.zallelia.fragment.ZalleliaDetailFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Comment;
import com.soldalix.db.UserPreference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class CommentUI {

    private final FragmentActivity mContext;
    private final LayoutInflater mInflater;
    /**
     * The empty list is replaced by the constructor's argument.
     */
    private List<Comment> data = new ArrayList<Comment>();
    private final ZalleliaDetailFragment zalleliaDetailFragment;
    private final CommentUIListener listener;

    public CommentUI(FragmentActivity context, List<Comment> data, ZalleliaDetailFragment zalleliaDetailFragment, CommentUIListener listener) {
        this.mContext = context;
        this.data = data;
        this.listener = listener;
        this.zalleliaDetailFragment = zalleliaDetailFragment;
        // The inflater is taken from the activity's system service and used for every row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Receives the position in data of the comment whose avatar was tapped.
     */
    public interface CommentUIListener {
        void onTapView(int idx);
    }

    public View getView() {
        LinearLayout mHolderView = new LinearLayout(mContext);
        mHolderView.setOrientation(LinearLayout.VERTICAL);

        // A single LayoutParams object is shared by all rows: full width, with the height wrapping
        // the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < data.size(); i++) {

            //Initialize view
            final View view = mInflater.inflate(R.layout.adapter_comment, null);

            //Create objects of UI
            RelativeLayout commentLayout = view.findViewById(R.id.layoutComment);
            TextView userName = view.findViewById(R.id.userName);
            userName.setTypeface(FontUtility.setMontserratRegular(mContext));
            TextView commentText = view.findViewById(R.id.commentText);
            commentText.setTypeface(FontUtility.setMontserratLight(mContext));
            ImageView deleteComment = view.findViewById(R.id.deleteComment);
            final CircleImageView userImage = view.findViewById(R.id.userImage);

            view.setLayoutParams(params);
            mHolderView.addView(view);

            // The position is stored as an Integer tag, and the delete and long-press handlers
            // read it back to find the matching comment.
            view.setTag(i);
            commentLayout.setTag(i);
            userName.setTag(i);
            deleteComment.setTag(i);

            //Set Username
            if (!TextUtils.isEmpty(data.get(i).getUsername()))
                userName.setText(data.get(i).getUsername());
            else
                userName.setText(mContext.getString(R.string.Unknown));

            //Set Comment Text
            if (!TextUtils.isEmpty(data.get(i).getComment()))
                commentText.setText(StringEscapeUtils.unescapeJava(data.get(i).getComment()));
            else
                commentText.setText("");

            //Set user image
            if (!TextUtils.isEmpty(data.get(i).getProfilePic()))
                CommonUtility.setImage(mContext, data.get(i).getProfilePic(), userImage, R.drawable.ic_empty);
            else
                userImage.setImageResource(R.drawable.ic_empty);

            // The loop variable is copied into a final local so the anonymous listener can capture
            // it.
            final int index = i;
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTapView(index);
                }
            });

            //Set delete Image
            if (UserPreference.getInstance().getUserID().equals(data.get(i).getUserID())) {
                // The net effect is that the delete icon ends up visible only on the current
                // user's own comments.
                deleteComment.setVisibility(View.GONE);
                deleteComment.setVisibility(View.VISIBLE);
            } else {
                deleteComment.setVisibility(View.VISIBLE);
                deleteComment.setVisibility(View.GONE);
            }

            //Set Listeners
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            deleteComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ownership is checked again at tap time before the popup is requested with
                    // the comment's id.
                    if(data.get((Integer)view.getTag()).getUserID().equals(UserPreference.getInstance().getUserID()))
                    zalleliaDetailFragment.showRemovePopup(data.get((Integer)view.getTag()).getCommentID());
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press even when the comment is not the
                    // user's own.
                    if(data.get((Integer)view.getTag()).getUserID().equals(UserPreference.getInstance().getUserID()))
                    zalleliaDetailFragment.showRemovePopup(data.get((Integer)view.getTag()).getCommentID());

                    return true;
                }
            });

        }
        // The caller must add the returned holder to its own layout.
        return mHolderView;
    }

}
