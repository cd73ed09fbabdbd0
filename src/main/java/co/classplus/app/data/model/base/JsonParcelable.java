/*
 * Makes a model Parcelable by writing it as a single Gson JSON string and reading that string back
 * into the declared class.
 */
package co.classplus.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** Parcels a model as its JSON form; each model declares CREATOR = new JsonCreator<>(Model.class). */
public abstract class JsonParcelable implements Parcelable {
    static final Gson GSON = new Gson();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // toJson uses the runtime class, so subclass fields are written; transient fields are left
        // out and come back null.
        dest.writeString(GSON.toJson(this));
    }

    public static class JsonCreator<T> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public JsonCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            return GSON.fromJson(source.readString(), type);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            // Reflection builds a correctly typed array, since a T[] cannot be created directly
            // for a generic T.
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }
}
