package com.ixvimex.portfolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.portfolio.cryptopia_tracker.R;

/**
 * Round button holding one icon. It inflates its own layout and binds itself.
 */
public final class FloatingButton extends FrameLayout {
    /**
     * Not private because the generated binding class assigns it directly.
     */
    @BindView(R.id.ivIcon)
    ImageView mIconIv;

    public FloatingButton(Context context) {
        this(context, null);
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.widget_floating_button, this, true);
        ButterKnife.bind(this);
    }

}
