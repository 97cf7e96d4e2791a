/*
 * Builds a chat composer from an inflated editor layout and wires its buttons to swap between text
 * entry, a hold-to-record button, a plus panel of media buttons, and a two-page emoticon grid.
 * Typed text goes to OnInputListener.onTextSend. Photo, gallery and video actions are started on
 * the host activity, which must be given through setActivity and must forward its onActivityResult
 * here. That method turns the results into thumbnail and file paths for the listener. photoUri and
 * mVideoPath carry state from the click handlers to those results, and mVideoPath also blocks
 * picture selection while a video is being recorded.
 */
package com.evtenix.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evtenix.android.R;
import com.evtenix.android.activity.ApplicationProxy;
import com.evtenix.android.activity.TakeVideo;
import com.evtenix.android.adapter.EmoteAdapter;
import com.evtenix.android.audio.TouchRecordBtn;
import com.evtenix.android.utils.PhotoVideoUtils;
import com.evtenix.android.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatInputLayout extends LinearLayout {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Used as the request target for camera, gallery and video intents and as the inflater for
	 * emoticon pages; the take-picture and take-video clicks do nothing while it is null.
	 */
	private Activity activity;
	private View mInputView;
	private LinearLayout mLayoutTextPanle; // 文字面板
	private LinearLayout mLayoutPlus; // 加号面板
	private ImageButton mKeyboardBtn; // 键盘按钮
	private ImageButton mVoiceBtn; // 声音按钮
	private ImageButton mPlusBtn; // 加号按钮
	private ImageButton mSelectPicBtn; // 相册图片按钮
	private ImageButton mTakePicBtn; // 拍照图片按钮
	private ImageButton mTakeVideoBtn; // 拍照视频按钮
	private EmoticonsEditText mEditText; // 输入框
	private Button mSendBtn; // 发送按钮

	private FrameLayout faces_view;
	private ViewPager viewPager;
	private ImageButton chat_textditor_ib_face;

	private TouchRecordBtn mRecordBtn; // 录音按钮

	private OnInputListener mOnInputListener; // 输入监听器
	private String mAudioPath; // 音频文件路径
	private String mVideoPath; // 视频文件路径
	private String mImagePath; // 图片文件路径
	/**
	 * The MediaStore image row the camera is asked to write into; onActivityResult either reads it
	 * or deletes it on cancel.
	 */
	private Uri photoUri;

	/**
	 * One shared DEL key-down event; the emoticon grids feed it to the edit text to delete one
	 * unit before the cursor.
	 */
	final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
	/**
	 * Dialog choices by index: 0 takes a photo, 1 picks from the album, 2 cancels and is ignored
	 * by the handler.
	 */
	final String[] mItems = { "拍照", "从手机相册选择", "取消" };

	public ChatInputLayout(Context context) {
		super(context);
		init(context);
	}

	public ChatInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OnInputListener getmOnInputListener() {
		return mOnInputListener;
	}

	public void setmOnInputListener(OnInputListener onInputListener) {
		this.mOnInputListener = onInputListener;
	}

	private void init(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Inflated without a parent and then added as this layout's child, so every later
		// findViewById lookup searches this tree.
		mInputView = mInflater.inflate(R.layout.layout_message_editor, null);
		addView(mInputView);
		initViews();
	}

	public TouchRecordBtn getmRecordBtn() {
		return mRecordBtn;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private void initViews() {

		// Looked up through this layout rather than mInputView; both reach the same views because
		// mInputView is a child of this layout.
		faces_view = (FrameLayout) findViewById(R.id.faces_view);
		chat_textditor_ib_face = (ImageButton) mInputView.findViewById(R.id.chat_textditor_ib_face);
		mKeyboardBtn = (ImageButton) mInputView.findViewById(R.id.chat_textditor_ib_keyboard);
		mVoiceBtn = (ImageButton) mInputView.findViewById(R.id.chat_textditor_ib_voice);
		mPlusBtn = (ImageButton) mInputView.findViewById(R.id.chat_textditor_ib_plus);
		mLayoutTextPanle = (LinearLayout) mInputView.findViewById(R.id.text_panel_ll);

		mEditText = (EmoticonsEditText) mInputView.findViewById(R.id.chat_textditor_eet_editer);
		mSendBtn = (Button) mInputView.findViewById(R.id.chat_textditor_btn_send);

		mRecordBtn = (TouchRecordBtn) mInputView.findViewById(R.id.btn_record);
		mLayoutPlus = (LinearLayout) mInputView.findViewById(R.id.chat_layout_message_plus);
		mSelectPicBtn = (ImageButton) mInputView.findViewById(R.id.btn_select_pic);
		mTakePicBtn = (ImageButton) mInputView.findViewById(R.id.btn_take_pic);
		mTakeVideoBtn = (ImageButton) mInputView.findViewById(R.id.btn_take_video);

		// 输入框点击监听
		mEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutPlus.setVisibility(View.GONE);
				faces_view.setVisibility(View.GONE);
				// Empty text shows the plus button and hides send, and any text does the reverse;
				// afterTextChanged keeps the same rule while typing.
				if ("".equals(mEditText.getText().toString())) {
					mSendBtn.setVisibility(View.GONE);
					mPlusBtn.setVisibility(View.VISIBLE);
				} else {
					mSendBtn.setVisibility(View.VISIBLE);
					mPlusBtn.setVisibility(View.GONE);
				}
			}
		});

		// 输入框输入监听
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(mEditText.getText().toString())) {
					mSendBtn.setVisibility(View.GONE);
					mPlusBtn.setVisibility(View.VISIBLE);
				} else {
					mSendBtn.setVisibility(View.VISIBLE);
					mPlusBtn.setVisibility(View.GONE);
				}
			}
		});

		// 表情点击监听
		chat_textditor_ib_face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for the keyboard and then hides it at once, so the keyboard ends up closed
				// before the emoticon panel appears.
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				faces_view.setVisibility(View.VISIBLE);
				// Called on every face click, so the pages, adapters and grid listeners are
				// rebuilt each time.
				initViewPager();
			}
		});

		// 键盘按钮监听
		mKeyboardBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Keyboard and voice buttons toggle against each other: at any time one is shown,
				// and the text panel is visible exactly when the record button is gone.
				mKeyboardBtn.setVisibility(View.GONE);
				mVoiceBtn.setVisibility(View.VISIBLE);
				mLayoutTextPanle.setVisibility(View.VISIBLE);
				mRecordBtn.setVisibility(View.GONE);
			}
		});

		// 声音按钮监听
		mVoiceBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mKeyboardBtn.setVisibility(View.VISIBLE);
				mVoiceBtn.setVisibility(View.GONE);
				mLayoutTextPanle.setVisibility(View.GONE);
				mRecordBtn.setVisibility(View.VISIBLE);
				closeInputMethod(mContext, mEditText);
			}
		});

		// 加号按钮监听
		mPlusBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				// Toggles the plus panel: a click on a visible panel hides it, and any other state
				// shows it.
				int visibility = mLayoutPlus.getVisibility();
				if (visibility == View.VISIBLE) {
					mLayoutPlus.setVisibility(View.GONE);
				} else {
					mLayoutPlus.setVisibility(View.VISIBLE);
				}
			}
		});

		// 发送按钮监听
		mSendBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Trimmed first, so text made only of whitespace counts as empty and triggers the
				// prompt toast instead of a send.
				String text = mEditText.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					ToastUtil.showToast("请输入信息");
				} else {
					// Requires a listener to be set; this path calls it without the null check
					// that onActivityResult uses.
					mOnInputListener.onTextSend(text);
					// Clearing the field fires afterTextChanged, which hides send and brings the
					// plus button back.
					mEditText.setText("");
				}
			}
		});

		// 选择图片监听
		mSelectPicBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("图片选择方式：");
				builder.setItems(mItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Capture and picking run only while mAudioPath and mVideoPath are
							// both empty. mVideoPath is set while the video recorder is open.
							if (TextUtils.isEmpty(mAudioPath) && TextUtils.isEmpty(mVideoPath)) {
								// Each capture gets a new image row to write into; none when storage
								// is not mounted, and then the result for request 100 is ignored.
								photoUri = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
										? mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()) : null;
								PhotoVideoUtils.capturePicture(activity, photoUri);
							} else {
								ToastUtil.showToast("照片,语音和视频不能同时上传哦");
							}
						} else if (which == 1) {
							if (TextUtils.isEmpty(mAudioPath) && TextUtils.isEmpty(mVideoPath)) {
								// The same audio and video check gates album picking.
								PhotoVideoUtils.choosePictureOld(activity);
							} else {
								ToastUtil.showToast("照片,语音和视频不能同时上传哦");
							}
						}
					}
				});
				builder.create().show();
			}
		});

		// 拍照监听
		mTakePicBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Unlike the dialog, this button does not check mAudioPath or mVideoPath before
				// capturing.
				if (null != activity) {
					photoUri = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
							? mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()) : null;
					PhotoVideoUtils.capturePicture(activity, photoUri);
				}
			}
		});

		// 拍视频监听
		mTakeVideoBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (null != activity) {
					// Builds a fixed path, MyCameraApp/01.MP4 under external storage, and creates
					// the folder if it does not exist.
					String sdPath = Environment.getExternalStorageDirectory().getPath();
					String filePath = sdPath + "/MyCameraApp/";
					File cybercareMain = new File(filePath);
					if (!cybercareMain.exists()) {
						cybercareMain.mkdir();
					}
					File video_file = new File(filePath + "01.MP4");
					// Set before the recorder opens so the picture dialog refuses to start; the
					// path is not passed in the intent, and result 101 replaces it and then clears
					// it.
					mVideoPath = video_file.getPath();

					Intent intent = new Intent();
					intent.setClass(mContext, TakeVideo.class);
					// Request code 101 is the video case matched in onActivityResult.
					activity.startActivityForResult(intent, 101);
				}
			}
		});

	}

	/**
	 * 显示表情控件viewpager
	 */
	private void initViewPager() {

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// 将要分页显示的View装入数组中
		List<View> views = new ArrayList<View>();
		// Uses the host activity's inflater, so setActivity must have been called before the face
		// button is pressed.
		LayoutInflater inflater = activity.getLayoutInflater();
		View view1 = inflater.inflate(R.layout.activity_face_view, null);
		View view2 = inflater.inflate(R.layout.activity_face_view, null);

		// Both pages inflate the same layout; page one reveals viewcontent1 and page two reveals
		// viewcontent2.
		LinearLayout viewcontent1 = (LinearLayout) view1.findViewById(R.id.viewcontent1);
		viewcontent1.setVisibility(View.VISIBLE);
		LinearLayout viewcontent2 = (LinearLayout) view2.findViewById(R.id.viewcontent2);
		viewcontent2.setVisibility(View.VISIBLE);

		views.add(view1);
		views.add(view2);

		// A new adapter over the two page views, starting on page one.
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);

		// 表情1
		GridView emoticons1 = (GridView) view1.findViewById(R.id.newsfeedpublish_emoticons);
		// Page one's grid is backed by the first emoticon name list, whose index matches the grid
		// position.
		EmoteAdapter emoteAdapter_1 = new EmoteAdapter(activity, ApplicationProxy.mEmoticons_Zemoji_1);
		emoticons1.setAdapter(emoteAdapter_1);
		emoticons1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 20 is the delete cell. Other positions map to drawables: page one uses
				// position + 1, so position 0 gives zemoji_e1. Page two uses position + 21, so position 3
				// gives zemoji_e24.
				if (position != 20) {
					ImageSpan imageSpan = new ImageSpan(activity,
							BitmapFactory.decodeResource(getResources(), getEmoticonResourceId(position + 1)));
					// The span only draws the image. getText().toString() yields the emoticon's name
					// ([zemojiN]), which is what gets sent and what EmoticonsTextView shows again.
					String emoticonName = ApplicationProxy.mEmoticons_Zemoji_1.get(position);
					SpannableString spannableString = new SpannableString(emoticonName);
					spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					mEditText.append(spannableString);
				} else {
					// Sends the shared DEL event, so the edit text removes one unit before the
					// cursor as if the delete key was pressed.
					mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
				}
			}
		});

		// 表情2
		GridView emoticons2 = (GridView) view2.findViewById(R.id.newsfeedpublish_emoticons);
		// Page two works like page one but reads the second name list and offsets drawable numbers
		// by 21.
		EmoteAdapter emoteAdapter2 = new EmoteAdapter(activity, ApplicationProxy.mEmoticons_Zemoji_2);
		emoticons2.setAdapter(emoteAdapter2);
		emoticons2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (position != 20) {
					ImageSpan imageSpan = new ImageSpan(activity,
							BitmapFactory.decodeResource(getResources(), getEmoticonResourceId(position + 21)));
					String emoticonName = ApplicationProxy.mEmoticons_Zemoji_2.get(position);
					SpannableString spannableString = new SpannableString(emoticonName);
					spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					mEditText.append(spannableString);
				} else {
					mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
				}
			}
		});

	}

	/**
	 * Reads R.drawable.zemoji_e<number> by reflection; for example, number 5 reads field zemoji_e5.
	 * Returns 0 when no such field exists.
	 */
	public int getEmoticonResourceId(int number) {
		// Stays 0 if the lookup below fails.
		int id = 0;

		try {
			// Generated R.drawable ids are static int fields, so getInt(null) reads the value
			// without an instance.
			Field field = R.drawable.class.getDeclaredField("zemoji_e" + number);
			id = field.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error is here");
		}

		return id;
	}

	/**
	 * 关闭键盘
	 * 
	 * @param context
	 * @param editText
	 */
	public void closeInputMethod(Context context, EditText editText) {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit text's application window token, so the edit text must be attached to a
		// window for the hide request to apply.
		im.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 拍照、选择图片、拍视频返回结果回调
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results send nothing; a cancelled capture's empty image row is removed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PhotoVideoUtils.REQUEST_CAPTURE_PICTURE:
				// A null photoUri means storage was not mounted at capture time, so nothing is
				// sent.
				if (null != photoUri) {
					String imgPath = PhotoVideoUtils.uri2ImagePath(photoUri, mContext);
					// Each thumbnail gets a random UUID name, so repeated captures do not
					// overwrite one another; the listener is called only when a path comes back.
					mImagePath = PhotoVideoUtils.createImageThumbnail(imgPath, "" + UUID.randomUUID(), mContext);
					if (null != mOnInputListener && !TextUtils.isEmpty(mImagePath)) {
						mOnInputListener.onPicSend(mImagePath);
					}
				}
				break;
			case PhotoVideoUtils.REQUEST_CHOOSE_PICTURE:
				// The picked image's content URI comes in the result intent, and the thumbnail is
				// made the same way as for a capture.
				Uri uri = data.getData();
				String imgPath = PhotoVideoUtils.uri2ImagePath(uri, mContext);
				mImagePath = PhotoVideoUtils.createImageThumbnail(imgPath, "" + UUID.randomUUID(), mContext);
				if (null != mOnInputListener) {
					mOnInputListener.onPicSend(mImagePath);
				}
				break;
			case 101:
				// One returned URI yields both values: a thumbnail image path and the video file
				// path, passed together to onVideoSend.
				mImagePath = PhotoVideoUtils.createVideoThumbnail(data.getData(), mContext);
				mVideoPath = PhotoVideoUtils.uri2VideoPath(data.getData(), mContext);
				if (null != mOnInputListener) {
					mOnInputListener.onVideoSend(mImagePath, mVideoPath);
				}
				break;
			default:
			}
		} else if (requestCode == PhotoVideoUtils.REQUEST_CAPTURE_PICTURE && null != photoUri) {
			mContext.getContentResolver().delete(photoUri, null, null);
		}
		// A video is handed on as soon as the recorder returns, so it no longer holds back pictures.
		if (requestCode == 101) {
			mVideoPath = null;
		}
	}

	/**
	 * 表情适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Page views in display order; the pager's position indexes this list directly.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> listViews) {
			this.mListViews = listViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view that instantiateItem added for this position.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page to the container and returns the view itself as the page key, which
			// isViewFromObject then matches by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			// Two pages here, one per emoticon list.
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Callbacks for the host: text is already trimmed and not empty, and image and video arguments
	 * are file paths.
	 */
	public interface OnInputListener {

		void onTextSend(String text);

		void onPicSend(String imgPath);

		void onVideoSend(String imgPath, String videoPath);

	}
}
