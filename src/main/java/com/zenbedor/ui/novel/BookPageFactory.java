/*
 * Reads the whole file into memory as UTF-8 and splits it into pages. layout fills lines from
 * pageStart, wrapping each text line at the margins, and records pageEnd as the start of the next
 * page. openbook must run first. nextPage, prePage and seekPos then move pageStart and lay out
 * again, and onPageDraw paints whatever lines the last layout produced.
 */
package com.zenbedor.ui.novel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.uilib.ScreenUtility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Lays a txt novel out in pages of the given size. Positions (read position, file size) are
 * counted in characters of the text.
 */
public class BookPageFactory {
    private int mWidth, mHeight;
    private int marginW, marginH;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int pageStart, pageEnd;
    private ArrayList<String> lines = new ArrayList<String>();
    private boolean m_isfirstPage, m_islastPage;

    public BookPageFactory(int w, int h, Context ctx) {
        // Non-positive sizes fall back to 480 by 800.
        mWidth = w > 0 ? w : 480;
        mHeight = h > 0 ? h : 800;
        marginW = ScreenUtility.dip2px(15);
        marginH = ScreenUtility.dip2px(20);
        mPaint.setTextSize(ScreenUtility.dip2px(18));
        mPaint.setColor(Color.BLACK);
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    public void openbook(String path, NovelInfoItem item) throws IOException {
        text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        // readpos is clamped into 0..length, so a stored position past the end of the text still
        // opens.
        pageStart = Math.max(0, Math.min(item.readpos, text.length()));
        layout();
    }

    /** Fills lines from pageStart and sets pageEnd. */
    private void layout() {
        lines.clear();
        int lineHeight = (int) (mPaint.getTextSize() * 1.4f);
        // For example, text size 54 px gives a line height of 75; with height 800 and marginH 60,
        // (800 - 120) / 75 = 9 lines. At least one line is laid out even on a tiny page.
        int maxLines = Math.max(1, (mHeight - marginH * 2) / Math.max(lineHeight, 1));
        float maxWidth = mWidth - marginW * 2;
        int pos = pageStart;
        while (lines.size() < maxLines && pos < text.length()) {
            int nl = text.indexOf('\n', pos);
            int end = nl == -1 ? text.length() : nl;
            // breakText gives how many characters fit in maxWidth. The max with 1 keeps pos moving
            // when one character is wider than the line, and the min stops the line from running
            // past the newline.
            int n = Math.min(end - pos, Math.max(1, mPaint.breakText(text, pos, end, true, maxWidth, null)));
            // An empty text line, with pos already at the newline, becomes an empty page line.
            if (pos == end)
                n = 0;
            lines.add(text.substring(pos, pos + n));
            pos += n;
            // The newline is skipped only once its text line is used up, so a long paragraph wraps
            // over several page lines first.
            if (pos == end && nl != -1)
                pos++;
        }
        pageEnd = pos;
    }

    public void onPageDraw(Canvas c) {
        c.drawColor(Color.WHITE);
        int lineHeight = (int) (mPaint.getTextSize() * 1.4f);
        int y = marginH;
        for (String line : lines) {
            y += lineHeight;
            c.drawText(line, marginW, y, mPaint);
        }
    }

    public void nextPage() throws IOException {
        // Only this call sets the flag, so islastPage reflects the last attempt to page forward.
        m_islastPage = pageEnd >= text.length();
        if (m_islastPage)
            return;
        pageStart = pageEnd;
        layout();
    }

    public void prePage() throws IOException {
        m_isfirstPage = pageStart <= 0;
        if (m_isfirstPage)
            return;
        // Lays out from the start until the page that reaches the current one.
        int target = pageStart;
        // Pages are recomputed from position 0 each time, so the cost grows with the reading
        // position. With page starts 0, 300 and 610 and pageStart 610, the layout from 0 ends at
        // 300 and the layout from 300 ends at 610, so it stops on the page that starts at 300.
        pageStart = 0;
        layout();
        while (pageEnd < target) {
            pageStart = pageEnd;
            layout();
        }
    }

    public boolean isfirstPage() {
        return m_isfirstPage;
    }

    public boolean islastPage() {
        return m_islastPage;
    }

    public int getReadPos() {
        return pageStart;
    }

    /** A seek to the end shows the last page, as paging forward to it does. */
    public void seekPos(double percent) {
        // percent is a fraction of the text length: 0.25 of 10000 characters gives 2500.
        pageStart = Math.max(0, Math.min((int) (text.length() * percent), text.length()));
        layout();
        // The pageStart > 0 check keeps an empty text from calling prePage.
        if (pageStart == text.length() && pageStart > 0) {
            try {
                prePage();
            } catch (IOException e) {
                // prePage reads no file
            }
        }
    }

    public int getFileSize() {
        return text.length();
    }
}
