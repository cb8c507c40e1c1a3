// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.db.tx;

/** A transaction handle; a rollback mark is only recorded. */
public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
    }
}
