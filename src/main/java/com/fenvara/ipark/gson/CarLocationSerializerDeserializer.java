/*
 * Converts a CarLocation to and from a flat JSON object, for use as a Gson adapter. Deserializing
 * first lets a plain Gson fill the object, then rebuilds the android Location from the lat, lng,
 * accuracy and provider keys and sets the image URI and the parked and expiry times from their own
 * keys. Serializing writes only those keys and skips any null part, so both methods share the same
 * key names, including image_uir, and output of serialize can be read back by deserialize.
 */
package com.fenvara.ipark.gson;

import android.location.Location;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenvara.ipark.model.CarLocation;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Customized Gson serializer & de-serializer for CarLocation entity
 */

public class CarLocationSerializerDeserializer implements JsonDeserializer<CarLocation>, JsonSerializer<CarLocation> {
    @Override
    public CarLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A fresh Gson without this adapter fills the fields it maps by default, and the keys
        // below are then applied on top of that object.
        Gson gson = new GsonBuilder().create();
        CarLocation carLocation = gson.fromJson(json, typeOfT);
        JsonObject JSON = json.getAsJsonObject();

        // provider
        String provider = "gps";
        // A missing provider key falls back to gps, so the Location always has a provider.
        if (JSON.has("provider")) {
            provider = JSON.get("provider").getAsString();
        }

        // location
        Location location = new Location(provider);
        // Absent lat, lng or accuracy keys leave the Location's defaults in place, e.g. a JSON
        // with only lat gives longitude 0.
        if (JSON.has("lat")) {
            location.setLatitude(JSON.get("lat").getAsDouble());
        }
        if (JSON.has("lng")) {
            location.setLongitude(JSON.get("lng").getAsDouble());
        }
        if (JSON.has("accuracy")) {
            location.setAccuracy(JSON.get("accuracy").getAsFloat());
        }
        carLocation.setLocation(location);

        // image URI
        if (JSON.has("image_uir")) {
            String uri = JSON.get("image_uir").getAsString();
            carLocation.setImageUri(Uri.parse(uri));
        }

        // parked at
        if (JSON.has("parked_at")) {
            long parkedAt = JSON.get("parked_at").getAsLong();
            // Zero or negative times are ignored, so a stored 0 leaves both parked fields as Gson
            // set them; a positive value sets both the raw millis and the Date from the same
            // number.
            if (parkedAt > 0) {
                carLocation.setParkedAtTimestamp(parkedAt);
                carLocation.setTimestamp(new Date(parkedAt));
            }
        }
        // expire at
        if (JSON.has("expire_at")) {
            long expireAt = JSON.get("expire_at").getAsLong();
            if (expireAt > 0) {
                carLocation.setExpireAtTimestamp(expireAt);
                carLocation.setExpireAt(new Date(expireAt));
            }
        }

        return carLocation;
    }

    @Override
    public JsonElement serialize(CarLocation src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();

        // Only the Date fields are written, as epoch milliseconds; deserialize turns parked_at
        // back into both the timestamp and the parked-at millis.
        if (src.getTimestamp() != null) {
            json.addProperty("parked_at", src.getTimestamp().getTime());
        }

        if (src.getExpireAt() != null) {
            json.addProperty("expire_at", src.getExpireAt().getTime());
        }

        Location location = src.getLocation();
        if (location != null) {
            json.addProperty("lat", location.getLatitude());
            json.addProperty("lng", location.getLongitude());
            json.addProperty("accuracy", location.getAccuracy());
            if (location.getProvider() != null) {
                json.addProperty("provider", location.getProvider());
            }
        }

        // The URI is stored in its string form and turned back into a Uri with Uri.parse.
        if (src.getImageUri() != null) {
            json.addProperty("image_uir", src.getImageUri().toString());
        }

        return json;
    }
}
