/*
 * Parcelable wrapper that writes and reads a Song through an IdentityCollection. A Song met again
 * within one operation is stored as its identity number only and read back as the same object.
 * writeToParcel and CREATOR each start a fresh collection, so this sharing holds only within a
 * single parcel operation. The seven fields go out in a fixed order, and read must take them back
 * in exactly that order.
 */
package com.fenvara.ipark.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper of Song. Field order must be identical in write and read.
 */
public class Song$$Parcelable implements Parcelable, ParcelWrapper<Song> {

    private Song song;

    public static final Parcelable.Creator<Song$$Parcelable> CREATOR = new Parcelable.Creator<Song$$Parcelable>() {
        @Override
        public Song$$Parcelable createFromParcel(Parcel parcel) {
            return new Song$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Song$$Parcelable[] newArray(int size) {
            return new Song$$Parcelable[size];
        }
    };

    public Song$$Parcelable(Song song) {
        this.song = song;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(song, parcel, flags, new IdentityCollection());
    }

    public static void write(Song song, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet written. For a known object, only its identity int
        // goes out and its fields are skipped.
        int identity = identityMap.getKey(song);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            identity = identityMap.put(song);
            // The identity comes before the fields, so read can tell from the first int whether
            // fields follow.
            parcel.writeInt(identity);
            parcel.writeLong(song.id);
            parcel.writeString(song.title);
            parcel.writeString(song.artist);
            parcel.writeInt(song.duration);
            parcel.writeString(song.path);
            parcel.writeLong(song.albumId);
            // The boolean is written as 1 or 0; read compares it to 1.
            parcel.writeInt(song.selected ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Song getParcel() {
        return song;
    }

    public static Song read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        Song song;
        // A known identity means the object was already read, so only the existing reference is
        // returned.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                // A reserved slot means that object is still being built, which only a reference
                // back into itself can reach.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            song = (Song) identityMap.get(identity);
        } else {
            // The reserved slot marks the Song as in progress; the final put stores the finished
            // object under the identity that was written.
            int reserved = identityMap.reserve();
            song = new Song();
            identityMap.put(reserved, song);
            song.id = parcel.readLong();
            song.title = parcel.readString();
            song.artist = parcel.readString();
            song.duration = parcel.readInt();
            song.path = parcel.readString();
            song.albumId = parcel.readLong();
            // Any int other than 1 reads as false.
            song.selected = parcel.readInt() == 1;
            identityMap.put(identity, song);
        }
        return song;
    }
}
