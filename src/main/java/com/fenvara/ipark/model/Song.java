package com.fenvara.ipark.model;

import org.parceler.Parcel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A song from the device's MediaStore. selected marks it while picking songs for the queue, so it
 * is no part of a song's identity.
 */
@Parcel
@Data
@EqualsAndHashCode(exclude = "selected")
public class Song {
    long id;
    String title;
    String artist;
    int duration;
    String path;
    long albumId;
    boolean selected;
}
