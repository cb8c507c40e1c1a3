// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet resultSet) throws Exception;
}
