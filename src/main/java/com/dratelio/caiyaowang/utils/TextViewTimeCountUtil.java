package com.dratelio.caiyaowang.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.dratelio.caiyaowang.interfaces.SpellInterface;

import java.util.Locale;

/**
 * Count-down of a group buy ("spell"): shows the time left as "剩余HH:mm:ss" in a TextView every
 * interval and, when it runs out, shows "已结束" and tells the SpellInterface which spell ended.
 * A time left of zero or less ends at once.
 */
public class TextViewTimeCountUtil extends CountDownTimer {

    private final TextView textView;
    private final int spellId;
    private final SpellInterface spellInterface;

    public TextViewTimeCountUtil(long millisInFuture, long countDownInterval, TextView textView,
                                 int spellId, SpellInterface spellInterface) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.spellId = spellId;
        this.spellInterface = spellInterface;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        textView.setText(String.format(Locale.CHINA, "剩余%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    public void onFinish() {
        textView.setText("已结束");
        spellInterface.countDown(spellId);
    }
}
