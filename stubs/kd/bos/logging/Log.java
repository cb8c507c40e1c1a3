// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(String message);
}
