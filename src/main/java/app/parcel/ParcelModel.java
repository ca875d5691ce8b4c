package app.parcel;

import android.os.Parcelable;

/**
 * A model that ParcelUtils can write to Parcel bytes and read back through its Parcelable.Creator.
 */
public interface ParcelModel extends Parcelable {
}
