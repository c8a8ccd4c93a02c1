package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The article body: the text set on it is laid out paragraph by paragraph (paragraphs are the
 * blocks that HTML markup separates by a blank line), and a view can be placed after a given
 * paragraph (an ad inside the story). Links in the text are handed to the OnLinkClickListener.
 * The text is laid out at once on the calling thread, so there is no background layout to clear.
 */
public class FlowTextView extends LinearLayout {

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    private CharSequence mText;
    private int mTextSizePx;
    private int mTextColor;
    private int mLinkColor;
    private Typeface mTypeface;
    private float mSpacingAdd;
    private float mSpacingMult = 1f;
    private OnLinkClickListener mOnLinkClickListener;

    private View mInjectView;
    private int mInjectParagraph;
    private boolean mInjectFullWidth;
    private int mInjectTopPadding;

    public FlowTextView(Context context) {
        this(context, null);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Lays out text in paragraphs of the given size (pixels), colours and typeface, lines spaced
     * by spacingAdd pixels and spacingMult.
     */
    public void setTextWithAttributes(CharSequence text, int textSizePx, int textColor, int linkColor,
                                      Typeface typeface, float spacingAdd, float spacingMult) {
        mText = text;
        mTextSizePx = textSizePx;
        mTextColor = textColor;
        mLinkColor = linkColor;
        mTypeface = typeface;
        mSpacingAdd = spacingAdd;
        mSpacingMult = spacingMult;
        layoutParagraphs();
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        mOnLinkClickListener = listener;
    }

    /**
     * Places view after paragraph (counted from 1); when fullWidth is false it keeps its own width
     * at the end of the line.
     */
    public void setParagraphInjectView(View view, int paragraph, boolean fullWidth) {
        setParagraphInjectView(view, paragraph, fullWidth, 0);
    }

    public void setParagraphInjectView(View view, int paragraph, boolean fullWidth, int topPaddingPx) {
        removeParagraphTrailView();
        mInjectView = view;
        mInjectParagraph = paragraph;
        mInjectFullWidth = fullWidth;
        mInjectTopPadding = topPaddingPx;
        layoutParagraphs();
    }

    /**
     * Takes out the view placed after a paragraph.
     */
    public void removeParagraphTrailView() {
        if (mInjectView != null) {
            removeView(mInjectView);
            mInjectView = null;
        }
    }

    public void clearBackgroundThread() {
    }

    private void layoutParagraphs() {
        removeAllViews();
        if (mText == null) {
            if (mInjectView != null) {
                addInjectView();
            }
            return;
        }
        List<CharSequence> paragraphs = splitParagraphs(mText);
        for (int i = 0; i < paragraphs.size(); i++) {
            addView(makeParagraphView(paragraphs.get(i)));
            if (mInjectView != null && i + 1 == Math.min(mInjectParagraph, paragraphs.size())) {
                addInjectView();
            }
        }
        if (mInjectView != null && mInjectView.getParent() == null) {
            addInjectView();
        }
    }

    private void addInjectView() {
        if (mInjectView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mInjectView.getParent()).removeView(mInjectView);
        }
        LayoutParams params = new LayoutParams(mInjectFullWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = mInjectFullWidth ? Gravity.NO_GRAVITY : Gravity.END;
        params.topMargin = mInjectTopPadding;
        addView(mInjectView, params);
    }

    private static List<CharSequence> splitParagraphs(CharSequence text) {
        List<CharSequence> paragraphs = new ArrayList<>();
        String plain = text.toString();
        int start = 0;
        while (start < plain.length()) {
            int end = plain.indexOf("\n\n", start);
            if (end < 0) {
                end = plain.length();
            }
            CharSequence paragraph = text.subSequence(start, end);
            if (paragraph.toString().trim().length() > 0) {
                paragraphs.add(paragraph);
            }
            start = end + 2;
        }
        return paragraphs;
    }

    private TextView makeParagraphView(CharSequence paragraph) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
        textView.setTextColor(mTextColor);
        textView.setLinkTextColor(mLinkColor);
        textView.setTypeface(mTypeface);
        textView.setLineSpacing(mSpacingAdd, mSpacingMult);
        textView.setPadding(0, 0, 0, (int) (mTextSizePx * 0.75f));

        // Links go to the listener instead of a browser.
        SpannableStringBuilder text = new SpannableStringBuilder(paragraph);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mOnLinkClickListener != null) {
                        mOnLinkClickListener.onLinkClick(span.getURL());
                    }
                }
            }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }
}
