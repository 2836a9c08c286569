/*
 * Carries the card data posted to check_chip. Gson serializes each property under its
 * SerializedName key, and Parcelable lets the same object pass between Android components. A
 * Parcel stores the strings without names, so writeToParcel and ParcelCreator.createFromParcel
 * must keep the same 19-field order. equals, hashCode and toString each walk all 19 fields too.
 */
package com.fpt.fci.ekycfull.data.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The first fourteen properties are nullable, and the last five (com, sod, dg1, dg2, dg13) are
 * declared non-null. Adding a property means updating the constructor, equals, hashCode, toString,
 * writeToParcel and createFromParcel together, or parcels and equality fall out of step.
 */
class VerifyIdCardRequest(
        @SerializedName("id") val idNumber: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("dob") val dateOfBirth: String?,
        @SerializedName("sex") val sex: String?,
        @SerializedName("nationality") val nationality: String?,
        @SerializedName("religion") val religion: String?,
        @SerializedName("home") val home: String?,
        @SerializedName("address") val address: String?,
        @SerializedName("issue-date") val issueDate: String?,
        @SerializedName("expired-date") val expiredDate: String?,
        @SerializedName("features") val features: String?,
        @SerializedName("father") val father: String?,
        @SerializedName("mother") val mother: String?,
        @SerializedName("partner") val partner: String?,
        @SerializedName("com") val efCom: String,
        @SerializedName("sod") val efSod: String,
        @SerializedName("dg1") val dataGroup1: String,
        @SerializedName("dg2") val dataGroup2: String,
        @SerializedName("dg13") val dataGroup13: String

) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * Two requests are equal only when every one of the 19 properties matches by String equality,
     * where null equals null; for example, two requests that differ only in name are unequal.
     */
    override fun equals(other: Any?): Boolean {
        // The same reference short-circuits all field checks.
        if (this === other) return true
        // Rejects null and any value that is not a VerifyIdCardRequest.
        if (other !is VerifyIdCardRequest) return false

        if (idNumber != other.idNumber) return false
        if (name != other.name) return false
        if (dateOfBirth != other.dateOfBirth) return false
        if (sex != other.sex) return false
        if (nationality != other.nationality) return false
        if (religion != other.religion) return false
        if (home != other.home) return false
        if (address != other.address) return false
        if (issueDate != other.issueDate) return false
        if (expiredDate != other.expiredDate) return false
        if (features != other.features) return false
        if (father != other.father) return false
        if (mother != other.mother) return false
        if (partner != other.partner) return false
        if (efCom != other.efCom) return false
        if (efSod != other.efSod) return false
        if (dataGroup1 != other.dataGroup1) return false
        if (dataGroup2 != other.dataGroup2) return false
        if (dataGroup13 != other.dataGroup13) return false

        return true
    }

    /**
     * Folds every field with the usual 31 multiplier, so equal objects always hash equally. The
     * nullable fields go through Kotlin's Any?.hashCode, which yields 0 for null; a null idNumber
     * starts result at 0, so name's hash is the first term that can move it.
     */
    override fun hashCode(): Int {
        var result = idNumber.hashCode()
        result = 31 * result + (name.hashCode())
        result = 31 * result + (dateOfBirth.hashCode())
        result = 31 * result + (sex.hashCode())
        result = 31 * result + (nationality.hashCode())
        result = 31 * result + (religion.hashCode())
        result = 31 * result + (home.hashCode())
        result = 31 * result + (address.hashCode())
        result = 31 * result + (issueDate.hashCode())
        result = 31 * result + (expiredDate.hashCode())
        result = 31 * result + (features.hashCode())
        result = 31 * result + (father.hashCode())
        result = 31 * result + (mother.hashCode())
        result = 31 * result + (partner.hashCode())
        result = 31 * result + (efCom.hashCode())
        result = 31 * result + (efSod.hashCode())
        result = 31 * result + (dataGroup1.hashCode())
        result = 31 * result + (dataGroup2.hashCode())
        result = 31 * result + (dataGroup13.hashCode())
        return result
    }

    /**
     * The labels differ from the JSON keys (issue and expired rather than issue-date and
     * expired-date), and each field value is printed in full.
     */
    override fun toString(): String {
        return "VerifyIdCardRequest(id=$idNumber, name=$name, dob=$dateOfBirth," +
                " sex=$sex, nationality=$nationality, religion=$religion," +
                " home=$home, address=$address, issue=$issueDate," +
                " expired=$expiredDate, features=$features, father=$father," +
                " mother=$mother, partner=$partner, com=$efCom," +
                " sod=$efSod, dg1=$dataGroup1, dg2=$dataGroup2," +
                " dg13=$dataGroup13)"
    }

    /**
     * Writes all 19 fields as strings in constructor order, nulls included. createFromParcel reads
     * them back by position, so reordering only one side would shift every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(idNumber)
        out.writeString(name)
        out.writeString(dateOfBirth)
        out.writeString(sex)
        out.writeString(nationality)
        out.writeString(religion)
        out.writeString(home)
        out.writeString(address)
        out.writeString(issueDate)
        out.writeString(expiredDate)
        out.writeString(features)
        out.writeString(father)
        out.writeString(mother)
        out.writeString(partner)
        out.writeString(efCom)
        out.writeString(efSod)
        out.writeString(dataGroup1)
        out.writeString(dataGroup2)
        out.writeString(dataGroup13)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<VerifyIdCardRequest> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<VerifyIdCardRequest> {
        /**
         * Reads 19 strings in the order writeToParcel wrote them and passes them by position to
         * the constructor.
         */
        override fun createFromParcel(parcel: Parcel): VerifyIdCardRequest = VerifyIdCardRequest(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
        )

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<VerifyIdCardRequest?> = arrayOfNulls(size)
    }
}
