// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.orm.query;

/** The compare operators of QFilter. */
public class QCP {

    public static final String equals = "=";
    public static final String in = "in";
}
