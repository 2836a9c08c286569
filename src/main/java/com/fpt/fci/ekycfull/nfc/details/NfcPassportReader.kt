/*
 * Reads an identity card over NFC and reports the outcome through a callback. readPassport opens a
 * PassportService on the tag's IsoDep channel and hands it, with the MRZ data, to PassportReader.
 * That reader fetches DG2, which is decoded into a face bitmap, and DG13, which TlvParser turns
 * into a field map that fills an IdentifyCard. A failure during setup or reading is kept in one
 * local variable. After the channel is closed, the card or that failure is wrapped in
 * IdentifyCardResult and routed to one result callback, between onStart and onFinish.
 */
package com.fpt.fci.ekycfull.nfc.details

import android.graphics.Bitmap
import android.nfc.Tag
import android.nfc.tech.IsoDep
import com.fpt.fci.ekycfull.domain.model.IdentifyCard
import com.fpt.fci.ekycfull.exception.NfcReadException
import com.fpt.fci.ekycfull.lib.mrz.MRZResult
import com.fpt.fci.ekycfull.lib.jmrtd.PassportReadResult
import com.fpt.fci.ekycfull.lib.jmrtd.PassportSecurityHandler
import com.fpt.fci.ekycfull.nfc.TlvParser
import com.fpt.fci.ekycfull.nfc.passport.PassportPhotoDecoder
import com.fpt.fci.ekycfull.nfc.passport.PassportReader
import com.fpt.fci.ekycfull.presentation.view.EkycActivity
import java.security.Security
import net.sf.scuba.smartcards.CardService
import net.sf.scuba.smartcards.CardServiceException
import org.jmrtd.AccessDeniedException
import org.jmrtd.BACDeniedException
import org.jmrtd.PACEException
import org.jmrtd.PassportService
import org.spongycastle.jce.provider.BouncyCastleProvider

object NfcPassportReader {
    init {
        // Runs once, when the object is first used, and places the provider at preference position
        // 1, so provider lookups try it before the platform's own providers.
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }

    /**
     * readPassport calls onStart first, then one of the card or exception methods, and onFinish
     * last. onIdentifyCardRead may receive null when no card could be built.
     */
    interface PassportReadCallback {
        fun onIdentifyCardRead(card: IdentifyCard?)
        fun onCardException(exception: CardServiceException)
        fun onBACDeniedException(exception: BACDeniedException)
        fun onAccessDeniedException(exception: AccessDeniedException)
        fun onPACEException(exception: PACEException)
        fun onGeneralException(exception: Throwable)

        fun onStart(type: String)
        fun onFinish()
    }

    @JvmStatic
    fun readPassport(context: EkycActivity, tag: Tag, mrzInfo: MRZResult, passportCallback: PassportReadCallback) {
        passportCallback.onStart("com")
        // Holds the failure from either stage; only one is ever stored, because a setup failure
        // leaves service null and the read block is then skipped.
        var cardServiceException: Throwable? = null
        var identifyCard: IdentifyCard? = null
        val service: PassportService? = try {
            val isoDep = IsoDep.get(tag)
            // The timeout is in milliseconds and applies to each exchange with the tag.
            isoDep.timeout = 10000
            val cardService = CardService.getInstance(isoDep)
            PassportService(
                cardService,
                256,
                224,
                false,
                true
            )

        } catch (e: Exception) {
            cardServiceException = e
            e.printStackTrace()
            null
        }

        // If setup failed, nothing is read and the stored exception is reported below.
        if (service != null) {
            try {
                service.open()
                val securityHandler = PassportSecurityHandler()
                val passportReader =
                    PassportReader(service, securityHandler, mrzInfo, passportCallback)
                val faceBytes = passportReader.readDg2()
                var faceBitmap: Bitmap? = null
                faceBytes?.let {
                    // A photo that fails to decode is dropped silently, and the card is still
                    // built with a null face image.
                    faceBitmap = runCatching { PassportPhotoDecoder.decode(context, it) }.getOrNull()
                }
                // If DG13 is absent, tlvData is null and no card is built, even when the read
                // succeeds.
                val tlvData = passportReader.readDg13()?.let { tlvData ->
                    TlvParser(tlvData).parse()
                }
                val result = passportReader.readResult()
                // Any state other than SUCCEEDED discards the parsed data and reports a generic
                // NfcReadException instead.
                if (result.state != PassportReadResult.ReadState.SUCCEEDED) {
                    cardServiceException = NfcReadException()
                } else {
                    // Each field is looked up by key, so a key missing from DG13 leaves that field
                    // null rather than failing.
                    tlvData?.let { fields ->
                        identifyCard = IdentifyCard(
                            faceImage = faceBitmap,
                            number = fields["number"],   // CCCD/CMND
                            name = fields["name"],
                            dob = fields["dateOfBirth"],
                            sex = fields["sex"],
                            nationality = fields["nationality"],
                            religion = fields["religion"],
                            placeOfOrigin = fields["hometown"],
                            placeOfResidence = fields["address"],
                            issueDate = fields["issueDate"],
                            expiryDate = fields["expiredDate"],
                            personalIdentification = fields["character"],
                            fatherName = fields["fatherName"],
                            motherName = fields["motherName"],
                            partnerName = fields["partnerName"],
                            rawData = passportReader.rawData()
                        )
                    }
                }
            } catch (e: Exception) {
                cardServiceException = e
                e.printStackTrace()
            } finally {
                // close runs in finally even after a failure; errors from close are only printed
                // and do not change the reported result.
                try {
                    service.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val readResult = IdentifyCardResult(identifyCard, cardServiceException)
        // The first matching type branch handles the exception; only when there is none is the
        // card, possibly null, delivered.
        readResult.exception?.let { e ->
            when (e) {
                is AccessDeniedException -> {
                    passportCallback.onAccessDeniedException(e)
                }
                is BACDeniedException -> {
                    passportCallback.onBACDeniedException(e)
                }
                is PACEException -> {
                    passportCallback.onPACEException(e)
                }
                is CardServiceException -> {
                    passportCallback.onCardException(e)
                }
                else -> {
                    passportCallback.onGeneralException(e)
                }
            }
        } ?: run {
            passportCallback.onIdentifyCardRead(readResult.card)
        }
        // Runs on every path after the single result callback, so callers can end progress UI
        // here.
        passportCallback.onFinish()
    }

    /**
     * Immutable pairing of the optional card and the optional failure; equality and hashing cover
     * both fields.
     */
    class IdentifyCardResult(val card: IdentifyCard? = null, val exception: Throwable? = null) {
        override fun toString(): String {
            return "IdentifyCardDTO(model=$card, cardServiceException=$exception)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is IdentifyCardResult) return false

            if (card != other.card) return false
            if (exception != other.exception) return false

            return true
        }

        override fun hashCode(): Int {
            var result = card?.hashCode() ?: 0
            // Combines the two field hashes with the usual 31 multiplier; when both are null the
            // result is 0.
            result = 31 * result + (exception?.hashCode() ?: 0)
            return result
        }

    }

}
