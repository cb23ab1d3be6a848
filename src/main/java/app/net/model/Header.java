/*
 * A name and value pair, used for both HTTP headers and request parameters.
 */
package app.net.model;

public class Header {
    public String name;
    public String value;

    public Header() {

    }

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
