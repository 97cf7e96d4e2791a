/*
 * Shows the signed-in user's home page: a list header with avatar, name, sex icon, class info,
 * child status and class slogan, and below it a list of message conversations. findViews must run
 * before dealBusinessLogic, because the network and image callbacks write into the views it looks
 * up. dealBusinessLogic starts getHomeLandMainPage, which GETs the page and parses it into
 * mainBean. It then fills the header, rebuilds messageList from newList followed by oldList, swaps
 * each message's from/to fields so "to" is the other party, and installs a fresh
 * MessageBoxAdapter. The page is loaded again when either broadcast receiver fires or ChatActivity
 * returns a new-message result. The edit button opens a contact picker, and onActivityResult turns
 * the picker's result code into a single, class or multi chat in ChatActivity; userType "2" versus
 * "1" decides visibility and which stored id stands for the current user.
 */
package com.evtenix.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.BitmapSetter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.ContainerActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.activity.message.ChatActivity;
import com.evtenix.android.bean.ContactsBean;
import com.evtenix.android.bean.HomeLandMainBean;
import com.evtenix.android.bean.HomeLandMessageBean;
import com.evtenix.android.receiver.BaseBroadcastReceiver;
import com.evtenix.android.receiver.BaseOnReceiveMsgListener;
import com.evtenix.android.utils.CommonUtil;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.DialogUtil;
import com.evtenix.android.utils.GsonTools;
import com.evtenix.android.utils.LoadNetWorkPic;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

public class HomeSterileFragment extends BaseFragment {

    /**
     * REQUEST_SEND_MSG tags the contact picker opened by editBtn, REQUEST_CALL_PHONE is answered
     * in onActivityResult by dialing, and REQUEST_MSG and REQUEST_MSG_HIS tag the ChatActivity
     * launches.
     */
    public static final int REQUEST_SEND_MSG = 101;
    public static final int REQUEST_CALL_PHONE = 100;
    public static final int REQUEST_MSG = 102;
    public static final int REQUEST_MSG_HIS = 103;
    private TextView mTopText;
    private FrameLayout mMenu;
    private View header;
    private PullToRefreshListView mPtrLv;
    /**
     * Backs MessageBoxAdapter; the list header takes list position 0, so list position p shows
     * messageList index p - 1.
     */
    private ArrayList<HomeLandMessageBean> messageList = new ArrayList<HomeLandMessageBean>();
    private MessageBoxAdapter boxAdapter;
    private ImageView iv_avatar;// 头像
    private TextView tv_name;// 名字
    private TextView tv_food;// 儿童食谱
    private TextView tv_edu;// 教学计划
    private TextView tv_intro;// 简介
    private TextView tv_baby_stat;
    private TextView tv_baby_stat_t;
    private ImageButton editBtn;
    /**
     * Loaded once in dealBusinessLogic and given bounds before each use, because
     * setCompoundDrawables draws nothing for a drawable without bounds.
     */
    private Drawable boyDrawable;
    private Drawable girlDrawable;
    private TextView tv_class_intro;
    private HomeLandMainBean mainBean;
    private TextView unreadNumTv;
    /**
     * Reloads the page on the "update_message_num" broadcast; registered at the end of
     * dealBusinessLogic and unregistered in onDestroy.
     */
    BroadcastReceiver receiver;// 广播
    IntentFilter filter;// 过滤器
    /**
     * One instance serves both the school background and the list avatars; its default loading and
     * failed images are shared settings, so each caller sets them again just before calling
     * display.
     */
    private BitmapUtils bitmapUtils;

    private RelativeLayout rl_header_content;
    private RelativeLayout rl_header_pic;
    private ImageView iv_school_bg;// 学校背景

    @Override
    protected int setLayoutId() {
        return R.layout.frag_home_sterile;
    }

    @Override
    protected void findViews() {
        // Inflated with no parent, the root gets no LayoutParams of its own, so the next line
        // supplies list-item params that the image callback can later read and resize.
        header = View.inflate(mContext, R.layout.home_sterile_header, null);
        // 学校图片可能在列表显示头部之前加载完，它要改头部的高度
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        rl_header_content = (RelativeLayout) header.findViewById(R.id.rl_header_content);
        rl_header_pic = (RelativeLayout) header.findViewById(R.id.rl_header_pic);
        iv_school_bg = (ImageView) header.findViewById(R.id.iv_school_bg);
        // Widgets outside the list header are looked up in mHolder, the header's widgets in
        // header.
        mMenu = (FrameLayout) mHolder.findViewById(R.id.fl_menu_btn);
        unreadNumTv = (TextView) mHolder.findViewById(R.id.tv_unread_message_num);
        unreadNumTv.setVisibility(View.INVISIBLE);
        mTopText = (TextView) mHolder.findViewById(R.id.home_top_text);
        editBtn = (ImageButton) mHolder.findViewById(R.id.home_edit);
        mPtrLv = (PullToRefreshListView) mHolder.findViewById(R.id.sterile_display);
        // header控件
        iv_avatar = (ImageView) header.findViewById(R.id.iv_avatar);
        tv_name = (TextView) header.findViewById(R.id.tv_name);
        tv_food = (TextView) header.findViewById(R.id.tv_food);
        tv_edu = (TextView) header.findViewById(R.id.tv_edu);
        tv_intro = (TextView) header.findViewById(R.id.tv_intro);
        tv_baby_stat_t = (TextView) header.findViewById(R.id.tv_baby_stat_t);
        tv_baby_stat = (TextView) header.findViewById(R.id.tv_baby_stat);
        // 班级口号
        tv_class_intro = (TextView) header.findViewById(R.id.tv_class_intro);
        // Only userType "2" shows the child status row, and it hides the edit button unless pRight
        // is "1"; userType "1" hides the status row, and any other type keeps the layout's
        // defaults.
        if ("2".equals(SharedPreferenceUtils.getString("userType"))) {
            tv_baby_stat.setVisibility(View.VISIBLE);
            tv_baby_stat_t.setVisibility(View.VISIBLE);
            if (!SharedPreferenceUtils.getString("pRight").equals("1")) {
                editBtn.setVisibility(View.INVISIBLE);
            }
        } else if ("1".equals(SharedPreferenceUtils.getString("userType"))) {
            tv_baby_stat.setVisibility(View.INVISIBLE);
            tv_baby_stat_t.setVisibility(View.INVISIBLE);
        }
        mTopText.setText(SharedPreferenceUtils.getString("name"));
        // The header is added here, before any adapter exists; the adapter is only set once a page
        // load succeeds.
        mPtrLv.getRefreshableView().addHeaderView(header);
        // Pull-to-refresh is off, so the page reloads only through the broadcasts and activity
        // results below.
        mPtrLv.setPullRefreshEnabled(false);
    }

    @Override
    protected void setOnClickListener() {
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException on tap.
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showMenu();
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userType "2" picks one contact with BookPersonFragment, userType "1" picks
                // several with BookPersonMultiSelectFragment. Both use REQUEST_SEND_MSG, so
                // onActivityResult tells them apart by result code.
                if ("2".equals(SharedPreferenceUtils.getString("userType"))) {
                    Bundle bd = new Bundle();
                    bd.putInt("request_code", REQUEST_SEND_MSG);
                    ContainerActivity.startFragmentForResult(getActivity(), BookPersonFragment.class, bd, REQUEST_SEND_MSG);
                } else if ("1".equals(SharedPreferenceUtils.getString("userType"))) {
                    Bundle bd1 = new Bundle();
                    bd1.putInt("request_code", REQUEST_SEND_MSG);
                    ContainerActivity.startFragmentForResult(getActivity(), BookPersonMultiSelectFragment.class, bd1, REQUEST_SEND_MSG);
                }
            }
        });
        tv_food.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContainerActivity.startFragment(getActivity(), MealListFragment.class, null);
            }
        });
        tv_edu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContainerActivity.startFragment(getActivity(), TeachPlanFragment.class, null);
            }
        });
        mPtrLv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 查看聊天记录
                if (position != 0) {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    HomeLandMessageBean msg = messageList.get(position - 1);
                    intent.putExtra("fromId", msg.fromId);
                    intent.putExtra("toId", msg.toId);
                    intent.putExtra("fromName", msg.fromName);
                    intent.putExtra("toName", msg.toName);
                    intent.putExtra("fromPic", msg.fromPic);
                    intent.putExtra("toPic", msg.toPic);
                    startActivityForResult(intent, REQUEST_MSG_HIS);
                    // Clears the unread count locally so the badge disappears at once, without
                    // waiting for a server reload.
                    msg.unRead = 0;

                    boxAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    // 获取主页信息
    private void getHomeLandMainPage() {
        RequestParams params = new RequestParams();
        // Every value comes from shared preferences; only schoolId has a fallback, "1", when it is
        // not stored.
        params.addQueryStringParameter("schoolId", SharedPreferenceUtils.getString("schoolId", "1"));
        params.addQueryStringParameter("classId", SharedPreferenceUtils.getString("classId"));
        params.addQueryStringParameter("userType", SharedPreferenceUtils.getString("userType"));
        params.addQueryStringParameter("childId", SharedPreferenceUtils.getString("childId"));
        params.addQueryStringParameter("userId", SharedPreferenceUtils.getString("userId"));
        params.addQueryStringParameter("otherUserIds", SharedPreferenceUtils.getString("otherUserIds"));
        loadData(HttpRequest.HttpMethod.GET, Constants.HOMELAND_MAINPAGE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(responseInfo.result);
                // If parsing yields null, the raw text goes to onFailure, which shows the error
                // view and a toast; error is null in that case.
                mainBean = GsonTools.changeGsonToBean(responseInfo.result, HomeLandMainBean.class);
                if (mainBean == null) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                // The avatar loads through LoadNetWorkPic, so these defaults do not apply to it;
                // they apply to the later bitmapUtils.display calls in getView for the row
                // avatars.
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
                bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
                LoadNetWorkPic loadNet = new LoadNetWorkPic();
                loadNet.loadImgOnline(iv_avatar, mainBean.pic, getContext());
                dismissLoadingView();
                // Only the exact value "男" gets the boy icon; any other value, null included, gets
                // the girl icon.
                if ("男".equals(mainBean.sex)) {
                    boyDrawable.setBounds(0, 0, boyDrawable.getMinimumWidth(), boyDrawable.getMinimumHeight());
                    tv_name.setCompoundDrawables(null, null, boyDrawable, null);
                } else {
                    girlDrawable.setBounds(0, 0, girlDrawable.getMinimumWidth(), girlDrawable.getMinimumHeight());
                    tv_name.setCompoundDrawables(null, null, girlDrawable, null);
                }
                tv_name.setText(mainBean.name);
                tv_intro.setText("简介:" + mainBean.className);
                // Statuses 0 to 3 only change the text. Any other value hides both status views,
                // and a later load with a known status sets text but does not make them visible
                // again.
                switch (mainBean.status) {
                    case 0:
                        tv_baby_stat.setText("入园");
                        break;
                    case 1:
                        tv_baby_stat.setText("离园");
                        break;
                    case 2:
                        tv_baby_stat.setText("病假");
                        break;
                    case 3:
                        tv_baby_stat.setText("事假");
                        break;
                    default:
                        tv_baby_stat.setText("");
                        tv_baby_stat.setVisibility(View.INVISIBLE);
                        tv_baby_stat_t.setVisibility(View.INVISIBLE);
                        break;
                }
                // 班级口号
                if (mainBean.classSign.equals("null")) {
                    tv_class_intro.setText("班级口号:");
                } else {

                    tv_class_intro.setText("班级口号:" + mainBean.classSign);
                }

                // The list is rebuilt on every load with newList entries ahead of oldList entries,
                // so newer conversations come first.
                messageList.clear();
                messageList.addAll(mainBean.newList);
                messageList.addAll(mainBean.oldList);
                // 换头像
                for (HomeLandMessageBean bean : messageList) {
                    boolean isFrom;
                    if ("2".equals(SharedPreferenceUtils.getString("userType"))) {
                        isFrom = bean.toId.equals(SharedPreferenceUtils.getString("childId"));
                    } else {
                        isFrom = bean.toId.equals(SharedPreferenceUtils.getString("userId"));
                    }
                    if (isFrom) {
                        String tempId = bean.fromId;
                        String tempName = bean.fromName;
                        String tempPic = bean.fromPic;
                        bean.fromId = bean.toId;
                        bean.fromName = bean.toName;
                        bean.fromPic = bean.toPic;
                        bean.toId = tempId;
                        bean.toName = tempName;
                        bean.toPic = tempPic;
                    }
                }
                // A new adapter replaces the old one on each successful load instead of notifying
                // the existing one.
                boxAdapter = new MessageBoxAdapter();
                mPtrLv.getRefreshableView().setAdapter(boxAdapter);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showLoadErrorView();
                ToastUtil.showToast("加载失败");
            }
        });
    }

    @Override
    protected void dealBusinessLogic() {
        // bitmapUtils and both sex drawables are created before the request starts, because its
        // success callback uses them.
        bitmapUtils = new BitmapUtils(mContext);
        boyDrawable = getResources().getDrawable(R.drawable.boy);
        girlDrawable = getResources().getDrawable(R.drawable.girl);
        showLoadingView();
        getHomeLandMainPage();
        // 注册广播
        receiver = new BaseBroadcastReceiver(new BaseOnReceiveMsgListener() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 接受聊天消息之后更新未读信息数量
                getHomeLandMainPage();

            }
        });
        // 设置过滤器
        filter = new IntentFilter("update_message_num");
        // The school background falls back to personal_bg. The display call below runs right
        // after, before any row avatar call resets the defaults to head_default.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.personal_bg);
        bitmapUtils.configDefaultLoadingImage(R.drawable.personal_bg);
        BitmapLoadCallBack<ImageView> imgCallback = new BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {

            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

            }

            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                    BitmapLoadFrom from) {
                // This callback sets the bitmap on the container itself, then sizes the header
                // parts to match it.
                container.setImageBitmap(bitmap);

                // Height is what CommonUtil computes for this bitmap at full screen width. The
                // image and its container take that height, and the content block adds 50dp below
                // it; for example, 400 px becomes 550 px on a screen where 50dp is 150 px.
                int height = CommonUtil.getScreenPicHeight(mContext.getResources().getDisplayMetrics().widthPixels, bitmap);

                ViewGroup.LayoutParams lp = iv_school_bg.getLayoutParams();
                lp.height = height;
                iv_school_bg.setLayoutParams(lp);

                ViewGroup.LayoutParams rl_lp = rl_header_content.getLayoutParams();
                rl_lp.height = height + CommonUtil.dip2px(mContext, 50);
                rl_header_content.setLayoutParams(rl_lp);

                RelativeLayout.LayoutParams rl_pic_lp = (RelativeLayout.LayoutParams) rl_header_pic.getLayoutParams();
                rl_pic_lp.height = height;
                rl_header_pic.setLayoutParams(rl_pic_lp);

            }

            @Override
            public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {

            }

            @Override
            public BitmapSetter<ImageView> getBitmapSetter() {
                return null;
            }

            @Override
            public void setBitmapSetter(BitmapSetter<ImageView> bitmapSetter) {

            }
        };

        // Loads the stored school picture URI; the result comes back through imgCallback, which
        // resizes the header.
        bitmapUtils.display(iv_school_bg, SharedPreferenceUtils.getString("schoolPic", ""), imgCallback);

        // Registered only after the first load has started; onReceive simply calls
        // getHomeLandMainPage again.
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Reads messageList directly, so changing that list and calling notifyDataSetChanged is enough
     * to redraw rows.
     */
    private class MessageBoxAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView, but looks up the child views again on every call.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_item_sterile, null);
            }
            ImageView picIv = (ImageView) convertView.findViewById(R.id.iv_list_avater);
            TextView nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            TextView unReadTv = (TextView) convertView.findViewById(R.id.tv_unread_message_num);
            TextView messageTv = (TextView) convertView.findViewById(R.id.tv_message);
            TextView timeTv = (TextView) convertView.findViewById(R.id.tv_time);
            HomeLandMessageBean bean = messageList.get(position);
            nameTv.setText(bean.toName);
            // The defaults are set again on every row, because the school background load sets
            // personal_bg on the same shared bitmapUtils.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
            bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
            bitmapUtils.display(picIv, bean.toPic);
            LogUtils.d(bean.toPic);
            // An unRead of 0 hides the badge and grays the text; any other value shows the count,
            // for example "3", and turns the text red.
            if (bean.unRead == 0) {
                unReadTv.setVisibility(View.GONE);
                messageTv.setTextColor(mContext.getResources().getColor(R.color.gray));
            } else {
                unReadTv.setVisibility(View.VISIBLE);
                unReadTv.setText(bean.unRead + "");
                messageTv.setTextColor(mContext.getResources().getColor(R.color.red));
            }

            // flowType 0 shows a picture placeholder and 2 a voice placeholder; every other type
            // shows the message text.
            if (bean.flowType == 0) {
                messageTv.setText("[图片]");
            } else if (bean.flowType == 2) {
                messageTv.setText("[语音]");
            } else {
                messageTv.setText(bean.message);
            }
            timeTv.setText(bean.createTime);
            return convertView;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK and data present, only REQUEST_CALL_PHONE acts: it dials the returned
        // contact's mobile number. The other branches handle picker result codes and
        // ChatActivity's new-message code.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ContactsBean.ContactSubBean bean = (ContactsBean.ContactSubBean) data.getSerializableExtra("contact_sub_bean");
                switch (requestCode) {
                    case REQUEST_CALL_PHONE:
                        DialogUtil.call(bean.mobile, mContext);
                        break;

                    default:
                        break;
                }
            }
        } else if (resultCode == BookPersonFragment.RESULT_ALL) {
            // 发送班级聊天
            String classId = data.getStringExtra("classId");
            // Picking the whole class passes only classId with SEND_MSG_MULTI.
            switch (requestCode) {
                case REQUEST_SEND_MSG:
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("sendType", ChatActivity.SEND_MSG_MULTI);
                    intent.putExtra("classId", classId);
                    // fromId is the stored childId for userType "2" and the userId otherwise, the
                    // same rule the list uses to find the current user.
                    if ("2".equals(SharedPreferenceUtils.getString("userType"))) {
                        intent.putExtra("fromId", SharedPreferenceUtils.getString("childId"));
                    } else {
                        intent.putExtra("fromId", SharedPreferenceUtils.getString("userId"));
                    }
                    intent.putExtra("fromName", SharedPreferenceUtils.getString("name"));
                    // The sender picture key is pic_head1 for userType "1" and pic_head2 for any
                    // other type.
                    intent.putExtra("fromPic", SharedPreferenceUtils.getString("1".equals(SharedPreferenceUtils.getString("userType")) ? "pic_head1" : "pic_head2"));
                    startActivityForResult(intent, REQUEST_MSG);
                    break;
            }
        } else if (resultCode == BookPersonFragment.RESULT_SINGLE) {
            // 发送单聊消息
            ContactsBean.ContactSubBean bean = (ContactsBean.ContactSubBean) data.getSerializableExtra("contact_sub_bean");
            switch (requestCode) {
                case REQUEST_SEND_MSG:
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    if ("2".equals(SharedPreferenceUtils.getString("userType"))) {
                        intent.putExtra("fromId", SharedPreferenceUtils.getString("childId"));
                    } else {
                        intent.putExtra("fromId", SharedPreferenceUtils.getString("userId"));
                    }
                    intent.putExtra("sendType", ChatActivity.SEND_MSG_SINGLE);
                    intent.putExtra("toId", bean.userId);
                    intent.putExtra("fromName", SharedPreferenceUtils.getString("name"));
                    intent.putExtra("toName", bean.name);
                    intent.putExtra("fromPic", SharedPreferenceUtils.getString("1".equals(SharedPreferenceUtils.getString("userType")) ? "pic_head1" : "pic_head2"));
                    intent.putExtra("toPic", bean.pic);
                    startActivityForResult(intent, REQUEST_MSG);
                    break;
            }
        } else if (resultCode == BookPersonMultiSelectFragment.RESULT_MULTI) {
            // 发送圈聊消息
            switch (requestCode) {
                case REQUEST_SEND_MSG:
                    // The picked id lists are passed to ChatActivity unchanged, together with
                    // classId.
                    String childIds = data.getStringExtra("childIds");
                    String leaderIds = data.getStringExtra("leaderIds");
                    String teacherIds = data.getStringExtra("teacherIds");
                    String classId = data.getStringExtra("classId");

                    Intent intent = new Intent(mContext, ChatActivity.class);
                    if ("2".equals(SharedPreferenceUtils.getString("userType"))) {
                        intent.putExtra("fromId", SharedPreferenceUtils.getString("childId"));
                    } else {
                        intent.putExtra("fromId", SharedPreferenceUtils.getString("userId"));
                    }
                    intent.putExtra("sendType", ChatActivity.SEND_MSG_MULTI);
                    intent.putExtra("classId", classId);
                    intent.putExtra("childIds", childIds);
                    intent.putExtra("leaderIds", leaderIds);
                    intent.putExtra("teacherIds", teacherIds);
                    intent.putExtra("fromName", SharedPreferenceUtils.getString("name"));
                    intent.putExtra("fromPic", SharedPreferenceUtils.getString("1".equals(SharedPreferenceUtils.getString("userType")) ? "pic_head1" : "pic_head2"));
                    startActivityForResult(intent, REQUEST_MSG);
                    break;
            }
        } else if (resultCode == ChatActivity.RESULT_RECEVIE_NEW_MSG) {
            // ChatActivity reports new messages with this code, and the page reload refreshes the
            // order and unread counts.
            getHomeLandMainPage();
        }

        // super receives every result, whether or not a branch above handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mReceiver is a field initializer, so it already exists when it is registered here; the
        // local filter hides the filter field.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MESSAGEDATAHOME");
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * 广播接收发送消息成功，更新数据
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "MESSAGEDATAHOME" broadcast after a successful send triggers the same full page
            // reload.
            if ("MESSAGEDATAHOME".equals(intent.getAction())) {
                getHomeLandMainPage();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Both receivers are unregistered only while the fragment is still attached to an
        // activity.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
