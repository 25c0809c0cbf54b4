/*
 * STAND-IN for hu.posta.rsaqrgen2048.RsaQrGen, the postal QR code generator of the newer ("MP01",
 * 2048 bit key) layout, an outside library that cannot be had. Written from the three calls QrGen
 * makes through reflection; it works as the P1 stand-in, with the key RsaQrGen2048.properties names.
 */
package hu.posta.rsaqrgen2048;

/**
 * rsaQRInitCrypto, rsaQREncryptCsvInvoice and rsaQRCreateImgBase64 as in hu.posta.rsaqrgen.RsaQrGen.
 */
public class RsaQrGen extends hu.posta.rsaqrgen.RsaQrGen {
}
