/*
 * Keeps, per string key, a container ViewGroup, a change listener, a back stack of content views
 * and the set of every view ever shown there. A dialog registers with addContainer.
 * showContentIntoView, replaceContentView and back then change the stack, and each of them ends in
 * show, which puts the stack top alone into the container and notifies the listener.
 * removeContainer drops all four entries and calls onDestroy on each view the key has shown. One
 * shared instance is reached through instance().
 */
package com.obmemex.sdklibrary.view.contentView.manager;

import android.view.ViewGroup;

import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.base.BaseContentView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Swaps content views inside the container a dialog registers under a key. Each key keeps a back
 * stack; the top of the stack is the view shown.
 */
public class ContentViewManager {

    /**
     * Double-checked locking relies on volatile so that another thread never sees a partly built
     * manager.
     */
    private static volatile ContentViewManager mManager;

    /**
     * The four maps share the same keys: addContainer fills all four and removeContainer clears
     * all four, so a key found in mStackMap also has a container and a shown set.
     */
    private Map<String, ViewGroup> mContainerMap;
    private Map<String, OnContentChangeListener> mListenerMap;
    private Map<String, LinkedList<BaseContentView>> mStackMap;
    // 每个key显示过的view，容器移除时统一释放
    private Map<String, Set<BaseContentView>> mShownMap;

    private ContentViewManager() {
        mContainerMap = new HashMap<>();
        mListenerMap = new HashMap<>();
        mStackMap = new HashMap<>();
        mShownMap = new HashMap<>();
    }

    public static ContentViewManager instance() {
        if (mManager == null) {
            synchronized (ContentViewManager.class) {
                if (mManager == null) {
                    mManager = new ContentViewManager();
                }
            }
        }
        return mManager;
    }

    /**
     * 登记显示内容的容器，listener在每次切换内容后回调
     */
    public void addContainer(String key, ViewGroup container, OnContentChangeListener listener) {
        mContainerMap.put(key, container);
        mListenerMap.put(key, listener);
        // A second addContainer for the same key starts a new empty stack and a new empty shown
        // set.
        mStackMap.put(key, new LinkedList<BaseContentView>());
        mShownMap.put(key, new LinkedHashSet<BaseContentView>());
    }

    /**
     * 移除容器，释放在其中显示过的view。key已登记了别的容器时不处理
     */
    public void removeContainer(String key, ViewGroup container) {
        // Compared by identity. Example: dialog A registers the key, then dialog B registers the
        // same key. When A's onStop passes A's container it no longer matches, so B's registration
        // stays.
        if (mContainerMap.get(key) != container) {
            return;
        }
        // The shown set is taken out before the maps are cleared, so its views can still be
        // destroyed afterwards.
        Set<BaseContentView> shown = mShownMap.remove(key);
        mContainerMap.remove(key);
        mListenerMap.remove(key);
        mStackMap.remove(key);
        if (shown != null) {
            for (BaseContentView view : shown) {
                // onDestroy runs once per distinct view, because the set holds each view only once
                // however often it was shown.
                view.onDestroy();
            }
        }
    }

    /**
     * 显示view，压入返回栈
     */
    public void showContentIntoView(String key, BaseContentView view) {
        LinkedList<BaseContentView> stack = mStackMap.get(key);
        if (stack == null) {
            HTLog.e("ContentViewManager: no container for key == " + key);
            return;
        }
        // Removing first keeps a view from being in the stack twice, so showing a stacked view
        // again moves it to the top. Example: with B on top of A, showing A gives A on top of B.
        stack.remove(view);
        stack.push(view);
        show(key, view);
    }

    /**
     * 清空返回栈，以view作为第一页显示
     */
    public void replaceContentView(String key, BaseContentView view) {
        LinkedList<BaseContentView> stack = mStackMap.get(key);
        if (stack == null) {
            HTLog.e("ContentViewManager: no container for key == " + key);
            return;
        }
        // Only the back stack is emptied; the dropped views stay in the shown set until
        // removeContainer.
        stack.clear();
        stack.push(view);
        show(key, view);
    }

    /**
     * 返回上一页，只剩一页时不处理
     */
    public void back(String key) {
        LinkedList<BaseContentView> stack = mStackMap.get(key);
        // With one page left the stack keeps it, so back never empties the stack and peek after
        // pop always finds a view.
        if (stack == null || stack.size() <= 1) {
            return;
        }
        stack.pop();
        show(key, stack.peek());
    }

    /**
     * Null for an unregistered key, and also for a registered key before anything has been shown.
     */
    public BaseContentView getCurrentView(String key) {
        LinkedList<BaseContentView> stack = mStackMap.get(key);
        return stack == null ? null : stack.peek();
    }

    /**
     * Precondition: the key is registered. The callers check the stack first, and because the keys
     * are shared that also guarantees a container and a shown set here.
     */
    private void show(String key, BaseContentView view) {
        ViewGroup container = mContainerMap.get(key);
        // The container holds only the current page; earlier pages are kept by the stack and are
        // added back by back.
        container.removeAllViews();
        // Views from getInstance may still sit in the container of an earlier dialog.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // Recorded so that removeContainer can destroy the view later.
        mShownMap.get(key).add(view);
        OnContentChangeListener listener = mListenerMap.get(key);
        if (listener != null) {
            listener.onContentChange(view);
        }
    }

    public interface OnContentChangeListener {
        void onContentChange(BaseContentView view);
    }
}
