/*
 * Shows one growth post passed in the intent under "detail", with the publisher header, the
 * message, a media area and a picture grid. Under the post is a single list view that switches
 * between comments, praising users and sharing users, each fetched from the server through
 * loadData. The shared state is detailBean, which is changed in place as counts come back, the
 * commentId paging cursor, curType for the selected tab, and one cached adapter per tab.
 * detailView must be inflated in setContentView before findViews runs, because findViews looks up
 * every post view inside it.
 */
package com.evtenix.android.activity;

import com.evtenix.android.utils.Constants;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.evtenix.android.R;
import com.evtenix.android.audio.Bubble;
import com.evtenix.android.audio.BubbleListener;
import com.evtenix.android.audio.PlayBubble;
import com.evtenix.android.bean.AvatarListBean;
import com.evtenix.android.bean.AvatarListBean.UserInfo;
import com.evtenix.android.bean.CommentListBean;
import com.evtenix.android.bean.CommentListBean.CommentBean;
import com.evtenix.android.bean.GrowthMarkBean;
import com.evtenix.android.utils.CommonUtil;
import com.evtenix.android.utils.GsonTools;
import com.evtenix.android.utils.LoadNetWorkPic;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.MyListView;
import com.evtenix.android.view.pullrefreshview.PullToRefreshBase;
import com.evtenix.android.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.evtenix.android.view.pullrefreshview.PullToRefreshScrollView;

import java.util.ArrayList;

public class GrowthDetailActivity extends BaseActivity{
	
	private TextView editView,titleTv;
	private FrameLayout backLayout,editLayout;
	private PullToRefreshScrollView ptrSv;
	
	private ProgressBar commentPb;
	private RadioButton commentNumTv,zanNumTv,shareNumTv;
	private MyListView commentLv;
	private CommentAdapter mAdapter;
	/**
	 * Paging cursor holding the id of the last loaded comment; it is reset to "" on refresh and
	 * sent as commentId so the server returns the page after it.
	 */
	private String commentId;
	/**
	 * Post shown on this screen. Praise and comment responses update praise, praiseType and
	 * commentNum on it, and the views are then redrawn from it.
	 */
	private GrowthMarkBean detailBean;
	/**
	 * Inflated without a parent in setContentView and attached to the scroll view in findViews;
	 * all views specific to the post are found inside it.
	 */
	View detailView;
	TextView photo_name,photo_time,photo_title,photo_share,photo_comment_count,photo_like_count;
	ImageView photo_avatar, photo_movie,iv_video_play;
	FrameLayout fl_audio,fl_pic_video;
	LinearLayout ll_photo_bottom;
	View photo_bottom_divider;
	/**
	 * Liked and not-liked icons drawn left of the like count; initLikeCountView picks one based on
	 * praiseType.
	 */
	private Drawable hasLikedrawable,noLikedrawable;
	private LinearLayout commentLl;
	
	
	private GridLayout gridContainer;
	private GridView gridView;
	/**
	 * Picture URLs split from detailBean.pic; ImageAdapter reads both its cell count and its URLs
	 * straight from this array.
	 */
	private String[] url_str;
	/**
	 * The same URLs as a list, handed to PhotoActivity as "paths" when a cell is tapped.
	 */
	private ArrayList<String> pics = new ArrayList<String>();
	
	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_growth_detail);
		// Inflated with a null parent so it can be added to the pull-to-refresh scroll view later
		// instead of to the activity layout.
		detailView = View.inflate(mContext, R.layout.layout_growth_detail, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findViews() {
		
		// Explicit bounds are needed because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, draws nothing for a drawable without bounds.
		hasLikedrawable = getResources().getDrawable(R.drawable.ic_has_like);
		noLikedrawable = getResources().getDrawable(R.drawable.ic_no_like);
		hasLikedrawable.setBounds(0,0,hasLikedrawable.getMinimumWidth(),hasLikedrawable.getMinimumHeight());
		noLikedrawable.setBounds(0,0,hasLikedrawable.getMinimumWidth(),hasLikedrawable.getMinimumHeight());
		
		titleTv  = (TextView) findViewById(R.id.center_view);
		titleTv.setText("正文");
		backLayout = (FrameLayout) findViewById(R.id.left_view_parent);
		editLayout = (FrameLayout) findViewById(R.id.right_view_parent);
		// The right header slot becomes an edit icon with empty text; its click opens the comment
		// publisher, set in setOnClickListener.
		editLayout.setVisibility(View.VISIBLE);
		editView = (TextView) findViewById(R.id.right_view);
		editView.setBackgroundResource(R.drawable.ic_edit);
		editView.setText("");
		ptrSv = (PullToRefreshScrollView) findViewById(R.id.home_detail_ptr_sv);
		// Putting the whole detail view inside the refreshable scroll view lets the post and its
		// list scroll and pull to refresh as one unit.
		ptrSv.getRefreshableView().addView(detailView);
		
		 zanNumTv = (RadioButton) findViewById(R.id.tv_zan_num);
		 shareNumTv= (RadioButton) findViewById(R.id.tv_share_num);
		 
		 commentLl = (LinearLayout) detailView.findViewById(R.id.ll_comment);
		 commentLv = (MyListView) detailView.findViewById(R.id.home_detail_lv);
		 commentNumTv = (RadioButton) detailView.findViewById(R.id.tv_comment_num);
		 commentPb = (ProgressBar) detailView.findViewById(R.id.pb_comment);
		 photo_avatar = (ImageView) detailView.findViewById(R.id.home_photo_item_avatar);
		 photo_name = (TextView) detailView.findViewById(R.id.home_photo_item_name);
		 photo_time = (TextView) detailView.findViewById(R.id.home_photo_item_time);
		 photo_title = (TextView) detailView.findViewById(R.id.home_photo_item_titie);
		 fl_audio = (FrameLayout) detailView.findViewById(R.id.fl_audio);
		 fl_pic_video = (FrameLayout) detailView.findViewById(R.id.fl_pic_video);
		 iv_video_play = (ImageView) detailView.findViewById(R.id.iv_video_play);
		 photo_movie = (ImageView) detailView.findViewById(R.id.home_photo_item_movie);
		 photo_share = (TextView) detailView.findViewById(R.id.home_photo_item_share);
		 photo_comment_count = (TextView) detailView.findViewById(R.id.home_photo_item_comment_count);
		 photo_like_count = (TextView) detailView.findViewById(R.id.home_photo_item_like_count);
		 ll_photo_bottom = (LinearLayout) detailView.findViewById(R.id.ll_photo_bottom);
		 photo_bottom_divider = detailView.findViewById(R.id.photo_bottom_divider);
		 // The item layout's bottom action bar and divider are hidden here; likes and comments use
		 // the views inside the detail instead.
		 ll_photo_bottom.setVisibility(View.GONE);
		 photo_bottom_divider.setVisibility(View.GONE);
		 
		 gridContainer=(GridLayout) detailView.findViewById(R.id.gridContainer);
		 // The GridLayout container stays hidden; pictures are shown through the GridView below
		 // instead.
		 gridContainer.setVisibility(View.GONE);
		 
		 gridView=(GridView) detailView.findViewById(R.id.myGrid);
		 gridView.setVisibility(View.VISIBLE);
		 
		 gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置gridview默认是没有背景的 
		 
	}

	@Override
	protected void dealBusinessLogic() {
		// Precondition: the intent must carry a GrowthMarkBean under "detail" whose pic is
		// non-null, or the next line throws.
		detailBean = (GrowthMarkBean) getIntent().getSerializableExtra("detail");
		// Comma split, so "a.jpg,b.jpg" gives two cells. An empty pic string gives one empty
		// entry, so the grid still reports one cell.
		url_str=detailBean.pic.split(",");
		gridView.setAdapter(new ImageAdapter(GrowthDetailActivity.this));
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		this.pics.clear();
		for (String url:url_str) {
	  		pics.add(url);
	  	}
		// Tapping a cell opens PhotoActivity at the tapped index with the full URL list, so the
		// viewer can page through every picture.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 数据已经绑定，需要将已经绑定的数据传递过去，
				Intent intent = new Intent(mContext, PhotoActivity.class);

				intent.putExtra("tag", "3");
				intent.putExtra("number", position);

				Bundle b = new Bundle();
				b.putSerializable("paths", pics);

				intent.putExtras(b);

				startActivity(intent);
			}
		});
		
		commentNumTv.setText(detailBean.commentNum + " 评论");
		
		// Any earlier bubble is removed first so the audio area never holds more than one.
		fl_audio.removeAllViews();
		//根据数据设置分类
		if ("2".equals(detailBean.flowType)) { //语音
			
			PlayBubble bubble = new PlayBubble(mContext);
			// The audio bubble takes its URL from the video field, not from movie.
			bubble.setAudioUrl(detailBean.video, 0);

			bubble.setBubbleListener(new BubbleListener() {
				@Override
				public void playStoped(Bubble playBubble) {
				}

				@Override
				public void playStart(Bubble playBubble) {
				}

				@Override
				public void playFail(Bubble playBubble) {
				}

				@Override
				public void playCompletion(Bubble playBubble) {
				}
			});
			fl_audio.setVisibility(View.VISIBLE);
			fl_audio.addView(bubble);
			iv_video_play.setVisibility(View.GONE);
			photo_movie.setVisibility(View.GONE);
		} else if ("1".equals(detailBean.flowType)) {//视频
			fl_audio.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.VISIBLE);
			photo_movie.setVisibility(View.VISIBLE);
			iv_video_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String type = "video/*";
					Uri uri = Uri.parse(GrowthDetailActivity.this.detailBean.movie);
					intent.setData(uri);
					intent.setDataAndType(uri, type);
					startActivity(intent);
				}
			});
		} else if ("0".equals(detailBean.flowType)) {//图片
			fl_audio.setVisibility(View.GONE);
			photo_movie.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.GONE);
		} else { //文字
			fl_audio.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.GONE);
			photo_movie.setVisibility(View.GONE);
		}
		LoadNetWorkPic loader = new LoadNetWorkPic();
		loader.loadImg(photo_avatar, detailBean.publisherPic, mContext);
		photo_name.setText(detailBean.publisherName);
		photo_time.setText(detailBean.createTime);
		// The server can send the literal string "null", so it is treated like an empty message
		// and the title is hidden.
		if (TextUtils.isEmpty(detailBean.message) || "null".equals(detailBean.message)) {
			photo_title.setVisibility(View.GONE);
		} else {
			photo_title.setVisibility(View.VISIBLE);
			photo_title.setText(detailBean.message);
		}
		photo_comment_count.setText("评论("+detailBean.commentNum+")");
		// Opens NewsFeedPublish in comment mode (publish_type 1) for this post; a RESULT_OK return
		// reloads the comments in onActivityResult.
		photo_comment_count.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsFeedPublish.class);
				intent.putExtra("publish_type", 1);
				intent.putExtra("weiboId", detailBean.id);
				startActivityForResult(intent, REQUEST_COMMENT);
			}
		});
		
		// The first comment page loads at once, matching curType's starting value of 1, the
		// comment tab.
		initLikeCountView();
		getCommentData(true);
		// The three tabs share commentLv. Checking a tab sets curType (1 comments, 2 praise, 0
		// share), then fetches that list the first time or reattaches the cached adapter after
		// that.
		commentNumTv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					curType = 1;
					if (mAdapter == null) {
						getCommentData(true);
					} else {
						commentLv.setAdapter(mAdapter);
					}
				}
			}
		});
		
		zanNumTv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					curType = 2;
					if (zanAdapter == null) {
						getZanList();
					} else {
						commentLv.setAdapter(zanAdapter);
					}
				}
			}
		});
		
		shareNumTv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					curType = 0;
					if (shareAdapter == null) {
						getShareList();
					} else {
						commentLv.setAdapter(shareAdapter);
					}
				}
			}
		});
	}
	
	/**
	 * Draws the praise count on both the like view and the praise tab. For praiseType 1 it shows
	 * the liked icon and removes the click listener so a post can't be praised twice; otherwise a
	 * tap calls praiseClassWeibo. It runs again after every change to praise or praiseType.
	 */
	private void initLikeCountView() {
		photo_like_count.setText(detailBean.praise+"");
		zanNumTv.setText(detailBean.praise+" 赞");
		
		if (detailBean.praiseType == 1) {
			photo_like_count.setCompoundDrawables(hasLikedrawable, null, null, null);
			photo_like_count.setOnClickListener(null);
		} else {
			photo_like_count.setCompoundDrawables(noLikedrawable, null, null, null);
			photo_like_count.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					praiseClassWeibo();
				}
			});
		}
	}
	
	private void praiseClassWeibo() {
		// Clicks are blocked while the request runs so repeat taps send no duplicate praise; both
		// callbacks turn clicking back on.
		photo_like_count.setClickable(false);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", SharedPreferenceUtils.getString("userId"));
		params.addQueryStringParameter("weiboId", detailBean.id);
		loadData(HttpRequest.HttpMethod.GET, Constants.PRAISE_CLASS_WEIBO, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				photo_like_count.setClickable(true);
				// Only a plain "0" body counts as success. The local bean is then updated, for
				// example praise 5 becomes 6 with praiseType 1, and the view is redrawn with the
				// liked icon.
				if ("0".equals(info.result)) {
					detailBean.praiseType = 1;
					detailBean.praise ++;
					initLikeCountView();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				photo_like_count.setClickable(true);
			}
		});
	}
	
	@Override
	protected void setOnClickListener() {
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		editLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsFeedPublish.class);
				intent.putExtra("publish_type", 1);
				intent.putExtra("weiboId", detailBean.id);
				startActivityForResult(intent, REQUEST_COMMENT);
			}
		});
		
		ptrSv.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down reloads the list of the selected tab. Pull-up always asks for the next
				// comment page, and only comment responses turn pull-up loading on or off.
				switch (curType) {
				case 0:
					getShareList();
					break;
				case 1:
					getCommentData(true);
					break;
				case 2:
					getZanList();
					break;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getCommentData(false);
			}
		});
	}
	
	/**
	 * Backing list for CommentAdapter; refreshes replace it, and pull-up pages are appended to it.
	 */
	private ArrayList<CommentBean> commentList = new ArrayList<CommentBean>();
	/**
	 * Dialog choices for a tapped comment: index 0 copies the text, and index 1 just closes the
	 * dialog.
	 */
	final String [] mItems = {"复制评论转发","取消"};
	/**
	 * With isRefresh true the cursor is cleared and the list replaced; with false the next 20
	 * comments after commentId are appended. Every response also refreshes the comment, praise and
	 * share counts.
	 */
	private void getCommentData(final boolean isRefresh) {
		if (isRefresh) {
			commentId = "";
		}
		commentPb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("weiboId", detailBean.id);
		params.addQueryStringParameter("commentId", commentId);
		params.addQueryStringParameter("pageSize", "20");
		loadData(HttpRequest.HttpMethod.GET, Constants.COMMENT_LIST, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				CommentListBean listBean = GsonTools.changeGsonToBean(info.result, CommentListBean.class);
				LogUtils.d(info.result);
				// The spinner and pull indicators are stopped before any result handling, so they
				// end even when the body is empty.
				onLoaded();
				if (!TextUtils.isEmpty(info.result)) {
						if (isRefresh) {
						commentList.clear();
					}
					
					// After a refresh that returns 20 comments, commentId becomes the 20th
					// comment's id, so the next pull-up asks for comments after it.
					commentList.addAll(listBean.list);
					if(commentList.size() > 0){
						commentId = commentList.get(commentList.size() - 1).id;
					}
					// The adapter is created and attached only once; later pages only notify it,
					// since it reads commentList directly.
					if (mAdapter == null) {
						mAdapter = new CommentAdapter();
						commentLv.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					if (listBean.hasNext == 0) {
						ptrSv.setPullLoadEnabled(true);
					} else {
						ptrSv.setPullLoadEnabled(false);
					}
					
					// Server totals overwrite the local counts. praiseType does not come from this
					// response, so the like icon keeps its local state while the number updates.
					detailBean.commentNum = listBean.count;
					detailBean.praise = listBean.praiseNum;
					commentNumTv.setText(detailBean.commentNum + " 评论");
					initLikeCountView();
					int commentNum = detailBean.commentNum;
					shareNumTv.setText(listBean.shareNum+" 分享");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				onLoaded();
			}
		});
	}
	
	/**
	 * Loads all praising users in one unpaged request. The shared list is cleared and refilled in
	 * place so an existing adapter sees the new rows; a null parse result leaves it unchanged.
	 */
	private void getZanList() {
		commentPb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("weiboId", detailBean.id);
		loadData(HttpRequest.HttpMethod.GET, Constants.PRAISE_USER_LIST, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				LogUtils.d(info.result);
				AvatarListBean listBean = GsonTools.changeGsonToBean(info.result, AvatarListBean.class);
				onLoaded();
				if (listBean != null) {
					zanUserInfos.clear();
					zanUserInfos.addAll(listBean.list);
					if (zanAdapter == null) {
						zanAdapter = new AvatarAdapter(mContext, zanUserInfos);
						// Attaching the adapter here also switches the shared list view to
						// praising users.
						commentLv.setAdapter(zanAdapter);
					} else {
						zanAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				onLoaded();
			}
		});
	}

	/**
	 * Same flow as getZanList, but for the users who shared the post, kept in shareUserInfos and
	 * shareAdapter.
	 */
	private void getShareList() {
		commentPb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("weiboId", detailBean.id);
		loadData(HttpRequest.HttpMethod.GET, Constants.SHARE_USER_LIST, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				LogUtils.d(info.result);
				AvatarListBean listBean = GsonTools.changeGsonToBean(info.result, AvatarListBean.class);
				onLoaded();
				if (listBean != null) {
					shareUserInfos.clear();
					shareUserInfos.addAll(listBean.list);
					if (shareAdapter == null) {
						shareAdapter = new AvatarAdapter(mContext, shareUserInfos);
						commentLv.setAdapter(shareAdapter);
					} else {
						shareAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				onLoaded();
			}
		});
	}
	
	/**
	 * Every success and failure callback calls this, so the progress bar and both pull states
	 * always end and the last-updated label gets the current time.
	 */
	private void onLoaded() {
		commentPb.setVisibility(View.GONE);
		ptrSv.onPullDownRefreshComplete();
		ptrSv.onPullUpRefreshComplete();
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		ptrSv.setLastUpdatedLabel(CommonUtil.getStringDate());
	}
	
	/**
	 * These lists are handed to their adapters by reference, which is why the fetches clear and
	 * refill them instead of replacing them.
	 */
	private ArrayList<UserInfo> shareUserInfos = new ArrayList<UserInfo>();
	private AvatarAdapter shareAdapter;
	private ArrayList<UserInfo> zanUserInfos = new ArrayList<UserInfo>();
	private AvatarAdapter zanAdapter;
	
	/**
	 * Row adapter for a praising or sharing user, showing the avatar, name and time; it is used
	 * once for each of those two tabs.
	 */
	public class AvatarAdapter extends BaseAdapter {

		private Context ct;
		private ArrayList<UserInfo> infos;
		
		public AvatarAdapter(Context ct, ArrayList<UserInfo> infos) {
			this.ct = ct;
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and all three fields are set again on every call so old
			// data never shows through.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.avatar_item, null);
			}
			UserInfo info = infos.get(position);
			ImageView avatarIv = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
			TextView nameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
			TextView timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			LoadNetWorkPic loader = new LoadNetWorkPic();
			loader.loadImg(avatarIv, info.pic, mContext);
			nameTv.setText(info.name);
			timeTv.setText(info.createTime);
			return convertView;
		}
	}
	
	/**
	 * Request code used by both entry points to the comment publisher.
	 */
	public static final int REQUEST_COMMENT = 1;
	
	/**当前选择**/
	private int curType = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result meant for an Umeng SSO login (share authorization) is passed to the handler
		// registered for this request code.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Any RESULT_OK, whatever the request code, reloads the first comment page and passes
		// RESULT_OK back so the caller can refresh as well.
		if (resultCode == RESULT_OK) {
			getCommentData(true);
			setResult(RESULT_OK);
		}
	}
	
	/**
	 * Comment row adapter reading commentList directly; a ViewHolder kept in the view tag saves
	 * repeated lookups on recycled rows.
	 */
	private class CommentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.layout_comment_item, null);
				holder = new ViewHolder();
				holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_comment_user);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listener below copies this row's message even after the row view
			// is reused.
			final CommentBean bean = commentList.get(position);
			LoadNetWorkPic loader = new LoadNetWorkPic();
			loader.loadImg(holder.iv_user, bean.commentPic, mContext);
			holder.tv_username.setText(bean.commentUser);
			holder.tv_message.setText(bean.message);

			// Tapping a message opens a dialog with the mItems choices; choosing index 0 puts the
			// text on the clipboard and shows a toast.
			holder.tv_message.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
					builder.setTitle("评论复制：");
					builder.setItems(mItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which==0){
								ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(bean.message);
								ToastUtil.showToast("内容已复制到剪切板");
							}
						}
					});
					builder.create().show();
				}
			});

			holder.tv_time.setText(bean.createTime);
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView iv_user;
			TextView tv_username, tv_time, tv_message;
		}
	}
	
	 /**
	  * Builds the picture grid from url_str, one square cell per URL, with the selection checkbox
	  * from the shared image layout always hidden.
	  */
	 public class ImageAdapter extends BaseAdapter {
			private Context mContext;
			private LayoutInflater inflater;

			public ImageAdapter(Context c) {
				mContext = c;
				inflater = LayoutInflater.from(mContext);
			}

			@Override
			public int getCount() {
				return url_str.length;
			}

			public class ViewHolder {
				public ImageView imageView;
				public ImageView checkBox;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			

			@Override
			public View getView(final int position, View view, ViewGroup parent) {
				final ViewHolder viewHolder;
				if(view == null){
					viewHolder = new ViewHolder();
					view = inflater.inflate(R.layout.image_show, null);
					viewHolder.imageView = (ImageView)view.findViewById(R.id.ivImageShow);
					viewHolder.checkBox = (ImageView)view.findViewById(R.id.checkBox);
					view.setTag(viewHolder);
					// The checkbox is hidden on both new and reused cells, since this screen only
					// displays pictures.
					viewHolder.checkBox.setVisibility(View.INVISIBLE);
                }
                else{
                	viewHolder = (ViewHolder)view.getTag();
					viewHolder.checkBox.setVisibility(View.INVISIBLE);
                }
				
				WindowManager wm = getWindowManager();

				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				// Each cell is a square 7/24 of the screen width; for example, a width of 1080
				// gives 1080*7/24 = 315 px per side.
				view.setLayoutParams(new AbsListView.LayoutParams(width*7/24,
						width*7/24));
				viewHolder.imageView.setAdjustViewBounds(false);
				// CENTER_CROP fills the square cell and crops the edges of pictures that are not
				// square.
				viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LoadNetWorkPic loader = new LoadNetWorkPic();
				loader.loadImg(viewHolder.imageView, url_str[position], mContext);
				
				return view;
			}

		}
	
}
