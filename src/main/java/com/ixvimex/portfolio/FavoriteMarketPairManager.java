/*
 * Loads the user's favorite market pairs as a Gson-parsed list. It reads favorite.json from the
 * app's private files directory first, and reads the favorite.json bundled in the app's assets
 * only when that fails. loadLocalProfile reports through a status code whether the local copy gave
 * a list, and load reads the asset only on a non-zero code; both paths fill the list and a
 * matching hash set.
 */
package com.ixvimex.portfolio;

import android.content.Context;

import com.ixvimex.portfolio.database.MarketCurrencyPair;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteMarketPairManager {
    private List<MarketCurrencyPair> mListFavoritePair;
    private Set<MarketCurrencyPair> mSetFavoritePair;
    /**
     * Rebuilt on every loadLocalProfile call as the files directory path plus the file name.
     */
    private String strProfilePath;

    public FavoriteMarketPairManager() {
    }

    public void load(Context context) {
        int nRet = loadLocalProfile(context);
        if (nRet != 0) {
            try (InputStream inputStream = context.getAssets().open("favorite.json");
                 InputStreamReader inputStreamReader =
                        new InputStreamReader(inputStream)) {
                Gson gson = new Gson();
                mListFavoritePair = gson.fromJson(inputStreamReader, new TypeToken<List<MarketCurrencyPair>>() {
                }.getType());
                mSetFavoritePair = new HashSet<>();
                mSetFavoritePair.addAll(mListFavoritePair);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when the local file parsed to a list and -2 when it parsed to null, as an empty
     * file does. Returns -1 when the file could not be opened or read, for example because it does
     * not exist yet, or when its JSON was malformed.
     */
    private int loadLocalProfile(Context context) {
        strProfilePath = context.getFilesDir().getPath();

        strProfilePath += "/favorite.json";


        int nRet = 0;
        try (FileInputStream fileInputStream = new FileInputStream(strProfilePath);
             InputStreamReader inputStreamReader =
                    new InputStreamReader(fileInputStream)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<MarketCurrencyPair> element type
            // that erasure would otherwise drop, so Gson builds MarketCurrencyPair objects.
            mListFavoritePair = gson.fromJson(inputStreamReader, new TypeToken<List<MarketCurrencyPair>>() {
            }.getType());

            if (mListFavoritePair == null) {
                // The json file is empty.
                nRet = -2;
            } else {
                mSetFavoritePair = new HashSet<>();
                mSetFavoritePair.addAll(mListFavoritePair);
            }
        } catch (IOException e) {
            e.printStackTrace();
            nRet = -1;
        } catch (JsonSyntaxException ex) {
            // Malformed JSON deletes the local file, so the next load finds it missing and falls
            // back to the asset.
            File file = new File(strProfilePath);
            file.delete();
            nRet = -1;
        }
        return nRet;
    }

    /**
     * It is null if neither source produced pairs.
     */
    public List<MarketCurrencyPair> getFavoritePairList() {
        return mListFavoritePair;
    }
}
