/*
 * Shows a signed change percentage on a colored badge and can flash a cover view over it. The
 * constructor inflates the layout, binds the text and cover views, and reads the rising and
 * falling badge drawables from the application's color config. setPercentage picks one of those
 * drawables by sign. shining fades the cover in and out, and the mShining flag blocks overlapping
 * runs until the animation ends or the view is detached.
 */
package com.ixvimex.portfolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvimex.portfolio.PortfolioApplication;
import com.ixvimex.portfolio.config.MarketChangeColorConfig;
import com.portfolio.cryptopia_tracker.R;

import java.util.Locale;

public final class ChangePercentageView extends FrameLayout {

    /**
     * Only strictly positive values get a plus sign, so 1.234 gives "+1.23%", 0 gives "0.00%" and
     * -0.5 gives "-0.50%". Locale.ENGLISH keeps the dot as the decimal separator.
     */
    public static String getPercentageDisplay(double percentage) {
        String format;
        if (Double.compare(percentage, 0.0F) > 0) {
            format = "+%.2f%%";
        } else {
            format = "%.2f%%";
        }
        return String.format(Locale.ENGLISH, format, percentage);
    }

    @BindView(R.id.tvPercentage)
    TextView mPercentageTv;

    @BindView(R.id.coverView)
    View mCoverView;

    /**
     * Both ids are read once in the constructor, so a later change to the color config does not
     * reach views already built.
     */
    private int mIncreasingDrawableId;
    private int mDecreasingDrawableId;

    /**
     * Set from the start of shining until its animation ends or the view is detached; while it is
     * set, further shining calls return at once.
     */
    private boolean mShining;

    public ChangePercentageView(Context context) {
        this(context, null);
    }

    public ChangePercentageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangePercentageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_change_percentage, this);
        // Binding must follow inflation, because the bound ids live in the inflated layout.
        ButterKnife.bind(this, this);

        MarketChangeColorConfig colorConfig =
                PortfolioApplication.getInstance().getChangeColorConfig();
        mIncreasingDrawableId = colorConfig.getIncreasingDrawableId();
        mDecreasingDrawableId = colorConfig.getDecreasingDrawableId();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resetting the flag and hiding the cover here lets a view that is attached again start a
        // new shine instead of staying stuck behind the guard.
        mShining = false;
        mCoverView.clearAnimation();
        mCoverView.setVisibility(GONE);
        super.onDetachedFromWindow();
    }

    public void setPercentage(double percentage) {
        String format;
        int drawableId;
        // Uses the same sign rule and formats as getPercentageDisplay, so zero takes the falling
        // drawable.
        if (Double.compare(percentage, 0.0F) > 0) {
            drawableId = mIncreasingDrawableId;
            format = "+%.2f%%";
        } else {
            drawableId = mDecreasingDrawableId;
            format = "%.2f%%";
        }
        mPercentageTv.setBackgroundResource(drawableId);
        mPercentageTv.setText(String.format(Locale.ENGLISH, format, percentage));
    }

    public void shining(final AnimationListener listener) {
        if (mShining) {
            return;
        }
        mShining = true;
        // Clears any animation on the frame itself; the shine runs on the cover view.
        clearAnimation();
        final long offset = 80;
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());

        Animation showAnim = new AlphaAnimation(0, 1.0F);
        showAnim.setDuration(300);
        // On the timeline, the fade-in runs from 80 to 380 ms and the fade-out from 380 to 680 ms,
        // and the set shares its accelerating interpolator with both.
        showAnim.setStartOffset(offset);

        Animation hideAnim = new AlphaAnimation(1.0F, 0);
        hideAnim.setDuration(300);
        hideAnim.setStartOffset(300 + offset);

        animationSet.addAnimation(showAnim);
        animationSet.addAnimation(hideAnim);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mCoverView.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag here is what allows the next shining call to run.
                mShining = false;
                mCoverView.setVisibility(GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });

        mCoverView.startAnimation(animationSet);
    }

    /**
     * Supplies empty start and repeat callbacks, so a listener passed to shining only has to
     * implement onAnimationEnd.
     */
    public static abstract class AnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
