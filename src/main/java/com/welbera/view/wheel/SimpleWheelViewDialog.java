/*
 * Shows a FreeDialog holding a WheelView over a list of strings and reports the choice through
 * OnWheelViewDialogListener. show and showForce each build a new FreeDialog whose onCreate runs
 * initView, which binds views and click handlers from the dialog layout, then attaches a
 * SimpleWheelView to the wheel it found. Views exist only after the dialog is created, so
 * setWheelViewTitle works only after show or showForce; before that mDialogTitleText is null. The
 * listener field is read at click time, so it may be set before or after showing.
 */
package com.welbera.view.wheel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbera.ui.R;
import com.welbera.util.DimenUtil;

import java.util.List;

/** 简单滚轮控件对话框 */
public class SimpleWheelViewDialog {
    private Context mContext;
    private FreeDialog mDialog;
    private View mOkBtn;
    private View mCancelBtn;
    private int mWheelHeight;
    private WheelView mWheelView;
    private List<String> mList;
    private TextView mDialogTitleText;
    private OnWheelViewDialogListener mOnWheelViewDialogListener;
    private int mCurrentItem;

    public SimpleWheelViewDialog(Context context, List<String> list, int currentItem) {
        // The default wheel height is 200 dp converted to pixels.
        this(context, list, currentItem, DimenUtil.dp2px(200, context));
    }

    public SimpleWheelViewDialog(Context context, List<String> list, int currentItem, int wheelHeight) {
        mContext = context;
        mList = list;
        mCurrentItem = currentItem;
        mWheelHeight = wheelHeight;
    }

    /** 该对话框允许用户点击屏幕以外地区取消对话框 */
    public void show() {
        mDialog = new FreeDialog(mContext, R.layout.dialog_simple_wheel_view) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initView();
                // Built after initView because it needs the mWheelView found there.
                new SimpleWheelView(mContext, mList, mWheelView, mCurrentItem);
            }
        };
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /** 该对话框禁止用户点击屏幕以外地区取消对话框 */
    public void showForce() {
        mDialog = new FreeDialog(mContext, R.layout.dialog_simple_wheel_view) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initView();
                // With cancel hidden and back and outside taps disabled, the OK button is the only
                // way to close this dialog.
                mCancelBtn.setVisibility(View.GONE);
                new SimpleWheelView(mContext, mList, mWheelView, mCurrentItem);
            }
        };
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void initView() {
        mWheelView = mDialog.findViewByID(R.id.wheelView);
        mDialogTitleText = mDialog.findViewByID(R.id.dialogTitle);
        // The cast requires the wheel's parent in the dialog layout to be a RelativeLayout; the
        // height override replaces the layout's own height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWheelView.getLayoutParams();
        params.height = mWheelHeight;
        mWheelView.setLayoutParams(params);

        mOkBtn = mDialog.findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback; the text comes from mList at the
                // wheel's index, the same list the adapter shows.
                mDialog.dismiss();
                if (mOnWheelViewDialogListener != null) {
                    mOnWheelViewDialogListener.onWheelViewOk(mWheelView.getCurrentItem(),
                            mList.get(mWheelView.getCurrentItem()));
                }
            }
        });
        mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mOnWheelViewDialogListener != null) {
                    mOnWheelViewDialogListener.onWheelViewCancel();
                }
            }
        });
    }

    /**
     * A null title leaves the layout's existing text unchanged.
     */
    public void setWheelViewTitle(String title) {
        if (title != null) {
            mDialogTitleText.setText(title);
        }
    }

    public void setOnWheelViewDialogListener(OnWheelViewDialogListener onWheelViewDialogListener) {
        mOnWheelViewDialogListener = onWheelViewDialogListener;
    }

    public interface OnWheelViewDialogListener {
        /**
         * @param index 滚轮控件选中的条目索引
         * @param text 控件选中条目的文本
         */
        public void onWheelViewOk(int index, String text);

        public void onWheelViewCancel();
    }
}
