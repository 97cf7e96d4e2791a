/*
 * Shows a class feed of posts in a pull-to-refresh list, under a header with the school name and
 * picture. From the list the user can switch between all posts and their own, like or unlike a
 * post, comment, copy text, view pictures, play video or audio, and share. dealBusinessLogic reads
 * the user, class and child ids from preferences, installs HomeAdapter and calls getOldWeibo,
 * which pages by post id: an empty id reloads from the top, and lastWeiboId fetches the next page
 * of 20. HomeAdapter keeps growthMarkList and its own bubbles list index-aligned, and the
 * fragment-level nowPlayBubble lets a newly started bubble stop the one playing before it. Like
 * actions, filter changes and successful activity results all go back through server calls and
 * then notifyDataSetChanged to redraw the rows.
 */
package com.evtenix.android.fragment;

import com.evtenix.android.utils.Constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.evtenix.android.R;
import com.evtenix.android.activity.GrowthDetailActivity;
import com.evtenix.android.activity.MainActivity;
import com.evtenix.android.activity.NewsFeedPublish;
import com.evtenix.android.activity.PhotoActivity;
import com.evtenix.android.audio.Bubble;
import com.evtenix.android.audio.BubbleListener;
import com.evtenix.android.audio.PlayBubble;
import com.evtenix.android.bean.GrowthMarkBean;
import com.evtenix.android.bean.GrowthMarkListBean;
import com.evtenix.android.utils.CommonUtil;
import com.evtenix.android.utils.GsonTools;
import com.evtenix.android.utils.LoadNetWorkPic;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.pullrefreshview.PullToRefreshBase;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

public class GrowthMarkFragment extends BaseFragment {

    private PullToRefreshListView mDisplay;
    private FrameLayout mMenu;
    private TextView unreadNumTv;

    /**
     * Rows shown by HomeAdapter, in the order the server returns them. Its first and last ids feed
     * firstWeiboId and lastWeiboId, and like actions index into it by the position stored in the
     * like view's tag.
     */
    private ArrayList<GrowthMarkBean> growthMarkList = new ArrayList<GrowthMarkBean>();

    private LinearLayout mTopLayout;
    private ImageButton editBtn;
    private View mPopView;
    private ListView mPopDisplay;
    private TextView mTopText;
    private HomeAdapter adapter;
    private PopupWindow mPopupWindow;
    /**
     * Options of the long-press dialog on a row. Index 0 copies the post text to the clipboard,
     * and the other choice does nothing beyond the dialog closing.
     */
    final String mItems[] = {"复制微博转发", "取消"};
    /**
     * Filter labels for the top popup. Position 0 maps to flag "0" and position 1 to flag "1", so
     * their order must match the flag values sent to the server.
     */
    private String mPopupWindowItems[] = {"全部", "我的消息"};
    private String userId;
    private String userType;
    private String classId;
    private String childId;
    private String flag = "0";//0:全部   1：我的消息
    /**
     * Id of the newest row after a load. It is reset to empty when the filter changes, so the next
     * load starts from the top and replaces the list.
     */
    private String firstWeiboId = "";
    /**
     * Id of the bottom row after a load. The scroll-load callback sends it as weiboId so the
     * server returns the page after it.
     */
    private String lastWeiboId = "";
    private int page = 1;

    private View header;//头布局
    private ImageView schoolPicIv;
    private TextView schoolNameTv;

    @Override
    protected int setLayoutId() {
        return R.layout.home;
    }

    @Override
    protected void findViews() {
        mDisplay = (PullToRefreshListView) mHolder.findViewById(R.id.home_ptr_lv);
        // The header is inflated here but only attached to the list in dealBusinessLogic, before
        // the adapter is set.
        header = View.inflate(mContext, R.layout.include_growth_header, null);
        schoolPicIv = (ImageView) header.findViewById(R.id.iv_school_pic);
        schoolNameTv = (TextView) header.findViewById(R.id.tv_school_name);
        // Pull-up gestures are disabled and scroll loading is enabled on the list. The older-page
        // request lives in onPullUpToRefresh below, while pull-down still reloads the first page.
        mDisplay.setPullLoadEnabled(false);
        mDisplay.setScrollLoadEnabled(true);
        mMenu = (FrameLayout) mHolder.findViewById(R.id.fl_menu_btn);
        unreadNumTv = (TextView) mHolder.findViewById(R.id.tv_unread_message_num);
        unreadNumTv.setVisibility(View.INVISIBLE);
        mTopLayout = (LinearLayout) mHolder.findViewById(R.id.home_top_layout);
        mTopText = (TextView) mHolder.findViewById(R.id.home_top_text);
        editBtn = (ImageButton) mHolder.findViewById(R.id.home_edit);
        // The popup content is inflated once here and reused by initPopupWindow every time the
        // popup opens.
        mPopView = View.inflate(mContext, R.layout.home_popupwindow, null);
        mPopDisplay = (ListView) mPopView.findViewById(R.id.home_popupwindow_display);
    }

    @Override
    protected void setOnClickListener() {
        // The menu button assumes the fragment's context is a MainActivity and opens its left
        // panel; any other host would fail the cast.
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).showLeft();
            }
        });

        mTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopupWindow();
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsFeedPublish.class);
                // Started through the activity, so the result with request code 102 arrives at the
                // activity's onActivityResult. It reaches this fragment's onActivityResult only if
                // the activity passes it on.
                getActivity().startActivityForResult(intent, 102);
            }
        });

        mPopDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current filter again only updates the title. A different filter
                // resets firstWeiboId to empty, so getOldWeibo clears the list and loads the first
                // page of the new filter. Example: with flag "0", choosing position 1 sets flag
                // "1" and reloads; choosing position 1 again changes nothing else.
                mPopupWindow.dismiss();
                mTopText.setText(mPopupWindowItems[position]);
                if (position == 0) {
                    if (!"0".equals(flag)) {
                        flag = "0";
                        firstWeiboId = "";
                        getOldWeibo(firstWeiboId);
                    }
                } else {
                    if (!"1".equals(flag)) {
                        flag = "1";
                        firstWeiboId = "";
                        getOldWeibo(firstWeiboId);
                    }
                }
            }
        });

        mDisplay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always passes an empty id, which getOldWeibo treats as a full reload
                // that clears the existing rows.
                getOldWeibo("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passes the id of the bottom row, so the server returns the following page and
                // the results are appended rather than replacing the list.
                getOldWeibo(lastWeiboId);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    private void initPopupWindow() {
        // A fresh adapter is set on every open; its items come from mPopupWindowItems.
        PopupWindowAdapter popupAdapter = new PopupWindowAdapter();
        mPopDisplay.setAdapter(popupAdapter);
        // Built once, on first open, because it needs mTopLayout's measured width; later taps
        // reuse it. The background drawable together with focusable true lets the popup close on
        // touches outside it.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mPopView, mTopLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // Tapping the top bar toggles the popup. A showing popup is dismissed; otherwise the popup
        // drops below the bar, shifted up by 10 pixels.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(mTopLayout, 0, -10);
        }
    }

    /**
     * Bubble currently playing, set by each bubble's playStart callback in HomeAdapter. It is used
     * to stop the previous bubble when another starts, and to stop playback when the fragment
     * pauses.
     */
    private Bubble nowPlayBubble;

    @Override
    public void onPause() {
        // Stops audio before the fragment leaves the screen so it does not keep playing in the
        // background.
        if (nowPlayBubble != null) {
            nowPlayBubble.stopPlay();
        }
        super.onPause();
    }

    //获取成长记录
    private void getOldWeibo(final String weiboId) {
        // Requests up to 20 posts for the current flag, starting after weiboId; an empty weiboId
        // asks for the first page. On success it calls onLoaded, clears the adapter when weiboId
        // is empty, appends the parsed rows and recomputes both boundary ids. Example: a first
        // load returning ids "50" down to "31" sets firstWeiboId to "50" and lastWeiboId to "31",
        // so scrolling down then sends weiboId=31.
        final RequestParams params = new RequestParams();
        params.addQueryStringParameter("weiboId", weiboId);
        params.addQueryStringParameter("pageSize", "20");
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("userType", userType);
        params.addQueryStringParameter("classId", classId);
        params.addQueryStringParameter("childId", childId);
        params.addQueryStringParameter("flag", flag);
        loadData(HttpRequest.HttpMethod.GET, Constants.CLASS_WEIBO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                LogUtils.d(info.result);
                GrowthMarkListBean listBean = GsonTools.changeGsonToBean(info.result, GrowthMarkListBean.class);
                // onLoaded runs before the list is touched, so both refresh indicators stop even
                // when parsing yields null.
                onLoaded();
                // Clearing happens only when weiboId is empty. Pull-down and filter switches
                // therefore replace the rows, while scroll loads keep them.
                if (TextUtils.isEmpty(weiboId)) {
                    adapter.clear();
                }
                if (listBean != null) {
                    adapter.addAll(listBean.list);

                    // Boundary ids come from the whole merged list, not just this page, so
                    // lastWeiboId points at the bottom row after each successful load.
                    if (growthMarkList.size() > 0) {
                        firstWeiboId = growthMarkList.get(0).id;
                        lastWeiboId = growthMarkList.get(growthMarkList.size() - 1).id;
                    }
                    // hasNext decides the list footer: a value of 0 calls setHasMoreData(true),
                    // and any other value calls setHasMoreData(false).
                    if (listBean.hasNext == 0) {
                        mDisplay.setHasMoreData(true);
                    } else {
                        mDisplay.setHasMoreData(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // On failure the rows are left as they were; only the refresh indicators are
                // stopped.
                onLoaded();
            }
        });
    }

    /**
     * Asks the new-posts endpoint for rows relative to weiboId under the current filter and
     * inserts them at the top of the list. Their audio bubbles go in at the same index, so both
     * lists stay aligned, and the boundary ids are then recomputed from the merged list.
     */
    private void getNewWeibo(String weiboId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("weiboId", weiboId);
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("userType", userType);
        params.addQueryStringParameter("classId", classId);
        params.addQueryStringParameter("childId", childId);
        params.addQueryStringParameter("flag", flag);
        loadData(HttpRequest.HttpMethod.GET, Constants.NEW_CLASS_WEIBO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                GrowthMarkListBean listBean = GsonTools.changeGsonToBean(info.result, GrowthMarkListBean.class);
                adapter.addAll(0, listBean.list);
                if (growthMarkList.size() > 0) {
                    firstWeiboId = growthMarkList.get(0).id;
                    lastWeiboId = growthMarkList.get(growthMarkList.size() - 1).id;
                }
                adapter.notifyDataSetChanged();
                onLoaded();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                onLoaded();
            }
        });
    }

    private void praiseClassWeibo(final View view) {
        // The view is disabled until the request ends, so repeated taps cannot send a second
        // praise for the same row; both callbacks re-enable it.
        view.setClickable(false);
        // The tag is the row position set in getView, so this lookup depends on growthMarkList not
        // changing between binding and tapping.
        final GrowthMarkBean bean = growthMarkList.get((Integer) view.getTag());
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("weiboId", bean.id);
        loadData(HttpRequest.HttpMethod.GET, Constants.PRAISE_CLASS_WEIBO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                view.setClickable(true);
                // Only a body of exactly "0" counts as success. The row is then marked liked and
                // its count grows by one, e.g. praise 4 becomes 5, and the next bind shows the
                // liked icon with an unlike handler.
                if ("0".equals(info.result)) {
                    bean.praiseType = 1;
                    bean.praise++;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                view.setClickable(true);
            }
        });
    }

    private void delPraiseClassWeibo(final View view) {
        // Mirrors praiseClassWeibo: it disables the view and looks up the row by its tag position.
        // On a "0" reply it marks the row not liked and lowers the count by one, e.g. 5 becomes 4.
        view.setClickable(false);
        final GrowthMarkBean bean = growthMarkList.get((Integer) view.getTag());
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("weiboId", bean.id);
        loadData(HttpRequest.HttpMethod.GET, Constants.DEL_PRAISE_CLASS_WEIBO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                view.setClickable(true);
                if ("0".equals(info.result)) {
                    bean.praiseType = 0;
                    bean.praise--;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                view.setClickable(true);
            }
        });
    }

    /**
     * Reports a completed share of the post to the server. The reply and any failure are ignored,
     * so the shown row does not change.
     */
    private void shareWeiboCount(final GrowthMarkBean bean) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("weiboId", bean.id);
        loadData(HttpRequest.HttpMethod.GET, Constants.SHARE_CLASS_WEIBO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Feeds mPopupWindowItems into the filter popup list, reusing each row's TextView through a
     * ViewHolder stored in the view tag.
     */
    private class PopupWindowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPopupWindowItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mPopupWindowItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_popupwindow_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.home_popupwindow_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(mPopupWindowItems[position]);
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }

    }

    /**
     * Called from every load callback, on success or failure, so whichever refresh direction
     * started is closed. The label then shows the time of the last attempt.
     */
    private void onLoaded() {
        mDisplay.onPullDownRefreshComplete();
        mDisplay.onPullUpRefreshComplete();
        setLastUpdateTime();
    }

    private void setLastUpdateTime() {
        String text = CommonUtil.getStringDate();
        mDisplay.setLastUpdatedLabel(text);
    }

    /**
     * Configures the share controller for this post and opens its board. The text is the post
     * message, with an empty message or the literal "null" shared as an empty string. The media
     * depends on flowType: "0" attaches the pic field as an image, "1" a video with a fixed
     * thumbnail, "2" the video field as music, and "3" or other values attach nothing. The
     * registered post listener calls shareWeiboCount whenever a share reports completion, whatever
     * its status code.
     */
    public void openShareBoard(Activity activity, final GrowthMarkBean bean) {
        // The descriptor string matches the one in onActivityResult, where SSO results are handed
        // to this service.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // 添加微信平台
        String appId = "YOUR_WECHAT_APP_ID";
        String contentUrl = "http://www.share-site.example";
        // Registers the WEIXIN platform with the app id and content link and sets its title;
        // WEIXIN_CIRCLE is set up the same way just below.
        mController.getConfig().supportWXPlatform(activity, appId, contentUrl).setWXTitle("幼信分享");
        if (!TextUtils.isEmpty(bean.message) && !bean.message.equals("null")) {
            mController.setShareContent(bean.message);
        } else {
            mController.setShareContent("");
        }
        // 支持微信朋友圈
        mController.getConfig().supportWXCirclePlatform(activity, appId, contentUrl).setCircleTitle("幼信分享");
        SocializeConfig config = mController.getConfig();
        // Limits and orders the share board to these four platforms, and removes the mail and SMS
        // entries.
        config.setPlatforms(SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        config.setPlatformOrder(SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        config.setShareMail(false);
        config.setShareSms(false);
        if (!TextUtils.isEmpty(bean.message) && !bean.message.equals("null")) {
            mController.setShareContent(bean.message);
        } else {
            mController.setShareContent("");
        }
        SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity eMsg) {
                shareWeiboCount(bean);
            }

        };
        mController.registerListener(snsPostListener);

        if (bean.flowType.equals("0")) {
            UMImage umImage = new UMImage(activity, bean.pic);
            mController.setShareImage(umImage);
        } else if (bean.flowType.equals("3")) {
        } else if (bean.flowType.equals("1")) {
            UMVideo umVideo = new UMVideo(bean.movie);
            umVideo.setThumb(new UMImage(activity, R.drawable.vediogd));
            mController.setShareMedia(umVideo);
        } else if (bean.flowType.equals("2")) {
            UMusic uMusic = new UMusic(bean.video);
            mController.setShareMedia(uMusic);
        }
        mController.openShare(activity, false);
    }

    /**
     * Scratch list of picture paths reused by every picture click. It is cleared and refilled from
     * the tapped row before being put in the intent.
     */
    private ArrayList<String> pics = new ArrayList<String>();

    /**
     * Binds growthMarkList rows and keeps a parallel list of PlayBubble views, one per row at the
     * same index, so each audio row can show the bubble built for it. Rows are recycled through
     * ViewHolder. Every bind re-sets visibility, text and click listeners, so nothing carries over
     * from the post the row showed before.
     */
    private class HomeAdapter extends BaseAdapter {
        private Context mContext;
        private Drawable hasLikedrawable;
        private Drawable noLikedrawable;

        public HomeAdapter(Context mContext) {
            super();
            this.mContext = mContext;
            // The like icons are loaded once per adapter, so getView only swaps them. Both get the
            // liked icon's minimum size as bounds, which setCompoundDrawables needs because it
            // uses the drawables' bounds as given.
            hasLikedrawable = getResources().getDrawable(R.drawable.ic_has_like);
            noLikedrawable = getResources().getDrawable(R.drawable.ic_no_like);
            hasLikedrawable.setBounds(0, 0, hasLikedrawable.getMinimumWidth(), hasLikedrawable.getMinimumHeight());
            noLikedrawable.setBounds(0, 0, hasLikedrawable.getMinimumWidth(), hasLikedrawable.getMinimumHeight());
            bubbles = new ArrayList<PlayBubble>();

        }

        /**
         * Appends rows and, for each one, a PlayBubble loaded with the row's video field as audio
         * URL and numbered by its index within this batch. bubbles therefore stays the same length
         * and order as growthMarkList. The playStart listener stops another playing bubble and
         * records this one as nowPlayBubble.
         */
        public void addAll(ArrayList<GrowthMarkBean> list) {
            growthMarkList.addAll(list);
            ArrayList<PlayBubble> bubbleList = new ArrayList<PlayBubble>();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                final GrowthMarkBean bean = list.get(i);
                PlayBubble bubble = new PlayBubble(mContext);
                bubble.setAudioUrl(bean.video, i);
                bubble.setBubbleListener(new BubbleListener() {
                    @Override
                    public void playStoped(Bubble playBubble) {

                    }

                    @Override
                    public void playStart(Bubble playBubble) {
                        if (nowPlayBubble != null && nowPlayBubble.getId() != playBubble.getId()) {
                            nowPlayBubble.stopPlay();
                        }
                        nowPlayBubble = playBubble;
                    }

                    @Override
                    public void playFail(Bubble playBubble) {
                        Log.e("", "playFail id=" + playBubble.getId() + "  playFail url=" + playBubble.getUrl());
                    }

                    @Override
                    public void playCompletion(Bubble playBubble) {
                    }
                });
                bubbleList.add(bubble);
            }
            bubbles.addAll(bubbleList);
        }

        /**
         * Empties rows and bubbles together. Callers must then call notifyDataSetChanged, as
         * getOldWeibo does after adding the new page.
         */
        public void clear() {
            growthMarkList.clear();
            bubbles.clear();
        }

        /**
         * Same as the appending version, but inserts rows and their bubbles at index, keeping both
         * lists aligned; getNewWeibo uses index 0 to put new posts on top.
         */
        public void addAll(int index, ArrayList<GrowthMarkBean> list) {
            growthMarkList.addAll(index, list);
            ArrayList<PlayBubble> bubbleList = new ArrayList<PlayBubble>();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                final GrowthMarkBean bean = list.get(i);
                PlayBubble bubble = new PlayBubble(mContext);
                bubble.setAudioUrl(bean.video, i);
                bubble.setBubbleListener(new BubbleListener() {
                    @Override
                    public void playStoped(Bubble playBubble) {
                    }

                    @Override
                    public void playStart(Bubble playBubble) {
                        if (nowPlayBubble != null && nowPlayBubble.getId() != playBubble.getId()) {
                            nowPlayBubble.stopPlay();
                        }
                        nowPlayBubble = playBubble;
                    }

                    @Override
                    public void playFail(Bubble playBubble) {
                        Log.e("", "playFail id=" + playBubble.getId() + "  playFail url=" + playBubble.getUrl());
                    }

                    @Override
                    public void playCompletion(Bubble playBubble) {
                    }
                });
                bubbleList.add(bubble);
            }
            bubbles.addAll(index, bubbleList);
        }

        @Override
        public int getCount() {
            return growthMarkList.size();
        }

        @Override
        public Object getItem(int position) {
            return growthMarkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 与growthMarkList按位置一一对应的音频气泡
         */
        private ArrayList<PlayBubble> bubbles;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each bind looks up the post at position, reattaches listeners that capture it, and
            // then fills the media area by flowType. "2" shows the row's audio bubble, "1" the
            // video cover and play button, "0" one or two pictures with a count, and any other
            // value hides all media.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_item, null);
                holder = new ViewHolder();
                holder.ll_top_content = (LinearLayout) convertView.findViewById(R.id.ll_top_content);
                holder.home_photo_item_show_number = (TextView) convertView.findViewById(R.id.home_photo_item_show_number);
                holder.photo = convertView.findViewById(R.id.home_item_photo);
                holder.photo_avatar = (ImageView) holder.photo.findViewById(R.id.home_photo_item_avatar);
                holder.photo_name = (TextView) holder.photo.findViewById(R.id.home_photo_item_name);
                holder.photo_time = (TextView) holder.photo.findViewById(R.id.home_photo_item_time);
                holder.photo_title = (TextView) holder.photo.findViewById(R.id.home_photo_item_titie);
                holder.fl_audio = (FrameLayout) holder.photo.findViewById(R.id.fl_audio);
                holder.fl_pic_video = (FrameLayout) holder.photo.findViewById(R.id.fl_pic_video);
                holder.iv_video_play = (ImageView) holder.photo.findViewById(R.id.iv_video_play);
                holder.photo_photo1 = (ImageView) holder.photo.findViewById(R.id.home_photo_item_photo1);
                holder.photo_photo2 = (ImageView) holder.photo.findViewById(R.id.home_photo_item_photo2);
                holder.photo_movie = (ImageView) holder.photo.findViewById(R.id.home_photo_item_movie);
                holder.photo_share = (TextView) holder.photo.findViewById(R.id.home_photo_item_share);
                holder.photo_comment_count = (TextView) holder.photo.findViewById(R.id.home_photo_item_comment_count);
                holder.photo_like_count = (TextView) holder.photo.findViewById(R.id.home_photo_item_like_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // result is captured by most listeners below, while the detail and comment handlers
            // read growthMarkList at click time instead.
            final GrowthMarkBean result = growthMarkList.get(position);
            holder.photo_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.ll_top_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GrowthDetailActivity.class);
                    intent.putExtra("detail", growthMarkList.get(position));
                    // Opens the detail page with request code 201; a RESULT_OK reply reloads the
                    // list in onActivityResult.
                    startActivityForResult(intent, 201);
                }
            });
            // 长按复制item文字内容到剪切板
            holder.ll_top_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press shows a dialog built from mItems and returns true, so no normal
                    // click follows.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("微博复制：");
                    builder.setItems(mItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {// 复制微博转发
                                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                // 将文本内容放到系统剪贴板里。
                                cmb.setText(result.message);
                                ToastUtil.showToast("微博内容已复制到剪切板");
                            }
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });
            // 图片
            holder.photo_photo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Splits the comma-separated pic field into pics and opens PhotoActivity at
                    // index 0. For example, "a.jpg,b.jpg" gives two paths, and the viewer starts
                    // at the first.
                    pics.clear();
                    String totalPath = result.pic;
                    String path_arr[] = totalPath.split(",");
                    for (String str : path_arr) {
                        pics.add(str);
                    }
                    Intent intent = new Intent(mContext, PhotoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", "1");
                    intent.putExtra("number", 0);
                    bundle.putSerializable("paths", pics);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
                }
            });
            holder.photo_photo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the same path list as the first picture, then opens the viewer at
                    // index 1, the second path.
                    pics.clear();
                    String totalPath = result.pic;
                    String path_arr[] = totalPath.split(",");
                    for (String str : path_arr) {
                        pics.add(str);
                    }
                    // 只有一张图片时第二张图片不响应点击
                    if (result.pic.split(",").length > 1) {
                        Intent intent = new Intent(mContext, PhotoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", "1");
                        intent.putExtra("number", 1);
                        bundle.putSerializable("paths", pics);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.zoom_enter, 0);
                    }
                }
            });

            // 赋值===============================

            // 声音
            holder.fl_audio.removeAllViews();

            // fl_audio was emptied just above, so a bubble left from this row's previous post does
            // not remain. A PlayBubble can still sit in the audio frame of another recycled row,
            // and a view can have only one parent, so the bubble is detached from that frame
            // before it is added here.
            if ("2".equals(result.flowType)) {
                holder.fl_audio.setVisibility(View.VISIBLE);
                // 取得气泡
                PlayBubble bubble = bubbles.get(position);
                if (bubble.getParent() == null) {
                    holder.fl_audio.addView(bubble);
                } else {
                    FrameLayout fl = (FrameLayout) bubble.getParent();
                    fl.removeAllViews();
                    holder.fl_audio.addView(bubble);
                }
                holder.photo_photo1.setVisibility(View.GONE);
                holder.photo_photo2.setVisibility(View.GONE);
                holder.iv_video_play.setVisibility(View.GONE);
                holder.photo_movie.setVisibility(View.GONE);
                holder.home_photo_item_show_number.setVisibility(View.GONE);
            } else if ("1".equals(result.flowType)) {
                holder.photo_photo1.setVisibility(View.GONE);
                holder.photo_photo2.setVisibility(View.GONE);
                holder.photo_movie.setVisibility(View.VISIBLE);
                holder.iv_video_play.setVisibility(View.VISIBLE);
                holder.fl_audio.setVisibility(View.GONE);
                holder.home_photo_item_show_number.setVisibility(View.GONE);
                holder.iv_video_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String type = "video/*";
                        Uri uri = Uri.parse(result.movie);
                        intent.setData(uri);
                        intent.setDataAndType(uri, type);
                        startActivity(intent);
                    }
                });
            } else if ("0".equals(result.flowType)) {
                holder.photo_movie.setVisibility(View.GONE);
                holder.photo_photo1.setVisibility(View.VISIBLE);
                holder.photo_photo2.setVisibility(View.VISIBLE);
                holder.iv_video_play.setVisibility(View.GONE);
                holder.fl_audio.setVisibility(View.GONE);
                // Example: pic "a.jpg,b.jpg,c.jpg" splits into three paths, loads the first two
                // into the image views and shows 3 as the count. A single path fills only the
                // first view, and the count and second view become invisible but keep their space.
                String totalPath = result.pic;
                String path_arr[] = totalPath.split(",");
                holder.home_photo_item_show_number.setText(path_arr.length + "");
                if (path_arr.length == 1) {
                    LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
                    loadNetWorkPic.loadImg(holder.photo_photo1, path_arr[0], getContext());
                    holder.home_photo_item_show_number.setVisibility(View.INVISIBLE);
                    holder.photo_photo2.setVisibility(View.INVISIBLE);
                } else if (path_arr.length > 1) {
                    LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
                    loadNetWorkPic.loadImg(holder.photo_photo1, path_arr[0], getContext());
                    loadNetWorkPic = new LoadNetWorkPic();
                    loadNetWorkPic.loadImg(holder.photo_photo2, path_arr[1], getContext());
                    holder.home_photo_item_show_number.setVisibility(View.VISIBLE);
                }
            } else {
                holder.photo_photo1.setVisibility(View.GONE);
                holder.photo_photo2.setVisibility(View.GONE);
                holder.fl_audio.setVisibility(View.GONE);
                holder.iv_video_play.setVisibility(View.GONE);
                holder.photo_movie.setVisibility(View.GONE);
                holder.home_photo_item_show_number.setVisibility(View.GONE);
            }
            LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
            loadNetWorkPic.loadImg(holder.photo_avatar, result.publisherPic, getContext());
            holder.photo_name.setText(result.publisherName);
            holder.photo_time.setText(result.createTime);
            // 如果没有文字就不显示
            if (TextUtils.isEmpty(result.message) || "null".equals(result.message)) {
                holder.photo_title.setVisibility(View.GONE);
            } else {
                holder.photo_title.setVisibility(View.VISIBLE);
                holder.photo_title.setText(result.message);
            }
            // 评论数
            holder.photo_comment_count.setText("评论(" + result.commentNum + ")");
            // commentType 0 draws the comment counter in the default colour, and any other value
            // in the selected colour.
            if (result.commentType == 0) {
                holder.photo_comment_count.setTextColor(mContext.getResources().getColor(R.color.growth_bottom_bar_textcolor_default));
            } else {
                holder.photo_comment_count.setTextColor(mContext.getResources().getColor(R.color.growth_bottom_bar_textcolor_selected));
            }
            holder.photo_comment_count.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no comments yet, the tap opens the publisher in comment mode for this
                    // post with request code 1. Otherwise it opens the detail page with code 201,
                    // the same as a tap on the body.
                    if (result.commentNum == 0) {
                        Intent intent = new Intent(mContext, NewsFeedPublish.class);
                        intent.putExtra("publish_type", 1);
                        intent.putExtra("weiboId", result.id);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(mContext, GrowthDetailActivity.class);
                        intent.putExtra("detail", growthMarkList.get(position));
                        startActivityForResult(intent, 201);
                    }
                }
            });
            // 赞数
            holder.photo_like_count.setText(result.praise + "");
            // praiseClassWeibo and delPraiseClassWeibo find the post through this position tag, so
            // it is reset on every bind of a recycled row.
            holder.photo_like_count.setTag(position);
            // praiseType 1 shows the liked state and makes the tap an unlike; any other value
            // shows the unliked state and makes the tap a like. The listener is replaced on each
            // bind, so the action matches the shown state.
            if (result.praiseType == 1) {
                holder.photo_like_count.setCompoundDrawables(hasLikedrawable, null, null, null);
                holder.photo_like_count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delPraiseClassWeibo(v);
                    }
                });
                holder.photo_like_count.setTextColor(mContext.getResources().getColor(R.color.growth_bottom_bar_textcolor_selected));
            } else {
                holder.photo_like_count.setCompoundDrawables(noLikedrawable, null, null, null);
                holder.photo_like_count.setTextColor(mContext.getResources().getColor(R.color.growth_bottom_bar_textcolor_default));
                holder.photo_like_count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        praiseClassWeibo(v);
                    }
                });
            }

            return convertView;
        }

        /**
         * Views of one feed row, looked up once when the row is inflated and reused for every
         * later post bound to that row.
         */
        class ViewHolder {
            TextView home_photo_item_show_number; // 图片数量
            LinearLayout ll_top_content;
            View photo;
            ImageView photo_avatar;
            TextView photo_title;
            TextView photo_name;
            TextView photo_time;
            TextView photo_like_count;
            TextView photo_comment_count;
            ImageView photo_photo1;
            ImageView photo_photo2;
            ImageView photo_movie;
            ImageView iv_video_play; // 视频播放按钮
            TextView photo_share;
            FrameLayout fl_audio; // 音频
            FrameLayout fl_pic_video;
        }

    }

    @Override
    protected void dealBusinessLogic() {
        View.inflate(getActivity(), R.layout.loading_view, null);
        // Reads the identity fields sent with every request; the second argument of each call is
        // used when the preference has no value.
        userId = SharedPreferenceUtils.getString("userId", "33");
        userType = SharedPreferenceUtils.getString("userType", "1");
        classId = SharedPreferenceUtils.getString("classId", "2");
        childId = SharedPreferenceUtils.getString("childId", "");
        // The header is added before setAdapter, which older ListView versions require for headers
        // to appear. The adapter is then created, and the first page is requested with the
        // still-empty firstWeiboId.
        mDisplay.getRefreshableView().addHeaderView(header);
        schoolNameTv.setText(SharedPreferenceUtils.getString("schoolName", ""));
        LoadNetWorkPic loadNetWorkPic = new LoadNetWorkPic();
        loadNetWorkPic.loadImg(schoolPicIv, SharedPreferenceUtils.getString("schoolPic", ""), getContext());
        adapter = new HomeAdapter(mContext);
        mDisplay.getRefreshableView().setAdapter(adapter);
        getOldWeibo(firstWeiboId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO授权回调
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // Passes the result to the share SSO handler registered for this request code, if there is
        // one, so authorisation started from the share board can finish.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Any successful result, whatever its request code, reloads the first page so that posts,
        // comments or likes made on the opened screen appear.
        if (resultCode == Activity.RESULT_OK) {
            getOldWeibo("");
        }
    }

}
