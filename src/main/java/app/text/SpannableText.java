/*
 * Builds styled text for a TextView from chained pieces. A SpanBuilder collects SpanItem pieces
 * through append and setColor. Its applyTo then joins their text and covers each piece with a
 * ClickSpan that applies that piece's size, typeface, colour and underline when drawn. After a
 * non-empty applyTo the builder's list is set to null, so each builder serves one applyTo call.
 */
package app.text;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SpannableText extends SpannableString {

    public SpannableText(CharSequence text) {
        super(text);
    }

    static class ClickSpan extends ClickableSpan {
        private final SpanItem item;

        ClickSpan(SpanItem item) {
            this.item = item;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (item.clickable) {
                item.getClass();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // -1 marks an unset size or colour, so the paint keeps its own value; underline is
            // always set, false unless the item asks for it.
            if (item.textSize != -1) ds.setTextSize(item.textSize);


            if (item.typeface != null) ds.setTypeface(item.typeface);

            if (item.color != -1) ds.setColor(item.color);

            ds.setUnderlineText(item.underlined);
        }
    }

    /**
     * create() returns a plain SpanBuilder, not an instance of this subclass.
     */
    public static class SpanBuilderFactory extends SpanBuilder {
        public static SpanBuilder create() {
            return new SpanBuilder();
        }
    }

    public static class SpanBuilder {
        private List<SpanItem> items = new ArrayList<>();

        /**
         * Empty or null text yields a SpanItem that is not stored, so chaining still works but
         * that piece and its styling never reach the output.
         */
        public SpanItem addItem(String span) {
            if (!TextUtils.isEmpty(span)) {
                SpanItem item = new SpanItem(this, span);
                items.add(item);
                return item;
            }
            return new SpanItem(this, null);
        }

        public <T extends TextView> void applyTo(T view) {
            if (view == null) return;
            // With no pieces the view's text is cleared and the builder's list is kept.
            if (items.size() == 0) {
                view.setText(null);
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (SpanItem item : items) {
                sb.append(item.text);
            }

            SpannableString span = new SpannableText(sb.toString());
            // set style
            int start = 0;
            boolean hasClick = false;
            for (SpanItem item : items) {
                if (item.clickable) {
                    hasClick = true;
                }

                // Pieces get consecutive ranges. Example: "ab" then "cde" give spans 0 to 2 and 2
                // to 5, the end exclusive.
                int e = item.text.length() + start;
                span.setSpan(new ClickSpan(item), start, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start = e;
            }
            // LinkMovementMethod is what lets a TextView pass taps to ClickableSpans; it is
            // installed only when some piece is clickable.
            if (hasClick) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
            view.setText(span);
            items.clear();
            items = null;
        }
    }

    public static class SpanItem {
        /**
         * Every piece holds the builder that created it, so append and applyTo on any piece act on
         * the same shared list.
         */
        protected final SpanBuilder builder;
        // 文本字符内容
        protected String text;
        // 文本字符大小
        protected int textSize = -1;
        // 文本字符颜色
        protected int color = -1;
        // 文本字符样式
        protected Typeface typeface;
        // 文本字符下划线
        protected boolean underlined;
        protected boolean clickable;

        SpanItem(SpanBuilder builder, String text) {
            this.builder = builder;
            this.text = text;
        }

        public SpanItem append(String span) {
            return builder.addItem(span);
        }

        /**
         * Applies the whole builder, not just this piece.
         */
        public <T extends TextView> void applyTo(@NonNull T view) {
            builder.applyTo(view);
        }

        public SpanItem setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }
    }
}
