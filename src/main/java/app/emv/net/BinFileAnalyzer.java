/*
 * Reads a whole file, converting every chunk with BytesUtil.bytesToHexUpper into one string, then
 * splits it into a fixed 2048-character header and the remaining body; getHeader and getBody stay
 * null until analyze has returned true.
 */
package app.emv.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class BinFileAnalyzer {
    private String header;
    private StringBuffer body;
    private String tag = "AnalysisBinFile";
    private final File file;

    public BinFileAnalyzer(File file) {
        this.file = file;
    }

    public boolean analyze() {
        try {
            StringBuffer result = new StringBuffer();
            InputStream inputStream = new FileInputStream(this.file);
            byte[] buffer = new byte[1024];
            int offset = 0;
            while ((offset = inputStream.read(buffer)) != -1) {
                // A short read leaves stale bytes from the previous pass at the end of buffer, so
                // only the first offset bytes are copied and converted.
                if (offset < 1024) {
                    byte[] less = new byte[offset];
                    System.arraycopy(buffer, 0, less, 0, offset);
                    result.append(BytesUtil.bytesToHexUpper(less));
                } else {
                    result.append(BytesUtil.bytesToHexUpper(buffer));
                }
            }
            inputStream.close();
            // Results under 2500 characters are rejected, which guarantees a non-empty body after
            // the 2048-character header.
            if (result.length() < 2500) {
                return false;
            }
            this.header = result.substring(0, 2048);

            body = new StringBuffer(result.substring(2048, result.length()));
            Logger.log("cosDataLen" + body.length() / 2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public StringBuffer getBody() {
        return body;
    }

    public String getHeader() {
        return header;
    }
}
