/*
 * Stand-in of the host platform: SQL on one H2 in-memory database. A statement runs in the
 * thread's innermost transaction (TX.requiresNew), or else on its own and is committed at once.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.db.tx.TXHandle;

public class DB {
    private static final AtomicLong IDS = new AtomicLong(100000000L);
    private static Connection autoCommit;

    /**
     * The name is ignored here and every id comes from one counter shared by all tables, so the
     * first is 100000001, whereas the platform draws ids from its own id generator.
     */
    public static long genLongId(String name) {
        return IDS.incrementAndGet();
    }

    public static Connection connect() {
        try {
            return DriverManager.getConnection("jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static synchronized Connection current() {
        Connection c = TXHandle.currentConnection();
        if (c == null) {
            autoCommit = autoCommit == null ? connect() : autoCommit;
            c = autoCommit;
        }
        return c;
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        try (PreparedStatement ps = prepare(sql.getSql(), sql.getParams())) {
            return ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement ps = prepare(sql)) {
            for (Object[] row : params) {
                for (int i = 0; i < row.length; i++) {
                    ps.setObject(i + 1, row[i]);
                }
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        try (PreparedStatement ps = prepare(sql.getSql(), sql.getParams()); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            Field[] fields = new Field[md.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                // Every column is typed LongType here whatever its SQL type, unlike the platform,
                // which gives each field the type of its column.
                fields[i] = new Field(md.getColumnLabel(i + 1).toLowerCase(), DataType.LongType);
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return new DataSet(new RowMeta(fields), rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = current().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
