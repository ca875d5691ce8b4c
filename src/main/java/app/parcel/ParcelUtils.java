/*
 * Converts ParcelModel objects to and from raw Parcel bytes, Base64 strings and Intent byte-array
 * extras. Every conversion funnels through marshall or unmarshall, which each obtain a pooled
 * Parcel and recycle it once the bytes or object are produced.
 */
package app.parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.Base64Util;
import com.google.android.gms.common.internal.Preconditions;

public final class ParcelUtils {

    public static <T extends ParcelModel> T unmarshall(byte[] bytes,
                                                      Parcelable.Creator<T> creator) {
        Preconditions.checkNotNull(creator);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Unmarshalling leaves the read position at the end of the data, so it must be rewound or
        // createFromParcel would read nothing.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    public static <T extends ParcelModel> byte[] marshall(T object) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public static <T extends ParcelModel> T unmarshallFromString(String encodedModel,
                                                              Parcelable.Creator<T> creator) {
        byte[] bytes = Base64Util.decode(encodedModel);
        return unmarshall(bytes, creator);
    }


    public static <T extends ParcelModel> String toEncodedString(T model) {
        byte[] bytes = marshall(model);
        return Base64Util.encode(bytes);
    }

    public static <T extends ParcelModel> void putInIntent(T object, Intent intent, String name) {
        // The extra holds the marshalled bytes, so a reader must pass them to unmarshall with the
        // matching creator.
        intent.putExtra(name, marshall(object));
    }
}
