// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

/** Rows already read into memory. */
public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    @Override
    public void close() {
    }
}
