/*
 * Groups value types for reporting an update: OtaResult pairs a ResultCode with an OtaProgress,
 * and OtaMessage carries text. Fields are package-private and set only in constructors, so code
 * outside this package can read them but not change them.
 */
package com.melvelia.pos.datahub.protocol;

public class OtaEvent {

    public enum ResultCode {
        RESULT_SUCCESS,
        RESULT_UPDATING,
        ERR_NOT_SUPPORT_OTA,
        ERR_OTHER,
        ERR_FILE_NOT_EXIST,
        ERR_NOT_CONNECT
    }

    public static class OtaMessage {
        String message;

        public OtaMessage(String  message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class OtaResult {
        OtaProgress progress;
        ResultCode code;

        public OtaResult(ResultCode code, OtaProgress progress) {
            this.progress = progress;
            this.code = code;
        }

        public OtaProgress getProgress() {
            return progress;
        }

        public ResultCode getCode() {
            return code;
        }
    }

    /**
     * percent is stored as given and never computed from current and total, so whoever builds it
     * keeps the three consistent, e.g. current 30 and total 120 with percent 25.
     */
    public static class OtaProgress {
        int current;
        int total;
        int percent;

        public OtaProgress(int current, int total, int percent) {
            this.current = current;
            this.total = total;
            this.percent = percent;
        }
        public int getCurrent() {
            return current;
        }

        public int getTotal() {
            return total;
        }

        public int getPercent() {
            return percent;
        }
    }
}
