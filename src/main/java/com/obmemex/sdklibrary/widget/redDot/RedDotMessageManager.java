/*
 * A process-wide singleton that keeps a duplicate-free list of RedDotRadioButtons and enforces
 * single selection across them. onCheckedChange remembers the new button and unchecks all others
 * in the list. Buttons enter the list through addView and leave it through removeView.
 */
package com.obmemex.sdklibrary.widget.redDot;

import com.obmemex.sdklibrary.manager.UserDataManager;

import java.util.ArrayList;
import java.util.List;

public class RedDotMessageManager {

    private RedDotRadioButton mCurrentButton;

    public RedDotRadioButton getmCurrentButton() {
        return mCurrentButton;
    }

    private List<RedDotRadioButton> childList = new ArrayList<>();

    private static volatile RedDotMessageManager mManager = null;

    /**
     * Lazy double-checked creation. The volatile field makes the published instance visible to
     * other threads, and the lock is the UserDataManager class object.
     */
    public static RedDotMessageManager getInstance() {
        if (mManager == null) {
            synchronized (UserDataManager.class) {
                if (mManager == null) {
                    mManager = new RedDotMessageManager();
                }
            }
        }

        return mManager;
    }

    public void clearRedDot(RedDotRadioButton redDotRadioButton){
        redDotRadioButton.clearDot();
    }

    public void showRedDot(RedDotRadioButton redDotRadioButton){
        redDotRadioButton.showDot();
    }
    public void addView(RedDotRadioButton child){
        if(!childList.contains(child)){
            childList.add(child);
        }
    }

    public void removeView(RedDotRadioButton child){
        childList.remove(child);
    }

    /**
     * setChecked fires no check callback, so unchecking buttons here never loops back into this
     * method.
     */
    public void onCheckedChange(RedDotRadioButton child){
        mCurrentButton = child;
        for(RedDotRadioButton radioButton: childList){
            if(radioButton != child){
                radioButton.setChecked(false);
            }
        }
    }
}
