package device.identity;

import app.device.util.DigestUtils;

/**
 * Hashes the identifiers before they are stored or reported: the md5 hex of the text.
 */
public class HashHelper {

    private static final HashHelper INSTANCE = new HashHelper();

    public static HashHelper getInstance() {
        return INSTANCE;
    }

    public String hash(String text) {
        return DigestUtils.md5String(text);
    }
}
