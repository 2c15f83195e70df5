// Stand-in for SlideUp-Android's SlideUpBuilder.
package com.mancj.slideup;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlideUpBuilder {

    private final View view;
    private SlideUp.State startState;
    private final List<SlideUp.Listener.Events> listeners = new ArrayList<>();

    public SlideUpBuilder(View view) {
        this.view = view;
    }

    /**
     * Ignored here, as are logging and slide-from-other-view; SlideUp uses these to set how the
     * view slides.
     */
    public SlideUpBuilder withStartGravity(int gravity) {
        return this;
    }

    public SlideUpBuilder withLoggingEnabled(boolean enabled) {
        return this;
    }

    public SlideUpBuilder withStartState(SlideUp.State state) {
        startState = state;
        return this;
    }

    public SlideUpBuilder withSlideFromOtherView(View other) {
        return this;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener.Events... events) {
        listeners.addAll(Arrays.asList(events));
        return this;
    }

    public SlideUp build() {
        return new SlideUp(view, startState, listeners);
    }
}
