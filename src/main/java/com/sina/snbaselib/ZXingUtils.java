/*
 * Renders text as a square QR code bitmap, optionally with a logo pasted over its centre. Both
 * methods ask ZXing for a bit matrix of the requested size with UTF-8 text and no quiet zone. They
 * map each module to an opaque black or white ARGB pixel in a row-major int array and copy that
 * array into a new ARGB_8888 bitmap. Encoding errors return null, or are rethrown as
 * RuntimeException when Constants.DEBUG is set.
 */
package com.sina.snbaselib;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sina.snbaselib.base.Constants;

import java.util.Hashtable;

public final class ZXingUtils {

    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    /**
     * 生成没有logo的二维码
     */
    public static Bitmap createQRImage(String content, final int QR_WIDTH) {

        try {
            // 判断内容是否为空
            if (SNTextUtils.isEmpty(content)) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A zero margin means no white border is added around the modules, so the code fills
            // the bitmap edge to edge.
            hints.put(EncodeHintType.MARGIN, 0);
            // 图像数据转换，使用了矩阵转换
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_WIDTH, hints);

            // The matrix is requested at QR_WIDTH by QR_WIDTH, and the loops index it directly in
            // pixel units.
            int[] pixels = new int[QR_WIDTH * QR_WIDTH];

            for (int y = 0; y < QR_WIDTH; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major index: with QR_WIDTH 300, pixel x 2, y 1 lands at 1 * 300 + 2
                        // = 302.
                        pixels[y * QR_WIDTH + x] = BLACK;
                    } else {
                        pixels[y * QR_WIDTH + x] = WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_WIDTH, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_WIDTH);
            return bitmap;
        } catch (Exception e) {
            if (Constants.DEBUG) {
                throw new RuntimeException("error in encode QR code", e);
            }
        }
        return null;
    }

    /**
     * 生成包含logo的二维码
     *
     * @param content 待生成的内容。可以是网址或者其他
     */
    public static Bitmap createQRCodeWithLogo(String content, final int QR_WIDTH, Bitmap sinaLogoBitmap) {
        try {
            // Example: QR_WIDTH 300 gives logoRadius 30, so the logo is scaled to 60 by 60 pixels,
            // about a fifth of each side.
            final int logoRadius = QR_WIDTH / 10;
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);
            // Level H error correction lets the code still be read when the centre modules are
            // covered by the logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 图像数据转换，使用了矩阵转换
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_WIDTH, hints);

            // The centre is taken from the matrix size rather than from QR_WIDTH.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;

            //--------- 开始将 sina logo 图片调整成小图片
            Matrix m = new Matrix();

            final int square = logoRadius * 2;
            float sx = (float) square / sinaLogoBitmap.getWidth();
            float sy = (float) square / sinaLogoBitmap.getHeight();
            m.setScale(sx, sy);//设置缩放信息
            //将logo图片按martix设置的信息缩放
            sinaLogoBitmap = Bitmap.createBitmap(sinaLogoBitmap, 0, 0, sinaLogoBitmap.getWidth(), sinaLogoBitmap.getHeight(), m, false);

            int[] pixels = new int[QR_WIDTH * QR_WIDTH];

            for (int y = 0; y < QR_WIDTH; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Strict inequalities trim one pixel on each side of the logo square. With
                    // halfW 150 and logoRadius 30, x runs from 121 to 179, which maps to logo
                    // columns 1 to 59 through x - halfW + logoRadius.
                    if ((x > (halfW - logoRadius) && x < (halfW + logoRadius))
                            && (y > (halfH - logoRadius) && y < (halfH + logoRadius))) {
                        //该位置用于存放图片信息
                        //记录图片每个像素信息
                        pixels[y * QR_WIDTH + x] = sinaLogoBitmap.getPixel((x - halfW) + logoRadius, (y - halfH) + logoRadius);
                    } else {
                        if (matrix.get(x, y)) {
                            pixels[y * QR_WIDTH + x] = BLACK;
                        } else {
                            pixels[y * QR_WIDTH + x] = WHITE;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_WIDTH, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_WIDTH);
            return bitmap;
        } catch (Exception e) {
            if (Constants.DEBUG) {
                throw new RuntimeException("error in encode QR-Code", e);
            }
        }

        return null;
    }

}
