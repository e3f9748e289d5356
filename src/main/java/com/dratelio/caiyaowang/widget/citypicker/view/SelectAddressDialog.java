package com.dratelio.caiyaowang.widget.citypicker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.widget.citypicker.view.myinterface.SelectAddressInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Province / city / district picker. The regions come from assets/area.txt, one a line as
 * "code name" with China's administrative division codes: a code ending in 0000 is a province, one
 * ending in 00 a city of the province with the same first two digits, any other a district of the
 * city with the same first four. Each region is listed after the one it belongs to.
 */
public class SelectAddressDialog extends Dialog {

    private static class Region {
        final int code;
        final String name;
        final List<Region> children = new ArrayList<>();

        Region(int code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    private final List<Region> provinces = new ArrayList<>();
    private final NumberPicker[] pickers = new NumberPicker[3];

    /**
     * @param levels how many levels are picked: 1 province, 2 down to the city, 3 down to the district
     * @param title  the dialog's title; null shows "选择地区"
     */
    public SelectAddressDialog(Context context, final SelectAddressInterface callback, final int levels, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);
        loadRegions(context);
        ((TextView) findViewById(R.id.tv_picker_title)).setText(title != null ? title : "选择地区");
        int[] ids = {R.id.np_first, R.id.np_second, R.id.np_third};
        for (int i = 0; i < pickers.length; i++) {
            pickers[i] = (NumberPicker) findViewById(ids[i]);
            pickers[i].setVisibility(i < levels ? View.VISIBLE : View.GONE);
            final int next = i + 1;
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(next);
                }
            });
        }
        fill(0);
        findViewById(R.id.btn_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder area = new StringBuilder();
                List<Region> list = provinces;
                Region region = null;
                for (int i = 0; i < levels; i++) {
                    if (list.isEmpty()) {
                        break;
                    }
                    region = list.get(pickers[i].getValue());
                    area.append(i > 0 ? " " : "").append(region.name);
                    list = region.children;
                }
                callback.setAreaString(area.toString(), region.code);
                dismiss();
            }
        });
    }

    public void showDialog() {
        show();
    }

    private void loadRegions(Context context) {
        Map<Integer, Region> byCode = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("area.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+", 2);
                Region region = new Region(Integer.parseInt(parts[0]), parts[1]);
                byCode.put(region.code, region);
                if (region.code % 10000 == 0) {
                    provinces.add(region);
                } else {
                    int parent = region.code % 100 == 0 ? region.code / 10000 * 10000 : region.code / 100 * 100;
                    byCode.get(parent).children.add(region);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("assets/area.txt unreadable", e);
        }
    }

    /**
     * Lists in the pickers from {@code from} on the regions under the ones picked above them, each
     * starting at its first region.
     */
    private void fill(int from) {
        List<Region> list = provinces;
        for (int i = 0; i < pickers.length; i++) {
            if (i >= from) {
                String[] names = new String[list.isEmpty() ? 1 : list.size()];
                names[0] = "";
                for (int j = 0; j < list.size(); j++) {
                    names[j] = list.get(j).name;
                }
                pickers[i].setDisplayedValues(null);
                pickers[i].setMinValue(0);
                pickers[i].setMaxValue(names.length - 1);
                pickers[i].setDisplayedValues(names);
                pickers[i].setValue(0);
            }
            list = list.isEmpty() ? list : list.get(pickers[i].getValue()).children;
        }
    }
}
