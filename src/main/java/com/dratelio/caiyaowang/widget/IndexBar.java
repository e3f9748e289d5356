package com.dratelio.caiyaowang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dratelio.caiyaowang.model.BaseIndexPinyinBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Side bar of a list sorted by index letter: tags the list's items, sorts them, and shows their
 * index letters top to bottom. An item's tag is the first letter of its target text, A to Z, or
 * "#" for anything else (such as Chinese characters, as no pinyin table ships with the app); "#"
 * sorts last.
 */
public class IndexBar extends View {

    private final List<String> indexDatas = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /** Tags and sorts the given list in place (the adapter showing it sees the new order). */
    public void setmSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        for (BaseIndexPinyinBean bean : datas) {
            String pinyin = bean.getTarget().toUpperCase(Locale.US);
            bean.setBaseIndexPinyin(pinyin);
            char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
            bean.setBaseIndexTag(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
        }
        Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                boolean aOther = a.getBaseIndexTag().equals("#"), bOther = b.getBaseIndexTag().equals("#");
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
            }
        });
        indexDatas.clear();
        for (BaseIndexPinyinBean bean : datas) {
            if (!indexDatas.contains(bean.getBaseIndexTag())) {
                indexDatas.add(bean.getBaseIndexTag());
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexDatas.isEmpty()) {
            return;
        }
        // Letters sit in equal rows, no taller than 1.5 lines each, centred in the bar.
        float row = Math.min((float) getHeight() / indexDatas.size(), paint.getTextSize() * 1.5f);
        float top = (getHeight() - row * indexDatas.size()) / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < indexDatas.size(); i++) {
            float baseline = top + row * i + (row - fm.ascent - fm.descent) / 2;
            canvas.drawText(indexDatas.get(i), getWidth() / 2f, baseline, paint);
        }
    }
}
