/* Stand-in of the host platform: rows held in memory. */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final RowMeta meta;
    final List<Object[]> rows;

    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    /** An inner join with another data set. */
    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(r -> new Row(meta, r)).collect(Collectors.toList()).iterator();
    }

    @Override
    public void close() {
    }
}
