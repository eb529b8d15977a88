/*
 * Immutable holder for one recognition: a status constant plus name, ID number and validity
 * period. IdCardRecognizer fills the three strings only when the status is STATUS_RECOGNIZED and
 * leaves them null otherwise.
 */
package app.emv.net;

/**
 * 身份证识别结果。status 为 1 时表示读到了证件信息
 */
public class IdCardResult {

    public static final int STATUS_RECOGNIZED = 1;
    public static final int STATUS_NOT_RECOGNIZED = 0;
    /**
     * -1 marks an image that could not be loaded; 0 marks a loaded image the OCR could not read.
     */
    public static final int STATUS_BAD_IMAGE = -1;

    private final int status;
    private final String name;
    private final String idNumber;
    private final String validPeriod;

    public IdCardResult(int status, String name, String idNumber, String validPeriod) {
        this.status = status;
        this.name = name;
        this.idNumber = idNumber;
        this.validPeriod = validPeriod;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    /**
     * 有效期限，如 "2015.01.01-2035.01.01" 或 "2015.01.01-长期"
     */
    public String getValidPeriod() {
        return validPeriod;
    }
}
