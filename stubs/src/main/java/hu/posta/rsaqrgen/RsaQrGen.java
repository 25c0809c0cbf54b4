/*
 * STAND-IN for hu.posta.rsaqrgen.RsaQrGen, the postal QR code generator of the "P1" layout, an
 * outside library that cannot be had. Written from the three calls QrGen makes through reflection,
 * not from the real library: the real key handling, CSV charset and QR image format are unknown.
 */
package hu.posta.rsaqrgen;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * The properties file names an RSA public key (PEM, "BEGIN PUBLIC KEY"); the CSV is encrypted with
 * it and the Base64 text of the result is drawn as a QR code.
 */
public class RsaQrGen {

    /** Key of the properties file entry that holds the key file's path (relative to the working dir). */
    public static final String PROP_PUBLIC_KEY = "publicKeyFile";

    /** Pixels per QR module in the PNG. */
    private static final int MODULE_SIZE = 4;

    private RSAPublicKey publicKey;

    /**
     * Reads the properties file (a path relative to the working directory) and loads the key it
     * names. Returns "OK"; a missing file or key throws, and encryption then returns null.
     */
    public String rsaQRInitCrypto(String confFileName) throws IOException, GeneralSecurityException {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(confFileName), StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        String pem = Files.readString(Path.of(props.getProperty(PROP_PUBLIC_KEY)), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        return "OK";
    }

    /**
     * Encrypts the UTF-8 bytes of the CSV with RSA (PKCS#1 v1.5 padding) in as many blocks as it
     * needs, and returns the blocks together as Base64 text; null when no key was loaded.
     */
    public String rsaQREncryptCsvInvoice(String csv) throws GeneralSecurityException, IOException {
        if (publicKey == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int blockSize = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
        byte[] plain = csv.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += blockSize) {
            out.write(cipher.doFinal(plain, i, Math.min(blockSize, plain.length - i)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Draws the QR code of the text as a black and white PNG (with the standard quiet zone) and
     * returns the PNG file's bytes as Base64 text.
     */
    public String rsaQRCreateImgBase64(String text) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        int w = matrix.getWidth() * MODULE_SIZE;
        int h = matrix.getHeight() * MODULE_SIZE;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, matrix.get(x / MODULE_SIZE, y / MODULE_SIZE) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
