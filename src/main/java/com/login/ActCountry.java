/*
 * Lists every ISO country code known to Locale, named in the locale WindowHelper returns and
 * sorted by that name, and filters the list as the search text changes. onLayoutReady builds the
 * title, back button, search bar and list, then fills the list through onSearchTextChanged with no
 * text so every country shows. shown is refilled together with the adapter, so a tapped row
 * position maps back to its entry, which is returned as JSON before the activity finishes. The
 * static helpers let other screens build or look up entries without opening this one.
 */
package com.login;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxImg;
import com.renberio.camtechfpv.myview.lxSearchIptView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.AndroidUtils;
import unnamed.ViewFactory;
import unnamed.WindowHelper;

/**
 * 国家选择: the countries (ISO codes, named in the app's language) under a search bar; a tap returns the
 * country as JSON {"code","name"} in the extra "elxCountryItemKey".
 */
public class ActCountry extends ActBasic implements View.OnClickListener, AdapterView.OnItemClickListener,
        lxSearchIptView.SearchListener {
    public static final String COUNTRY_EXTRA_KEY = "elxCountryItemKey";

    public static class CountryEntry {
        public String code = null;
        public String name = null;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void copyFrom(CountryEntry entry) {
            code = entry.code;
            name = entry.name;
        }

        /** 0 when json holds a country code. */
        public int parseJson(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                // getString throws when "code" is absent, which lands in the catch and returns -1;
                // a missing name just leaves name null.
                code = obj.getString("code");
                name = obj.optString("name", null);
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }

        public String toJson() {
            try {
                // JSONObject.put with a null value removes the key, so an entry without a name is
                // written without "name".
                return new JSONObject().put("code", code).put("name", name).toString();
            } catch (JSONException e) {
                // Parsing "{}" back with parseJson returns -1, since it holds no code.
                return "{}";
            }
        }
    }

    public static List<CountryEntry> getCountries(Context context) {
        Locale locale = WindowHelper.getLocale(context, Locale.ENGLISH);
        List<CountryEntry> list = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            CountryEntry entry = new CountryEntry();
            entry.code = code;
            // Names follow the chosen locale, so sorting and searching work on translated names;
            // under English, "DE" becomes "Germany".
            entry.name = new Locale("", code).getDisplayCountry(locale);
            list.add(entry);
        }
        // Case is ignored, and Collections.sort is stable, so equal names keep their ISO order.
        Collections.sort(list, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return list;
    }

    /** null when no country has this code. */
    public static CountryEntry findCountryByCode(Context context, String code) {
        // The whole list is rebuilt and sorted on each lookup, and the code match ignores case, so
        // "de" finds "DE".
        for (CountryEntry entry : getCountries(context)) {
            if (entry.code.equalsIgnoreCase(code)) {
                return entry;
            }
        }
        return null;
    }

    public ViewGroup rootLayout = null;
    public TextView titleText = null;
    public lxImg backButton = null;
    public lxSearchIptView searchView = null;
    public ListView listView = null;
    public List<CountryEntry> countries = null;
    public final List<CountryEntry> shown = new ArrayList<>();
    public ArrayAdapter<String> adapter = null;

    @Override
    public void onLayoutReady() {
        rootLayout = getViewGroup(0);
        if (rootLayout == null)
            return;

        rootLayout.setVisibility(View.VISIBLE);
        titleText = ViewFactory.createTextView(this, rootLayout, getString(R.string.register_selCountry), 0xff333333, 0, null);
        backButton = ViewFactory.createImageButton(this, rootLayout, false, R.mipmap.return_btn_nor, R.mipmap.return_btn_sel, this);
        searchView = new lxSearchIptView(this);
        searchView.listener = this;
        rootLayout.addView(searchView);
        listView = new ListView(this);
        rootLayout.addView(listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        countries = getCountries(this);
        // No text gives an empty key, which every name contains, so the list starts complete.
        onSearchTextChanged(searchView, null);
    }

    @Override
    public void onScreenMetricsChanged(float w, float h) {
        // Worked example at 1920 x 1080: titleH = 115.2 and searchH = 80.64, so the search bar
        // starts at 126.72 and the list at 218.88, taking the rest of the height.
        final float titleH = Math.max(w, h) * 0.06f;
        final float searchH = titleH * 0.7f;
        AndroidUtils.setFrameLayoutMargins(0, 0, w, titleH, titleText);
        // The back button is a square the height of the title bar in the top-left corner, over the
        // title text.
        AndroidUtils.setFrameLayoutMargins(0, 0, titleH, titleH, backButton);
        AndroidUtils.setFrameLayoutMargins(titleH * 0.2f, titleH * 1.1f, w - titleH * 0.4f, searchH, searchView);
        AndroidUtils.setFrameLayoutMargins(0, titleH * 1.2f + searchH, w, h - titleH * 1.2f - searchH, listView);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleH * 0.4f);
    }

    @Override
    public void onSearchTextChanged(lxSearchIptView view, String text) {
        // Locale.ROOT keeps the lowercasing the same whatever the device language.
        String key = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        // shown and the adapter are cleared and refilled together so a list position indexes the
        // same entry in shown.
        adapter.clear();
        for (CountryEntry entry : countries) {
            // Names match on any substring, codes only on all two letters: under English names
            // "ger" finds Germany and Niger, while "de" also finds Germany by its code.
            if (entry.name.toLowerCase(Locale.ROOT).contains(key) || entry.code.equalsIgnoreCase(key)) {
                shown.add(entry);
                adapter.add(entry.name);
            }
        }
    }

    @Override
    public void onSearchCancelled(lxSearchIptView view) {
        // Cancelling the search brings back the full list.
        onSearchTextChanged(view, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // position indexes shown, which holds the filtered entries in the adapter's order.
        data.putExtra(COUNTRY_EXTRA_KEY, shown.get(position).toJson());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }
}
