/*
 * Renders an HTML string into a TextView and makes its links open ProtocolActivity instead of the
 * default URL handling. setTextViewHtml parses the text and passes each URLSpan to
 * makeLinkClickable, which puts a ClickableSpan over the same range. It then turns on link
 * movement so taps reach those spans. openProtocolActivity is the shared launch step and can also
 * be called directly.
 */
package com.sina.heimao.permission.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.sina.heimao.ProtocolActivity;

public class LinkUtil {
    /**
     * 描述颜色链接
     *
     * @param textView 显示内容的控件
     * @param content  和h5 html格式一样即可
     */
    public static void setTextViewHtml(TextView textView, String content) {

        // Html.fromHtml treats a raw newline as ordinary whitespace, so each one becomes <br> to
        // keep line breaks; e.g. "a\nb" renders on two lines.
        CharSequence htmlString = Html.fromHtml(content.replaceAll("\n", "<br>"));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(htmlString);
        URLSpan[] urls = spannableStringBuilder.getSpans(0, htmlString.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(textView.getContext(), spannableStringBuilder, span);
        }

        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView delivers no clicks to the spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void makeLinkClickable(final Context context, SpannableStringBuilder spannable, final URLSpan span) {
        int start = spannable.getSpanStart(span);
        int end = spannable.getSpanEnd(span);
        int flags = spannable.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A link with an empty or null href does nothing when tapped.
                if (!TextUtils.isEmpty(span.getURL())) {
                    openProtocolActivity(context, span.getURL());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {                                                        //重写updateDrawState方法
                super.updateDrawState(ds);
                // Fixed ARGB link colour, fully opaque, replacing the theme's link colour.
                ds.setColor(0xfffbaf17);
                ds.setUnderlineText(false);                                                            //去掉下划线

            }
        };
        // Reusing the original start, end and flags keeps the new span on exactly the linked text;
        // the URLSpan is then removed so a tap triggers only this click handler.
        spannable.setSpan(clickable, start, end, flags);
        spannable.removeSpan(span);
    }

    public static void openProtocolActivity(Context context, String url) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        // The URL travels under the extra key "protocolurl", which the receiving activity must
        // read with the same key.
        intent.putExtra("protocolurl", url);
        context.startActivity(intent);

    }
}
