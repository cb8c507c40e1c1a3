// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import standin.Store;

/** One in-memory H2 database serves every route; schema.sql makes its tables at first use. */
public class DB {

    private static Connection connection;

    /** Drops the database, so that the next use starts a new one. */
    public static void reset() {
        try {
            if (connection != null) {
                connection.close();
            }
            connection = null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:");
            try (InputStream in = DB.class.getResourceAsStream("/schema.sql");
                 Statement statement = connection.createStatement()) {
                String schema = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
                for (String sql : schema.split(";")) {
                    if (!sql.trim().isEmpty()) {
                        statement.execute(sql);
                    }
                }
            } catch (java.io.IOException e) {
                throw new SQLException(e);
            }
        }
        return connection;
    }

    /** A new id, unique in the run: the store's next one. */
    public static long genGlobalLongId() {
        return Store.nextId();
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSql(), sql.getParams(), handler);
    }

    /**
     * This stub ignores the route and runs every query on the one H2 connection, whereas the
     * platform sends it to the database the route names.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            return handler.handle(resultSet);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * algoKey and the route are ignored, and every row is read into memory before the DataSet is
     * returned.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, DB::rows);
    }

    /**
     * As with queries, the route is ignored and the batch runs on the shared H2 connection.
     */
    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement statement = connection().prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    private static DataSet rows(ResultSet resultSet) throws SQLException {
        List<Row> rows = new ArrayList<>();
        ResultSetMetaData meta = resultSet.getMetaData();
        while (resultSet.next()) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                values.put(meta.getColumnLabel(i).toUpperCase(), resultSet.getObject(i));
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
