/*
 * Builds a screen that either posts a new feed message with attachments or comments on an existing
 * post, depending on the "publish_type" intent extra read in findViews. Photos, one voice
 * recording and one video are gathered through dialogs, the recorder widget and camera activities,
 * and results arrive in onActivityResult. That state lives in map_pic, mAudioPath, mImagePath and
 * mVideoPath. The click handlers read those fields to keep attachment kinds mutually exclusive.
 * The publish button then sends either a multipart POST through publishWeibo or a GET through
 * commentWeibo, and finishes with RESULT_OK only when the server body is exactly "0".
 */
package com.evtenix.android.activity;

import com.evtenix.android.utils.Constants;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.adapter.EmoteAdapter;
import com.evtenix.android.audio.PlayBubble;
import com.evtenix.android.audio.RecordUtil.RecordListener;
import com.evtenix.android.audio.TouchRecordBtn;
import com.evtenix.android.utils.CommonUtil;
import com.evtenix.android.utils.PhotoVideoUtils;
import com.evtenix.android.utils.SharedPreferenceUtils;
import com.evtenix.android.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class NewsFeedPublish extends BaseActivity {
	private FrameLayout faces_view;
	private FrameLayout bottomToolFl;
	private LinearLayout mVoiceLl;
	private ViewPager viewPager;
	private ImageView volumeIv;
	private TouchRecordBtn recordBtn;
	/**
	 * Synthetic delete key event fed to the text field when an emoticon page's delete cell is
	 * tapped, so it removes the character or span before the cursor as a hardware delete would.
	 */
	final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
	private TextView mBack;
	private TextView mPublish;
	private TextView titleTv;

	private LinearLayout ll_bottome_plus;

	/**
	 * 0 means post mode with the attachment toolbar; any other value means comment mode. The
	 * publish button branches on it.
	 */
	public int publishType = 0;

	private EditText mContent;
	private TextView mCount;
	private ImageButton mVoice;
	private ImageButton mTakePic;
	private ImageButton mSelectPic;
	private ImageButton mVideo;
	private ImageButton mEmoticon;
	/**
	 * Empty or null means no attachment of that kind. The mutual-exclusion checks test these with
	 * TextUtils.isEmpty, which treats null and "" alike.
	 */
	private String mAudioPath;
	private String mImagePath;
	private String mVideoPath;
	private String weiboId;
	private LinearLayout mMovieLl;
	private ImageView clearMovieIv;
	private FrameLayout movieFl;
	
	/**
	 * Created lazily by publishDialogShow and reused on later calls.
	 */
	private ProgressDialog mPublishDialog;
	private Uri photoUri;
	private BitmapUtils bitmapUtils;
	private GridLayout gridContainer;

	/**
	 * Used as a set of thumbnail paths, with key and value both the path. Its size caps photos at
	 * 9, and publishWeibo uploads every entry.
	 */
	private HashMap<String, String> map_pic = new HashMap<String, String>();
	/**
	 * Item order matters: the photo dialog treats index 0 as camera, 1 as album and 2 as a no-op
	 * cancel.
	 */
	final String[] mItems = { "拍照", "从手机相册选择", "取消" };
	/**
	 * Scratch list of paths passed to PhotoActivity. Preview clicks reset it to a single path.
	 */
	private ArrayList<String> pics = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so the photo grid can load thumbnails in onActivityResult.
		bitmapUtils = new BitmapUtils(mContext);
	}

	@Override
	public void onConfigurationChanged(
			Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};

	/**
	 * Shown only when the text field has non-blank text. Confirming closes the screen with the
	 * same roll-down exit animation as an empty back press; cancelling leaves everything as it
	 * was.
	 */
	private void backDialog() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setMessage("已输入内容,确定要退出发表?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				NewsFeedPublish.this.finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * The sender identity comes from SharedPreferences and goes on the query string. At most one
	 * attachment kind is sent, chosen by priority: photos first, then audio, then video, otherwise
	 * text only. Each case sets its own flowType value.
	 */
	private void publishWeibo() {
			showProgressDialog("正在发布消息");
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userId",
					SharedPreferenceUtils.getString("userId"));
			params.addQueryStringParameter("name",
					SharedPreferenceUtils.getString("name"));
			params.addQueryStringParameter("classId",
					SharedPreferenceUtils.getString("classId"));
			params.addQueryStringParameter("schoolId",
					SharedPreferenceUtils.getString("schoolId"));
			params.addQueryStringParameter("creater",
					SharedPreferenceUtils.getString("userName"));
			params.addQueryStringParameter("message", mContent.getText()
					.toString().trim());
			List<File> files = new ArrayList<File>();
			// Iteration order of a HashMap is unspecified, so the numbering of file1, file2 and so
			// on need not follow the order the photos were added.
			if (map_pic.size() != 0) {
				Set<String> key_set = map_pic.keySet();
				Iterator<String> it = key_set.iterator();
				// The counter starts at 0 and is incremented before use, so parts are named file1
				// to fileN. For example, three photos give file1, file2 and file3.
				int i = 0;
				while (it.hasNext()) {
					i++;
					params.addBodyParameter("file" + i, new File(map_pic.get(it
							.next())));
				}
				params.addQueryStringParameter("flowType", "0");
			} else if (!TextUtils.isEmpty(mAudioPath)) {
				// Audio and video use the single part name "file", unlike the numbered photo
				// parts.
				params.addBodyParameter("file", new File(mAudioPath));
				params.addQueryStringParameter("flowType", "2");
			} else if (!TextUtils.isEmpty(mVideoPath)) {
				params.addBodyParameter("file", new File(mVideoPath));
				params.addQueryStringParameter("flowType", "1");
			} else {
				params.addQueryStringParameter("flowType", "3");
			}

			loadData(HttpMethod.POST,
					Constants.PUBLISH_CLASS_WEIBO,
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d(responseInfo.result);
							closeProgressDialog();
							// Any body other than the literal "0", including "0" with extra
							// whitespace, is reported as a failure and the screen stays open for a
							// retry.
							if ("0".equals(responseInfo.result)) {
								ToastUtil.showToast("发布成功");
								setResult(RESULT_OK);
								finish();
							}else{
								ToastUtil.showToast("发布失败");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showToast("发布失败");
							closeProgressDialog();
						}
					});
	}

	/**
	 * The target post id is re-read from the intent on every call. The comment text is the trimmed
	 * field content; no attachments are sent.
	 */
	private void commentWeibo() {
		weiboId = getIntent().getStringExtra("weiboId");
		showProgressDialog("正在发布评论");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("weiboId", weiboId);
		params.addQueryStringParameter("name",
				SharedPreferenceUtils.getString("name"));
		params.addQueryStringParameter("userId",
				SharedPreferenceUtils.getString("userId"));
		params.addQueryStringParameter("message", mContent.getText().toString()
				.trim());
		loadData(HttpMethod.GET,
				Constants.COMMENT_WEIBO,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeProgressDialog();
						if ("0".equals(responseInfo.result)) {
							ToastUtil.showToast("评论成功");
							setResult(RESULT_OK);
							finish();
						}else{
							ToastUtil.showToast("评论失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeProgressDialog();
						ToastUtil.showToast("评论失败");
						
					}
				});
	}

	/**
	 * Reuses one ProgressDialog across calls, so repeated show messages do not stack dialogs.
	 */
	private void publishDialogShow() {
		if (mPublishDialog == null) {
			mPublishDialog = new ProgressDialog(this);
			mPublishDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPublishDialog.setMessage("正在发布");
		}
		mPublishDialog.show();
	}

	private void publishDialogDismiss() {
		if (mPublishDialog != null && mPublishDialog.isShowing()) {
			mPublishDialog.dismiss();
		}
	}

	/**
	 * Message what 0 shows the spinner. Message what 1 hides it and parses msg.obj's string form
	 * as an integer status; a non-numeric obj makes Integer.parseInt throw. Status 1 clears the
	 * text and closes the screen, and 10400–10402 only show a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				publishDialogShow();
				break;
			case 1:

				publishDialogDismiss();
				switch (Integer.parseInt(msg.obj.toString())) {
				case 1:
					mContent.setText("");
					Toast.makeText(NewsFeedPublish.this, "", Toast.LENGTH_SHORT)
							.show();

					finish();
					break;
				case 10400:
					Toast.makeText(NewsFeedPublish.this, "",
							Toast.LENGTH_SHORT).show();
					break;
				case 10401:
					Toast.makeText(NewsFeedPublish.this, "",
							Toast.LENGTH_SHORT).show();
					break;
				case 10402:
					Toast.makeText(NewsFeedPublish.this, "",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed by returning true, so the default back behaviour never runs.
		// Non-blank text asks for confirmation first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mContent.getText().toString().trim().length() > 0) {
				backDialog();
			} else {
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.newsfeedpublish);
	}

	@Override
	protected void findViews() {
		mBack = (TextView) findViewById(R.id.tv_back);
		titleTv = (TextView) findViewById(R.id.tv_title);
		mPublish = (TextView) findViewById(R.id.newsfeedpublish_publish);
		mContent = (EditText) findViewById(R.id.newsfeedpublish_content);
		mCount = (TextView) findViewById(R.id.newsfeedpublish_count);

		mVoiceLl = (LinearLayout) findViewById(R.id.ll_audio);
		mMovieLl = (LinearLayout) findViewById(R.id.ll_movie);
		movieFl = (FrameLayout) findViewById(R.id.fl_movie);
		clearMovieIv = (ImageView) findViewById(R.id.iv_remove_movie);

		mVoice = (ImageButton) findViewById(R.id.newsfeedpublish_voice);
		mTakePic = (ImageButton) findViewById(R.id.newsfeedpublish_take_pic);
		mSelectPic = (ImageButton) findViewById(R.id.newsfeedpublish_select_pic);
		mVideo = (ImageButton) findViewById(R.id.newsfeedpublish_take_video);
		mEmoticon = (ImageButton) findViewById(R.id.newsfeedpublish_face_pic);
		recordBtn = (TouchRecordBtn) findViewById(R.id.btn_record);
		volumeIv = (ImageView) findViewById(R.id.voice_recording_volume);
		bottomToolFl = (FrameLayout) this.findViewById(R.id.fl_bottom_tool);
		faces_view = (FrameLayout) this.findViewById(R.id.faces_view);
		ll_bottome_plus = (LinearLayout) findViewById(R.id.ll_bottome_plus);

		// Absent extra defaults to 0, which is post mode.
		publishType = getIntent().getIntExtra("publish_type", 0);
		if (publishType == 0) {
			ll_bottome_plus.setVisibility(View.VISIBLE);
			mContent.setHint("发消息");
		} else {
			// Comment mode hides the whole attachment bar, so only text and emoticons can be
			// entered.
			ll_bottome_plus.setVisibility(View.GONE);
			titleTv.setText("评论");
			mContent.setHint("写评论");
		}
		gridContainer = ((GridLayout) findViewById(R.id.gridContainer));
	}

	/**
	 * Prepares the camera output URI by inserting an empty row into the external image store. The
	 * insert happens only when external storage is mounted; otherwise photoUri stays null when the
	 * camera is launched.
	 */
	@Override
	protected void dealBusinessLogic() {
		// 拍照保存的路径
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ContentValues values = new ContentValues();
			photoUri = mContext.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	/**
	 * Builds two emoticon pages from the same layout, showing a different content block on each.
	 * Each tap appends the emoticon's text code with its image drawn over it as a span. This runs
	 * on every press of the emoticon button, so pages and adapters are rebuilt each time.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		List<View> views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.activity_face_view, null);
		View view2 = inflater.inflate(R.layout.activity_face_view, null);

		LinearLayout viewcontent1 = (LinearLayout) view1
				.findViewById(R.id.viewcontent1);
		viewcontent1.setVisibility(View.VISIBLE);

		LinearLayout viewcontent2 = (LinearLayout) view2
				.findViewById(R.id.viewcontent2);
		viewcontent2.setVisibility(View.VISIBLE);

		views.add(view1);
		views.add(view2);

		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);

		GridView mEmoticons1 = (GridView) view1
				.findViewById(R.id.newsfeedpublish_emoticons);
		EmoteAdapter emoteAdapter1 = new EmoteAdapter(this,
				ApplicationProxy.mEmoticons_Zemoji_1);
		mEmoticons1.setAdapter(emoteAdapter1);
		mEmoticons1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Cell 20 on each page is the delete key; cells 0–19 are emoticons.
				if (position != 20) {
					// Page one maps cell position p to drawable zemoji_e(p+1). For example, cell 0
					// gives zemoji_e1 and cell 19 gives zemoji_e20.
					ImageSpan imageSpan = new ImageSpan(
							NewsFeedPublish.this,
							BitmapFactory.decodeResource(getResources(),
									getEmoticonResourceId(position + 1)));
					SpannableString spannableString = new SpannableString(
							ApplicationProxy.mEmoticons_Zemoji_1.get(position));
					// The image span covers the whole code text, so the stored message keeps the
					// plain code while the field shows the picture.
					spannableString.setSpan(imageSpan, 0,
							spannableString.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					mContent.append(spannableString);
				} else {
					mContent.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
				}
			}
		});

		// Page two is offset by 20. For example, cell 5 gives zemoji_e26, so the two pages
		// together cover zemoji_e1 to zemoji_e40.
		GridView mEmoticons2 = (GridView) view2
				.findViewById(R.id.newsfeedpublish_emoticons);
		EmoteAdapter emoteAdapter2 = new EmoteAdapter(this,
				ApplicationProxy.mEmoticons_Zemoji_2);
		mEmoticons2.setAdapter(emoteAdapter2);
		mEmoticons2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position != 20) {
					ImageSpan imageSpan = new ImageSpan(
							NewsFeedPublish.this,
							BitmapFactory.decodeResource(getResources(),
									getEmoticonResourceId(position + 21)));
					SpannableString spannableString = new SpannableString(
							ApplicationProxy.mEmoticons_Zemoji_2.get(position));
					spannableString.setSpan(imageSpan, 0,
							spannableString.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					mContent.append(spannableString);
				} else {
					mContent.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
				}
			}
		});

	}

	/**
	 * Looks up R.drawable's static field named "zemoji_e" plus the number by reflection and reads
	 * its int id. Any lookup failure is caught and returns 0, which decodeResource cannot resolve
	 * to an image.
	 */
	public int getEmoticonResourceId(int number) {
		int resourceId_zemoji = 0;
		try {
			resourceId_zemoji = R.drawable.class.getDeclaredField(
					"zemoji_e" + number).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error is here");
		}
		return resourceId_zemoji;
	}

	@Override
	protected void setOnClickListener() {
		mEmoticon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mContent, InputMethodManager.SHOW_FORCED);
				imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);

				// Showing the emoticon panel hides the recording toolbar, so only one bottom panel
				// is visible at a time.
				faces_view.setVisibility(View.VISIBLE);
				bottomToolFl.setVisibility(View.GONE);
				initViewPager();
			}
		});

		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContent.getText().toString().trim().length() > 0) {
					backDialog();
				} else {
					finish();
					overridePendingTransition(0, R.anim.roll_down);
				}
			}
		});

		mPublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Post mode accepts either non-blank text or any one attachment path. Comment mode
				// requires non-blank text.
				if (publishType == 0) {
					// Photos are detected through mImagePath, which the delete dialogs reset to ""
					// once map_pic is empty.
					if (mContent.getText().toString().trim().length() == 0
							&& TextUtils.isEmpty(mImagePath)
							&& TextUtils.isEmpty(mAudioPath)
							&& TextUtils.isEmpty(mVideoPath)) {
						ToastUtil.showToast("请输入内容");
					} else {
						publishWeibo();
					}
				} else {
					if (mContent.getText().toString().trim().length() == 0) {
						ToastUtil.showToast("请输入内容");
					} else {
						commentWeibo();
					}
				}
			}
		});

		mContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text field collapses both bottom panels.
				faces_view.setVisibility(View.GONE);
				bottomToolFl.setVisibility(View.GONE);
			}
		});

		mContent.addTextChangedListener(new TextWatcher() {
			// Set by onTextChanged and read by afterTextChanged in the same edit cycle.
			// selectionEnd is where the inserted text ends.
			private CharSequence changedText;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changedText = s;
				selectionEnd = start + count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 140 个字限制：超出的字从这次输入的末尾删去
			@Override
			public void afterTextChanged(Editable s) {
				mCount.setText(String.valueOf(s.length()));

				if (changedText.length() > 140) {
					// The overflow is removed from just before the insertion end. For example,
					// typing 10 characters at position 135 gives a length of 145 and a
					// selectionEnd of 145, so cutStart is 140 and characters 140–144 are removed.
					int cutStart = selectionEnd - (changedText.length() - 140);
					s.delete(cutStart, selectionEnd);
					// Re-setting the text runs the watcher again; that pass sees at most 140
					// characters and skips the cut. The cursor is then placed where the cut began.
					mContent.setText(s);
					mContent.setSelection(cutStart);
				}
			}
		});

		mVoice.setOnClickListener(new OnClickListener() {//语音与照片，视频不能同时上传

					@Override
					public void onClick(View v) {
						
						// Recording needs mounted external storage, and it is refused while a
						// photo or a video is attached.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							if (TextUtils.isEmpty(mImagePath)
									&& TextUtils.isEmpty(mVideoPath)) {
								// The keyboard is hidden before showing the recorder so the
								// toolbar is not covered.
								closeInputMethod();
								bottomToolFl.setVisibility(View.VISIBLE);
								faces_view.setVisibility(View.GONE);
							}else{
								ToastUtil.showToast("照片,语音和视频不能同时上传哦");
							}
						}else{
							ToastUtil.showToast("无sd卡，无法录制语音哦！");
						}
						
					}
				});
		recordBtn.setRecordListener(new RecordListener() {

			@Override
			public void recordStoped() {
				volumeIv.setBackgroundResource(R.drawable.voice_0);
				recordBtn.setText("按住录音");
			}

			@Override
			public void recordStart() {
				recordBtn.setText("松开结束录音");
			}

			@Override
			public void recordFail() {
			}

			@Override
			public void recordCompletion(String recordPath, int time) {
				// A new recording replaces any previous one, because the container is cleared
				// before the new playback bubble and clear button are added.
				mAudioPath = recordPath;
				final PlayBubble bubble = new PlayBubble(mContext);
				bubble.setAudioUrl(mAudioPath, 1);
				mVoiceLl.removeAllViews();
				mVoiceLl.addView(bubble);
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundResource(R.drawable.clear);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.leftMargin = CommonUtil.dip2px(mContext, 10);
				mVoiceLl.addView(imageView, new LinearLayout.LayoutParams(lp));
				// The clear button stops playback, removes the bubble and nulls the audio path,
				// which again allows photos or video.
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mVoiceLl.removeAllViews();
						bubble.stopPlay();
						mAudioPath = null;
					}
				});
				recordBtn.setText("按住重新录音");
			}

			
			@Override
			public void onRecording(double volume,int time) {
				int level = (int) (volume * 11 / 32768);

				LogUtils.d("volume---"+volume);
				// Maps the reported level onto eleven meter images using roughly doubling bands.
				// For example, 1000 falls in 800–1600 and shows voice_3, and anything above 28000
				// shows voice_10.
				if (volume < 200.0) {
					volumeIv.setBackgroundResource(R.drawable.voice_0);
				} else if (volume > 200.0 && volume < 400) {
					volumeIv.setBackgroundResource(R.drawable.voice_1);
				} else if (volume > 400.0 && volume < 800) {
					volumeIv.setBackgroundResource(R.drawable.voice_2);
				} else if (volume > 800.0 && volume < 1600) {
					volumeIv.setBackgroundResource(R.drawable.voice_3);
				} else if (volume > 1600.0 && volume < 3200) {
					volumeIv.setBackgroundResource(R.drawable.voice_4);
				} else if (volume > 3200.0 && volume < 5000) {
					volumeIv.setBackgroundResource(R.drawable.voice_5);
				} else if (volume > 5000.0 && volume < 8000) {
					volumeIv.setBackgroundResource(R.drawable.voice_6);
				} else if (volume > 8000.0 && volume < 11000) {
					volumeIv.setBackgroundResource(R.drawable.voice_7);
				} else if (volume > 11000.0 && volume < 16000) {
					volumeIv.setBackgroundResource(R.drawable.voice_8);
				} else if (volume > 16000.0 && volume < 22000) {
					volumeIv.setBackgroundResource(R.drawable.voice_9);
				} else if (volume > 22000.0 && volume < 28000) {
					volumeIv.setBackgroundResource(R.drawable.voice_9);
				} else if (volume > 28000.0) {
					volumeIv.setBackgroundResource(R.drawable.voice_10);
				}
			}
		});

		mTakePic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The nine-photo cap is checked before the source dialog opens. The album picker
				// also receives the current count.
				if (map_pic.size() < 9) {
					Builder builder = new AlertDialog.Builder(
							NewsFeedPublish.this);
					builder.setTitle("图片选择方式：");
					builder.setItems(mItems, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Camera and album both refuse while audio or video is
									// attached. The camera writes to the photoUri prepared in
									// dealBusinessLogic.
									if (which == 0) {
										if (TextUtils.isEmpty(mAudioPath)
												&& TextUtils.isEmpty(mVideoPath)) {
											bottomToolFl.setVisibility(View.GONE);
											
											PhotoVideoUtils.capturePicture(
													NewsFeedPublish.this, photoUri);
										}else{
											ToastUtil.showToast("照片,语音和视频不能同时上传哦");
										}

									} else if (which == 1) {
										if (TextUtils.isEmpty(mAudioPath)
												&& TextUtils.isEmpty(mVideoPath)) {
											bottomToolFl.setVisibility(View.GONE);
											PhotoVideoUtils.choosePicture(
													NewsFeedPublish.this, map_pic.size());

										}else{
											ToastUtil.showToast("照片,语音和视频不能同时上传哦");
										}
									}
								}

							});
					builder.create().show();
				}else{
					ToastUtil.showToast("上传照片最多选择9张");
				}
			}
		});

		mSelectPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button only hides the toolbar when no audio or video is attached; it starts
				// no picker.
				if (TextUtils.isEmpty(mAudioPath)
						&& TextUtils.isEmpty(mVideoPath)) {
					bottomToolFl.setVisibility(View.GONE);
				}else{
					ToastUtil.showToast("照片,语音和视频不能同时上传哦");
				}

			}
		});
		mVideo.setOnClickListener(new OnClickListener() { //照片与语音  视频和照片不能同时上传

					@Override
					public void onClick(View v) {
						// Video is refused while audio or a photo is attached.
						if (TextUtils.isEmpty(mAudioPath)
								&& TextUtils.isEmpty(mImagePath)) {
							bottomToolFl.setVisibility(View.GONE);
							String SDpath = Environment
									.getExternalStorageDirectory().getPath();
							// The target is a fixed file, MyCameraApp/01.mp4 under external
							// storage, so each recording reuses one path. mkdir creates only the
							// last directory level.
							String filePath = SDpath + "/MyCameraApp/";
							File cybercareMain = new File(filePath);
							if (!cybercareMain.exists()) {
								cybercareMain.mkdir();
							}
							File videoFile = new File(filePath + "01" + ".mp4");
							// The path is set before the recorder starts. A non-OK result for
							// request 101 clears it again in onActivityResult.
							mVideoPath = videoFile.getPath();
							Intent intent = new Intent();
							intent.setClass(NewsFeedPublish.this,
									TakeVideo.class);
							// 101 is the request code that onActivityResult matches for video.
							startActivityForResult(intent, 101);
						} else {
							ToastUtil.showToast("照片,语音和视频不能同时上传哦");
						}

					}
				});

		clearMovieIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing to "" lets the isEmpty checks allow photos or audio again. The file
				// itself is left on disk.
				mVideoPath = "";
				mMovieLl.setVisibility(View.GONE);
			}
		});
		
		movieFl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				String type = "video/*";  
				Uri uri = Uri.fromFile(new File(mVideoPath)); 
				intent.setData(uri);  
				intent.setDataAndType(uri, type);  
				startActivity(intent);
			}
		});
	}

	/**
	 * Uses the focused view's window token, so it expects some view to hold focus when called.
	 */
	public void closeInputMethod() {
		InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Results are handled only on RESULT_OK. A non-OK video result clears mVideoPath, and any
		// other non-OK result is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PhotoVideoUtils.REQUEST_CAPTURE_PICTURE:
				// 拍照
				String path = PhotoVideoUtils.uri2ImagePath(photoUri, mContext);
				// The camera output is resolved from photoUri to a file path, then copied to a
				// thumbnail under a random UUID name. mImagePath becomes that thumbnail path, or
				// null, in which case nothing is added.
				mImagePath = PhotoVideoUtils.createImageThumbnail(path, UUID.randomUUID() + "", mContext);
				if (mImagePath != null) {
					final View view = LayoutInflater.from(mContext).inflate(R.layout.image_show, null);
					final ImageView photoIv = (ImageView) view.findViewById(R.id.ivImageShow);
					ImageView checkBox = (ImageView)view.findViewById(R.id.checkBox);
					final ImageView del = (ImageView)view.findViewById(R.id.del);
					checkBox.setVisibility(View.GONE);
					del.setVisibility(View.VISIBLE);
					bitmapUtils.display(photoIv, mImagePath);
					WindowManager wm = this.getWindowManager();
					int windowWidth = wm.getDefaultDisplay().getWidth()-20;
					int gridWidth = gridContainer.getWidth();
					// Each tile is square at one third of the grid's current width, giving three
					// per row.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth/3, gridWidth/3);
					view.setLayoutParams(params);
					// Deleting removes the tile and its map entry by the path stored in the view
					// tag. When the last photo goes, mImagePath is reset so audio or video become
					// selectable.
					del.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(NewsFeedPublish.this)
							.setIconAttribute(android.R.attr.alertDialogIcon)
							.setTitle("确定删除图片吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog, int whichButton){
									 gridContainer.removeView(view);
							    	   map_pic.remove(view.getTag());
							    	   if (map_pic.size() == 0) {
							    		   mImagePath = "";
							    	   }
							       }
							})
				            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				                      public void onClick(DialogInterface dialog, int whichButton) {
				                    	  
				                      }
				                  }).create().show();
						}
					});
					photoIv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens a full-screen viewer for this single photo, using the path
							// stored in the image view's tag.
							Intent intent = new Intent(mContext, PhotoActivity.class);
							pics.clear();
							pics.add((String) photoIv.getTag());
							intent.putExtra("number", 0);
							intent.putExtra("paths", pics);
							startActivity(intent);
							overridePendingTransition(R.anim.zoom_enter, 0);
						}
					});
					// Both tags hold the thumbnail path. The delete and preview handlers rely on
					// them instead of mImagePath, which later results overwrite.
					photoIv.setTag(mImagePath);
					view.setTag(mImagePath);
					// Math.min(0, count) is always 0 because the child count is never negative, so
					// each new tile goes to the front of the grid.
					gridContainer.addView(view, Math.min(0, gridContainer.getChildCount()));
					map_pic.put(mImagePath, mImagePath);
				}
				break;
			// Only shows the video row when the recorder returned data. Without data the method
			// returns early, skipping the super call.
			case 101:
				// 视频
				if (data != null) {
					 mMovieLl.setVisibility(View.VISIBLE);
					 break;
				}
				return;
			case PhotoVideoUtils.REQUEST_CHOOSE_PICTURE:
				// The picker returns a list of source paths under "path". Each one is thumbnailed
				// like a camera photo; for several photos, mImagePath ends as the last thumbnail.
				ArrayList<String> list = data
						.getStringArrayListExtra("path");
				for (int i = 0; i < list.size(); i++) {
					mImagePath = PhotoVideoUtils.createImageThumbnail(list.get(i),UUID.randomUUID() + "",mContext);
					final View view = LayoutInflater.from(mContext).inflate(R.layout.image_show, null);
					final ImageView photoIv = (ImageView) view.findViewById(R.id.ivImageShow);
					ImageView checkBox = (ImageView)view.findViewById(R.id.checkBox);
					final ImageView del = (ImageView)view.findViewById(R.id.del);
					checkBox.setVisibility(View.GONE);
					del.setVisibility(View.VISIBLE);
					bitmapUtils.display(photoIv, mImagePath);
					WindowManager wm = this.getWindowManager();
					int windowWidth = wm.getDefaultDisplay().getWidth()-20;
					int gridWidth = gridContainer.getWidth();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth/3, gridWidth/3);
					view.setLayoutParams(params);
					del.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(NewsFeedPublish.this)
							.setIconAttribute(android.R.attr.alertDialogIcon)
							.setTitle("确定删除图片吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog, int whichButton){
									 gridContainer.removeView(view);
							    	   map_pic.remove(view.getTag());
							    	   if (map_pic.size() == 0) {
							    		   mImagePath = "";
							    	   }
							       }
							})
				            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				                      public void onClick(DialogInterface dialog, int whichButton) {
				                    	  
				                      }
				                  }).create().show();
						}
					});
					photoIv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, PhotoActivity.class);
							// Album previews add a "tag" extra of "2" that camera previews do not
							// send.
							intent.putExtra("tag", "2");
							pics.clear();
							pics.add((String) photoIv.getTag());
							intent.putExtra("number", 0);
							intent.putExtra("paths", pics);
							startActivity(intent);
							overridePendingTransition(R.anim.zoom_enter, 0);
						}
					});
					photoIv.setTag(mImagePath);
					view.setTag(mImagePath);
					gridContainer.addView(view, Math.min(0, gridContainer.getChildCount()));
					map_pic.put(mImagePath, mImagePath);
					// pics is rebuilt from every path in map_pic after each added photo, in the
					// map's iteration order.
					pics.clear();
					if (map_pic.size() != 0) {
						Set<String> key_set = map_pic.keySet();
						Iterator<String> it = key_set.iterator();
						while (it.hasNext()) {
							pics.add(map_pic.get(it
									.next()));
						}
					}
				}
				break;
			default:
				break;
			}

			// Reached for the camera, album, matched video and unknown request codes, but not for
			// a video result without data.
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 101) {
			// 没有录到视频
			mVideoPath = "";
		}
	}

	/**
	 * Fixed-size pager over prebuilt views. Each page's own view serves as its key object.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page's view without discarding it, so instantiateItem can attach the
			// same view again.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			// Adds at child index 0; the pager positions pages itself, so the view order inside
			// the container does not set their display order.
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches by identity because instantiateItem returns the page view itself.
			return view == object;
		}
	}
}
