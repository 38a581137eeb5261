/*
 * Renders HTML in a TextView, with links made clickable through LinkMovementMethod.
 * setHtmlTextWithListener keeps only links with the in-app scheme and turns them into spans. Those
 * spans record the click time and pass the URL to the TargetNavigator.
 */
package com.jallalix.video.common.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jallalix.video.common.contract.TargetNavigator;

public class HtmlTextView extends TextView {
    private TargetNavigator listener;
    /**
     * Public and reset to 0 in the constructor; it is updated to the current time each time a
     * scheme link is clicked.
     */
    public long lastClickTime = 0;

    public HtmlTextView(Context context) {
        this(context, null);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastClickTime = 0;
    }

    public void setHtmlText(final String text) {
        setText(Html.fromHtml(text));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setHtmlTextWithListener(TargetNavigator listener, final String text) {
        this.listener = listener;
        setText(Html.fromHtml(text));
        setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence c = getText();
        if (c instanceof Spannable) {
            int end = c.length();
            // Span positions are read from the displayed text, and new spans go into a copy at
            // those same start and end offsets.
            Spannable spannable = (Spannable) this.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(c);
            style.removeSpan(URLSpan.class);
            // keep only in-app scheme links, replaced by clickable spans
            for (URLSpan span : urlSpans) {
                String url = span.getURL();
                style.removeSpan(span);
                if (url.startsWith("jalmelio://")) {
                    style.setSpan(new SchemeLinkSpan(span.getURL()), spannable.getSpanStart(span),
                            spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            setText(style);
        }
    }

    private class SchemeLinkSpan extends ClickableSpan {

        private String url;

        SchemeLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            if (url.startsWith("jalmelio")) {
                lastClickTime = System.currentTimeMillis();
                // listener is set by setHtmlTextWithListener, which is the only method that
                // creates these spans.
                listener.openUri(url);
            }
        }

    }

}
