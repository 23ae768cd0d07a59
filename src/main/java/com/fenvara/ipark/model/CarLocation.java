/*
 * Holds one saved parking record as a Lombok data class, whose generated accessors and equality
 * cover every field. The @SerializedName annotations give Gson the short JSON keys for the plain
 * values.
 */
package com.fenvara.ipark.model;

import android.location.Location;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Data;

@Data
public class CarLocation {

    Date timestamp;
    Date expireAt;
    Location location;
    Uri imageUri;

    @SerializedName("image_uir")
    String uri;

    @SerializedName("lat")
    double latitude;

    @SerializedName("lng")
    double longitude;

    @SerializedName("accuracy")
    float accuracy;

    @SerializedName("parked_at")
    long parkedAtTimestamp;


    @SerializedName("expire_at")
    long expireAtTimestamp;

    @SerializedName("provider")
    String provider;

    @SerializedName("level")
    String level;


}
