/*
 * STAND-IN for hu.icsekk.rsaqrgen.RsaQrGen, the iCsekk QR code generator, an outside library that
 * cannot be had. Written from the three calls QrGen makes through reflection; it works as the postal
 * stand-in, with the key icsekkRsaQrGen.properties names.
 */
package hu.icsekk.rsaqrgen;

/**
 * rsaQRInitCrypto, rsaQREncryptCsvInvoice and rsaQRCreateImgBase64 as in hu.posta.rsaqrgen.RsaQrGen.
 */
public class RsaQrGen extends hu.posta.rsaqrgen.RsaQrGen {
}
