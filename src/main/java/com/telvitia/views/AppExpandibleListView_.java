/*
 * Wires AppExpandibleListView into the AndroidAnnotations view framework. Each constructor passes
 * its arguments up and then runs init_. The static build methods construct an instance and call
 * onFinishInflate themselves, so the view-changed notification also fires for views made in code,
 * not only for inflated ones, where the framework makes that call.
 */
package com.telvitia.views;

import android.app.ActionBar;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppExpandibleListView_
    extends AppExpandibleListView
    implements HasViews
{

    /**
     * Set on the first onFinishInflate and never cleared.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppExpandibleListView_(ActionBar actionBar, LinearLayout headerBar) {
        super(actionBar, headerBar);
        init_();
    }

    public AppExpandibleListView_(Context context) {
        super(context);
        init_();
    }

    public AppExpandibleListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AppExpandibleListView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static AppExpandibleListView build(ActionBar actionBar, LinearLayout headerBar) {
        AppExpandibleListView_ instance = new AppExpandibleListView_(actionBar, headerBar);
        // The ActionBar constructor has already run initialize, so this instance is ready for the
        // quick return.
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Notifies the view-changed listeners only on the first call.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs on every call, unlike the notification.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one and at once puts the previous one back,
        // leaving the global notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) findViewById(id);
    }

    public static AppExpandibleListView build(Context context) {
        AppExpandibleListView_ instance = new AppExpandibleListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AppExpandibleListView build(Context context, AttributeSet attrs) {
        AppExpandibleListView_ instance = new AppExpandibleListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AppExpandibleListView build(Context context, AttributeSet attrs, int defStyle) {
        AppExpandibleListView_ instance = new AppExpandibleListView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
