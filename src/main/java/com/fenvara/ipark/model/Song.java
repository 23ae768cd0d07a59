package com.fenvara.ipark.model;

import org.parceler.Parcel;

import lombok.Data;

/**
 * A song from the device's MediaStore. selected marks it while picking songs for the queue.
 */
@Parcel
@Data
public class Song {
    long id;
    String title;
    String artist;
    int duration;
    String path;
    long albumId;
    boolean selected;
}
