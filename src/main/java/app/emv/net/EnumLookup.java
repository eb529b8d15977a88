/*
 * Scans every constant of an IKeyEnum type and returns the first whose getKey equals key; when
 * none matches it logs an error and returns null, so callers must check.
 */
package app.emv.net;

import com.github.devnied.emvnfccard.model.enums.IKeyEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enum search tool
 */
public final class EnumLookup {

    private static final Logger LOG = LoggerFactory.getLogger(EnumLookup.class);

    private EnumLookup() {

    }

    public static <T extends IKeyEnum> T findByKey(int key, Class<T> enumClass) {
        for (T el : enumClass.getEnumConstants()) {
            if (el.getKey() == key) {
                return el;
            }
        }
        LOG.error("Unknow value:" + key + " for Enum:" + enumClass.getName());
        return null;
    }
}
