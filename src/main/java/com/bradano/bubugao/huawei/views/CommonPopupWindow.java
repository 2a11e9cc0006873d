/*
 * Inflates a layout without a parent and makes it the content of a full-width, wrap-height popup
 * that takes focus and closes on an outside touch. The constructor calls intitPop() last, after
 * the content is set, so an override can change the size. backgroundAlpha dims the window of the
 * stored context only when that context is an Activity.
 */
package com.bradano.bubugao.huawei.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow showing the given layout across the bottom of the screen. Subclasses read the
 * inflated layout through getView() and may change the size in intitPop().
 */
public class CommonPopupWindow extends PopupWindow {

    private final Context context;
    private final View view;

    public CommonPopupWindow(Context context, @LayoutRes int layout) {
        super(context);
        this.context = context;
        // With a null parent the root's layout attributes are not applied, so the popup's own
        // width and height decide its size.
        this.view = LayoutInflater.from(context).inflate(layout, null);
        setContentView(view);
        intitPop();
    }

    public Context getContext() {
        return context;
    }

    public View getView() {
        return view;
    }

    public void intitPop() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Dims the host activity's window; 1 undoes it.
     */
    public void backgroundAlpha(float alpha) {
        // For any other context, such as an application context, nothing is dimmed.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
