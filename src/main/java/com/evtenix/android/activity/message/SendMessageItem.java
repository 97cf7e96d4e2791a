/*
 * Builds the view for one sent chat message inside a ChatAdapter.SendViewHolder, using the
 * send-side bubble background. fillMessage saves the holder and the shared VoiceMessageBubble in
 * fields, then sends msg.flowType 3, 0 and 2 to the text, image and voice builders. It finishes
 * with the timestamp row and the avatar. One instance per Context serves every row, so each helper
 * depends on fillMessage having just set the holder.
 */
package com.evtenix.android.activity.message;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.PhotoActivity;
import com.evtenix.android.adapter.ChatAdapter;
import com.evtenix.android.audio.VoiceMessageBubble;
import com.evtenix.android.bean.HomeLandMessageBean;
import com.evtenix.android.utils.LoadNetWorkPic;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.EmoticonsTextView;

import java.util.ArrayList;

public class SendMessageItem {
    /**
     * Single cached instance. It is rebuilt only when getInstance receives a Context object
     * different from the stored one.
     */
    private static SendMessageItem mInstance;
    /**
     * Items for the long-press menu. Index 0 copies the message text; index 1 only dismisses the
     * dialog.
     */
    final String[] mItems = {"消息复制转发", "取消"};
    /**
     * Replaced on every fillMessage call; every fill helper draws into this holder.
     */
    private ChatAdapter.SendViewHolder holder;
    private VoiceMessageBubble voiceBubble;
    /**
     * 背景
     */
    protected int mBackground;
    protected Context mContext;
    protected BitmapUtils bitmapUtils;
    protected boolean mIsSend;
    protected View mRootView;
    protected static String userType;
    /**
     * Shared argument list for PhotoActivity. Each click empties it and puts in one picture.
     */
    private ArrayList<String> pics = new ArrayList<String>();
    public SendMessageItem(Context context) {
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
        // While images load through this BitmapUtils, and when they fail, head_default is shown.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
        bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
    }

    /**
     * A new instance is made when the Context changes, so each chat uses its own activity. It must
     * be a ChatActivity because the image click and refreshAdapter cast it.
     */
    public static SendMessageItem getInstance(Context context) {
        // Identity comparison: the same activity gets the cached item back, and any other Context
        // replaces it.
        if (mInstance == null || mInstance.mContext != context) {
            mInstance = new SendMessageItem(context);
        }
        return mInstance;
    }

    public void fillMessage(ChatAdapter.SendViewHolder sendHolder, HomeLandMessageBean msg, VoiceMessageBubble bubble) {
        // The holder and bubble are stored before dispatch because the helpers read them from
        // fields.
        holder = sendHolder;
        voiceBubble = bubble;
        // For example, flowType 2 moves the bubble into this row. Any unlisted value changes no
        // body views, and the timestamp and avatar still update.
        switch (msg.flowType) {
            case 3:
                fillTextMessage(msg);
                break;
            case 0:
                fillImageMessage(msg);
                break;
            case 2:
                fillVoiceMessage(msg);
                break;
            default:
                break;
        }
        // 填充时间戳
        fillTimeStamp(msg);
        // 填充头像
        fillPhotoView(msg);
    }

    private void fillTextMessage(final HomeLandMessageBean msg) {
        View view = View.inflate(mContext, R.layout.message_text, null);
        // Removing the old children ensures that a recycled row never shows two bodies.
        holder.mLayoutMessageContainer.removeAllViews();
        holder.mLayoutMessageContainer.addView(view);
        final EmoticonsTextView contentEtv = (EmoticonsTextView) view
                .findViewById(R.id.message_etv_msgtext);
        TextView typeTv = (TextView) view.findViewById(R.id.tv_msg_type);
        view.setBackgroundResource(R.drawable.bg_message_box_send);
        contentEtv.setText(msg.message);
        contentEtv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("消息复制：");
                builder.setItems(mItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            ClipboardManager cmb = (ClipboardManager) mContext
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the text the view shows now, which was set from msg.message.
                            cmb.setText(contentEtv.getText());
                            ToastUtil.showToast("消息内容已复制到剪切板");
                        }
                    }
                });

                builder.create().show();
                // A false result marks the long press as unconsumed, although the dialog has
                // already been shown.
                return false;
            }
        });
        // The label shows only for a non-empty type other than "消息"; otherwise it is set to GONE.
        if (!TextUtils.isEmpty(msg.messageType) && !"消息".equals(msg.messageType)) {
            typeTv.setVisibility(View.VISIBLE);
            typeTv.setText(msg.messageType);
        } else {
            typeTv.setVisibility(View.GONE);
        }
    }

    private void fillVoiceMessage(HomeLandMessageBean msg) {
        // A null, empty or "消息" type clears the bubble's label by setting an empty string.
        if (!TextUtils.isEmpty(msg.messageType) && !"消息".equals(msg.messageType)) {
            voiceBubble.setMsgType(msg.messageType);
        } else {
            voiceBubble.setMsgType("");
        }
        holder.mLayoutMessageContainer.removeAllViews();
        // The bubble may still belong to another row's container. That parent is cleared first,
        // because a View attached to two parents makes addView throw.
        if (voiceBubble.getParent() == null) {
            holder.mLayoutMessageContainer.addView(voiceBubble);
        } else {
            ((LinearLayout) voiceBubble.getParent()).removeAllViews();
            holder.mLayoutMessageContainer.addView(voiceBubble);
        }
    }

    private void fillImageMessage(final HomeLandMessageBean msg) {
        View view = View.inflate(mContext, R.layout.message_image, null);
        holder.mLayoutMessageContainer.removeAllViews();
        holder.mLayoutMessageContainer.addView(view);

        ImageView imageIv = (ImageView) view.findViewById(R.id.message_iv_msgimage);
        view.setBackgroundResource(R.drawable.bg_message_box_send);
        TextView typeTv = (TextView) view.findViewById(R.id.tv_msg_type);
        if (!TextUtils.isEmpty(msg.messageType) && !"消息".equals(msg.messageType)) {
            typeTv.setVisibility(View.VISIBLE);
            typeTv.setText(msg.messageType);
        } else {
            typeTv.setVisibility(View.GONE);
        }
        LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
        loadNetWorkPic.loadImg(imageIv,msg.picture,mContext);
        imageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoActivity.class);
                // msg is captured per row, so the list passed as "paths" holds this row's picture,
                // and "number" 0 opens it first.
                pics.clear();
                pics.add(msg.picture);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "1");
                intent.putExtra("number", 0);
                bundle.putSerializable("paths", pics);
                intent.putExtras(bundle);
                ((ChatActivity) mContext).startActivity(intent);
                ((ChatActivity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
            }
        });
    }


    protected void fillTimeStamp(HomeLandMessageBean msg) {
        // INVISIBLE, unlike GONE, keeps the row's height when createTime is empty.
        if (TextUtils.isEmpty(msg.createTime)) {
            holder.mLayoutTimeStampContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.mLayoutTimeStampContainer.setVisibility(View.VISIBLE);
            holder.mHtvTimeStampTime.setText(msg.createTime);
        }
    }

    protected void fillStatus(HomeLandMessageBean msg) {
        // Runs only for messages marked isSend, and only on holders whose status container is not
        // null.
        if (msg.isSend && holder.mLayoutStatusContainer != null) {
            holder.mLayoutStatusContainer.setVisibility(View.VISIBLE);
            holder.mLayoutStatus.setBackgroundResource(R.drawable.bg_message_status_sended);
            holder.mHtvStatus.setText("送达");
        }
    }

    protected void fillPhotoView(HomeLandMessageBean msg) {
        holder.mLayoutUserPhotoContainer.setVisibility(View.VISIBLE);
        LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
        // An exactly empty fromPic falls back to a stored picture: "userType" equal to "1" picks
        // "pic_head1", and any other value picks "pic_head2". Any other fromPic, null included, is
        // loaded directly.
        if ("".equals(msg.fromPic)) {
            if ("1".equals(SharedPreferenceUtils.getString("userType"))) {
                loadNetWorkPic.loadImg(holder.mIvPhotoView,SharedPreferenceUtils.getString("pic_head1"),mContext);
            } else {
                loadNetWorkPic.loadImg(holder.mIvPhotoView,SharedPreferenceUtils.getString("pic_head2"),mContext);
            }
        } else {
            loadNetWorkPic.loadImg(holder.mIvPhotoView,msg.fromPic,mContext);
        }
    }

    /**
     * Asks the hosting ChatActivity to redraw its chat list.
     */
    protected void refreshAdapter() {
        ((ChatActivity) mContext).refreshAdapter();
    }
}
