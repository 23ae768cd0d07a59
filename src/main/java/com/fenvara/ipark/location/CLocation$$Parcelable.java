/*
 * Writes a CLocation into an Android Parcel and reads it back through a Parceler
 * IdentityCollection, so an instance already handled in the same pass is sent as just its identity
 * number. CREATOR starts each read with an empty collection and writeToParcel starts each write
 * with one. Write and read must handle the four fields in the same order: date, latitude,
 * accuracy, longitude.
 */
package com.fenvara.ipark.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CLocation$$Parcelable implements Parcelable, ParcelWrapper<CLocation> {

    private CLocation cLocation;

    public static final Parcelable.Creator<CLocation$$Parcelable> CREATOR = new Parcelable.Creator<CLocation$$Parcelable>() {
        @Override
        public CLocation$$Parcelable createFromParcel(Parcel parcel) {
            return new CLocation$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public CLocation$$Parcelable[] newArray(int size) {
            return new CLocation$$Parcelable[size];
        }
    };

    public CLocation$$Parcelable(CLocation cLocation) {
        this.cLocation = cLocation;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(cLocation, parcel, flags, new IdentityCollection());
    }

    public static void write(CLocation cLocation, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written; a known one writes only its identity,
        // which read resolves to the instance it already built.
        int identity = identityMap.getKey(cLocation);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            identity = identityMap.put(cLocation);
            parcel.writeInt(identity);
            // The Date goes through writeSerializable, so a null date is written and read back as
            // null.
            parcel.writeSerializable(cLocation.date);
            parcel.writeDouble(cLocation.latitude);
            parcel.writeFloat(cLocation.accuracy);
            parcel.writeDouble(cLocation.longitude);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CLocation getParcel() {
        return cLocation;
    }

    public static CLocation read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        CLocation cLocation;
        if (identityMap.containsKey(identity)) {
            // A reserved identity means that object is still being built, so meeting it again
            // would be a loop.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            cLocation = (CLocation)identityMap.get(identity);
        } else {
            // The new instance is registered under a reserved key before its fields are read, and
            // under the parcel's identity once they are.
            int reserved = identityMap.reserve();
            cLocation = new CLocation();
            identityMap.put(reserved, cLocation);
            cLocation.date = (Date) parcel.readSerializable();
            cLocation.latitude = parcel.readDouble();
            cLocation.accuracy = parcel.readFloat();
            cLocation.longitude = parcel.readDouble();
            identityMap.put(identity, cLocation);
        }
        return cLocation;
    }
}
