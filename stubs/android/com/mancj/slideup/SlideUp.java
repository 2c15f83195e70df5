// Stand-in for SlideUp-Android's SlideUp: show()/hide() make the view visible/gone and tell the listeners.
package com.mancj.slideup;

import android.view.View;

import java.util.List;

public class SlideUp {

    public enum State { HIDDEN }

    public interface Listener {
        interface Events {
            void onSlide(float percent);

            void onVisibilityChanged(int visibility);
        }
    }

    private final View view;
    private final List<Listener.Events> listeners;

    SlideUp(View view, State startState, List<Listener.Events> listeners) {
        this.view = view;
        this.listeners = listeners;
        if (startState == State.HIDDEN) {
            view.setVisibility(View.GONE);
        }
    }

    // percent 0 is fully shown, 100 fully hidden
    public void show() {
        // The view appears at once with no animation, unlike SlideUp, which animates and reports
        // in-between percentages.
        view.setVisibility(View.VISIBLE);
        for (Listener.Events l : listeners) {
            l.onSlide(0);
            l.onVisibilityChanged(View.VISIBLE);
        }
    }

    public void hide() {
        view.setVisibility(View.GONE);
        for (Listener.Events l : listeners) {
            l.onSlide(100);
            l.onVisibilityChanged(View.GONE);
        }
    }
}
