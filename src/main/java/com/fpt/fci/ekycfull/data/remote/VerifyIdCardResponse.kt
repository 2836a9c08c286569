/*
 * Holds the chip-check result: Gson fills a single flag from the valid key, and the class makes it
 * Parcelable.
 */
package com.fpt.fci.ekycfull.data.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class VerifyIdCardResponse (
        @SerializedName("valid") val valid: Boolean
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "VerifyIdCardResponse(valid=$valid)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VerifyIdCardResponse) return false
        if (valid != other.valid) return false
        return true
    }

    /**
     * Returns 1 for true and 0 for false, which agrees with equals because equals compares only
     * valid.
     */
    override fun hashCode(): Int {
        return if (valid) 1 else 0
    }

    /**
     * Stores the flag as the int 1 or 0, and createFromParcel treats any nonzero int as true.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(if (valid) 1 else 0)

    companion object {
        // @JvmField makes CREATOR a static field that the framework can find when unparceling.
        @JvmField val CREATOR: Parcelable.Creator<VerifyIdCardResponse> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<VerifyIdCardResponse> {
        override fun createFromParcel(parcel: Parcel): VerifyIdCardResponse = VerifyIdCardResponse(parcel.readInt() != 0)

        override fun newArray(size: Int): Array<VerifyIdCardResponse?> = arrayOfNulls(size)
    }
}
