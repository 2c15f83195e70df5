// Stand-in for AppIntro's AppIntro (androidx): slides one at a time with Skip and Next/Done buttons.
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zallelia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AppIntro, which pages slides in a ViewPager with swiping and indicator dots, this swaps
 * one fragment at a time into a container, so the slide changes only through the Next button.
 */
public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private int current;
    private LinearLayout bar;
    private View separator;
    private Button skip;
    private Button next;
    private boolean vibrate;
    private int vibrateIntensity = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.appintro_container);
        root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(-1, 1));
        bar = new LinearLayout(this);
        skip = new Button(this);
        skip.setId(R.id.appintro_skip);
        skip.setText("Skip");
        skip.setOnClickListener(v -> onSkipPressed(slides.get(current)));
        next = new Button(this);
        next.setId(R.id.appintro_next);
        next.setOnClickListener(v -> onNext());
        bar.addView(skip, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(next, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!slides.isEmpty()) {
            showSlide(current);
        }
    }

    private void onNext() {
        if (vibrate) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateIntensity);
        }
        if (current < slides.size() - 1) {
            Fragment old = slides.get(current);
            showSlide(current + 1);
            onSlideChanged(old, slides.get(current));
        } else {
            onDonePressed(slides.get(current));
        }
    }

    private void showSlide(int index) {
        current = index;
        getSupportFragmentManager().beginTransaction().replace(R.id.appintro_container, slides.get(index)).commitNow();
        next.setText(index == slides.size() - 1 ? "Done" : "Next");
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean show) {
        skip.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        next.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setVibrateIntensity(int intensity) {
        vibrateIntensity = intensity;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
