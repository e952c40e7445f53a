package com.norbebex.comic.app.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbebex.comic.app.model.State;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Loads data shipped with the app.
 */
public class PreloadUtil {

    /**
     * The Myanmar states and regions with their cities, in Zawgyi text, from assets/states.json:
     * [{"state": "...", "cities": ["...", ...]}, ...]. The list is never empty.
     */
    public static List<State> loadStatesAndCitiesData(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("states.json"), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<State>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("assets/states.json", e);
        }
    }
}
