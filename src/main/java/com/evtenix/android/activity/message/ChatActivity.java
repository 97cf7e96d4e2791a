/*
 * Runs a one-to-one or group chat screen: it loads the school's message types, pages through the
 * conversation history, fetches new messages and sends text, picture and voice messages tagged
 * with the chosen type. dealBusinessLogic reads the intent extras, builds the adapter over
 * mMessages and calls getMsgType. When that request ends in a single chat, it calls
 * getMessageHistory, whose success calls startLoopMsg and so getNewMessage. A "MESSAGEDATA"
 * broadcast also triggers getNewMessage. firstMsgId (newest loaded id) and lastMsgId (oldest
 * loaded id) are the shared cursors these requests read and update, and dealBusinessLogic needs
 * the views from findViews to be set first.
 */
package com.evtenix.android.activity.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.BaseActivity;
import com.evtenix.android.adapter.ChatAdapter;
import com.evtenix.android.audio.RecordUtil;
import com.evtenix.android.bean.HomeLandMessageBean;
import com.evtenix.android.bean.MessageHistoryListBean;
import com.evtenix.android.bean.MsgTypeBean;
import com.evtenix.android.utils.CommonUtil;
import com.evtenix.android.utils.Constants;
import com.evtenix.android.utils.GsonTools;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.ChatInputLayout;
import com.evtenix.android.view.EmoticonsTextView;
import com.evtenix.android.view.pullrefreshview.PullToRefreshBase;
import com.evtenix.android.view.pullrefreshview.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class ChatActivity extends BaseActivity {
	// view
	public static final int SEND_MSG_MULTI = 301;
	/**
	 * Default mode when the intent carries no "sendType" extra; only this mode loads history and
	 * uses the returned message id.
	 */
	public static final int SEND_MSG_SINGLE = 302;
	private FrameLayout backFl;
	private TextView titleTv;
	private EmoticonsTextView msgTypeTv;
	private ImageView leftTypeIv;
	private ImageView rightTypeIv;
	private PullToRefreshListView mClvList;
	private ChatInputLayout mChatInputLayout;
	private LinearLayout typeLl;

	// data
	private ArrayList<MsgTypeBean.MsgType> typeList;
	/**
	 * Read from shared preferences and handed to ChatAdapter with the message list.
	 */
	private String userType;
	private ChatAdapter mAdapter;
	/**
	 * Passed to ChatAdapter at construction; the code reads ids from this list after calling the
	 * adapter's add methods, so it relies on the adapter holding this same list.
	 */
	private List<HomeLandMessageBean> mMessages = new ArrayList<HomeLandMessageBean>();
	private String fromId;
	private String fromName;
	private String fromPic;
	private String toId;
	private String toName;
	private String toPic;
	private int sendType;
	private String classId;
	private String childIds;
	private String leaderIds;
	private String teacherIds;
	private ScheduledExecutorService loopService;
	/**
	 * Id of the newest message, taken from the last element of mMessages; sent as messageId to the
	 * new-message endpoint and left empty until something is loaded or sent.
	 */
	private String firstMsgId = "";
	/**
	 * Id of the oldest loaded message, taken from index 0 of mMessages; it is the cursor for the
	 * next pull-down history page, empty for the first page.
	 */
	private String lastMsgId = "";
	/**
	 * Names shown in the type picker; getMsgType replaces this one-entry default with the server's
	 * list, kept index-aligned with typeList.
	 */
	private String[] typeArray = { "消息" };
	private String selectedMsgType = "";
	/**
	 * Index into both typeArray and typeList; -1 until getMsgType resets it to 0, and the send
	 * handlers fall back to the default type while it is negative.
	 */
	private int selectedId = -1;

	/**
	 * Set as the activity result when new messages arrive, a send succeeds, or the back button is
	 * pressed.
	 */
	public static final int RESULT_RECEVIE_NEW_MSG = 303;

	// 消息轮训
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast asks for messages newer than the current newest id.
			if ("MESSAGEDATA".equals(intent.getAction())) {
				getNewMessage(firstMsgId);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the chat screen as open in shared preferences; onDestroy writes "unchat" under the
		// same key.
		SharedPreferenceUtils.setString("chat", "chat");
	}

	@Override
	protected void onDestroy() {
		stopLoopMsg();
		SharedPreferenceUtils.setString("chat", "unchat");
		// Pairs with the registration at the end of dealBusinessLogic.
		unregisterReceiver(mReceiver);
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	protected void onPause() {
		// Stops any voice bubble still playing so audio does not continue after the screen leaves
		// the foreground.
		if (this.mAdapter != null && this.mAdapter.nowPlayBubble != null) {
			this.mAdapter.nowPlayBubble.stopPlay();
		}
		super.onPause();
	}

	@Override
	protected void findViews() {
		backFl = (FrameLayout) findViewById(R.id.left_view_parent);
		titleTv = ((TextView) findViewById(R.id.center_view));
		leftTypeIv = ((ImageView) findViewById(R.id.iv_left_type));
		rightTypeIv = ((ImageView) findViewById(R.id.iv_right_type));
		msgTypeTv = ((EmoticonsTextView) findViewById(R.id.tv_msg_type));
		typeLl = ((LinearLayout) findViewById(R.id.ll_msg_type));
		mClvList = ((PullToRefreshListView) findViewById(R.id.chat_clv_list));
		mChatInputLayout = ((ChatInputLayout) findViewById(R.id.input_layout));
		mChatInputLayout.setActivity(this);
	}

	@Override
	protected void dealBusinessLogic() {
		userType = SharedPreferenceUtils.getString("userType");
		sendType = getIntent().getIntExtra("sendType", SEND_MSG_SINGLE);
		classId = getIntent().getStringExtra("classId");
		childIds = getIntent().getStringExtra("childIds");
		leaderIds = getIntent().getStringExtra("leaderIds");
		teacherIds = getIntent().getStringExtra("teacherIds");
		fromId = getIntent().getStringExtra("fromId");
		toId = getIntent().getStringExtra("toId");
		fromName = getIntent().getStringExtra("fromName");
		toName = getIntent().getStringExtra("toName");
		fromPic = getIntent().getStringExtra("fromPic");
		toPic = getIntent().getStringExtra("toPic");
		// Group sends have no single recipient, so the title is fixed instead of showing toName.
		if (sendType == SEND_MSG_MULTI) {
			titleTv.setText("群发");
		} else {
			titleTv.setText(toName);
		}
		mAdapter = new ChatAdapter(this, mMessages, userType);
		mClvList.getRefreshableView().setAdapter(mAdapter);
		// Asynchronous; in a single chat the first history page is requested from its callback,
		// not from here.
		getMsgType();
		// While the list is empty, firstMsgId keeps its empty default and the first new-message
		// request goes out with an empty messageId.
		if (this.mMessages.size() > 0) {
			this.firstMsgId = mMessages.get(mMessages.size() - 1).id;
		}
		getNewMessage(firstMsgId);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MESSAGEDATA");
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void setOnClickListener() {
		msgTypeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMsgTypeDialog();
			}
		});

		leftTypeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back and wraps to the end, e.g. with three types 0 becomes -1 and then 2;
				// from the initial -1 it becomes -2 and wraps to length - 1.
				selectedId--;
				if (selectedId < 0) {
					selectedId = typeArray.length - 1;
				}
				selectedMsgType = typeArray[selectedId];
				msgTypeTv.setText(selectedMsgType);
			}
		});

		rightTypeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps forward and wraps to the start, e.g. with three types 2 becomes 3 and then
				// 0; from the initial -1 it lands on 0.
				selectedId++;
				if (selectedId >= typeArray.length) {
					selectedId = 0;
				}
				selectedMsgType = typeArray[selectedId];
				msgTypeTv.setText(selectedMsgType);
			}
		});

		mClvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pulling down loads the page of messages older than the oldest one shown.
				getMessageHistory(lastMsgId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		// Only pull-down is used here: older history loads at the top, and newer messages come
		// from getNewMessage.
		mClvList.setPullLoadEnabled(false);

		mChatInputLayout.getmRecordBtn().setRecordListener(new RecordUtil.RecordListener() {

					@Override
					public void recordStoped() {
					}

					@Override
					public void recordStart() {
					}

					@Override
					public void recordFail() {

					}

					@Override
					public void recordCompletion(String recordPath, int time) {
						HomeLandMessageBean msg = new HomeLandMessageBean();
						msg.fromName = fromName;
						msg.fromId = fromId;
						msg.fromPic = fromPic;
						msg.toName = toName;
						msg.toId = toId;
						msg.toPic = toPic;
						msg.classId = classId;
						// Temporary id from the clock; in a single chat sendMessage replaces it
						// with the id the server returns.
						msg.id = System.currentTimeMillis() + "";
						msg.createTime = CommonUtil.getStringDate();
						// typeList and typeArray are filled from the same server list, so
						// selectedId picks the matching entry. The negative check covers sends
						// made before getMsgType has set an index.
						if (typeList != null && selectedId >= 0) {
							msg.messageType = typeList.get(selectedId).messageType;
						} else {
							msg.messageType = "消息";
						}
						// 2: voice recording
						msg.flowType = 2;
						msg.video = recordPath;
						msg.isSend = false;
						// Scrolls to the current last row before the request; the new message is
						// only added to the list when the send succeeds.
						mClvList.getRefreshableView().setSelection(
								mMessages.size() - 1);
						if (sendType == SEND_MSG_MULTI) {
							sendMultiMessage(msg);
						} else {
							sendMessage(msg);
						}
						// Every send resets the picker to the first type, whatever was chosen for
						// this message.
						selectedMsgType = typeArray[0];
						selectedId = 0;
						msgTypeTv.setText(selectedMsgType);
					}

					@Override
					public void onRecording(double volume,
							int time) {
					}
				});

		mChatInputLayout.setmOnInputListener(new ChatInputLayout.OnInputListener() {

					@Override
					public void onVideoSend(String thumbnail, String path) {
					}

					@Override
					public void onTextSend(String content) {
						HomeLandMessageBean msg = new HomeLandMessageBean();
						msg.fromName = fromName;
						msg.fromId = fromId;
						msg.fromPic = fromPic;
						msg.toName = toName;
						msg.toId = toId;
						msg.toPic = toPic;
						msg.classId = classId;
						msg.createTime = CommonUtil.getStringDate();
						// Same type lookup and fallback as for voice messages.
						if (typeList != null && selectedId >= 0) {
							msg.messageType = typeList.get(selectedId).messageType;
						} else {
							msg.messageType = "消息";
						}
						// 3: text
						msg.flowType = 3;
						msg.message = content;
						msg.isSend = false;
						mClvList.getRefreshableView().setSelection(
								mMessages.size() - 1);
						if (sendType == SEND_MSG_MULTI) {
							sendMultiMessage(msg);
						} else {
							sendMessage(msg);
						}
						selectedMsgType = typeArray[0];
						selectedId = 0;
						msgTypeTv.setText(selectedMsgType);
					}
					// Builds the field name from the number, e.g. 5 gives "zemoji_e5", and reads
					// that static int from R.drawable by reflection. It returns 0 when no such
					// field exists or the read fails.
					public int getEmoticonResourceId(int number)
					  {
					    int result = 0;
					    try
					    {
					      Class<?> cls = R.drawable.class;
					      Field field = cls.getDeclaredField("zemoji_e" + number);
					      result = field.getInt(null);
					    }
					    catch (Exception e)
					    {
					      e.printStackTrace();
					      System.out.println("error is here");
					    }
					    return result;
					  }
					@Override
					public void onPicSend(String path) {
						HomeLandMessageBean msg = new HomeLandMessageBean();
						msg.fromName = fromName;
						msg.fromId = fromId;
						msg.fromPic = fromPic;
						msg.toName = toName;
						msg.toId = toId;
						msg.toPic = toPic;
						msg.classId = classId;
						msg.createTime = CommonUtil.getStringDate();
						if (typeList != null && selectedId >= 0) {
							msg.messageType = typeList.get(selectedId).messageType;
						} else {
							msg.messageType = "消息";
						}
						// 0: picture
						msg.flowType = 0;
						// The local image path; the send methods upload it as the "file" body
						// part.
						msg.picture = path;
						msg.isSend = false;
						mClvList.getRefreshableView().setSelection(
								mMessages.size() - 1);
						if (sendType == SEND_MSG_MULTI) {
							sendMultiMessage(msg);
						} else {
							sendMessage(msg);
						}
						selectedMsgType = typeArray[0];
						selectedId = 0;
						msgTypeTv.setText(selectedMsgType);
					}
				});

		backFl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Always reports a result on back, so the caller gets this code even if nothing
				// changed.
				setResult(RESULT_RECEVIE_NEW_MSG);
				finish();
			}
		});
	}

	/**
	 * 查看消息历史
	 */
	private void getMessageHistory(final String msgId) {
		// Asks for up to 20 messages between the two users before msgId; an empty msgId requests
		// the first page.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId1", fromId);
		params.addQueryStringParameter("userId2", toId);
		params.addQueryStringParameter("pageSize", "20");
		params.addQueryStringParameter("messageId", msgId);
		loadData(HttpRequest.HttpMethod.GET, Constants.MESSAGE_HISTORY, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MessageHistoryListBean listBean = GsonTools
								.changeGsonToBean(responseInfo.result,
										MessageHistoryListBean.class);
						if (listBean != null) {
							if (listBean.list != null) {
								// The page is reversed and then inserted at position 0, ahead of
								// what is already loaded. For example, [c, b, a] becomes [a, b,
								// c], so a ends up at index 0 and becomes the new lastMsgId.
								Collections.reverse(listBean.list);
								mAdapter.addAll(0, listBean.list);
							}
							if (mMessages.size() > 0) {
								lastMsgId = mMessages.get(0).id;
							}
							mAdapter.notifyDataSetChanged();
							// Only the first page jumps to the bottom; later pages keep the user's
							// scroll position.
							if (TextUtils.isEmpty(msgId)) {
								mClvList.getRefreshableView().setSelection(
										mMessages.size() - 1);
							}
							// A hasNext of 0 keeps pull-down enabled; any other value turns it
							// off.
							if (listBean.hasNext == 0) {
								mClvList.setPullRefreshEnabled(true);
							} else {
								mClvList.setPullRefreshEnabled(false);
							}
							onLoaded();
							// Each successful history page starts one new-message fetch from the
							// newest id.
							startLoopMsg();
						}
					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						// Only ends the refresh animation; lastMsgId is unchanged, so pulling
						// again asks for the same page.
						mClvList.onPullDownRefreshComplete();
					}
				});

	}

	/**
	 * 获取新消息
	 * 
	 * @param msgId
	 */
	private void getNewMessage(final String msgId) {
		// Asks the server for messages in this conversation newer than msgId.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId1", fromId);
		params.addQueryStringParameter("userId2", toId);
		params.addQueryStringParameter("messageId", msgId);
		loadData(HttpRequest.HttpMethod.GET, Constants.NEW_MESSAGE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MessageHistoryListBean listBean = GsonTools
								.changeGsonToBean(responseInfo.result,
										MessageHistoryListBean.class);
						// Sets the shared flag that startLoopMsg clears, whether or not any
						// messages came back.
						app.isCanCheckNewMessage = true;
						if (listBean != null && listBean.list != null && listBean.list.size() > 0) {
							// Reversed so the oldest new message is appended first, keeping the
							// list in time order with the newest last.
							Collections.reverse(listBean.list);
							setResult(RESULT_RECEVIE_NEW_MSG);
							mAdapter.addAll(listBean.list);
							mAdapter.notifyDataSetChanged();
							mClvList.getRefreshableView().setSelection(
									mMessages.size() - 1);
						}
						// Runs after every successful response, so the next fetch starts after
						// whatever is now last in the list.
						if (mMessages.size() > 0) {
							firstMsgId = mMessages
									.get(mMessages.size() - 1).id;
						}
					}

					@Override
					public void onFailure(HttpException error,
							String errorMsg) {
					}
				});
	}

	/**
	 * 开始轮训
	 */
	private void startLoopMsg() {
		// Clears the shared flag before a fetch; the fetch's success handler and stopLoopMsg set
		// it back to true.
		app.isCanCheckNewMessage = false;
		getNewMessage(firstMsgId);
	}

	/**
	 * 停止轮训
	 */
	private void stopLoopMsg() {
		app.isCanCheckNewMessage = true;
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 */
	protected void sendMessage(final HomeLandMessageBean msg) {
		// The flag is set before the upload; startLoopMsg runs again once a successful response
		// arrives.
		stopLoopMsg();
		showProgressDialog("正在发送");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("fromId", msg.fromId);
		params.addQueryStringParameter("fromName", msg.fromName);
		params.addQueryStringParameter("toId", msg.toId);
		params.addQueryStringParameter("toName", msg.toName);
		params.addQueryStringParameter("messageType", msg.messageType);
		params.addQueryStringParameter("flowType", msg.flowType + "");
		// Null for picture and voice messages, whose content is the attached file.
		params.addQueryStringParameter("message", msg.message);
		if (msg.flowType == 0) {
			params.addBodyParameter("file", new File(msg.picture));
		} else if (msg.flowType == 2) {
			params.addBodyParameter("file", new File(msg.video));
		}
		loadData(HttpRequest.HttpMethod.POST, Constants.PUBLISH_HOMELAND, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						ToastUtil.showToast("发送失败");
						closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeProgressDialog();
						// Only file uploads show a success toast; text messages just appear in the
						// list.
						if (msg.flowType == 0
								|| msg.flowType == 2) {
							ToastUtil.showToast("发送成功");
						}
						LogUtils.d(responseInfo.result);
						// An empty response body leaves the list unchanged, but startLoopMsg still
						// runs below.
						if (!TextUtils.isEmpty(responseInfo.result)) {
							LogUtils.d(responseInfo.result);
							setResult(RESULT_RECEVIE_NEW_MSG);
							selectedMsgType = typeArray[0];
							selectedId = 0;
							msgTypeTv.setText(selectedMsgType);
							// The server's reply becomes the message id and firstMsgId, so the
							// next poll starts after this message.
							if (sendType == SEND_MSG_SINGLE) {
								msg.id = responseInfo.result;
								msg.isSend = true;
								firstMsgId = responseInfo.result;
								mAdapter.notifyDataSetChanged();
							} else if (sendType == SEND_MSG_MULTI) {
								// In group mode the screen finishes, and the message is still
								// added to the adapter just after.
								finish();
							}
							mAdapter.add(msg);
							mAdapter.notifyDataSetChanged();
						}
						startLoopMsg();
					}
				});
	}

	/**
	 * 群发消息
	 * 
	 * @param msg
	 */
	protected void sendMultiMessage(final HomeLandMessageBean msg) {
		// Unlike sendMessage, this neither touches the shared flag nor starts a new-message fetch
		// afterwards.
		showProgressDialog("正在发送");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", msg.fromId);
		params.addQueryStringParameter("name", msg.fromName);
		// Recipients go either by class or by the child id list, never both; leader and teacher
		// ids are always sent.
		if (!TextUtils.isEmpty(classId)) {
			params.addQueryStringParameter("classId", msg.classId);
		} else {
			params.addQueryStringParameter("childIds", childIds);
		}
		params.addQueryStringParameter("leaderIds", leaderIds);
		params.addQueryStringParameter("teacherIds", teacherIds);
		params.addQueryStringParameter("messageType", msg.messageType);
		params.addQueryStringParameter("flowType", msg.flowType + "");
		params.addQueryStringParameter("message", msg.message);
		// The sender's role is read again from preferences rather than from the userType field.
		params.addQueryStringParameter("fromUserType",
				SharedPreferenceUtils.getString("userType"));
		if (msg.flowType == 0) {
			params.addBodyParameter("file", new File(msg.picture));
		} else if (msg.flowType == 2) {
			params.addBodyParameter("file", new File(msg.video));
		}
		loadData(HttpRequest.HttpMethod.POST, Constants.PUBLISH_ALL_MSG, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						ToastUtil.showToast("发送失败");
						closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeProgressDialog();
						if (msg.flowType == 0
								|| msg.flowType == 2) {
							ToastUtil.showToast("发送成功");
						}
						LogUtils.d(responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							LogUtils.d(responseInfo.result);
							setResult(RESULT_RECEVIE_NEW_MSG);
							if (sendType == SEND_MSG_SINGLE) {
								msg.id = responseInfo.result;
								msg.isSend = true;
								firstMsgId = responseInfo.result;
								mAdapter.notifyDataSetChanged();
							}
							mAdapter.add(msg);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * getMsgType 获取消息类型
	 */
	private void getMsgType() {
		// Loads the message types for the school saved in preferences.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("schoolId",
				SharedPreferenceUtils.getString("schoolId"));
		loadData(HttpRequest.HttpMethod.GET, Constants.MESSAGE_TYPE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						// The chat goes on with the default type, as when the school has none.
						msgTypeTv.setText(typeArray[0]);
						// Group sends have no conversation history, so only single chats load it.
						if (sendType == SEND_MSG_SINGLE) {
							getMessageHistory(lastMsgId);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MsgTypeBean bean = GsonTools.changeGsonToBean(
								responseInfo.result, MsgTypeBean.class);
						// A null or unparsable body gives a null bean, which takes the fallback
						// branch below.
						typeList = bean != null ? bean.list : null;
						if (typeList != null && typeList.size() > 0) {
							// Rebuilds the picker names from the server list in the same order as
							// typeList.
							typeArray = new String[bean.list.size()];
							for (int i = 0; i < bean.list.size(); i++) {
								typeArray[i] = bean.list.get(i).messageType;
							}
							selectedMsgType = typeArray[0];
							selectedId = 0;
							msgTypeTv.setText(selectedMsgType);
						} else {
							// Fallback: one default entry with id "0", so typeList.get(0) stays
							// valid in the send handlers.
							typeArray = new String[1];
							typeList = new ArrayList<MsgTypeBean.MsgType>();
							MsgTypeBean.MsgType type = new MsgTypeBean.MsgType();
							type.id = "0";
							type.messageType = "消息";
							typeList.add(type);
							typeArray[0] = "消息";
							selectedMsgType = typeArray[0];
							selectedId = 0;
							msgTypeTv.setText(selectedMsgType);
						}
						if (sendType == SEND_MSG_SINGLE) {
							getMessageHistory(lastMsgId);
						}
					}
				});
	}

	/**
	 * showMsgTypeDialog 弹出消息类型dialog
	 */
	private void showMsgTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("消息类型");
		// The current index is preselected; while it is still -1, no item is checked.
		builder.setSingleChoiceItems(typeArray, selectedId,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						selectedMsgType = typeArray[which];
						selectedId = which;
						msgTypeTv.setText(selectedMsgType);
						// Closes the dialog as soon as a type is picked, with no confirm step.
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Public so other code can redraw the list after changing message state.
	 */
	public void refreshAdapter() {
		this.mAdapter.notifyDataSetChanged();
	}

	/**
	 * Ends both refresh animations and stamps the header with the current time.
	 */
	private void onLoaded() {
		mClvList.onPullDownRefreshComplete();
		mClvList.onPullUpRefreshComplete();
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		mClvList.setLastUpdatedLabel(CommonUtil.getStringDate());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("onActivityResult");
		// Results from activities started for the input area, such as pictures to send, go to the
		// input layout first.
		mChatInputLayout.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
