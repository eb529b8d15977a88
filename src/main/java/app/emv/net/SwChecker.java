package app.emv.net;

import com.github.devnied.emvnfccard.enums.SwEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;

public final class SwChecker {

   private static final Logger LOGGER = LoggerFactory.getLogger(SwChecker.class);
   
   private SwChecker() {

   }

   /**
    * Check if operation is successful
    * 
    * @param response
    * @return true if operation is successful
    */
   public static boolean isSuccess(final byte[] response) {
      return matchesStatus(response, SwEnum.SW_9000);
   }

   /**
    * Check the response status
    * 
    * @param response
    *            byte response
    * @param pStatus
    *            Status to match
    * @return true if response mach status
    */
   public static boolean matchesStatus(final byte[] response,
                                       final SwEnum pStatus) {
      boolean found = false;
      final SwEnum status = SwEnum.getSW(response);
      if (LOGGER.isDebugEnabled() && response != null) {
         LOGGER.debug("Response Status <"
               + ByteFormatter.toHex(Arrays.copyOfRange(response,
                                                              response.length - 2,
                                                              response.length))
               + "> : "
               + (status != null ? status.getDetail() : "Unknow"));
      }
      if (status != null && status == pStatus) {
         found = true;
      }
      return found;
   }

}
