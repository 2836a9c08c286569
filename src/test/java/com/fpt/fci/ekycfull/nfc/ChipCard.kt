/*
 * Acts as the chip side of BAC and secure messaging in tests. issue builds the data groups, signs
 * their SHA-256 hashes into a SOD with a fresh self-signed RSA key, and returns a card keyed on
 * the document number and fixed dates. ChipIsoDep sends each transceive to the card held in its
 * companion. transmit sends protected commands to secured and plain ones to the challenge or
 * authentication step. authenticate must succeed first: it alone sets the session keys and counter
 * that secured and respond use, and without it those keys throw
 * UninitializedPropertyAccessException.
 */
package com.fpt.fci.ekycfull.nfc

import android.nfc.tech.IsoDep
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.imageio.ImageIO
import javax.security.auth.x500.X500Principal
import net.sf.scuba.data.Gender
import net.sf.scuba.smartcards.CommandAPDU
import org.jmrtd.BACKey
import org.jmrtd.PassportService
import org.jmrtd.Util
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.MRZInfo
import org.jmrtd.lds.iso19794.FaceImageInfo
import org.jmrtd.lds.iso19794.FaceInfo
import org.jmrtd.protocol.BACProtocol
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep
import org.spongycastle.x509.X509V3CertificateGenerator

/**
 * A chip card for tests, since no chip can be tapped here: it answers BAC for the key of its MRZ
 * data, then serves its files under 3DES secure messaging as an ICAO chip does, and answers a file
 * it does not hold with 6A82.
 */
class ChipCard(key: BACKey, private val files: Map<Short, ByteArray>) {
    private val random = SecureRandom()
    /**
     * Both keys come from the seed of the BACKey's number and dates, so authentication passes only
     * for a reader using the same MRZ data.
     */
    private val seed = BACProtocol.computeKeySeedForBAC(key)
    private val kEnc = Util.deriveKey(seed, Util.ENC_MODE)
    private val kMac = Util.deriveKey(seed, Util.MAC_MODE)
    /**
     * Fixed for each card, so every 0x84 command gets the same eight bytes.
     */
    private val rndIcc = ByteArray(8).also(random::nextBytes)
    private lateinit var ksEnc: SecretKey
    private lateinit var ksMac: SecretKey
    /**
     * secured and respond each add one, so the counter goes up by two for each answered exchange;
     * it is part of the reply MAC.
     */
    private var ssc = 0L
    /**
     * Stays empty until a select succeeds, so an earlier read returns no data.
     */
    private var selected = ByteArray(0)

    fun transmit(bytes: ByteArray): ByteArray {
        val command = CommandAPDU(bytes)
        return when {
            // A command with the 0x0C class bits set goes to secured before its instruction is
            // looked at. Any other command that is not recognised gets 9000 with no data.
            command.cla and 0x0C == 0x0C -> secured(command)
            command.ins == 0x84 -> rndIcc + OK
            command.ins == 0x82 -> authenticate(command.data)
            else -> OK
        }
    }

    /**
     * The data is 32 encrypted bytes followed by an 8-byte MAC; fewer than 40 bytes throws
     * IndexOutOfBoundsException. A bad MAC, or a challenge that does not match rndIcc, returns
     * 6300 and leaves the session keys unset.
     */
    private fun authenticate(data: ByteArray): ByteArray {
        val eIfd = data.copyOf(32)
        val s = crypt(Cipher.DECRYPT_MODE, kEnc, eIfd)
        if (!mac(kMac, eIfd).contentEquals(data.copyOfRange(32, 40)) || !s.copyOfRange(8, 16).contentEquals(rndIcc)) {
            return byteArrayOf(0x63, 0)
        }
        val rndIfd = s.copyOf(8)
        val kIcc = ByteArray(16).also(random::nextBytes)
        // Byte i of the session seed is the reader's key half s[16+i] xor kIcc[i].
        val sessionSeed = ByteArray(16) { (s[16 + it].toInt() xor kIcc[it].toInt()).toByte() }
        ksEnc = Util.deriveKey(sessionSeed, Util.ENC_MODE)
        ksMac = Util.deriveKey(sessionSeed, Util.MAC_MODE)
        // The counter comes from both nonces as the reader computes it, so both sides start at the
        // same value.
        ssc = BACProtocol.computeSendSequenceCounter(rndIcc, rndIfd)
        val eIcc = crypt(Cipher.ENCRYPT_MODE, kEnc, rndIcc + rndIfd + kIcc)
        return eIcc + mac(kMac, eIcc) + OK
    }

    /**
     * The counter goes up before the command is handled. On 6A82 it goes up only here, because
     * respond is skipped.
     */
    private fun secured(command: CommandAPDU): ByteArray {
        ssc++
        val objects = objects(command.data)
        return when (command.ins) {
            0xA4 -> {
                // The first byte of object 0x87 is a padding indicator and is skipped. Decrypting
                // and unpadding the rest gives the two-byte file id, read big-endian: bytes 01 02
                // give 0x0102.
                val encrypted = objects.getValue(0x87)
                val fid = Util.unpad(crypt(Cipher.DECRYPT_MODE, ksEnc, encrypted.copyOfRange(1, encrypted.size)))
                selected = files[((fid[0].toInt() and 0xFF) shl 8 or (fid[1].toInt() and 0xFF)).toShort()]
                    ?: return byteArrayOf(0x6A, 0x82.toByte())
                respond(null)
            }
            else -> {
                // P1 and P2 form a big-endian offset, clamped to the file size: P1 0x01 with P2
                // 0x20 gives 288.
                val offset = (command.p1 shl 8 or command.p2).coerceAtMost(selected.size)
                // Only the first byte of object 0x97 is read, and 0 there means 256. For a
                // 300-byte file, offset 288 with length 256 returns the last 12 bytes.
                val length = (objects.getValue(0x97)[0].toInt() and 0xFF).takeIf { it > 0 } ?: 256
                respond(selected.copyOfRange(offset, (offset + length).coerceAtMost(selected.size)))
            }
        }
    }

    /**
     * Object 0x87 is written only when there is data, as a 0x01 indicator followed by the padded
     * ciphertext. Object 0x8E is the MAC over the 8-byte big-endian counter and objects 0x87 and
     * 0x99.
     */
    private fun respond(data: ByteArray?): ByteArray {
        ssc++
        val do87 = data?.let { tlv(0x87, byteArrayOf(1) + crypt(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(it, 8))) } ?: ByteArray(0)
        val do99 = tlv(0x99, OK)
        val counter = ByteBuffer.allocate(8).putLong(ssc).array()
        return do87 + do99 + tlv(0x8E, mac(ksMac, counter + do87 + do99)) + OK
    }

    /**
     * Triple DES in CBC mode with a zero IV and no padding, so the input must be a multiple of 8
     * bytes.
     */
    private fun crypt(mode: Int, key: SecretKey, data: ByteArray): ByteArray =
        Util.getCipher("DESede/CBC/NoPadding").apply { init(mode, key, IvParameterSpec(ByteArray(8))) }.doFinal(data)

    /**
     * ISO 9797 algorithm 3 MAC from the BouncyCastle provider, over the data after Util.pad.
     */
    private fun mac(key: SecretKey, data: ByteArray): ByteArray =
        Mac.getInstance("ISO9797Alg3Mac", Util.getBouncyCastleProvider()).apply { init(key) }.doFinal(Util.pad(data, 8))

    /**
     * One-byte tags; a length byte above 0x80 gives the count of length bytes that follow, so 82
     * 01 09 means 265. A repeated tag keeps its last value, and truncated data throws
     * IndexOutOfBoundsException.
     */
    private fun objects(data: ByteArray): Map<Int, ByteArray> {
        val result = HashMap<Int, ByteArray>()
        var i = 0
        while (i < data.size) {
            val tag = data[i++].toInt() and 0xFF
            var length = data[i++].toInt() and 0xFF
            if (length > 0x80) length = (1..length - 0x80).fold(0) { value, _ -> value shl 8 or (data[i++].toInt() and 0xFF) }
            result[tag] = data.copyOfRange(i, i + length)
            i += length
        }
        return result
    }

    companion object {
        private val OK = byteArrayOf(0x90.toByte(), 0)

        /**
         * Lengths below 0x80 take one byte, below 0x100 they take 0x81 and one byte, and otherwise
         * 0x82 and two bytes: 200 bytes gives 81 C8.
         */
        private fun tlv(tag: Int, value: ByteArray): ByteArray {
            val length = when {
                value.size < 0x80 -> byteArrayOf(value.size.toByte())
                value.size < 0x100 -> byteArrayOf(0x81.toByte(), value.size.toByte())
                else -> byteArrayOf(0x82.toByte(), (value.size shr 8).toByte(), value.size.toByte())
            }
            return byteArrayOf(tag.toByte()) + length + value
        }

        /**
         * A Vietnamese chip card's DG13 file: a header of 29 characters, the twelve-digit number, then
         * tagged fields (name, birth date, sex, address, issue and expiry dates, parents, partner).
         */
        fun dg13(): ByteArray {
            val out = ByteArrayOutputStream()
            // The header's length byte counts the 4 tag bytes, the 0x0C byte and the value's UTF-8
            // bytes, so "Nam" gives 8.
            fun field(tag: Int, value: ByteArray) {
                out.write(byteArrayOf(0x30, (value.size + 5).toByte()) + ByteBuffer.allocate(4).putInt(tag).array() + 0x0C.toByte())
                out.write(value)
            }
            out.write("H".repeat(25).toByteArray())
            // The length byte 12 matches the twelve characters of the number that follows.
            out.write(12)
            out.write("001099012345".toByteArray())
            field(0x0201020C, "NGUYỄN VĂN AN".toByteArray())
            field(0x02010313, "01/02/1990".toByteArray())
            field(0x0201040C, "Nam".toByteArray())
            field(0x0201090C, "Hà Nội".toByteArray())
            field(0x02010B13, "15/03/2021".toByteArray())
            field(0x02010C0C, "01/02/2030".toByteArray())
            val father = "BÌNH".toByteArray()
            val mother = "CHI".toByteArray()
            field(0x02010D30, byteArrayOf(0x30, father.size.toByte()) + father + byteArrayOf(0x30, (mother.size + 2).toByte(), 0x0C, 0) + mother)
            field(0x02010E30, byteArrayOf(0x30, 0x0C) + "DUNG".toByteArray())
            val body = out.toByteArray()
            // The body is always wrapped in the two-byte length form, whatever its size.
            return byteArrayOf(0x6D, 0x82.toByte(), (body.size shr 8).toByte(), body.size.toByte()) + body
        }

        /**
         * A card issued for [documentNumber] and the dates of the test cards: COM, DG1, DG2 with a
         * face, DG13 unless [withDg13] is false, and a SOD signing their hashes. A [tampered] card
         * changes DG1 after signing.
         */
        fun issue(documentNumber: String = "099012345", withDg13: Boolean = true, tampered: Boolean = false): ChipCard {
            // The number and dates are the same strings given to the BACKey below. The default
            // number is what NfcFragment takes as the last nine digits of 001099012345.
            val dg1 = DG1File(MRZInfo("ID", "VNM", documentNumber, "001099012345", "900201", Gender.MALE, "300201", "VNM", "", "NGUYEN", "VAN AN")).encoded
            val groups = linkedMapOf(
                PassportService.EF_DG1 to dg1,
                PassportService.EF_DG2 to DG2File(listOf(FaceInfo(listOf(face())))).encoded
            )
            if (withDg13) groups[PassportService.EF_DG13] = dg13()
            // Data group n is file 01nn.
            val hashes = groups.entries.associate { (fid, bytes) -> (fid.toInt() and 0xFF) to MessageDigest.getInstance("SHA-256").digest(bytes) }
            // Each card gets a new 1024-bit key. The certificate is self-signed, with the same
            // name as issuer and subject and the same key pair signing it.
            val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
            val certificate = X509V3CertificateGenerator().apply {
                setSerialNumber(BigInteger.ONE)
                setIssuerDN(X500Principal("CN=Document Signer"))
                setSubjectDN(X500Principal("CN=Document Signer"))
                setNotBefore(Date(0))
                setNotAfter(Date(4102444800000))
                setPublicKey(keys.public)
                setSignatureAlgorithm("SHA256withRSA")
            }.generate(keys.private)
            val files = groups + mapOf(
                PassportService.EF_COM to COMFile("1.7", "4.0.0", intArrayOf(0x61, 0x75)).encoded,
                PassportService.EF_SOD to SODFile("SHA-256", "SHA256withRSA", hashes, keys.private, certificate).encoded
            )
            // dg1 is the very array stored in files, so this change reaches the served DG1 after
            // its hash was signed, while BAC and reading still work.
            if (tampered) dg1[dg1.size - 1] = '9'.code.toByte()
            return ChipCard(BACKey(documentNumber, "900201", "300201"), files)
        }

        /**
         * A 24 by 32 RGB image with all pixels zero, encoded as JPEG. Its width, height and byte
         * length are passed along with the image.
         */
        private fun face(): FaceImageInfo {
            val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
            return FaceImageInfo(Gender.MALE, FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0, intArrayOf(0, 0, 0), intArrayOf(0, 0, 0),
                FaceImageInfo.FACE_IMAGE_TYPE_BASIC, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, FaceImageInfo.SOURCE_TYPE_UNSPECIFIED,
                0, 0, emptyArray(), 24, 32, ByteArrayInputStream(jpeg), jpeg.size, FaceImageInfo.IMAGE_DATA_TYPE_JPEG)
        }
    }
}

/** The phone's IsoDep with a [ChipCard] in its field; without one, every exchange fails. */
@Implements(IsoDep::class)
class ChipIsoDep : ShadowIsoDep() {
    @Implementation
    override fun transceive(data: ByteArray): ByteArray = card?.transmit(data) ?: throw IOException("No chip in the field")

    companion object {
        var card: ChipCard? = null
    }
}
