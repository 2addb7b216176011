/*
 * Turns a QRCode parameter object into an image file in one call: the content is encoded to a bit
 * matrix, then that matrix is written to disk.
 */
package jes.ext.util;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jes.ext.entity.QRCode;

/**
 * 以 ZXing 生成二维码图片文件。
 */
public class QRCodeUtil {

    public static void generateQRCode(QRCode q) throws WriterException, IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // The encoding from the parameters becomes the character set hint, which ZXing uses when
        // converting the content to bytes.
        hints.put(EncodeHintType.CHARACTER_SET, q.getEncode());
        BitMatrix m = new QRCodeWriter().encode(q.getContent(), BarcodeFormat.QR_CODE, q.getWidth(), q.getHeight(), hints);
        MatrixToImageWriter.writeToPath(m, q.getFileFormat(), Paths.get(q.getFilePath()));
    }
}
