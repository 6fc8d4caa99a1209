/*
 * Checks the installed app's first signing certificate against one expected SHA-256 fingerprint.
 * Any exception is printed and counts as a mismatch.
 */
package com.ralnotor.test.tools

import android.content.Context
import android.content.pm.PackageManager
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

object SignatureValidator {
    // 预期的签名证书SHA-256值
    private const val EXPECTED_SHA256_SIGNATURE = "C42CB92868C0AA310AD7535B7353713C17188275791B238CF6A10F0FBE5FE368"

    fun validateAppSignature(context: Context): Boolean {
        try {
            // 1. 获取应用安装签名信息
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )

            // 2. 提取应用真实签名的哈希值
            val signature = packageInfo.signatures?.get(0)
            val certFactory = CertificateFactory.getInstance("X.509")
            val inputStream = signature?.toByteArray()?.let { ByteArrayInputStream(it) }
            // The signature bytes are parsed as an X.509 certificate, and the hash then covers its
            // DER encoding.
            val cert = certFactory.generateCertificate(inputStream) as X509Certificate
            val digest = MessageDigest.getInstance("SHA256")
            val actualHash = digest.digest(cert.encoded)
            // Each byte becomes two uppercase hex digits with no separator, so 32 bytes give 64
            // characters that must match the constant exactly.
            val actualSignature = actualHash.joinToString("") { "%02X".format(it) }

            // 3. 校验是否匹配预期值
            return actualSignature == EXPECTED_SHA256_SIGNATURE

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
