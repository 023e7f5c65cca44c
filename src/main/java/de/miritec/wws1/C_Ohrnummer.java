/*
 * Parcelable value holding an ear number and a birth value as strings. Both are written to and
 * read from a Parcel as one two-element string array, in the order ohrnummer, then geburt.
 */
package de.miritec.wws1;

import android.os.Parcel;
import android.os.Parcelable;

public class C_Ohrnummer implements Parcelable {

    private String geburt;
    private String ohrnummer;

    public C_Ohrnummer(String ohrnummer, String geburt) {
        this.ohrnummer = ohrnummer;
        this.geburt = geburt;
    }

    public String getOhrnummer() {
        return ohrnummer;
    }

    public void setOhrnummer(String ohrnummer) {
        this.ohrnummer = ohrnummer;
    }

    public String getGeburt() {
        return geburt;
    }

    public void setGeburt(String geburt) {
        this.geburt = geburt;
    }

    /**
     * Must read the same order writeToParcel writes; readStringArray fills the array made here and
     * expects the written length of 2.
     */
    public C_Ohrnummer(Parcel in) {
        String[] data = new String[2];

        in.readStringArray(data);
        this.ohrnummer = data[0];
        this.geburt = data[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.ohrnummer, this.geburt});
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, for example when they travel in an
     * Intent or Bundle.
     */
    public static final Creator<C_Ohrnummer> CREATOR = new Creator<C_Ohrnummer>() {

        @Override
        public C_Ohrnummer createFromParcel(Parcel source) {
            return new C_Ohrnummer(source);
        }

        @Override
        public C_Ohrnummer[] newArray(int size) {
            return new C_Ohrnummer[size];
        }
    };

    /**
     * Produces a line such as "X1;Y1;\n", with a trailing separator before the newline.
     */
    public String toString() {
        return ohrnummer + ";" + geburt + ";" + "\n";
    }
}
