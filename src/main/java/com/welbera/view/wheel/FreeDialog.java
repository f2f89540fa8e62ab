/*
 * A Dialog with the FreeDialog theme whose window size, gravity and default entry animation come
 * from the root layout params of a layout resource passed by the caller. onCreate inflates that
 * layout against a throwaway FrameLayout so its layout_width, layout_height and layout_gravity are
 * parsed, then copies them onto the window attributes. Subclasses override onCreate, call super
 * first, and then look up views with findViewByID.
 */
package com.welbera.view.wheel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welbera.ui.R;
import com.welbera.util.GravityUtil;

public class FreeDialog extends Dialog {
    private final int mLayoutId;
    private final int mAnimStyle; 

    public FreeDialog(Context context, int layoutId) {
        this(context, layoutId, -1);
    }

    public FreeDialog(Context context, int layoutId, int animStyle) {
        super(context, R.style.FreeDialog);
        mLayoutId = layoutId;
        mAnimStyle = animStyle;
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        // Passing the FrameLayout as parent without attaching is what gives v
        // FrameLayout.LayoutParams; inflating with a null parent would leave getLayoutParams null
        // here.
        View v = inflater.inflate(mLayoutId, parent, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        setContentView(v);

        // 设置对话框属性
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = lp.width;
        params.height = lp.height;
        // A root with no layout_gravity gets Gravity.BOTTOM.
        params.gravity = lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? Gravity.BOTTOM : lp.gravity;
        // The two-argument constructor passes -1, which picks the animation from gravity; 0 keeps
        // the theme's animation; a positive value is used as the style.
        if (mAnimStyle < 0) {
            if (GravityUtil.hasCenterVerticalGravity(params.gravity)) {  // 中
                params.windowAnimations = R.style.FreeDialogAnimationFromDownParent50;
            } else if (GravityUtil.hasTopGravity(params.gravity)) { // 上
                params.windowAnimations = R.style.FreeDialogAnimationFromUpSelf100;
            } else { // 下
                params.windowAnimations = R.style.FreeDialogAnimationFromDownSelf100;
            }
        } else {
            if (mAnimStyle > 0) {
                params.windowAnimations = mAnimStyle;
            }
        }
        window.setAttributes(params);
    }

    /**
     * 在Dialog中查找View(其实也是findViewById，用这个方法更简洁)
     */
    public <T extends View> T findViewByID(int id) {
        return findViewById(id);
    }

    /**
     * 在View中查找View
     * @param id View的ID
     */
    public static <T extends View> T findViewByID(View v, int id) {
        return v.findViewById(id);
    }
}
