/*
 * Reads the asset market_pair.json into a map keyed by market, using Gson. The constructor
 * registers two custom deserializers on the builder. One turns a two-element JSON array into an
 * android Pair, and the other turns an array of two-element arrays into a Map<String, String>. The
 * top level is parsed as Map<String, Object>. The map stays null until load succeeds.
 */
package com.ixvimex.portfolio;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CoinMarketPairManager {

	private GsonBuilder mGsonBuilder = new GsonBuilder();
	/**
	 * Null until load completes; a failed read leaves the previous value in place.
	 */
	private Map<String, Object> mapMarket2CurrencyPair;

	public CoinMarketPairManager() {
		mGsonBuilder.registerTypeAdapter(Pair.class, new PairDeserializer());
		mGsonBuilder.registerTypeAdapter(new TypeToken<Map<String, String>>() {
		}.getType(), new MapDeserializer());
	}

	/**
	 * Both streams are closed by try-with-resources, and the reader uses the platform default
	 * charset. An IOException is only printed. A JSON syntax error is unchecked, so it reaches the
	 * caller.
	 */
	public void load(Context context) {
		try (InputStream inputStream = context.getAssets().open("market_pair.json");
			 InputStreamReader inputStreamReader = new InputStreamReader(inputStream)) {
			Gson gson = mGsonBuilder.create();
			mapMarket2CurrencyPair = gson.fromJson(inputStreamReader, new TypeToken<Map<String, Object>>() {}.getType());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Converts [["a","b"],["c","d"]] into {a=b, c=d}. A repeated first element overwrites the
	 * earlier pair, and elements past index 1 are ignored. An inner array shorter than two
	 * elements throws IndexOutOfBoundsException.
	 */
	class MapDeserializer implements JsonDeserializer<Map<String, String>> {

		@Override
		public Map<String, String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			JsonArray jsonArray = json.getAsJsonArray();

			Map<String, String> mapAliasPair = new HashMap<String, String>();
			for (int i = 0; i < jsonArray.size(); ++i) {
				JsonArray jsonArrayAlias = jsonArray.get(i).getAsJsonArray();

				mapAliasPair.put(jsonArrayAlias.get(0).getAsString(), jsonArrayAlias.get(1).getAsString());
			}

			return mapAliasPair;
		}

	}

	/**
	 * Converts ["x","y"] into Pair("x","y"); only the first two elements are read.
	 */
	class PairDeserializer implements JsonDeserializer<Pair<String, String>> {

		@Override
		public Pair<String, String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			JsonArray jsonArray = json.getAsJsonArray();
			return new Pair<String, String>(jsonArray.get(0).getAsString(), jsonArray.get(1).getAsString());
		}
	}
}
