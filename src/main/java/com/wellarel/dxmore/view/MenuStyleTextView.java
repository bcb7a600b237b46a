/*
 * Builds a menu row by inflating item_menu_layout into this FrameLayout, then fills its left
 * label, left icon and right label from the MenuItemLayout attributes given in XML. The
 * constructors chain down to the three-argument one, which stores the context and runs init. The
 * setters can also be called later to change the row, and the getters expose the two labels for
 * further styling.
 */
package com.wellarel.dxmore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.wellarel.dxmore.R;

/**
 * Every view field is assigned once in init, so each setter and getter relies on the constructor
 * having finished first.
 */
public class MenuStyleTextView extends FrameLayout {
    private TextView tvLeft, tvRight;
    private LinearLayout llMenu;
    private final Context mContext;


    public MenuStyleTextView(@NonNull Context context) {
        this(context, null);
    }

    public MenuStyleTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuStyleTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is kept because the setters resolve colors and drawables through it after
        // construction.
        this.mContext = context;
        init(context, attrs);
    }

    //初始化view
    private void init(Context context, AttributeSet attrs) {
        // attachToRoot is true, so the returned view is this FrameLayout and the lookups below
        // search its newly inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu_layout, this, true);
        tvLeft = view.findViewById(R.id.tv_left);
        tvRight = view.findViewById(R.id.tv_right);
        llMenu = view.findViewById(R.id.ll_menu);
        // When an attribute is missing, getString gives null and getResourceId gives 10000, and
        // the setters then leave that view as the layout defines it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuItemLayout);
        setHintLeftText(ta.getString(R.styleable.MenuItemLayout_mi_left_text));
        setHintLeftIcon(ta.getResourceId(R.styleable.MenuItemLayout_mi_icon_left, 10000));
        setHintRightText(ta.getString(R.styleable.MenuItemLayout_mi_right_text));
        ta.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    //设置提示文字left
    public void setHintLeftText(String hintText) {
        // Only the color changes for the three matched string resources and it is never reset, so
        // a later text that matches none keeps the color the label already had.
        if (hintText != null) {
            tvLeft.setText(hintText);
            if (hintText.equals(getResources().getString(R.string.function_text)) ||
                    hintText.equals(getResources().getString(R.string.problem)) ||
                    hintText.equals(getResources().getString(R.string.permission))) {
                tvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            }
        }
    }

    //设置文字左图标public
    public void setHintLeftIcon(int iconImgId) {
        if (iconImgId != 10000) {
            // Bounds are set to the minimum size because setCompoundDrawables, unlike
            // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable without
            // bounds.
            Drawable drawable = ContextCompat.getDrawable(mContext, iconImgId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLeft.setCompoundDrawables(drawable, null, null, null);
        }
    }

    //设置提示右文字public
    public void setHintRightText(String hintText) {
        // A null text is ignored, so the previous right text stays in place.
        if (hintText != null) {
            tvRight.setText(hintText);
        }
    }

    private LinearLayout getHintLinearLayout() {
        return llMenu;
    }

    public TextView getHintLeftTv() {
        return tvLeft;
    }

    public TextView getHintRightTv() {
        return tvRight;
    }


}
