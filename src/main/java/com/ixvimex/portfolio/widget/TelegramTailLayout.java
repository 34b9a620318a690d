/*
 * Fills itself from layout_telegram_contact and binds mMessageTv and mTopDivide through
 * ButterKnife. Inflation must come before bind, because the binding looks up those ids among the
 * inflated children.
 */
package com.ixvimex.portfolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.portfolio.cryptopia_tracker.R;

public final class TelegramTailLayout extends FrameLayout {
    @BindView(R.id.tvMessage)
    TextView mMessageTv;

    @BindView(R.id.topDivide)
    View mTopDivide;

    public TelegramTailLayout(Context context) {
        this(context, null);
    }

    public TelegramTailLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TelegramTailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.layout_telegram_contact, this, true);
        ButterKnife.bind(this);
    }

}
