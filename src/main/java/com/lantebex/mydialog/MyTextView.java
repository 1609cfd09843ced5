/*
 * Draws its text itself instead of through the default drawing: onDraw walks the layout's lines,
 * justifies every line except the last that does not end in a line break, and draws the rest
 * unchanged at the left edge. onDraw sets baseline and measuredWidth before drawJustifiedLine
 * reads them, so that method is only valid during onDraw.
 */
package com.lantebex.mydialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class MyTextView extends android.widget.TextView {
    private int baseline;
    private int measuredWidth;

    public MyTextView(android.content.Context context,android.util.AttributeSet attr){
        super(context,attr);
    }
    /**
     * Draws a leading pair of spaces or of ideographic spaces as a unit, then draws each remaining
     * character alone with an equal gap after each one; for example, a width of 300, a line width
     * of 280 and 11 characters give 20 / 10 = 2 px per gap.
     */
    private void drawJustifiedLine(Canvas canvas,int lineStart,String line,float lineWidth){
        float fxOffsetIndent = 0;
        // draw space for indent (default init 2 space)
        if(startsWithIndent(lineStart, line)){
            canvas.drawText("  ", 0, baseline, getPaint());
            fxOffsetIndent += StaticLayout.getDesiredWidth("  ", getPaint());
            line = line.substring(2);
        }
        int fontCJKCount = 0;
        // draw first fontCJKCount space
        if((line.length() > 2)&&(line.charAt(0) == '　') && line.charAt(1) == '　'){
            fontCJKCount = 2;
            String temp = line.substring(0, fontCJKCount);
            float sp = StaticLayout.getDesiredWidth(temp, getPaint());
            canvas.drawText(temp, fxOffsetIndent, baseline, getPaint());
            fxOffsetIndent += sp;
        }
        int blank = line.length() - 1;
        // spread the remaining width evenly over the gaps between characters
        float every_width = (measuredWidth-lineWidth)/blank ;
        // Starting at fontCJKCount skips the two ideographic spaces already drawn.
        for (int i = fontCJKCount; i < line.length(); i++){
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, fxOffsetIndent, baseline, getPaint());
            fxOffsetIndent += cw + every_width;
        }
    }
    /**
     * True only for lines longer than three characters that begin with two ASCII spaces.
     */
    private boolean startsWithIndent(int linestart,String line){
        return ((line.length() > 3)&&(line.charAt(0) == ' ') && line.charAt(1) == ' ');
    }
    // a line ending in a line break closes a paragraph and is not stretched
    private boolean needsJustify(String line){
        if(line!=null) {
            if (line.length() == 0)
                return false;
            return line.charAt(line.length() - 1) != '\n';
        }
        return false;
    }
    @Override protected void onDraw(Canvas canvas){
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        measuredWidth = getMeasuredWidth();

        String text = getText().toString();

        // draw the first line,the baseline is font height
        baseline = 0;
        // The first baseline sits one text size below the top, and each later line moves down by
        // lineHeightLayout.
        baseline += getTextSize();

        Layout layout = getLayout();
        if (layout == null)
            return;

        Paint.FontMetrics fm = paint.getFontMetrics();
        int currentHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Line height is the font's descent minus ascent, rounded up, times the layout's spacing
        // multiplier plus its added spacing; for example 25 px at 1.2 with 0 added gives 30.
        int lineHeightLayout = (int) (currentHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
        int line_sum = layout.getLineCount();
        int iOffsetX = 0;
        for(int i = 0; i < line_sum; i++){
            // no last line
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            float lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            String line = text.substring(lineStart, lineEnd);

            if (i < line_sum - 1 && needsJustify(line)) {
                drawJustifiedLine(canvas, lineStart,line, lineWidth);
            } else {
                canvas.drawText(line,iOffsetX, baseline,paint);
            }
            baseline += lineHeightLayout;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
