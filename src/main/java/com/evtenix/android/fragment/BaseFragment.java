/*
 * Base class for the app's fragments. It inflates the subclass's layout into a FragmentViewHodler,
 * looks up the shared loading, load-error and reload views, and switches which of them is visible.
 * Once the activity is created it sets mContext and then calls findViews, setOnClickListener and
 * dealBusinessLogic in that order, so views are found before they are wired or loaded. Requests go
 * through xUtils HttpUtils, and each callback is forwarded to the onLoadStart, onLoadLoading,
 * onLoadSuccess and onLoadFailure hooks that subclasses override. mCurrentPage and mPageSize hold
 * the paging state that subclasses send and adjust.
 */
package com.evtenix.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evtenix.android.R;
import com.evtenix.android.activity.ApplicationProxy;
import com.evtenix.android.utils.CommonUtil;
import com.evtenix.android.utils.DialogUtil;
import com.evtenix.android.utils.NetWorkUtil;
import com.evtenix.android.utils.ToastUtil;
import com.evtenix.android.view.CustomProgressDialog;
import com.evtenix.android.view.FragmentViewHodler;

import org.apache.http.NameValuePair;

public abstract class BaseFragment extends Fragment {

    /**
     * Built on the thread that constructs the fragment; excuteTaskInUIThread posts its tasks here.
     */
    private Handler mHandler = new Handler();
    protected Context mContext;
    protected FragmentViewHodler mHolder;
    private int mLayoutId;
    /**
     * Subclasses send these as page and pageSize, and compare a page's row count with mPageSize to
     * detect the last page.
     */
    protected int mPageSize = 10;
    protected int mCurrentPage = 1;
    protected View mLoadingView, mLoadErrorView, mReLoadView;
    protected CustomProgressDialog dialog;


    public int getDisplayHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height in pixels less a fixed 110, so a 1920-pixel display gives 1810.
        return (dm.heightPixels - 110);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mLayoutId = setLayoutId();

        mHolder = new FragmentViewHodler(getActivity());

        // A layout id of zero makes the fragment show error_page instead.
        if (mLayoutId != 0) {
            mHolder.setContentView(getActivity(), mLayoutId);
        } else {
            mHolder.setContentView(getActivity(), R.layout.error_page);

        }

        // Any of these stays null when the layout lacks that id, which is why every show method
        // checks for null.
        mLoadingView = mHolder.findViewById(R.id.loading);
        mLoadErrorView = mHolder.findViewById(R.id.load_error);
        mReLoadView = mHolder.findViewById(R.id.reload);

        return mHolder;
    }

    /**
     * Also hides the error view, so a retry does not leave both states on screen.
     */
    protected void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mLoadErrorView != null) {
            mLoadErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other state methods this leaves the error view as it is.
     */
    protected void dismissLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    protected void showLoadErrorView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mLoadErrorView != null) {
            mLoadErrorView.setVisibility(View.VISIBLE);
        }
    }

    protected void showNormalView() {

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        if (mLoadErrorView != null) {
            mLoadErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Any earlier dialog is dismissed before being replaced, so at most one stays on screen; the
     * cast relies on DialogUtil returning a CustomProgressDialog.
     */
    public void showProgressDialog(String content) {
        if (dialog != null) {

            dialog.dismiss();
        }
        dialog = (CustomProgressDialog) DialogUtil.createProgressDialog(mContext, content);
        dialog.show();

    }

    public void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 视图状态恢复后的回调(support-v4 r7 的 Fragment 还没有这个方法，子类覆盖时调用到这里)
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mContext is set here and not in onCreateView, so it is null until this point; the
        // network check in getDataFromServer reads it.
        mContext = getActivity();

        // Subclass hooks run in this fixed order: find views, attach listeners, then start
        // loading.
        findViews();
        setOnClickListener();
        dealBusinessLogic();

    }

    protected abstract int setLayoutId();

    protected abstract void dealBusinessLogic();

    protected abstract void setOnClickListener();

    protected abstract void findViews();

    /**
     * Shows the no-network toast itself, so callers only need to stop when it returns false.
     */
    protected boolean isNetworkAvailable() {
        if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.showNoNetworkToast();
            return false;
        }
        return true;
    }

    protected void showInputMethod() {
        Context context = getActivity();
        if (context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getView();
            if (view != null) {
                // toggleSoftInput flips the keyboard, so calling this while the keyboard is
                // already shown hides it.
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    protected void hideInputMethod() {
        Context context = getActivity();
        if (context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getView();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
        }

    }

    protected void refreshPage() {

        ToastUtil.showToast("refreshPage");
    }

    protected void switchPageView(int viewFlag) {
        ToastUtil.showToast("switchPageView");
    }

    protected void excuteTaskInUIThread(Runnable task, long delayMillis) {

        mHandler.postDelayed(task, delayMillis);
    }

    public boolean onBackPressed() {

        return false;
    }

    public String getStringRes(int resId) {

        return ApplicationProxy.getApp().getResources().getString(resId);
    }

    /**
     * Returns the application object, not the activity; the three-argument getDataFromServer uses
     * mContext for its check and does not read the context passed in.
     */
    public Context getContext() {
        return ApplicationProxy.getApp();
    }

    /**
     * 
     * 服务请求不加参数
     */

    protected void getDataFromServer(Context context, String currentApiUrl) {

        // This GET variant does no network check and sends no parameters; every callback goes
        // straight to the hooks below.
        HttpUtils http = new HttpUtils();

        LogUtils.d(currentApiUrl);

        http.send(HttpRequest.HttpMethod.GET,

        currentApiUrl, new RequestCallBack<String>() {

                    /** 加载中 */
                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {

                        onLoadLoading(total, current, isUploading);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        onLoadSuccess(responseInfo);
                    }

                    @Override
                    public void onStart() {
                        onLoadStart();
                        // 开始请求

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        onLoadFailure(error, msg);

                    }
                });
    }

    /**
     * 
     * 服务请求带参数
     */

    protected void getDataFromServer(Context context, String currentApiUrl,
            RequestParams params) {
        // Only a non-zero result sends the request; zero shows a toast, closes any progress dialog
        // and calls onLoadFailure right away with an empty HttpException, so subclasses handle
        // being offline the same way as a failed request.
        if (CommonUtil.isNetworkAvailable(mContext) != 0) {
            HttpUtils http = new HttpUtils();

            // /////用来打印出log
            StringBuffer s = new StringBuffer();

            // Builds a log line in the form url?name=value& for each query parameter; it is only
            // logged, and the request itself goes as a POST with params.
            s.append(currentApiUrl + "?");
            for (NameValuePair p : params.getQueryStringParams()) {

                s.append(p.getName() + "=" + p.getValue() + "&");
            }

            LogUtils.d(s.toString());

            http.send(HttpRequest.HttpMethod.POST,

            currentApiUrl, params, new RequestCallBack<String>() {

                        /** 加载中 */
                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {

                            onLoadLoading(total, current, isUploading);

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            onLoadSuccess(responseInfo);
                        }

                        @Override
                        public void onStart() {
                            onLoadStart();
                            // 开始请求

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                            onLoadFailure(error, msg);

                        }
                    });

        } else {
            ToastUtil.showToast("无网络，请检查网络连接！");
            closeProgressDialog();
            onLoadFailure(new HttpException(), "无网络");
        }
    }

    /**
     * The hooks do nothing by default; subclasses override only the ones they need.
     */
    protected void onLoadFailure(HttpException error, String msg) {

    }

    protected void onLoadSuccess(ResponseInfo<String> responseInfo) {

    }

    protected void onLoadStart() {

    }

    protected void onLoadLoading(long total, long current, boolean isUploading) {

    }

    /**
     * Unlike getDataFromServer, the caller's own callback gets the results here instead of the
     * hooks.
     */
    protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<String> callback) {
        HttpUtils http = new HttpUtils();

        // Cached GET replies expire after one second, so repeated calls soon hit the server again.
        http.configCurrentHttpGetCacheExpiry(1 * 1000);

        // Turns on debug logging for all of LogUtils, not just this call.
        LogUtils.allowD = true;

        // Parameters are logged only when present; a null params is still passed to send.
        if (params != null) {
            LogUtils.d(url + params.getQueryStringParams().toString());
        }

        if (CommonUtil.isNetworkAvailable(mContext) != 0) {

            http.send(method, url, params, callback);
        } else {

            ToastUtil.showToast("无网络，请检查网络连接！");

            // When offline, the caller's onFailure runs at once on the calling thread, without an
            // onStart before it.
            callback.onFailure(new HttpException(), "无网络");

        }

    }

}
