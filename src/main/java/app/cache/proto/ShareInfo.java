/*
 * Serializable holder for one share entry made of four strings: name, mid, url and des.
 */
package app.cache.proto;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    public String name;
    public String mid;
    public String url;
    public String des;
}
