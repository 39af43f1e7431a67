/*
 * A RadioGroup whose children are RedDotRadioButtons, which are not RadioButtons, so checking is
 * coordinated here instead. When such a child is added, the group hooks its check callback and
 * registers it with the shared RedDotMessageManager. A check change goes first to the group's own
 * listener, then to the manager, which unchecks every other registered button. Removing a child
 * unhooks its callback.
 */
package com.obmemex.sdklibrary.widget.redDot;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class RedDotImageRadioGroup extends RadioGroup {

    private onCheckedChangeListener mCheckedListener;
    private RedDotMessageManager mMessageManager;
    public RedDotImageRadioGroup(Context context) {
        // Delegates with null attrs, so both constructors run init.
        this(context,null);
    }

    public RedDotImageRadioGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init() {
        // mChildViewListener is a field initializer, which runs after super() and before init, so
        // it is already non-null here.
        this.setOnHierarchyChangeListener(mChildViewListener);
        mMessageManager = RedDotMessageManager.getInstance();

    }

    private ViewGroup.OnHierarchyChangeListener mChildViewListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RedDotRadioButton children of this group are wired; any other added view
            // is ignored.
            if(parent == RedDotImageRadioGroup.this && child instanceof RedDotRadioButton){
                final RedDotRadioButton button = ((RedDotRadioButton) child);
                button.setOnChildCheckedChangeListener(new RedDotRadioButton.onChildCheckedListener() {
                    @Override
                    public void onChildCheckedChanged(RedDotRadioButton child, boolean isChecked) {
                        RedDotImageRadioGroup.this.onChildCheckedChanged(child,isChecked);
                    }
                });
                // The manager is process-wide; a button leaves it when it is detached from its
                // window.
                mMessageManager.addView(button);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if(parent == RedDotImageRadioGroup.this && child instanceof RedDotRadioButton){
                ((RedDotRadioButton) child).setOnChildCheckedChangeListener(null);
            }
        }
    };

    /**
     * The group's listener runs before the manager unchecks the other buttons.
     */
    public void onChildCheckedChanged(RedDotRadioButton child, boolean isChecked){
        if(mCheckedListener!= null){
            mCheckedListener.onCheckedChange(child,child.getId(),isChecked);
        }
        mMessageManager.onCheckedChange(child);
    }


    public interface onCheckedChangeListener{
        void onCheckedChange(RedDotRadioButton child, int id,boolean isChecked);
    }

    public void setOnCheckedListener(onCheckedChangeListener listener){
        this.mCheckedListener = listener;
    }


}
