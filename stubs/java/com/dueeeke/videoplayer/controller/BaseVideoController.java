package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the video player library's controller base: it hands each play state of its player
 * on to the control components added to it. A private component stays in its own layout rather
 * than the controller's, which is the only kind the app adds.
 */
public class BaseVideoController extends FrameLayout {
    private final Set<IControlComponent> mControlComponents = new LinkedHashSet<>();

    public BaseVideoController(Context context) {
        super(context);
    }

    /**
     * The flag is ignored: a non-private component's view is never added, unlike the library.
     */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        mControlComponents.add(component);
    }

    public void setPlayState(int playState) {
        for (IControlComponent component : mControlComponents) {
            component.onPlayStateChanged(playState);
        }
    }
}
