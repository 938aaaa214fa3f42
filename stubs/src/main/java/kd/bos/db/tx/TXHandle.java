/*
 * Stand-in of the host platform: a new transaction on its own connection, the thread's innermost
 * one while open; closing commits it, or rolls it back once markRollback was called.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);
    private final Connection connection;
    private boolean rollback;

    TXHandle() {
        connection = DB.connect();
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        OPEN.get().push(this);
    }

    public static Connection currentConnection() {
        TXHandle top = OPEN.get().peek();
        return top == null ? null : top.connection;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        OPEN.get().remove(this);
        try (Connection c = connection) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
