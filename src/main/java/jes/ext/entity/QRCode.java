/*
 * Plain parameter object read by QRCodeUtil.generateQRCode: content and encoding feed the encoder,
 * width and height size the matrix, and format and path choose the output file.
 */
package jes.ext.entity;

/**
 * 二维码生成参数。
 */
public class QRCode {

    private String content;

    /**
     * Primitive int, so an unset width or height is 0 rather than null.
     */
    private int width;

    private int height;

    private String fileFormat;

    private String filePath;

    /**
     * Passed as the ZXing CHARACTER_SET hint when the content is encoded.
     */
    private String encode;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }
}
