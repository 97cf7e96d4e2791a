/*
 * Builds the view for one received chat message inside a ChatAdapter.RecevieViewHolder.
 * fillMessage stores the holder and voice bubble in fields and chooses a body builder by
 * msg.flowType: 3 is text, 0 is image and 2 is voice. It then always fills the timestamp row and
 * the avatar. Because the holder lives in a field of a shared instance, every helper works on the
 * holder set by the most recent fillMessage call. Text bodies get a long-press copy dialog, and
 * image bodies open PhotoActivity when clicked.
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
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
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

public class RecevieMessageItem {
    /**
     * Cached instance shared by every caller that passes the same Context; getInstance replaces it
     * when a different Context arrives.
     */
    private static RecevieMessageItem mInstance;
    /**
     * Entries of the long-press dialog. Only index 0 does anything: it copies the text. Picking
     * index 1 just closes the dialog.
     */
    final String[] mItems = { "消息复制转发", "取消" };
    /**
     * The row currently being filled. Each fillMessage call overwrites it, and every fill helper
     * reads it instead of taking it as a parameter.
     */
    private ChatAdapter.RecevieViewHolder holder;
    private VoiceMessageBubble voiceBubble;
    /**
     * 背景
     */
    protected int mBackground;
    protected Context mContext;

    protected View mRootView;
    protected boolean mIsSend;
    protected BitmapUtils bitmapUtils;
    protected static String userType;
    /**
     * Reused list that PhotoActivity receives. Each image click clears it and refills it, so it
     * holds only the clicked picture.
     */
    private ArrayList<String> pics = new ArrayList<String>();

    public RecevieMessageItem(Context context) {
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);

    }
    /**
     * A new instance is made when the Context changes, so each chat uses its own activity. That
     * Context is cast to ChatActivity on image click and in refreshAdapter, so it must be one.
     */
    public static RecevieMessageItem getInstance(Context context){
        // The check compares references, so a new activity object makes a fresh item even when it
        // is of the same class.
        if(mInstance == null || mInstance.mContext != context){
            mInstance = new RecevieMessageItem(context);
        }
        return mInstance;
    }
    /**
     * 填充消息
     * @param recevieHolder
     * @param msg
     * @param bubble
     */
    public void fillMessage(ChatAdapter.RecevieViewHolder recevieHolder, HomeLandMessageBean msg, VoiceMessageBubble bubble){
        // These fields must be set before the switch, because the helpers called below read them.
        holder = recevieHolder;
        voiceBubble = bubble;
        // A value that matches no case, such as 1, leaves the body container with whatever views
        // it already held; only the timestamp and avatar are refreshed.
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
        final View view = View.inflate(mContext,R.layout.message_text, null);
        // Clearing first drops the body that a recycled row showed before, so the container ends
        // up with just this layout.
        holder.mLayoutMessageContainer.removeAllViews();
        holder.mLayoutMessageContainer.addView(view);
        final EmoticonsTextView contentEtv = (EmoticonsTextView) view
                .findViewById(R.id.message_etv_msgtext);
        TextView typeTv = (TextView) view.findViewById(R.id.tv_msg_type);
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
                            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.
                                    CLIPBOARD_SERVICE);
                            cmb.setText(contentEtv.getText());
                            ToastUtil.showToast("消息内容已复制到剪切板");
                        }
                    }
                });

                builder.create().show();
                // Returning false reports the long press as not consumed, even though the dialog
                // has already been shown.
                return false;
            }
        });
        view.setBackgroundResource(R.drawable.bg_message_box_receive);
        // A type label appears only when messageType is non-empty and differs from "消息". Null,
        // empty or "消息" hide the label with GONE, so it takes no space.
        if (!TextUtils.isEmpty(msg.messageType) && !"消息".equals(msg.messageType)) {
            typeTv.setVisibility(View.VISIBLE);
            typeTv.setText(msg.messageType);
        } else {
            typeTv.setVisibility(View.GONE);
        }
    }

    private void fillVoiceMessage(HomeLandMessageBean msg){
        // This follows the same rule as the text label: a null, empty or "消息" type becomes an
        // empty label on the bubble.
        if (!TextUtils.isEmpty(msg.messageType) && !"消息".equals(msg.messageType)) {
            voiceBubble.setMsgType(msg.messageType);
        } else {
            voiceBubble.setMsgType("");
        }
        holder.mLayoutMessageContainer.removeAllViews();
        // A View can have only one parent, and addView fails if the bubble is still attached
        // elsewhere. So when the bubble has a parent, that parent's children are removed before
        // the bubble is added here.
        if(voiceBubble.getParent() == null){
            holder.mLayoutMessageContainer.addView(voiceBubble);
        }else {
            ((LinearLayout)voiceBubble.getParent()).removeAllViews();
            holder.mLayoutMessageContainer.addView(voiceBubble);
        }
    }

    private void fillImageMessage(final HomeLandMessageBean msg) {
        final View view = View.inflate(mContext,R.layout.message_image, null);
        holder.mLayoutMessageContainer.removeAllViews();
        holder.mLayoutMessageContainer.addView(view);
        ImageView imageIv = (ImageView) view.findViewById(R.id.message_iv_msgimage);
        view.setBackgroundResource(R.drawable.bg_message_box_receive);

        TextView typeTv = (TextView) view.findViewById(R.id.tv_msg_type);
        if (!TextUtils.isEmpty(msg.messageType) && !"消息".equals(msg.messageType)) {
            typeTv.setVisibility(View.VISIBLE);
            typeTv.setText(msg.messageType);
        } else {
            typeTv.setVisibility(View.GONE);
        }
        BitmapDisplayConfig config = new BitmapDisplayConfig(mContext);
        config.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.icon_120));
        LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
        loadNetWorkPic.loadImg(imageIv,msg.picture,mContext);
        imageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,PhotoActivity.class);
                // The listener captures this row's msg, so a click always shows that row's
                // picture. The picture goes under "paths", and "number" is 0 so the viewer opens
                // at the first entry.
                pics.clear();
                pics.add(msg.picture);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "1");
                intent.putExtra("number", 0);
                bundle.putSerializable("paths", pics);
                intent.putExtras(bundle);
                ((ChatActivity)mContext).startActivity(intent);
                ((ChatActivity)mContext).overridePendingTransition(R.anim.zoom_enter, 0);
            }
        });

    }


    protected void fillTimeStamp(HomeLandMessageBean msg) {
        // INVISIBLE keeps the timestamp row's space, so rows without createTime keep the same
        // height as rows that have one.
        if (TextUtils.isEmpty(msg.createTime)) {
            holder.mLayoutTimeStampContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.mLayoutTimeStampContainer.setVisibility(View.VISIBLE);
            holder.mHtvTimeStampTime.setText(msg.createTime);
        }
    }

    protected void fillStatus(HomeLandMessageBean msg) {
        // The null check lets this method run on holders whose status container field is null.
        if (msg.isSend && holder.mLayoutStatusContainer != null) {
            holder.mLayoutStatusContainer.setVisibility(View.VISIBLE);
            holder.mLayoutStatus.setBackgroundResource(R.drawable.bg_message_status_sended);
            holder.mHtvStatus.setText("送达");
        }
    }

    protected void fillPhotoView(HomeLandMessageBean msg) {
        holder.mLayoutUserPhotoContainer.setVisibility(View.VISIBLE);
        BitmapDisplayConfig config = new BitmapDisplayConfig(mContext);
        config.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.head_default));
        LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
        // Only an exactly empty fromPic falls back to a stored head picture. When the "userType"
        // preference is "1", "pic_head1" is used; any other value, including a missing one, uses
        // "pic_head2". A null fromPic fails this test and is passed to loadImg as it is.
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
     * Calls refreshAdapter on the hosting ChatActivity so the chat list redraws.
     */
    protected void refreshAdapter(HomeLandMessageBean msg) {
        ((ChatActivity) mContext).refreshAdapter();
    }
}
