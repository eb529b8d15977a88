/*
 * Holds one cookie's raw value, name, text, Set-Cookie string, domain, attribute map and the path,
 * expires, max-age and comment attributes. All of these are public mutable fields with no
 * validation. The private accessors add defaults only for code inside this class.
 */
package app.emv.net;

import java.util.HashMap;
import java.util.Map;

public final class CookieData {

    public String rawValue;
    public String cookieName;
    public String cookieText;
    public String setCookie;
    public String domain;
    public Map<String, String> attributes;

    public String path;
    public String expires;
    public String maxAge;
    public String comment;


    private String getRawValue() {
        return rawValue;
    }

    private void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    private String getCookieName() {
        // The name, text, Set-Cookie and domain getters pass their field through
        // StringUtils.orEmpty. The path, expires, maxAge and comment getters return the field as
        // it is, possibly null.
        return StringUtils.orEmpty(cookieName);
    }

    private void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    private String getCookieText() {
        return StringUtils.orEmpty(cookieText);
    }

    private void setCookieText(String cookieText) {
        this.cookieText = cookieText;
    }

    private String getSetCookie() {
        return StringUtils.orEmpty(setCookie);
    }

    private void setSetCookie(String setCookie) {
        this.setCookie = setCookie;
    }

    private String getDomain() {
        return StringUtils.orEmpty(domain);
    }

    private void setDomain(String domain) {
        this.domain = domain;
    }

    private Map<String, String> getAttributes() {
        // A null map yields a fresh empty map that is not stored, so entries put into it are lost.
        // setAttributes must be called to keep a map.
        return attributes == null ? new HashMap<String, String>() : attributes;
    }

    private void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    private void setPath(String path) {
        this.path = path;
    }

    private String getPath() {
        return this.path;
    }

    private void setExpires(String expires) {
        this.expires = expires;
    }

    private String getExpires() {
        return this.expires;
    }

    private void setMaxAge(String maxAge) {
        this.maxAge = maxAge;
    }

    private String getMaxAge() {
        return this.maxAge;
    }

    private void setComment(String comment) {
        this.comment = comment;
    }

    private String getComment() {
        return this.comment;
    }
}
