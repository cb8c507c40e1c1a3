// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.db;

/** Every route leads to the one database of the stand-in. */
public class DBRoute {

    private final String name;

    public DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}
