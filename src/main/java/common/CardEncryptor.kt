/*
 * Encrypts card data with an RSA public key. With PKCS#1 v1.5 padding, the plaintext's UTF-8 bytes
 * must fit in the key size minus 11, for example 245 bytes for a 2048-bit key, or doFinal throws.
 */
package common

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object CardEncryptor {
    /** RSA-encrypts plain with the Base64 X.509 public key from the encryption-key API; Base64 out. */
    fun encrypt(plain: String, key: String): String {
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }
}
